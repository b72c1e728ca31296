/*
 * Sends analytics events to Firebase Analytics for the game side of the app. init must run first:
 * it stores the activity, creates the shared FirebaseAnalytics handle once and logs an app_open
 * event, and the other methods log through that static handle. logEventFunc and logEventFuncExt
 * turn flat lists of name/value arguments into a Bundle, skipping slots whose name is empty. They
 * then log the bundle on the activity's UI thread, and when the seventh string value is non-empty
 * they first set it as the Firebase user id. All state is static, so the object from getInstance
 * only gives callers something to call init and appOpenEvent on.
 */
package com.evvedor;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.utils.CCLog;

import org.cocos2dx.lua.AppActivity;

public class FbAnalyticsMgr{
    /**
     * Null until the first init call; logSignUpEvent and appOpenEvent use it without a check, so
     * calling them before init throws NullPointerException.
     */
    private static  FirebaseAnalytics firebaseAnalytics = null;
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully built object.
     */
    private static volatile FbAnalyticsMgr instance = null;
    private static boolean isGooglePlayServiceAvailable_ = true;
    private static String authorizedEntity = "";

    public static Context context;
    /**
     * Stays null until init; while it is null, logEventFunc and logEventFuncExt build their bundle
     * but never send it.
     */
    private static AppActivity mActivity = null;

    /**
     * Double-checked locking: the unsynchronized first test skips the class lock once the instance
     * exists, and the second test inside the lock stops two threads that both saw null from each
     * creating one.
     */
    public static FbAnalyticsMgr getInstance() {
        if (instance == null) {
            synchronized (FbAnalyticsMgr.class) {
                if (instance == null) {
                    instance = new FbAnalyticsMgr();
                }
            }
        }
        return instance;
    }

