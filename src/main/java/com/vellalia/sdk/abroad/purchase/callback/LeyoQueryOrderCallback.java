package com.vellalia.sdk.abroad.purchase.callback;

public interface LeyoQueryOrderCallback {
    /**
     * result is {"data": [{"product_id", "order_id"}, ...]}
     */
    void onResult(String result);
}
