/*
 * Wraps AppLovin MAX rewarded video ads behind one shared instance that forwards MAX events to a
 * caller's LeyoRewardVideoAdCallback. initSDK must run first, because it stores the Activity that
 * loading and the listeners use. The revenue listener records the latest revenue in mPrice, and
 * onUserRewarded raises isReward. onAdHidden then reads and clears isReward to report either
 * completion with mPrice or a failure. All state lives in fields of the singleton, so every load
 * shares the same ad object, callback and flag.
 */
package com.vellalia.sdk.abroad.thirdPartyAd.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoAdInitCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

/**
 * @文件描述: max
 */
public class LeyoMax {
    /**
     * Created lazily by getInstance, and the only instance callers should use.
     */
    private static LeyoMax instance;
    /**
     * Set by initSDK; if loadRewardVideoAd runs before initSDK, this is still null when handed to
     * MaxRewardedAd.getInstance.
     */
    private Activity mActivity;
    /**
     * Created on the first load only, so later loads reuse it and the ad unit id they pass is not
     * applied.
     */
    private MaxRewardedAd mMaxRewardedAd;
    /**
     * Replaced on every load, so all listener events go to the most recently supplied callback.
     */
    private LeyoRewardVideoAdCallback mRewardVideoAdCallback;
    /**
     * Set by onUserRewarded, then read and cleared by onAdHidden to choose between the completed
     * and failed callbacks.
     */
    private boolean isReward;
    /**
     * Never reset, so it holds the most recent revenue until the next revenue event overwrites it.
     */
    private double mPrice;

    public static LeyoMax getInstance(){
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both passed the outer check from each creating one.
        if (instance == null) {
            synchronized (LeyoMax.class) {
                if (instance == null) instance = new LeyoMax();
            }
        }
        return instance;
    }

    /**
     * 初始化maxSDK
     */
    public void initSDK(Activity mActivity, boolean isDebug, LeyoAdInitCallback callback) {
        // The init callback fires from the SDK listener once initialization finishes, and is
        // skipped when null.
        this.mActivity = mActivity;
        if (isDebug){
            AppLovinSdk.getInstance(mActivity.getApplicationContext()).showMediationDebugger();
        }
        AppLovinSdk.getInstance(mActivity.getApplicationContext()).setMediationProvider( "max" );
        AppLovinSdk.initializeSdk(mActivity.getApplicationContext(), new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(final AppLovinSdkConfiguration configuration) {
                LeyoLogUtil.logI("LeyoMax initSDK: onSdkInitialized");
                if (callback != null){
                    callback.onInitialized();
                }
            }
        } );
    }

    /**
     * 加载激励视频广告
     */
    public void loadRewardVideoAd(String mAdUnitId,LeyoRewardVideoAdCallback mRewardVideoAdCallback){
        this.mRewardVideoAdCallback = mRewardVideoAdCallback;
        // A second load, for example after a failure or a hidden ad, reuses this object and only
        // calls loadAd again.
        if (mMaxRewardedAd == null){
            mMaxRewardedAd = MaxRewardedAd.getInstance( mAdUnitId, mActivity );
        }

        // The same listener objects are set on every load, so repeated calls attach nothing new.
        mMaxRewardedAd.setListener(mMaxRewardedAdListener);
        mMaxRewardedAd.setRevenueListener(mMaxAdRevenueListener);
        mMaxRewardedAd.loadAd();
    }

    /**
     * 展示激励视频广告
     */
    public void showRewardVideoAd(){
        // Does nothing before the first load; callers can check isRewardVideoAdReady first.
        if (mMaxRewardedAd != null){
            mMaxRewardedAd.showAd();
        }
    }

    /**
     * 激励视频广告是否已经加载完成
     */
    public boolean isRewardVideoAdReady(){
        // False both before any load and while the ad is still loading.
        return mMaxRewardedAd != null && mMaxRewardedAd.isReady();
    }

    private MaxAdRevenueListener mMaxAdRevenueListener = new MaxAdRevenueListener() {
        @Override
        public void onAdRevenuePaid(final MaxAd ad) {
            AppLovinSdk.getInstance(mActivity).getConfiguration().getCountryCode();
            // Kept so that the reward event and the completion callback can report the price.
            mPrice = ad.getRevenue();
            LeyoLogUtil.logV("LeyoMax rewardVideo: onAdRevenuePaid: mPrice: " + mPrice);
        }
    };

    private MaxRewardedAdListener mMaxRewardedAdListener = new MaxRewardedAdListener() {
        @Override
        public void onRewardedVideoStarted(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onRewardedVideoStarted");
            if (mRewardVideoAdCallback != null){
                mRewardVideoAdCallback.onRewardVideoAdStarted();
            }
        }

        @Override
        public void onRewardedVideoCompleted(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onRewardedVideoCompleted");
        }

        @Override
        public void onUserRewarded(MaxAd ad, final MaxReward reward) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onUserRewarded");
            isReward = true;
            // Sends whatever mPrice holds at this moment, so a revenue event that arrives later is
            // not included.
            LeyoEvent.getInstance().rewardEvent(mActivity,mPrice);
        }

        @Override
        public void onAdLoaded(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdLoaded");
            if (mRewardVideoAdCallback!= null){
                mRewardVideoAdCallback.onRewardVideoAdLoaded();
            }
        }

        @Override
        public void onAdDisplayed(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdDisplayed");
        }

        @Override
        public void onAdHidden(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdHidden");
            // Example: the user watches until rewarded, so the flag is true, completed(mPrice) is
            // sent and the flag is cleared for the next ad; if the user closes early, the flag
            // stays false and failed with code -1 is sent.
            if (isReward){
                isReward = false;
                if (mRewardVideoAdCallback != null){
                    mRewardVideoAdCallback.onRewardVideoAdCompleted(mPrice);
                }
            }else{
                if (mRewardVideoAdCallback != null){
                    mRewardVideoAdCallback.onRewardVideoAdFailed("-1","广告未播放完成");
                }
            }
        }

        @Override
        public void onAdClicked(MaxAd ad) {
            LeyoLogUtil.logI("LeyoMax rewardVideo: onAdClicked");
            if (mRewardVideoAdCallback != null){
                mRewardVideoAdCallback.onRewardVideoAdClicked();
            }
        }

        @Override
        public void onAdLoadFailed(String s, MaxError maxError) {
            LeyoLogUtil.logE("LeyoMax rewardVideo: onAdLoadFailed: code: " + maxError.getCode()+" ,msg: " + maxError.getMessage());
            if (mRewardVideoAdCallback != null){
                // The integer error code is turned into a String to fit the callback signature.
                mRewardVideoAdCallback.onRewardVideoAdFailed(""+maxError.getCode(),maxError.getMessage());
            }
        }

        @Override
        public void onAdDisplayFailed(MaxAd ad, MaxError maxError) {
            LeyoLogUtil.logE("LeyoMax rewardVideo: onAdDisplayFailed: code: " + maxError.getCode()+" ,msg: " + maxError.getMessage());
            if (mRewardVideoAdCallback != null){
                // Display failures use the same failed callback as load failures, so callers can
                // tell them apart only by code and message.
                mRewardVideoAdCallback.onRewardVideoAdFailed(""+maxError.getCode(),maxError.getMessage());
            }
        }
    };
}
