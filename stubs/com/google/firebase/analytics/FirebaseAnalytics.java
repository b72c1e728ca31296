// Stand-in for the Firebase analytics service: nothing is sent; while collection is on, each
// event is written to the log (tag FirebaseAnalytics) with its parameters.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;
import java.util.WeakHashMap;

/**
 * Instances are kept one per Context, each with its own user id and collection switch, whereas the
 * real getInstance returns one shared instance. Events are only logged, never sent.
 */
public class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static final Map<Context, FirebaseAnalytics> instances = new WeakHashMap<>();

    private boolean collectionEnabled = true;
    private String userId;

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        FirebaseAnalytics analytics = instances.get(context);
        if (analytics == null) {
            analytics = new FirebaseAnalytics();
            instances.put(context, analytics);
        }
        return analytics;
    }

    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public void setUserId(String id) {
        userId = id;
        Log.d(TAG, "setUserId " + id);
    }

    public void logEvent(String name, Bundle params) {
        if (!collectionEnabled) {
            return;
        }
        Map<String, Object> values = new TreeMap<>();
        if (params != null) {
            for (String key : params.keySet()) {
                values.put(key, params.get(key));
            }
        }
        Log.d(TAG, "logEvent " + name + " " + values + " userId=" + userId);
    }
}
