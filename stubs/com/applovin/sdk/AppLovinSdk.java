// Stand-in for the AppLovin MAX ad SDK (an ad service): one SDK per process; initialisation
// answers on the main thread with a configuration holding the device's country.
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Unlike the real SDK, which gets the configuration's country code from its servers, this stub
 * takes it from the device's first locale and answers at once, with no network request.
 */
public class AppLovinSdk {
    private static final String TAG = "AppLovinSdk";
    private static AppLovinSdk instance;

    private final AppLovinSdkConfiguration configuration;
    private String mediationProvider;
    private String userIdentifier;

    private AppLovinSdk(Context context) {
        configuration = new AppLovinSdkConfiguration(
                context.getResources().getConfiguration().getLocales().get(0).getCountry());
    }

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration configuration);
    }

    public static synchronized AppLovinSdk getInstance(Context context) {
        if (instance == null) {
            instance = new AppLovinSdk(context);
        }
        return instance;
    }

    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        AppLovinSdk sdk = getInstance(context);
        Log.d(TAG, "initializeSdk mediationProvider=" + sdk.mediationProvider);
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(sdk.configuration));
    }

    public void setMediationProvider(String provider) {
        mediationProvider = provider;
    }

    public AppLovinSdkConfiguration getConfiguration() {
        return configuration;
    }

    public void setUserIdentifier(String id) {
        userIdentifier = id;
        Log.d(TAG, "setUserIdentifier " + userIdentifier);
    }
}
