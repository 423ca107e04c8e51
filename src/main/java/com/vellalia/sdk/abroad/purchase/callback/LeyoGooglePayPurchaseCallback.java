/*
 * Ends a purchase flow with the Purchase, a response code and debug message, or cancellation.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.Purchase;

public interface LeyoGooglePayPurchaseCallback {
    void onSuccess(Purchase purchase);

    void onFailed(int responseCode, String debugMessage);

    void onCancel();
}
