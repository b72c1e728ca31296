/*
 * Checks the two orientation controls of the game. XBOrientoinListener turns sensor angles into
 * requested orientations for a landscape game and can force another orientation through its static
 * setter. ChangeOrientationHandler reads a packed tilt from a message's arg1 and turns a portrait
 * activity to one of the landscapes only on some tilts.
 */
package com.norvanor;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Launcher;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "land")
public class OrientationTest {

    @Test
    public void landscapeGameFollowsTheSensorAndTheLimit() {
        AppActivity activity = Launcher.launch().get();
        XBOrientoinListener listener = XBOrientoinListener.getInstance(activity, activity);
        // The landscape Config qualifier leaves the game requesting landscape before any sensor
        // angle arrives.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        listener.onOrientationChanged(90);
        // An angle of 90 degrees gives reverse landscape, and 300 degrees gives landscape again.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
        listener.onOrientationChanged(300);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // Portrait angles, the 45-degree boundaries and -1 all leave the last landscape request
        // unchanged.
        for (int portraitOrBoundary : new int[]{0, 180, 45, 135, 225, 315, -1}) {
            listener.onOrientationChanged(portraitOrBoundary);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        }

        XBOrientoinListener.setXGameLimitTypeAndRotateType(0, 3);
        // After the static call with 0 and 3, the listener requests portrait on the activity it
        // was created with.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    /**
     * Packs each signed value into 8 bits, with bit 128 marking a negative and the low bits
     * holding the size, x in the low 16 bits and y above. For tilt(-6, -2), x becomes 128|6 = 134
     * and y becomes 128|2 = 130, so arg1 = (130 << 16) | 134.
     */
    private static Message tilt(int x, int y) {
        int packedX = x < 0 ? 128 | -x : x;
        int packedY = y < 0 ? 128 | -y : y;
        // Only what and arg1 are filled; 888 is the message code the handler is given.
        return Message.obtain(null, 888, (packedY << 16) | packedX, 0);
    }

    @Test
    public void changeOrientationHandlerTurnsOnAStrongTilt() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        ChangeOrientationHandler handler = new ChangeOrientationHandler(activity);

        handler.handleMessage(tilt(3, 5));
        handler.handleMessage(tilt(6, 0));
        handler.handleMessage(tilt(-6, -2));
        // None of the first three tilts changes the requested orientation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
        handler.handleMessage(tilt(4, 1));
        // A positive x of 4 with a y of 1 turns the activity to landscape; the same tilt with x =
        // -4 turns it to reverse landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        handler.handleMessage(tilt(-4, 1));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }
}
