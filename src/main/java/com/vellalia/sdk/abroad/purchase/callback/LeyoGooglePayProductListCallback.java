/*
 * Receives the billing library's SkuDetails for queried products, or a failure message.
 */
package com.vellalia.sdk.abroad.purchase.callback;

import com.android.billingclient.api.SkuDetails;

import java.util.List;

public interface LeyoGooglePayProductListCallback {
    void onSuccess(List<SkuDetails> detailsList);

    void onFailed(String message);
}