    public void init(AppActivity activity, boolean isGooglePlayServiceAvailable) {
        mActivity = activity;
        // Only the first call creates and enables the handle and logs app_open; a repeat call only
        // replaces the stored activity, and the availability flag keeps its first value.
        if(firebaseAnalytics == null)
        {
            firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);
            isGooglePlayServiceAvailable_ = isGooglePlayServiceAvailable;
            CCLog.e("KeyHash:", "FirebaseAnalytics 初始化完成");
            // Runs after the handle is assigned because appOpenEvent uses it without a check.
            appOpenEvent();
        }

    }

    /**
     * Logs app_open with a single origin parameter; it needs init to have created the handle.
     */
    public void appOpenEvent() {
        Bundle bundle = new Bundle();
        bundle.putString("origin", "MainActivity");
        firebaseAnalytics.logEvent("app_open", bundle);

    }
    /**
     *	 注册事件
     *
     */
    public static void logSignUpEvent(String id, String name,String isNew) {
        // [START sign_up]
        Bundle bundle = new Bundle();
        // Each argument is stored as a string under a fixed key, so isNewer reaches Firebase as
        // text, not as a boolean.
        bundle.putString("item_id", id);
        bundle.putString("item_name", name);
        bundle.putString("isNewer", isNew);
        // Unlike logEventFunc, this logs at once on the calling thread, with no try/catch and no
        // activity check.
        firebaseAnalytics.logEvent("sign_up", bundle);
        // [END sign_up]
    }
    /**
     * Logs an event built from string, int, double and long key/value pairs.
     */
    public static void logEventFunc(String evtName,
                                    String p1, String v1,
                                    String p2, String v2,
                                    String p3, String v3,
                                    String p4, String v4,
                                    String p5, String v5,
                                    String p6, String v6,
                                    String p7, String v7,
                                    String ip1, String ip2,
                                    String dp1, String dp2,
                                    String lp1, String lp2,
                                    int iv1,int iv2,
                                    double dv1,double dv2,
                                    long lv1,long lv2
    )
    {
        // Collects up to seven string, two double, two int and two long pairs into one bundle and
        // logs it as evtName. Example: p1 "level", v1 "5", p7 "uid", v7 "u123", ip1 "coins", iv1
        // 100, other names "" gives the bundle {level:"5", uid:"u123", coins:100}, sets the user
        // id to "u123" and logs the event.
        if(CCLog.DEBUG) CCLog.e("KeyHash:", "logEventFunc evtName:"+evtName);
        final Bundle bundle = new Bundle();
        // Every slot follows this pattern: the value is added only when its name is non-empty, so
        // callers pass "" for unused slots. Names must not be null, because length() is called on
        // them.
        if(p1 !="" && p1.length()>0)
        {
            bundle.putString(p1, v1);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc p1:" + p1);
                CCLog.e("KeyHash:", ">>logEventFunc v1:" + v1);
            }
        }

        if(p2 !="" && p2.length()>0)
        {
            bundle.putString(p2, v2);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc p2:" + p2);
                CCLog.e("KeyHash:", ">>logEventFunc v2:" + v2);
            }
        }

        if(p3 !="" && p3.length()>0)
        {
            bundle.putString(p3, v3);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc p3:" + p3);
                CCLog.e("KeyHash:", ">>logEventFunc v3:" + v3);
            }
        }

        if(p4 !="" && p4.length()>0)
        {
            bundle.putString(p4, v4);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc p4:" + p4);
                CCLog.e("KeyHash:", ">>logEventFunc v4:" + v4);
            }
        }

        if(p5 !="" && p5.length()>0)
        {
            bundle.putString(p5, v5);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc p5:" + p5);
                CCLog.e("KeyHash:", ">>logEventFunc v5:" + v5);
            }
        }

        if(p6 !="" && p6.length()>0)
        {
            bundle.putString(p6, v6);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc p6:" + p6);
                CCLog.e("KeyHash:", ">>logEventFunc v6:" + v6);
            }
        }

        if(p7 !="" && p7.length()>0)
        {
            bundle.putString(p7, v7);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc p7:" + p7);
                CCLog.e("KeyHash:", ">>logEventFunc v7:" + v7);
            }
        }

        // Double and long slots use putDouble and putLong, so those numbers keep their type in the
        // bundle instead of being sent as text.
        if(dp1 !="" && dp1.length()>0)
        {
            bundle.putDouble(dp1, dv1);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc dp1:" + dp1);
                CCLog.e("KeyHash:", ">>logEventFunc dv1:" + dv1);
            }
        }

        if(dp2 !="" && dp2.length()>0)
        {
            bundle.putDouble(dp2, dv2);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc dp2:" + dp2);
                CCLog.e("KeyHash:", ">>logEventFunc dv2:" + dv2);
            }
        }

        // Int slots are added after the double slots. The order only matters when two slots share
        // a name: the later put replaces the earlier value, so p1 "score" and ip1 "score" leave
        // the int.
        if(ip1 !="" && ip1.length()>0)
        {
            bundle.putInt(ip1, iv1);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc ip1:" + ip1);
                CCLog.e("KeyHash:", ">>logEventFunc iv1:" + iv1);
            }
        }

        if(ip2 !="" && ip2.length()>0)
        {
            bundle.putInt(ip2, iv2);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc ip2:" + ip2);
                CCLog.e("KeyHash:", ">>logEventFunc iv2:" + iv2);
            }
        }

        if(lp1 !="" && lp1.length()>0)
        {
            bundle.putLong(lp1, lv1);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc lp1:" + lp1);
                CCLog.e("KeyHash:", ">>logEventFunc lv1:" + lv1);
            }
        }

        if(lp2 !="" && lp2.length()>0)
        {
            bundle.putLong(lp2, lv2);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFunc lp2:" + lp2);
                CCLog.e("KeyHash:", ">>logEventFunc lv2:" + lv2);
            }
        }

        // The bundle is logged from the activity's UI thread. With no activity stored yet, the
        // event is silently dropped.
        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // v7 serves both as the seventh string value and as the user id; a
                        // non-empty value is set as the Firebase user id before the event is
                        // logged.
                        if ("" != v7 && v7.length() > 0) {
                            firebaseAnalytics.setUserId(v7);
                            Log.e("KeyHash:", ">>logEventFunc userId>>>>>" + v7);
                        }
                        firebaseAnalytics.logEvent(evtName, bundle);
                    } catch (Exception error) {
                        // Any exception from Firebase is only logged here; the caller has already
                        // returned and never learns of it.
                        CCLog.e("FbAnalyticsMgr", "FbAnalyticsMgr [logEventFunc] failed! error: " + error.getMessage());
                    }
                }
            });
        }
    }

    /**
     * Logs an event built from string and int key/value pairs.
     */

    public static void logEventFuncExt(String evtName,
                                       String p1, String v1,
                                       String p2, String v2,
                                       String p3, String v3,
                                       String p4, String v4,
                                       String p5, String v5,
                                       String p6, String v6,
                                       String p7, String v7,
                                       String ip1, String ip2,
                                       String dp1, String dp2,
                                       String lp1, String lp2,
                                       int iv1,int iv2
    )
    {
        // Same slot rules as logEventFunc, but the bundle holds only string and int pairs. The dp
        // and lp names are accepted but only written to the debug log, and there are no double or
        // long values to pair with them.
        if(CCLog.DEBUG) {
            CCLog.e("KeyHash:", "logEventFuncExt:::::::::::::::::::::::::::::::");
            CCLog.e("KeyHash:", ">>logEventFuncExt evtName:" + evtName);
        }
        Bundle bundle = new Bundle();
        if(p1 !="" && p1.length()>0)
        {
            bundle.putString(p1, v1);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt p1:" + p1 + " Len::" + p1.length());
                CCLog.e("KeyHash:", ">>logEventFuncExt v1:" + v1);
            }
        }

        if(p2 !="" && p2.length()>0)
        {
            bundle.putString(p2, v2);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt p2:" + p2 + " Len::" + p2.length());
                CCLog.e("KeyHash:", ">>logEventFuncExt v2:" + v2);
            }
        }

        if(p3 !="" && p3.length()>0)
        {
            bundle.putString(p3, v3);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt p3:" + p3);
                CCLog.e("KeyHash:", ">>logEventFuncExt v3:" + v3);
            }
        }

        if(p4 !="" && p4.length()>0)
        {
            bundle.putString(p4, v4);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt p4:" + p4);
                CCLog.e("KeyHash:", ">>logEventFuncExt v4:" + v4);
            }
        }

        if(p5 !="" && p5.length()>0)
        {
            bundle.putString(p5, v5);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt p5:" + p5);
                CCLog.e("KeyHash:", ">>logEventFuncExt v5:" + v5);
            }
        }

        if(p6 !="" && p6.length()>0)
        {
            bundle.putString(p6, v6);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt p6:" + p6);
                CCLog.e("KeyHash:", ">>logEventFuncExt v6:" + v6);
            }
        }

        if(p7 !="" && p7.length()>0)
        {
            bundle.putString(p7, v7);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt p7:" + p7);
                CCLog.e("KeyHash:", ">>logEventFuncExt v7:" + v7);
            }
        }

        if(ip1 !="" && ip1.length()>0)
        {
            bundle.putInt(ip1, iv1);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt ip1:" + ip1);
                CCLog.e("KeyHash:", ">>logEventFuncExt iv1:" + iv1);
            }
        }

        if(ip2 !="" && ip2.length()>0)
        {
            bundle.putInt(ip2, iv2);
            if(CCLog.DEBUG) {
                CCLog.e("KeyHash:", ">>logEventFuncExt ip2:" + ip2);
                CCLog.e("KeyHash:", ">>logEventFuncExt iv2:" + iv2);
            }
        }

        // The double and long names end here in the debug log and are never added to the bundle.
        if(CCLog.DEBUG) {
            CCLog.e("KeyHash:", ">>logEventFuncExt dp1:" + dp1);
            CCLog.e("KeyHash:", ">>logEventFuncExt dp2:" + dp2);

            CCLog.e("KeyHash:", ">>logEventFuncExt lp1:" + lp1);
            CCLog.e("KeyHash:", ">>logEventFuncExt lp2:" + lp2);

            CCLog.e("KeyHash:", ">>logEventFuncExt iv1:" + iv1);
            CCLog.e("KeyHash:", ">>logEventFuncExt iv2:" + iv2);
        }

        if(mActivity != null){
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    try {
                        // Unlike logEventFunc, v7 is checked for null first, so a null seventh
                        // value just skips setUserId and the event is still logged.
                        if(null!=v7 && "" != v7 && v7.length()>0)
                        {
                            firebaseAnalytics.setUserId(v7);
                            Log.e("KeyHash:", ">>logEventFuncExt userId>>>>>"+v7);
                        }

                        firebaseAnalytics.logEvent(evtName,bundle);
                    }
                    catch (Exception error) {
                        CCLog.e("FbAnalyticsMgr", "FbAnalyticsMgr [logEventFuncExt] failed! error: " + error.getMessage());
                    }

                }
            });
        }
    }
}
