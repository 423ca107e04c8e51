/*
 * Receives the reward text of a used code, or a failure message.
 */
package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeCallback {
    void onSuccess(String reward);

    void onFailed(String error);
}
