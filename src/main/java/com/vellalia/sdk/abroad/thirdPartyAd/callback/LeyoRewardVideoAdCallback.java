/*
 * Receives rewarded video events from an ad backend: load, start, failure with code and message,
 * completion with price, and click.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.callback;

/**
 * @文件描述: 激励视频广告回调基类，用于统一回调处理
 */
public interface LeyoRewardVideoAdCallback {
    void onRewardVideoAdLoaded();
    void onRewardVideoAdStarted();
    void onRewardVideoAdFailed(String code, String message);
    void onRewardVideoAdCompleted(double price);
    void onRewardVideoAdClicked();
}
