// Stand-in for the Facebook SDK (a sign-in service's client): keeps the application context.
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
    private static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
        Log.d("FacebookSdk", "sdkInitialize " + applicationContext.getPackageName());
    }
}
