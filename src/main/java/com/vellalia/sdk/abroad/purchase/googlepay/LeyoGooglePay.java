/*
 * Wraps the Play Billing client in one shared instance for one-time in-app products. init binds an
 * activity once and starts the connection, and a state listener keeps a connected flag.
 * pullProductInfoList needs that flag set: it queries product details and caches them, and pay
 * looks up a cached product, stores the purchase callback and launches the billing flow. Results
 * arrive in the purchases-updated listener, which passes them to handlePurchase, re-queries owned
 * purchases, or reports cancel or failure. Each report goes through one of three helpers that
 * clear the stored callback, so one pay call gets at most one result.
 */
package com.vellalia.sdk.abroad.purchase.googlepay;

import android.app.Activity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.List;

/**
 * @description : Google支付入口文件，对BillingClient的封装
 * 1、BillingClient.newBuilder(mContext)返回一个实例对象
 * 2、startConnection 开启链接商店，回调成功后才能做其他操作
 * 3、querySkuDetailsAsync 查询商品列表，商品价格等信息，回调返回商品信息
 * 4、launchBillingFlow 拉起支付界面，成功后提交订单至商店进行支付，最终回调通知支付结果，自动调用consumeAsync方法
 */

public class LeyoGooglePay {
    /**
     * Created lazily by getInstance on its first call, with no locking.
     */
    private static LeyoGooglePay m_Inst;

    /**
     * Only gates logging of the raw product list returned by the details query.
     */
    private boolean m_IsDebug = true;

    private BillingClient m_BillingClient;
    /**
     * Set by the first init; later init calls log and return, so the bound activity and the client
     * are never replaced.
     */
    private boolean m_IsInited = false;
    private Activity m_BindActivity;
    /**
     * True only after setup reports OK, and false again on disconnect. While false,
     * pullProductInfoList refuses to query, and a failed purchase update starts a reconnect.
     */
    private boolean m_IsClientConnected = false;
    /**
     * Null until the first successful details query. After that, further pulls are skipped and
     * getProductInfo searches this list.
     */
    private List<SkuDetails> m_ProductList = null;
    /**
     * Last requested ID list, kept so getProductInfo can retry the pull when nothing is cached
     * yet.
     */
    private List<String> m_CacheNeedPullProductList = null;

    /**
     * Single-shot: cleared after the details query answers.
     */
    private LeyoGooglePayProductListCallback m_PullProductCallback = null;
    /**
     * Set only by pay when the product is found, and cleared by whichever of purchaseSuccess,
     * purchaseFail or purchaseCancel runs first.
     */
    private LeyoGooglePayPurchaseCallback m_PurchaseCallback = null;

    /**
     * Kept as a field so the purchases-updated listener can reuse it to reconnect.
     */
    private BillingClientStateListener m_BillingClientStateListener;

    public static LeyoGooglePay getInstance() {
        if (m_Inst == null) {
            m_Inst = new LeyoGooglePay();
        }
        return m_Inst;
    }

    /**
     * Must run before pullProductInfoList or pay, because the billing client is only built in
     * connectGooglePay.
     */
    public void init(Activity activity) {
        if (m_IsInited) {
            LeyoLogUtil.logE("\u91cd\u590d\u521d\u59cb\u5316");
            return;
        }
        m_IsInited = true;

        m_BindActivity = activity;
        connectGooglePay();
    }

