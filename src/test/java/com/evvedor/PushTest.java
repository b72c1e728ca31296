/*
 * Robolectric tests for analytics events, FCM tokens, remote and local notifications, launch data
 * and network state. Before each test the Play services package is registered as installed and
 * AppActivity is launched, so every manager starts with the flag true; after it the activity is
 * paused, stopped and destroyed. Results are read through Launcher.lua(n), as the messages
 * delivered to Lua handler n, through Launcher.logs for SDK calls, and through Robolectric shadows
 * for notifications and alarms.
 */
package com.evvedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;

import org.cocos2dx.lua.AppActivity;
import org.cocos2dx.lua.Launcher;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private ActivityController<AppActivity> controller;

    @Before
    public void start() {
        app = RuntimeEnvironment.getApplication();
        // Must happen before launch, since onCreate probes for the package once.
        Launcher.install("com.google.android.gms");
        controller = Launcher.launch();
    }

    @After
    public void stop() {
        // Destroying the activity also unregisters its connectivity receiver.
        controller.pause().stop().destroy();
    }

    private NotificationManager notifications() {
        return app.getSystemService(NotificationManager.class);
    }

    @Test
    public void analyticsEventsCarryTheirParameters() {
        FbAnalyticsMgr.logSignUpEvent("7", "Ann", "1");
        // In the expected output empty keys and values are dropped, numeric values override string
        // ones of the same key (score 2.5 over "s"), and the 12345678901 long stays intact; uid u9
        // also becomes the user id.
        FbAnalyticsMgr.logEventFunc("spin", "bet", "100", "", "x", "score", "s", "", "", "", "", "", "", "uid", "u9",
                "lines", "", "score", "", "big", "", 20, 0, 2.5, 0, 12345678901L, 0);
        // Here score stays "s", an empty uid is kept as a parameter, and the user id u9 from the
        // previous call remains.
        FbAnalyticsMgr.logEventFuncExt("spin", "bet", "100", "", "x", "score", "s", "", "", "", "", "", "", "uid", "",
                "lines", "", "score", "", "big", "", 20, 0);
        assertEquals(Arrays.asList(
                "logEvent sign_up {isNewer=1, item_id=7, item_name=Ann} userId=null",
                "logEvent spin {bet=100, big=12345678901, lines=20, score=2.5, uid=u9} userId=u9",
                "logEvent spin {bet=100, lines=20, score=s, uid=} userId=u9"),
                Launcher.logs("FirebaseAnalytics", "logEvent s"));
    }

    private void deliverToken(String token) {
        Intent intent = new Intent(FirebaseMessagingService.ACTION_NEW_TOKEN).putExtra("token", token);
        // Delivers a new-token intent to the service; idle then runs work it posted.
        Robolectric.buildService(FcmIDServiceExt.class, intent).create().startCommand(0, 1);
        Launcher.idle();
    }

    @Test
    public void fcmTokenReachesAdjustAndLuaAfterRegistration() {
        // The token goes to Adjust at once but to Lua only after a handler registers.
        deliverToken("tok1");
        assertEquals(1, Launcher.logs("Adjust", "setPushToken tok1").size());
        assertTrue(Launcher.lua(21).isEmpty());

        FcmPush.getOnFCMTokenCallback("", 21);
        assertEquals(Collections.singletonList("tok1"), Launcher.lua(21));

        // Registering handler 22 releases handler 21, so tok2 reaches only 22 and 21 still has
        // just tok1.
        deliverToken("tok2");
        FcmPush.getOnFCMTokenCallback("", 22);
        assertEquals(Collections.singletonList("tok1"), Launcher.lua(21));
        assertEquals(1, Launcher.logs("LuaBridge", "release 21").size());
        assertEquals(Collections.singletonList("tok2"), Launcher.lua(22));
    }

    private void deliverMessage(Bundle extras) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtras(extras);
        // Uses the FCM receive action so the messaging service parses the gcm.notification extras.
        Robolectric.buildService(FcmMessagingService.class, intent).create().startCommand(0, 1);
    }

    private static Bundle message(String title, String body, String id) {
        Bundle extras = new Bundle();
        extras.putString("gcm.notification.title", title);
        extras.putString("gcm.notification.body", body);
        extras.putString("id", id);
        return extras;
    }

    @Test
    public void remotePushPostsOnTheDefaultChannel() {
        // The id extra 42 becomes the notification id and it is posted on the default channel.
        deliverMessage(message("Jackpot", "Spin now", "42"));
        Notification notification = shadowOf(notifications()).getNotification(42);
        assertEquals(NotificationUtils.ANDROID_CHANNEL_ID, notification.getChannelId());
        assertEquals("Jackpot", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Spin now", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void remotePushWithoutBodyOrWithABadIdFollowsTheRules() {
        Bundle dataOnly = new Bundle();
        dataOnly.putString("id", "44");
        // A data-only message and one without a body post no notification.
        deliverMessage(dataOnly);
        deliverMessage(message("Jackpot", null, "43"));
        assertEquals(0, shadowOf(notifications()).size());

        // A non-numeric id falls back to notification id 0.
        deliverMessage(message("Jackpot", "Spin now", "abc"));
        assertEquals("Jackpot", shadowOf(notifications()).getNotification(0).extras.getString(Notification.EXTRA_TITLE));
    }

    private ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    @Test
    public void localReminderIsScheduledWhileOutAndFires() {
        // A 60 s reminder is created and then a pause and resume cycle is run, so the 7200 s
        // reminder created next is the one expected at the front after the following pause.
        LocalAlarmManager.CreateAlarm(3600, 60, 4, "Earlier", "Earlier text", "");
        controller.pause().resume();
        LocalAlarmManager.CreateAlarm(3600, 7200, 5, "", "Come back", "sub");
        long before = System.currentTimeMillis();
        controller.pause();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        long delay = alarm.getTriggerAtMs() - before;
        // 7200 s is 7,200,000 ms; the 10 s window allows for time spent in the test.
        assertTrue(delay >= 7200_000 && delay < 7210_000);

        controller.resume();
        // Resuming cancels the pending reminder.
        assertNull(alarms().getNextScheduledAlarm());

        // The saved intent is passed to the receiver by hand, as the alarm would fire it; the
        // empty title falls back to a string resource and the reminder uses the IOS channel with
        // id 5.
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        new LocalPushReceiver().onReceive(app, fired);
        Notification notification = shadowOf(notifications()).getNotification(5);
        assertEquals(NotificationUtils.IOS_CHANNEL_ID, notification.getChannelId());
        assertEquals(app.getString(triwin.casino.slots.fortune.gold.R.string.default_notification_title0),
                notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Come back", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void localReminderPastItsDeadlineIsNotScheduled() {
        // Going by the test's name, a first argument of 0 sets a deadline that the 7200 s delay
        // passes, so pausing schedules nothing.
        LocalAlarmManager.CreateAlarm(0, 7200, 6, "Bonus", "Come back", "");
        controller.pause();
        assertNull(alarms().getNextScheduledAlarm());
        controller.resume();
    }

    @Test
    public void launchDataReachesLua() {
        controller.pause().stop().destroy();
        // taskId 12 and subId 3 reach Lua joined as "12|3"; a plain launch afterwards delivers
        // nothing.
        Intent intent = new Intent(app, AppActivity.class).putExtra("taskId", "12").putExtra("subId", "3");
        controller = Launcher.launch(intent);
        NotificationUtils.reportBiDataCallBack("", 31);
        assertEquals(Collections.singletonList("12|3"), Launcher.lua(31));

        controller.pause().stop().destroy();
        controller = Launcher.launch();
        NotificationUtils.reportBiDataCallBack("", 32);
        assertTrue(Launcher.lua(32).isEmpty());
    }

    private void connectivity(Integer type, boolean connected) {
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // A null type sends a no-connectivity broadcast; otherwise a NetworkInfo of that type,
        // connected or not, is attached.
        if (type == null) {
            intent.putExtra("noConnectivity", true);
        } else {
            intent.putExtra("networkInfo", ShadowNetworkInfo.newInstance(
                    connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, true, connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED));
        }
        app.sendBroadcast(intent);
        Launcher.idle();
    }

    @Test
    public void networkStateReachesLua() {
        connectivity(ConnectivityManager.TYPE_WIFI, true);
        FcmPush.getOnNetWorkCallback("", 41);
        connectivity(ConnectivityManager.TYPE_WIFI, true);
        connectivity(ConnectivityManager.TYPE_MOBILE, true);
        connectivity(null, false);
        connectivity(ConnectivityManager.TYPE_MOBILE, false);
        connectivity(ConnectivityManager.TYPE_MOBILE, true);
        // Connected Wi-Fi maps to "true|1", connected mobile to "true|0", and no network or a
        // disconnected one to "false|-1".
        assertEquals(Arrays.asList("true|1", "true|0", "false|-1", "false|-1", "true|0"), Launcher.lua(41));
    }
}
