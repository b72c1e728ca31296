package org.cocos2dx.lua;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the app in its host: Robolectric creates, starts and resumes AppActivity, with the log on
 * the console. Not part of the test run; README tells how to run it.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchAppActivity {
    @Test
    public void launch() {
        ShadowLog.stream = System.out;
        Launcher.launch();
    }
}
