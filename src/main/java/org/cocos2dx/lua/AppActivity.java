/*
 * Launcher activity that wires the native managers to the app. onCreate first stores itself in
 * static fields, then probes once whether the Play services package is installed and hands that
 * flag to the managers that take it while each is initialised in a fixed order, and finally
 * registers a connectivity receiver. The lifecycle callbacks forward to billing, the local
 * reminder manager and FacebookBridge. The static getters give code without a context of its own
 * the activity set in onCreate.
 */
package org.cocos2dx.lua;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;

import com.adjust.AdjustMgr;
import com.evvedor.FbAnalyticsMgr;
import com.evvedor.FcmPush;
import com.evvedor.LocalAlarmManager;
import com.evvedor.NetWorkStateReceiver;
import com.evvedor.NotificationUtils;
import com.facebook.FacebookBridge;
import com.melletia.DeviceInfoHelper;
import com.mopub.MopubAdMgr;
import com.norvanor.XBOrientoinListener;
import com.prisavia.BillingStore;
import com.utils.CCLog;
import com.utils.CommonFunction;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The launcher activity: it keeps itself for the managers that Lua calls, and sets each of them
 * going.
 */
public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";

    public static String fcmToken = "";
    public static String networkStateStr = "";
    /**
     * Set in onCreate and read through getContext, for example by
     * CommonFunction.checkAppInstalled.
     */
    public static Context STATIC_REF = null;
    public static NotificationUtils mNotificationUtils = null;
    private static AppActivity appActivity = null;

    private NetWorkStateReceiver netWorkStateReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the checkAppInstalled call below, which reaches the package manager
        // through getContext.
        STATIC_REF = this;
        appActivity = this;
        mNotificationUtils = new NotificationUtils(this);

        // Looked up once by package name; the same flag feeds every init that takes it.
        boolean isGooglePlayServiceAvailable = CommonFunction.checkAppInstalled("com.google.android.gms");
        CCLog.e(TAG, "isGooglePlayServiceAvailable:" + isGooglePlayServiceAvailable);

        AdjustMgr.getInstance().init(getApplication());
        AdjustMgr.getInstance().initActivity(this);
        FbAnalyticsMgr.getInstance().init(this, isGooglePlayServiceAvailable);
        FcmPush.init(this, isGooglePlayServiceAvailable);
        FacebookBridge.getInstance().initApp(getApplication());
        FacebookBridge.getInstance().init(this);
        MopubAdMgr.getInstance().init(this);
        BillingStore.getInstance().init(this, isGooglePlayServiceAvailable);
        LocalAlarmManager.getInstance().init(this, isGooglePlayServiceAvailable);
        // The device's ANDROID_ID from Settings.Secure is passed along with the flag.
        DeviceInfoHelper.init(this, isGooglePlayServiceAvailable,
                Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID));
        XBOrientoinListener.getInstance(this, this);

        // Kept in a field so onDestroy unregisters the same instance.
        netWorkStateReceiver = new NetWorkStateReceiver();
        registerReceiver(netWorkStateReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes owned purchases only when billing setup has completed.
        BillingStore.getInstance().resume();
        // Reminders are switched off in the foreground and on again in onPause; PushTest expects a
        // reminder to be scheduled on pause and cancelled on resume.
        LocalAlarmManager.getInstance().setReminder(false);
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalAlarmManager.getInstance().setReminder(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every activity result is passed on to FacebookBridge after the base class handles it.
        FacebookBridge.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy, matching the registration in onCreate.
        unregisterReceiver(netWorkStateReceiver);
        FacebookBridge.getInstance().onDestroy();
        super.onDestroy();
    }

    public static Context getContext() {
        return STATIC_REF;
    }

    public static AppActivity getAppActivity() {
        return appActivity;
    }

    /**
     * Reads a value of the application's meta-data in the manifest, or null when it is missing.
     */
    public String getMetaData(String name) {
        try {
            // Without GET_META_DATA the metaData bundle is not filled in; it is null when the
            // manifest declares none, and getString returns null for a missing key.
            ApplicationInfo info = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString(name);
        } catch (PackageManager.NameNotFoundException e) {
            CCLog.e(TAG, "getMetaData:" + e.getMessage());
            return null;
        }
    }
}
