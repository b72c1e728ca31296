// Stand-in for the Adjust attribution SDK: no attribution server. It keeps the config, the device
// id and the push token, and writes each tracked event to the log (tag Adjust). The service's
// answers come in through attributionChanged and deeplinkReceived, which a run calls as the
// attribution service would.
package com.adjust.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import java.util.UUID;

public class Adjust {
    private static final String TAG = "Adjust";

    private static AdjustConfig config;
    private static String adid;
    private static String pushToken;

    public static void onCreate(AdjustConfig adjustConfig) {
        config = adjustConfig;
        Log.d(TAG, "onCreate appToken=" + adjustConfig.appToken + " environment=" + adjustConfig.environment);
    }

    /**
     * The device's Adjust id, made on first use and kept for the process.
     */
    public static synchronized String getAdid() {
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
        }
        return adid;
    }

    public static void setPushToken(String token, Context context) {
        pushToken = token;
        Log.d(TAG, "setPushToken " + token);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.d(TAG, "trackEvent " + event.eventToken + " " + event.partnerParameters);
    }

    /**
     * The attribution service's answer: hands the attribution to the config's listener.
     */
    public static void attributionChanged(AdjustAttribution attribution) {
        if (config != null && config.attributionChangedListener != null) {
            config.attributionChangedListener.onAttributionChanged(attribution);
        }
    }

    /**
     * A deferred deep link from the attribution service: the app's listener decides whether the
     * SDK opens it.
     */
    public static void deeplinkReceived(Uri deeplink) {
        if (config == null || config.deeplinkResponseListener == null
                || !config.deeplinkResponseListener.launchReceivedDeeplink(deeplink)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, deeplink);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        config.context.startActivity(intent);
    }
}
