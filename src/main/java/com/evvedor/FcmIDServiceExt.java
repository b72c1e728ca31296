/*
 * Receives refreshed Firebase Cloud Messaging tokens and passes each one to Adjust. After
 * FcmPush.init it delivers the token to Lua through FcmPush; before that it caches the token in
 * AppActivity.fcmToken for FcmPush to send later.
 */
package com.evvedor;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import org.cocos2dx.lua.AppActivity;

public class FcmIDServiceExt extends FirebaseMessagingService {

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);

        Log.e("Refreshed token:" , token);
        if(token != null){
            try {
                Adjust.setPushToken(token, AppActivity.getContext());
                // isReceiveLuaNotify becomes true at the end of FcmPush.init. An exception from
                // either branch is swallowed by the empty catch below.
                if(FcmPush.isReceiveLuaNotify) {
                    FcmPush.pushFCMTokenToLua(token);
                    Log.e("KeyHash:", "FCM Refreshed token: " + token);
                }
                else{
                    AppActivity.fcmToken = token;
                    Log.e("KeyHash:", "FCM AppActivity.fcmToken: " + token);
                }
            }
            catch (Exception e){

            }
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message)
    {
        super.onMessageReceived(message);
    }
}
