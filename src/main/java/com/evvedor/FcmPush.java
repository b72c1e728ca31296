/*
 * Bridges the FCM token and the network-state text from Java to Lua callbacks. Lua registers a
 * callback id through getOnFCMTokenCallback or getOnNetWorkCallback. The latest values are cached
 * in AppActivity.fcmToken and AppActivity.networkStateStr, so a value that arrives before
 * registration is sent when the callback is set. Callbacks run on the GL thread of the activity
 * stored by init, which must run before any push that has a callback to call.
 */
package com.evvedor;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseApp;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.cocos2dx.lua.AppActivity;

public class FcmPush {
    private static final String TAG = "slots_FCM";
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    /**
     * -1 means no Lua callback is held; any other value is a Lua function reference that must be
     * released exactly once.
     */
    private static int fcmTokenCallbackId = -1;
    private static int netWorkStateCallbackId = -1;
    private static boolean isGooglePlayServiceAvailable_ = true;
    private static String authorizedEntity = "";
    public static boolean isReceiveLuaNotify = false;
    private static AppActivity STATIC_REF = null;

    public static native void onFetchFcmTokenC(String token);
    public static native void onNetWorkChangeC(String networkStateStr);

    public static void init(final AppActivity activity, boolean isGooglePlayServiceAvailable) {
        STATIC_REF = activity;
        if (isGooglePlayServiceAvailable) {
            FirebaseApp.initializeApp(activity);
            refreshFCMTokenToLua();
            refreshNetWorkToLua();

            isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
        }
        // Set last, after STATIC_REF is stored, so FcmIDServiceExt only calls pushFCMTokenToLua
        // once the activity exists.
        isReceiveLuaNotify = true;
    }

    public static void unRegister() {
    }

    public static void getOnFCMTokenCallback(String authorizedEntity, int callbackId) {
        Log.d(TAG, "FCM setFCMTokenCallback " + callbackId);

        // release the previous lua function reference before storing the new one
        if (fcmTokenCallbackId != -1) {
            Log.d(TAG, "FCM release lua function " + fcmTokenCallbackId);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(fcmTokenCallbackId);
        }
        // Example: Lua registers id 7 after a token was cached; refreshFCMTokenToLua then calls
        // function 7 with that token on the GL thread and releases it.
        fcmTokenCallbackId = callbackId;

        refreshFCMTokenToLua();
    }

    // 推送 FCM Token 到 lua
    public static void pushFCMTokenToLua(final String token){

        if (!isGooglePlayServiceAvailable_) {
            return;
        }
        // The token is cached before the callback check, so a registration that comes later can
        // still receive it.
        AppActivity.fcmToken = token;
        if(token !="" && fcmTokenCallbackId != -1) {
            STATIC_REF.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(fcmTokenCallbackId, token);

                    //使用完成后就清理掉相关callback
                    Cocos2dxLuaJavaBridge.releaseLuaFunction(fcmTokenCallbackId);
                    // The token callback is one-shot: after one call it is released and reset to
                    // -1, so Lua must register again to receive the next token.
                    fcmTokenCallbackId = -1;

                    Log.d(TAG, "FCM pushFCMTokenToLua:: " + token);
                }
            });
        }
    }

    public static void getOnNetWorkCallback(String authorizedEntity, int callbackId) {
        Log.d(TAG, "FCM setNetWorkCallback " + callbackId);
        // release the previous lua function reference before storing the new one
        if (netWorkStateCallbackId != -1) {
            Log.d(TAG, "FCM release lua function " + netWorkStateCallbackId);
            Cocos2dxLuaJavaBridge.releaseLuaFunction(netWorkStateCallbackId);
        }
        netWorkStateCallbackId = callbackId;

        refreshNetWorkToLua();
    }
    //网络状态改变 推送网络 文本
    public static void pushNetWorkStrToLua(final String networkStateStr){

        AppActivity.networkStateStr = networkStateStr;
        if(networkStateStr != "" && netWorkStateCallbackId != -1) {
            STATIC_REF.runOnGLThread(new Runnable() {
                @Override
                public void run() {
                    // Unlike the token callback, the network callback is kept, so it runs on every
                    // state change until getOnNetWorkCallback replaces it.
                    Cocos2dxLuaJavaBridge.callLuaFunctionWithString(netWorkStateCallbackId, networkStateStr);
                    Log.d(TAG, "FCM pushNetWorkStrToLua:: " + networkStateStr);
                }
            });
        }
    }

    public static void refreshFCMTokenToLua()
    {
        if( AppActivity.fcmToken != "")
            pushFCMTokenToLua(AppActivity.fcmToken);
    }

    public static void refreshNetWorkToLua()
    {
        if( AppActivity.networkStateStr != "")
            pushNetWorkStrToLua(AppActivity.networkStateStr);
    }

    /**
     * Runs a Runnable on the main thread with a specified delay.
     *
     * @param runnable task to run
     * @param time delay in milliseconds
     */
    private static void runOnMainthread(Runnable runnable, int time) {
        // Posts through the handler bound to the main looper, so the runnable runs on the main
        // thread after time milliseconds.
        sHandler.postDelayed(runnable, time);
    }
}
