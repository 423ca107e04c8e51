/*
 * Declares the callback that signals the end of verifying locally stored orders, through a single
 * onFinish.
 */
package com.vellalia.sdk.abroad.purchase.callback;

/**
 * 本地订单验单回调
 */

public interface LeyoVerifyLocalOrdersCallback {

    void onFinish();
}
