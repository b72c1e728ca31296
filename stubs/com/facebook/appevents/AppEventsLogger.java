// Stand-in for the Facebook SDK's app events: keeps and logs the activated application, under the
// default application id (meta-data com.facebook.sdk.ApplicationId in the manifest).
package com.facebook.appevents;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

public class AppEventsLogger {
    private static Application activatedApplication;

    public static void activateApp(Application application) {
        activatedApplication = application;
        String applicationId = null;
        try {
            Bundle metaData = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA).metaData;
            applicationId = metaData == null ? null : metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("AppEventsLogger", "activateApp: " + e.getMessage());
        }
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName() + " applicationId=" + applicationId);
    }
}
