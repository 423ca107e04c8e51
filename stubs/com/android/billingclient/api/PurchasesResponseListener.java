package com.android.billingclient.api;

import java.util.List;

/** Stand-in for Google Play Billing (app store, not available here): told the owned purchases. */
public interface PurchasesResponseListener {
    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