    private void connectGooglePay() {

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
            // 理论上每次调用结束都应该会回调到这里通知结果
            @Override
            public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
                int billingResultCode = billingResult.getResponseCode();
                String billingResultMsg = billingResult.getDebugMessage();

                LeyoLogUtil.logI("onPurchasesUpdated " +
                        "code = " + billingResultCode
                        + ", msg = " + billingResultMsg
                );

                // 购买流程没有异常的回调
                if (billingResultCode == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        handlePurchase(purchase);
                    }
                } else if (billingResultCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                    //如果商品已经购买未消耗则重新查询旧的订单，调用handlePurchase方法。
                    queryPurchases();

                } else if (billingResultCode == BillingClient.BillingResponseCode.USER_CANCELED) {
                    //用户取消
                    purchaseCancel();

                } else {
                    /*
                     * 其他异常错误
                     * @see BillingClient.BillingResponseCode
                     */
                    purchaseFail(billingResultCode, billingResultMsg);

                    // 如果服务未链接，则重新链接
                    if (!m_IsClientConnected) {
                        m_BillingClient.startConnection(m_BillingClientStateListener);
                        return;
                    }
                }
            }
        };

        // The client accepts pending purchases, but handlePurchase reports them to the caller as
        // failures, with the pending state value as the code.
        m_BillingClient = BillingClient.newBuilder(m_BindActivity).setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        m_BillingClientStateListener = new BillingClientStateListener() {
            @Override
            public void onBillingServiceDisconnected() {
                // Nothing reconnects here. A reconnect only happens when a later purchase update
                // fails while this flag is false.
                m_IsClientConnected = false;
                LeyoLogUtil.logE("onBillingServiceDisconnected");
            }

            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                int responseCode = billingResult.getResponseCode();
                LeyoLogUtil.logI("onBillingSetupFinished responseCode: " + responseCode);
                // A non-OK setup leaves the flag false, so product pulls are refused until a later
                // reconnect succeeds.
                if (responseCode == BillingClient.BillingResponseCode.OK) {
                    m_IsClientConnected = true;
                }
            }
        };

        m_BillingClient.startConnection(m_BillingClientStateListener);
    }


    /**
     * Asks only for in-app (INAPP) purchases the store still lists as owned, and passes each one
     * through handlePurchase.
     */
    private void queryPurchases() {
        m_BillingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                // 存在历史订单时逐个处理，否则视为查询失败
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && !list.isEmpty()) {
                    for (Purchase purchase : list) {
                        handlePurchase(purchase);
                    }
                } else {
                    LeyoLogUtil.logE("onQueryPurchasesResponse failed, code: "
                            + billingResult.getResponseCode()
                            + " msg: "
                            + billingResult.getDebugMessage()
                    );
                    // When several purchases come back, each goes through handlePurchase, but only
                    // the first report reaches the caller because the callback is cleared after
                    // it.
                    purchaseFail(-104, "queryPurchases is error");
                }
            }
        });
    }


    /**
     * Maps purchase state to a report. An unacknowledged PURCHASED order is consumed and reported
     * as success, and an acknowledged one fails with -103. PENDING fails with the PENDING state
     * value as its code, and any other state fails with that state's value.
     */
    private void handlePurchase(Purchase purchase) {
        int purchaseState = purchase.getPurchaseState();
        /*订单状态*
         * @see Purchase.PurchaseState
         */
        if (purchaseState == Purchase.PurchaseState.PURCHASED) {
            // 未确认的订单先消耗再通知成功，已确认的订单视为已消耗过
            if (!purchase.isAcknowledged()) {
                // Consumption is only requested asynchronously here, and success is reported right
                // away. The consume result itself is only logged.
                consumeOrder(purchase);
                purchaseSuccess(purchase);
            } else {
                purchaseFail(-103, "\u5df2\u7ecf\u6d88\u8017\u8fc7\u6b64\u8ba2\u5355");
            }
        } else if (purchaseState == Purchase.PurchaseState.PENDING) {
            purchaseFail(purchaseState, "purchaseState is PENDING");
        } else {
            purchaseFail(purchaseState, "purchaseState is UNSPECIFIED_STATE");
        }
    }

    /**
     * Each helper calls the stored callback once and then nulls it, so later events for the same
     * flow are dropped.
     */
    private void purchaseSuccess(Purchase purchase) {
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onSuccess(purchase);
            m_PurchaseCallback = null;
        }
    }


    private void purchaseFail(int errorCode, String errorMsg) {
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onFailed(errorCode, errorMsg);
            m_PurchaseCallback = null;
        }
    }


    private void purchaseCancel() {
        if (m_PurchaseCallback != null) {
            m_PurchaseCallback.onCancel();
            m_PurchaseCallback = null;
        }
    }


    /**
     * Consumes by purchase token. If this fails, the item stays owned, and the next purchase of it
     * comes back as ITEM_ALREADY_OWNED, which goes to queryPurchases.
     */
    private void consumeOrder(Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        m_BillingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    LeyoLogUtil.logI("consume order is success");
                } else {
                    LeyoLogUtil.logE("consume order is failed, detail -> "
                            + "code:" + billingResult.getResponseCode()
                            + ", msg:" + billingResult.getDebugMessage()
                    );
                }
            }
        });
    }

    /**
     * Linear search by SKU. When nothing is cached, it retries the pull with the stored IDs and no
     * listener, then returns null, so the current pay fails with -102 while a later pay can find
     * the product.
     */
    private SkuDetails getProductInfo(String productId) {
        if (m_ProductList != null && m_ProductList.size() > 0) {
            for (int i = 0; i < m_ProductList.size(); i++) {
                SkuDetails productInfo = m_ProductList.get(i);
                if (productId.equals(productInfo.getSku()))
                    return productInfo;
            }
        } else {
            if (m_CacheNeedPullProductList != null)
                pullProductInfoList(m_CacheNeedPullProductList, null);
        }
        return null;
    }


    /**
     * 拉取当前配置中该应用具有的商品（回调商品列表，拉取成功后不再重复拉取，故做存储）
     *
     * @param productList 商品集合
     * @param listener    商品拉取回调
     */
    public void pullProductInfoList(List<String> productList, LeyoGooglePayProductListCallback listener) {
        // Stored before the connection check, so even a refused call leaves the IDs for
        // getProductInfo to retry.
        m_CacheNeedPullProductList = productList;
        // Replaces any earlier listener. If the client is not connected or products are already
        // cached, the method returns before the query and this listener is never called.
        m_PullProductCallback = listener;

        LeyoLogUtil.logI("pullProductInfoList start: " + productList);

        if (!m_IsClientConnected) {
            LeyoLogUtil.logE("\u5ba2\u6237\u7aef\u8fd8\u672a\u4e0egoogle\u5546\u5e97\u5efa\u7acb\u597d\u8fde\u63a5");
            return;
        }

        // After the first successful pull, a different ID list is ignored.
        if (m_ProductList != null) {
            LeyoLogUtil.logE("\u5546\u54c1\u5df2\u7ecf\u62c9\u53d6\u8fc7\u4e86\uff0c\u65e0\u9700\u91cd\u590d\u62c9\u53d6");
            return;
        }

        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(productList).setType(BillingClient.SkuType.INAPP);
        m_BillingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> list) {
                if (m_IsDebug)
                    LeyoLogUtil.logI("pullProductInfoList: " + list);

                // An OK response is cached even when its list is empty. Any other response, or a
                // null list, goes to onFailed with the debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && list != null) {
                    m_ProductList = list;

                    if (m_PullProductCallback != null) m_PullProductCallback.onSuccess(m_ProductList);
                } else {
                    // 商品拉取失败事件
                    if (m_PullProductCallback != null)
                        m_PullProductCallback.onFailed(billingResult.getDebugMessage());
                    LeyoLogUtil.logE("\u672a\u62c9\u53d6\u5230\u4efb\u4f55\u5546\u54c1,code: " + billingResult.getResponseCode()
                            + " ,msg: " + billingResult.getDebugMessage());
                }
                m_PullProductCallback = null;
            }
        });
    }

    /**
     * @param productID               商品ID
     * @param obfuscatedProfileId     角色id
     * @param obfuscatedAccountId     用户id
     * @param googlePayPurchaseCallback 支付回调
     */
    public void pay(String productID, String obfuscatedProfileId, String obfuscatedAccountId, LeyoGooglePayPurchaseCallback googlePayPurchaseCallback) {
        SkuDetails productInfo = this.getProductInfo(productID);
        if (productInfo != null) {
            m_PurchaseCallback = googlePayPurchaseCallback;
            BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                    .setObfuscatedAccountId(obfuscatedAccountId)
                    .setObfuscatedProfileId(obfuscatedProfileId)
                    .setSkuDetails(productInfo).build();

            // The launch response code is discarded, so the outcome reaches the caller only
            // through the purchases-updated listener.
            m_BillingClient.launchBillingFlow(m_BindActivity, billingFlowParams).getResponseCode();
        } else {
            LeyoLogUtil.logE("\u4e0d\u5b58\u5728\u7684\u5546\u54c1");
            googlePayPurchaseCallback.onFailed(-102, "\u4e0d\u5b58\u5728\u7684\u5546\u54c1");
        }
    }
}
