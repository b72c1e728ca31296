// Stand-in for the AppLovin MAX ad SDK's full-screen ads: a load fills the ad unit from
// ad_units.properties while the device is online, on the main thread; a show plays it at once.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

abstract class MaxFullscreenAd {
    private static final String TAG = "MaxAd";
    static final Properties SETTINGS = new Properties();

    static {
        try (InputStream in = MaxFullscreenAd.class.getResourceAsStream("ad_units.properties")) {
            SETTINGS.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    final String adUnitId;
    private final Activity activity;
    private final MaxAdFormat format;
    MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private boolean ready;

    MaxFullscreenAd(String adUnitId, Activity activity, MaxAdFormat format) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.format = format;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = cm.getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                // Only the network check and ad_units.properties decide the outcome; no ad request
                // is made, and a unit with a .network key always fills.
                listener.onAdLoadFailed(adUnitId, new MaxError(-1, "No network connection"));
            } else if (!SETTINGS.containsKey(adUnitId + ".network")) {
                listener.onAdLoadFailed(adUnitId, new MaxError(-2, "No fill"));
            } else {
                ready = true;
                listener.onAdLoaded(ad());
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void showAd() {
        if (!ready) {
            Log.w(TAG, "showAd: " + adUnitId + " is not ready");
            return;
        }
        ready = false;
        MaxAd ad = ad();
        listener.onAdDisplayed(ad);
        // Display, play and hide all run inside showAd's own call, with revenue reported after
        // hiding, whereas the SDK shows a full-screen activity and reports these events later,
        // revenue at the impression.
        play(ad);
        listener.onAdHidden(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
    }

    /**
     * What the ad does between being displayed and hidden.
     */
    void play(MaxAd ad) {
    }

    private MaxAd ad() {
        return new MaxAd() {
            public double getRevenue() {
                return Double.parseDouble(SETTINGS.getProperty(adUnitId + ".revenue", "0"));
            }

            public String getNetworkName() {
                return SETTINGS.getProperty(adUnitId + ".network");
            }

            public String getAdUnitId() {
                return adUnitId;
            }

            public MaxAdFormat getFormat() {
                return format;
            }

            public String getPlacement() {
                return null;
            }
        };
    }
}
