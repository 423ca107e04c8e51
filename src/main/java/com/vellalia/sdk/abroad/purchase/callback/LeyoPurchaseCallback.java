/*
 * Final purchase outcome: product and local order ids, a failure message, or cancellation.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoPurchaseCallback {
    void onPurchaseSuccess(String productId, String localOrderId);

    void onPurchaseFailed(String message);

    void onPurchaseCancel();
}
