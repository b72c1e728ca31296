/*
 * Shows an incoming push message as a local notification. onCreate copies the activity reference
 * into a static context, and onMessageReceived requires it. It reads title and body from the
 * message's notification part, and subText, id and pictureUrl from its data map, then hands them
 * to AppActivity.mNotificationUtils. A message that lacks a title or a body is only logged.
 */
package com.evvedor;

import android.content.Context;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.utils.CCLog;

import org.cocos2dx.lua.AppActivity;

public class FcmMessagingService extends  FirebaseMessagingService
{

    private static final String TAG = "slots_casino_FCM";
    private static int             status_code     = 0;
    /**
     * Set from AppActivity.STATIC_REF in onCreate; if that was null, every message is dropped at
     * the first check in onMessageReceived.
     */
    private static Context context;

    @Override
    public void onCreate(){
        super.onCreate();
        context = AppActivity.STATIC_REF;
        CCLog.e("KeyHash:","消息接收服务被启动");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        CCLog.e("KeyHash:","FcmMessagingService onMessageReceived: ");

        if (FcmMessagingService.context == null) {
            return;
        }

        Context   context             = null;

        try
        {
            context = FcmMessagingService.context.getApplicationContext();
            // If getApplicationContext throws, the local context stays null and the method returns
            // below. An exception from getApplicationInfo is printed, but context is already set
            // and processing continues.
            context.getApplicationInfo();
        }

        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (context == null)
            return;

        // A data-only message has no notification part: getNotification() is then null.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        if(CCLog.DEBUG) {
            if (notification != null) {
                CCLog.e("KeyHash:","FcmMessagingService getBody: " + notification.getBody());
                CCLog.e("KeyHash:","FcmMessagingService getTitle: " + notification.getTitle());
                CCLog.e("KeyHash:","FcmMessagingService getIcon: " + notification.getIcon());
                CCLog.e("KeyHash:","FcmMessagingService getColor: " + notification.getColor());
                CCLog.e("KeyHash:","FcmMessagingService getBodyLocalizationKey: " + notification.getBodyLocalizationKey());
                CCLog.e("KeyHash:","FcmMessagingService getSound: " + notification.getSound());
                CCLog.e("KeyHash:","FcmMessagingService getTag: " + notification.getTag());
            }

            CCLog.e("KeyHash:","FcmMessagingService getMessageId: " + remoteMessage.getMessageId());
            CCLog.e("KeyHash:","FcmMessagingService message.getMessageType: " + remoteMessage.getMessageType());
            CCLog.e("KeyHash:","FcmMessagingService message.getFrom: "+remoteMessage.getFrom());
            CCLog.e("KeyHash:","FcmMessagingService message.getTo: "+remoteMessage.getTo());
            CCLog.e("KeyHash:","FcmMessagingService message.getTtl: "+remoteMessage.getTtl());
            CCLog.e("KeyHash:","FcmMessagingService message.getSentTime: "+remoteMessage.getSentTime());
            CCLog.e("KeyHash:","FcmMessagingService message.getCollapseKey: "+remoteMessage.getCollapseKey());
            CCLog.e("KeyHash:","FcmMessagingService message.getData().size(): " + remoteMessage.getData().size());
        }

        // title and body are read from the notification part, null without one; subText, id and
        // pictureUrl are read from the data map.
        String title = notification == null ? null : notification.getTitle();
        String body = notification == null ? null : notification.getBody();
        String subText = remoteMessage.getData().get("subText");
        String id = remoteMessage.getData().get("id");
        String pictureUrl = remoteMessage.getData().get("pictureUrl");

        // Example: id "42" gives smid 42. A missing id, or one like "abc" whose parse throws
        // NumberFormatException, leaves smid at 0.
        int smid = 0;
        try{
            if(id != null)
                smid = Integer.parseInt(id);
        }
        catch (Exception e)
        {

        }

        // Both title and body must be present, so a data-only message, whose notification part is
        // null, never shows a notification here.
        if(null!=title && null!=body)
        {
            try {
                // The notification helper is a static on AppActivity; while it is null the message
                // is only logged.
                if (AppActivity.mNotificationUtils != null && FcmMessagingService.context != null) {
                    AppActivity.mNotificationUtils.notify(1,smid, title, body, subText, pictureUrl);
                }
                else
                {
                    CCLog.e("FcmMessagingService"," FcmMessagingService AppActivity.mNotificationUtils == null || context == null");
                }
            } catch (Exception e) {
                e.printStackTrace();
                CCLog.e("FcmMessagingService", " FcmMessagingService error2:" + e.getMessage());
            }

        }

    }


    private void notificationMessage() {
    }

}
