/*
 * Turns a fired reminder alarm into a visible notification by reading the id and texts that
 * LocalAlarmManager put in the intent extras. It passes them to the shared NotificationUtils held
 * by AppActivity.
 */
package com.evvedor;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utils.CCLog;

import org.cocos2dx.lua.AppActivity;

public class LocalPushReceiver extends BroadcastReceiver {
    private NotificationManager manager;

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing id reads as 0.
        int noticeId = intent.getIntExtra("noticeId", 0);
        String contentTitle = intent.getStringExtra("contentTitle");
        String contentText = intent.getStringExtra("contentText");
        String subText = intent.getStringExtra("subText");
        try {
            // If AppActivity has not yet created its NotificationUtils, the reminder is dropped
            // and only a log line is written.
            if (AppActivity.mNotificationUtils == null || context == null) {
                CCLog.e("LocalPushReceiver", " LocalPushReceiver AppActivity.mNotificationUtils == null || context == null");
            } else {
                // Image id 0 makes NotificationUtils use the high-importance channel on Android 8
                // and later.
                AppActivity.mNotificationUtils.notify(0, noticeId, contentTitle, contentText, subText, "");
            }
        } catch (Exception e) {
            e.printStackTrace();
            CCLog.e("LocalPushReceiver", " LocalPushReceiver error2:" + e.getMessage());
        }

    }

}
