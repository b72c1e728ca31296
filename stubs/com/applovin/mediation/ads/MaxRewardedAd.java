// Stand-in for the AppLovin MAX ad SDK's rewarded ad: one per ad unit; playing it to the end
// rewards the user with the unit's reward, and a user who closes it early gets none.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;

import java.util.HashMap;
import java.util.Map;

public class MaxRewardedAd extends MaxFullscreenAd {
    private static final Map<String, MaxRewardedAd> instances = new HashMap<>();

    private static boolean closeNextEarly;

    private MaxRewardedAdListener rewardedListener;

    private MaxRewardedAd(String adUnitId, Activity activity) {
        super(adUnitId, activity, MaxAdFormat.REWARDED);
    }

    public static synchronized MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        MaxRewardedAd ad = instances.get(adUnitId);
        if (ad == null) {
            ad = new MaxRewardedAd(adUnitId, activity);
            instances.put(adUnitId, ad);
        }
        return ad;
    }

    public void setListener(MaxRewardedAdListener listener) {
        this.listener = listener;
        this.rewardedListener = listener;
    }

    /**
     * The user closes the next shown video before its end.
     */
    public static void closeNextEarly() {
        closeNextEarly = true;
    }

    @Override
    void play(MaxAd ad) {
        rewardedListener.onRewardedVideoStarted(ad);
        if (closeNextEarly) {
            closeNextEarly = false;
            return;
        }
        rewardedListener.onRewardedVideoCompleted(ad);
        final int amount = Integer.parseInt(SETTINGS.getProperty(adUnitId + ".reward.amount", "0"));
        final String label = SETTINGS.getProperty(adUnitId + ".reward.label", "");
        rewardedListener.onUserRewarded(ad, new MaxReward() {
            public int getAmount() {
                return amount;
            }

            public String getLabel() {
                return label;
            }
        });
    }
}
