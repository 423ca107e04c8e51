package com.vellalia.sdk.abroad.redeemCode.callback;

public interface LeyoRedeemCodeSwitchCallback {
    /**
     * 1 is on; anything else, failures included, is off.
     */
    void onResult(int result);
}
