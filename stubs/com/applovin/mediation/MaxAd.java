// Stand-in for the AppLovin MAX ad SDK's shown ad.
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();

    String getNetworkName();

    String getAdUnitId();

    MaxAdFormat getFormat();

    String getPlacement();
}
