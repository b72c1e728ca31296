/*
 * Keeps a game activity held to landscape or portrait while letting it flip between the two
 * directions of the allowed axis as the device turns. A singleton built through getInstance
 * enables the sensor, reads the current configuration and applies the limit type. Each sensor
 * angle is then bucketed into a ROTATE_TYPE and passed through setScreenRotateAction to
 * setRequestedOrientation, which maps it to an ActivityInfo constant. The limit type, activity,
 * context and last readings are static and shared with the static setters the game calls. The last
 * requested type is per instance and suppresses repeated requests.
 */
package com.norvanor;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.view.OrientationEventListener;

import com.utils.CCLog;

import org.cocos2dx.lua.AppActivity;

public class XBOrientoinListener extends OrientationEventListener {

	public static String TAG = "MyOrientoinListener";

	/**
	 * Created once by getInstance; the static setters reach the listener only through it.
	 */
	private static XBOrientoinListener instance = null;

	public enum LIMIT_TYPE {
		PORTRAIT(), // 只有竖屏
		LANDSCAPE();// 只有横屏
	}

	public enum ROTATE_TYPE {
		NULL, // 默认
		PORTRAIT, // 竖屏
		PORTRAIT_REVERSE, // 反向
		LANDSCAPE, // 横屏 HOME键在右边
		LANDSCAPE_REVERSE
	}

	// 游戏屏幕限制方式(横竖屏), 默认只有横屏
	private static LIMIT_TYPE limitType_ = LIMIT_TYPE.LANDSCAPE;
	// 上一次设置的旋转方向
	private ROTATE_TYPE lastRotateType_ = ROTATE_TYPE.NULL;

	/**
	 * Set only by the two-argument activity constructor, so that instance must exist before
	 * setXBGameRotateType runs, or activity_ is null when it posts to the UI thread.
	 */
	private static AppActivity activity_ = null;
	private static Context context_ = null;
	/**
	 * Refreshed from the configuration on each sensor callback and compared by the rotate methods
	 * before they request a change.
	 */
	private static int screenOrientation_ = 0;
	/**
	 * Raw sensor angle in degrees from the last callback.
	 */
	private static int orientation_ = 0;

	/**
	 * Leaves the static activity, context and readings untouched and does not enable the sensor.
	 */
	public XBOrientoinListener(Context context, int type) {
		super(context, type);
	}

	public XBOrientoinListener(Context context, AppActivity activity) {
		super(context);
		context_ = context;
		activity_ = activity;
		try {
			this.enable();
			// The rotate methods compare against the current orientation, so it is read first.
			screenOrientation_ = activity.getResources().getConfiguration().orientation;
			initScreenRotateAction();
		} catch (Exception e) {
			CCLog.e(TAG,
					"XBOrientoinListener(Context context, AppActivity activity)>===this.enable is exception::"
							+ e.getMessage());
		}
	}

	public static XBOrientoinListener getInstance(Context context,
			AppActivity activity) {
		// The context and activity are used only on the call that creates the instance; later
		// calls return it whatever is passed.
		if (instance == null) {
			synchronized (XBOrientoinListener.class) {
				if (instance == null) {
					instance = new XBOrientoinListener(context, activity);
				}
			}
		}
		return instance;
	}

	@Override
	public void onOrientationChanged(int orientation) {
		// Refreshed before bucketing so the rotate methods compare against the configuration at
		// this moment.
		screenOrientation_ = activity_.getResources().getConfiguration().orientation;
		orientation_ = orientation;
		// 根据检测器获取的角度得到旋转方向
		ROTATE_TYPE type = getOrientationTypeByValue(orientation);
		this.setScreenRotateAction(type);
	}

	/**
	 * 根据限制类型初始化当前屏幕的方向
	 */
	private void initScreenRotateAction() {
		// Any limit other than PORTRAIT falls through to landscape, so with the default LANDSCAPE
		// limit the first request is plain landscape.
		switch (limitType_) {
		case PORTRAIT: {
			this.rotatePortrait();
			break;
		}
		case LANDSCAPE:
		default: {
			this.rotateLandscape();
			break;
		}
		}
	}

	/**
	 * 设置屏幕旋转的方向
	 * 
	 * @param rotate_type
	 */
	private void setScreenRotateAction(ROTATE_TYPE rotate_type) {

		// Under the portrait limit every angle, even a landscape one, leads to a portrait request.
		// Under the landscape limit only the two landscape types act; PORTRAIT, PORTRAIT_REVERSE
		// and NULL are ignored, so the screen stays in its last landscape direction.
		if (limitType_ == LIMIT_TYPE.PORTRAIT) {
			CCLog.e(TAG, "1 setScreenRotateAction:::" + rotate_type);
			this.rotatePortrait();
		} else {
			if (rotate_type == ROTATE_TYPE.LANDSCAPE) {
				this.rotateLandscape();
				CCLog.e(TAG, "2 setScreenRotateAction:::" + rotate_type);
			} else if (rotate_type == ROTATE_TYPE.LANDSCAPE_REVERSE) {
				this.rotateLandscape_Reverse();
				CCLog.e(TAG, "3 setScreenRotateAction:::" + rotate_type);
			}
		}
	}

