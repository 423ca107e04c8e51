/** Stand-in for the AppLovin MAX SDK (ads service, not available here): told when an impression is paid. */
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
