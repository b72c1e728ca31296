package com.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import org.cocos2dx.lua.AppActivity;

public class CommonFunction {
    private static final String TAG = "CommonFunction";

    /**
     * Asks the package manager whether the package is installed on this device.
     */
    public static boolean checkAppInstalled(String packageName) {
        try {
            AppActivity.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            CCLog.e(TAG, "checkAppInstalled not installed:" + packageName);
            return false;
        }
    }

    /**
     * Opens the store page of the package, so the player can install it.
     */
    public static void launchAppDetail(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            CCLog.e(TAG, "launchAppDetail no store app:" + e.getMessage());
        }
    }
}
