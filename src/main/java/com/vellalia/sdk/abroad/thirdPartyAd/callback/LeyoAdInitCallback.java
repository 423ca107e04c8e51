/*
 * Signals that an initialization finished, without a success flag or error detail.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

public interface LeyoAdInitCallback {
    void onInitialized();
}
