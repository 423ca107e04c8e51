package com.android.billingclient.api;

/** Stand-in for Google Play Billing (app store, not available here): told when the store connects or disconnects. */
public interface BillingClientStateListener {
    void onBillingServiceDisconnected();
    void onBillingSetupFinished(BillingResult billingResult);
}
