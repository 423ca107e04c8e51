/*
 * Hands back the chosen star rating as a float.
 */
package com.vellalia.sdk.abroad.rating.callback;

public interface LeyoRatingCallback {
    void onRatingResult(float rating);
}
