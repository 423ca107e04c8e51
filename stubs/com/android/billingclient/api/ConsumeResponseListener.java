package com.android.billingclient.api;

/** Stand-in for Google Play Billing (app store, not available here): told the result of a consume. */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
