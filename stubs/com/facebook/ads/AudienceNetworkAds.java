// Stand-in for Facebook's Audience Network ads (an ad service): keeps and logs the context.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

public class AudienceNetworkAds {
    private static Context context;

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
        Log.d("AudienceNetworkAds", "initialize " + context.getPackageName());
    }
}
