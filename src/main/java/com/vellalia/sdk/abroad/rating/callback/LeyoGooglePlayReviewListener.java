/*
 * Signals that a flow completed, or that it failed with a message.
 */
package com.vellalia.sdk.abroad.rating.callback;

public interface LeyoGooglePlayReviewListener {
    void OnCompleteListener();

    void OnErrorListener(String msg);
}
