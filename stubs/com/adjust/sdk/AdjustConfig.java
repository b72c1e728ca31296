// Stand-in for the Adjust attribution SDK's configuration.
package com.adjust.sdk;

import android.content.Context;

/**
 * Token and environment go unchecked here; the Adjust SDK rejects an invalid config.
 */
public class AdjustConfig {
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionChangedListener;
    OnDeeplinkResponseListener deeplinkResponseListener;

    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context;
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionChangedListener = listener;
    }

    public void setOnDeeplinkResponseListener(OnDeeplinkResponseListener listener) {
        deeplinkResponseListener = listener;
    }
}
