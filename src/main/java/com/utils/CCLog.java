package com.utils;

import android.util.Log;

/**
 * The project's logger over android.util.Log. DEBUG turns on the callers' verbose logging.
 */
public class CCLog {
    public static boolean DEBUG = false;

    private static String androidId_ = "";

    /**
     * Keeps the device id that AdjustMgr hands over before the SDKs start.
     */
    public static void setAndroidId(String id) {
        androidId_ = id;
        Log.d("CCLog", "androidId:" + id);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
