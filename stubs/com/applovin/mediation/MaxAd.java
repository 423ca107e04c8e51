/** Stand-in for the AppLovin MAX SDK (ads service, not available here): a shown ad and its revenue. */
package com.applovin.mediation;

public interface MaxAd {
    double getRevenue();
}
