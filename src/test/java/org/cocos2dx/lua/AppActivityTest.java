/*
 * Launches AppActivity once and checks what its start sets up: the static activity and context
 * accessors, an app_open analytics event, two notification channels, a connectivity receiver, the
 * appCode metadata read and app-event activation.
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.robolectric.RuntimeEnvironment;

import com.evvedor.NotificationUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void startSetsEveryManagerGoing() {
        AppActivity activity = Launcher.launch().get();
        Application app = RuntimeEnvironment.getApplication();

        // Both static accessors must return the very activity instance that was launched.
        assertSame(activity, AppActivity.getAppActivity());
        assertSame(activity, AppActivity.getContext());
        assertEquals(1, Launcher.logs("FirebaseAnalytics", "logEvent app_open").size());
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        assertNotNull(nm.getNotificationChannel(NotificationUtils.ANDROID_CHANNEL_ID));
        assertNotNull(nm.getNotificationChannel(NotificationUtils.IOS_CHANNEL_ID));
        // The shadow application is checked for a receiver that would get a connectivity change
        // broadcast.
        assertTrue(shadowOf(app).hasReceiverForIntent(new Intent(ConnectivityManager.CONNECTIVITY_ACTION)));
        assertEquals("APP_CODE", activity.getMetaData("appCode"));
        assertEquals(1, Launcher.logs("AppEventsLogger", "activateApp").size());
    }
}
