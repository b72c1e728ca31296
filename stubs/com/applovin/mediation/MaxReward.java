// Stand-in for the AppLovin MAX ad SDK's reward.
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();

    String getLabel();
}
