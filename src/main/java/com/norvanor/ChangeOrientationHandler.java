/*
 * Decodes tilt readings packed into messages and turns them into landscape orientation requests on
 * the given activity. Only messages whose what is 888 are decoded. Before landscape or reverse
 * landscape is requested, y must be positive and x must be at least 4 in size. The last applied
 * orientation is remembered so each direction is requested once until it changes.
 */
package com.norvanor;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;

public class ChangeOrientationHandler extends Handler{
	
	private int lastOrientation = -1;
	
	private Activity activity;

    private static final int _ORIENTATION_X_SUB = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
    private static final int _ORIENTATION_X_PLUS = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
	
	public ChangeOrientationHandler(Activity activity) {
		this.activity = activity;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if(msg.what == 888) {
				// arg1 packs signed 8-bit x in the low byte and signed 8-bit y in bits 16-23
				int orX = (msg.arg1 & 255);
				// The top bit is a sign flag over a 7-bit magnitude, so a low byte of 0x85 gives
				// orX = -5 rather than a two's-complement value.
				if ((orX & 128)  > 0) orX = -(orX & 127);
				int orY = ((msg.arg1 >> 16) & 255);
				if ((orY & 128)  > 0) orY = -(orY & 127);
				if(orY > 0){
					if (orX >= 4) {
						// lastOrientation starts at -1, matching neither constant, so the first
						// qualifying message always makes a request.
						if (lastOrientation != _ORIENTATION_X_PLUS){
							try{
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE); 
								lastOrientation = _ORIENTATION_X_PLUS;
							}catch(Exception e){
							}	
						}
					}else if (orX <= -4) {
						if (lastOrientation != _ORIENTATION_X_SUB){
							try{
								activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
								lastOrientation = _ORIENTATION_X_SUB;
							}catch(Exception e){
							}	
						}
					}
				}
			}
		super.handleMessage(msg);
	}

}
