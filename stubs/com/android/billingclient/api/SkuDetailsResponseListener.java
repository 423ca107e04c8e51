package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (app store, not available here): told the products found. */
public interface SkuDetailsResponseListener {
    void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList);
}
