/*
 * Returns the id of a locally created order, or a failure message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoCreateOrderCallback {
    void onSuccess(String localOrderId);

    void onFailed(String message);
}
