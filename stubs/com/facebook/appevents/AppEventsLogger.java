// Stand-in for the Facebook SDK's app events: keeps and logs the activated application.
package com.facebook.appevents;

import android.app.Application;
import android.util.Log;

public class AppEventsLogger {
    private static Application activatedApplication;

    public static void activateApp(Application application, String applicationId) {
        activatedApplication = application;
        Log.d("AppEventsLogger", "activateApp " + application.getPackageName() + " applicationId=" + applicationId);
    }
}