	/**
	 * 根据orientation的角度 判断当前是哪个旋转方向
	 * 
	 * @param orientation
	 * @return
	 */
	private ROTATE_TYPE getOrientationTypeByValue(int orientation) {
		// Ranges are exclusive at 45, 135, 225 and 315, so those exact angles, and the -1 the
		// listener reports for an unknown angle, return NULL. For example, 270 gives LANDSCAPE and
		// 90 gives LANDSCAPE_REVERSE.
		if (orientation >= 0 && orientation < 45 || orientation > 315) {
			return ROTATE_TYPE.PORTRAIT; // 竖屏
		} else if (orientation > 225 && orientation < 315) {
			return ROTATE_TYPE.LANDSCAPE; // 横屏 HOME键在右侧
		} else if (orientation > 45 && orientation < 135) {
			return ROTATE_TYPE.LANDSCAPE_REVERSE; // 反向横屏 即HOME键在左侧
		} else if (orientation > 135 && orientation < 225) {
			return ROTATE_TYPE.PORTRAIT_REVERSE; // 反向竖屏
		}
		return ROTATE_TYPE.NULL;
	}

	/**
	 * 设置屏幕为横屏 HOME键在右侧
	 */
	private void rotateLandscape() {
		if (screenOrientation_ != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
			this.setRequestedOrientation(ROTATE_TYPE.LANDSCAPE);
		}
	}

	/**
	 * 设置屏幕为反向横屏 HOME键在左侧
	 */
	private void rotateLandscape_Reverse() {
		if (screenOrientation_ != ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {
			this.setRequestedOrientation(ROTATE_TYPE.LANDSCAPE_REVERSE);
		}
	}

	/**
	 * 设置屏幕为竖屏
	 */
	private void rotatePortrait() {
		if (screenOrientation_ != Configuration.ORIENTATION_PORTRAIT
				&& orientation_ != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			this.setRequestedOrientation(ROTATE_TYPE.PORTRAIT);
		}
	}

	/**
	 * 反向竖屏
	 */
	private void rotatePortrait_Reverse() {
		if (screenOrientation_ != ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {
			this.setRequestedOrientation(ROTATE_TYPE.PORTRAIT_REVERSE);
		}
	}

	/**
	 * 还原当前屏幕方向
	 */
	private void resetLastRotateType() {
		this.setRequestedOrientation(lastRotateType_);
	}

	private void setRequestedOrientation(ROTATE_TYPE rotateType) {
		// A request for the type already applied returns early, so the steady stream of sensor
		// callbacks causes one activity request per change of direction; NULL, the starting value,
		// is likewise never passed on.
		if (rotateType == lastRotateType_) {
			return;
		}

		// PORTRAIT_REVERSE is mapped to full sensor rather than a fixed reverse portrait, leaving
		// the direction to the system.
		if (rotateType == ROTATE_TYPE.PORTRAIT_REVERSE) {
			CCLog.e(TAG, "MyOrientoinListener::1反向竖屏:" + rotateType);
			activity_
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
		} else if (rotateType == ROTATE_TYPE.PORTRAIT) {
			CCLog.e(TAG, "MyOrientoinListener::1设置竖屏:" + rotateType);
			activity_
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		} else if (rotateType == ROTATE_TYPE.LANDSCAPE_REVERSE) {
			CCLog.e(TAG, "MyOrientoinListener::1反向横屏:" + rotateType);
			activity_
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
		} else if (rotateType == ROTATE_TYPE.LANDSCAPE) {
			CCLog.e(TAG, "MyOrientoinListener::1设置横屏:" + rotateType);
			activity_
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		lastRotateType_ = rotateType;
	}

	/**
	 * 设置游戏限制类型和旋转类型
	 * 
	 * @param limit_type
	 * @param rotate_type
	 */
	public static void setXGameLimitTypeAndRotateType(int limit_type,
			int rotate_type) {
		// The limit is set before the rotation is posted, so the posted action already sees the
		// new limit.
		setXBGameLimitType(limit_type);
		setXBGameRotateType(rotate_type);
	}

	/**
	 * 设置游戏限制类型
	 * 
	 * @param limitType
	 */
	public static void setXBGameLimitType(int limitType) {
		// 设置屏幕限制类型
		if (limitType == 1) {
			// Only 1 selects landscape; every other value, including 0 and negatives, selects
			// portrait.
			limitType_ = LIMIT_TYPE.LANDSCAPE;
		} else {
			limitType_ = LIMIT_TYPE.PORTRAIT;
		}
	}

	/**
	 * 设置游戏旋转类型
	 * 
	 * @param rotateType
	 */
	public static void setXBGameRotateType(final int rotateType) {
		// 设置屏幕旋转方向
		activity_.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Values 1 to 4 select LANDSCAPE, LANDSCAPE_REVERSE, PORTRAIT and
				// PORTRAIT_REVERSE, and any other value does nothing. Each choice still goes
				// through setScreenRotateAction, so under the landscape limit 3 and 4 have no
				// effect, and under the portrait limit all four request portrait.
				if (rotateType == 1) {
					XBOrientoinListener
							.getInstance(context_, activity_)
							.setScreenRotateAction(ROTATE_TYPE.LANDSCAPE);
				} else if (rotateType == 2) {
					XBOrientoinListener
							.getInstance(context_, activity_)
							.setScreenRotateAction(
									ROTATE_TYPE.LANDSCAPE_REVERSE);
				} else if (rotateType == 3) {
					XBOrientoinListener
							.getInstance(context_, activity_)
							.setScreenRotateAction(ROTATE_TYPE.PORTRAIT);
				} else if (rotateType == 4) {
					XBOrientoinListener
							.getInstance(context_, activity_)
							.setScreenRotateAction(ROTATE_TYPE.PORTRAIT_REVERSE);
				}

			}
		});
	}
}
