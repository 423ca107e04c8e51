/*
 * Runs a purchase from start to finish: it checks login and initialization, asks the game server
 * for an order id, and starts Google Play billing with that id. It then saves and verifies the
 * result through LeyoGameServerPurchase. initSDK must be called first; the Activity it receives is
 * kept and used for every later server and billing call. queryOrder first re-verifies each stored
 * unverified purchase and only then asks the server for pending orders. The price, original JSON
 * and signature of the latest purchase are kept in fields shared across calls.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;

import com.android.billingclient.api.Purchase;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyLocalOrdersCallback;
import com.vellalia.sdk.abroad.purchase.googlepay.LeyoGooglePay;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoPurchase {
    private static LeyoPurchase instance;

    public static LeyoPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoPurchase.class) {
                if (instance == null) instance = new LeyoPurchase();
            }
        }
        return instance;
    }

    private Activity mActivity;
    /**
     * initSDK sets this once. A second initSDK call is logged and ignored, so the first Activity
     * is kept.
     */
    private boolean isInit = false;
    /**
     * This holds the price from the latest pay call and is read when the purchase event is logged.
     * A later pay call overwrites it, even if an earlier purchase is still running.
     */
    private double mPrice = 0;
    /**
     * These stay empty until the first billing success, after which the getters return the values
     * of the most recent purchase.
     */
    private String mOriginalJson = "";
    private String mSignature = "";

    /**
     * 初始化GooglePay
     */
    public void initSDK(Activity activity) {
        if (isInit) {
            LeyoLogUtil.logE("LeyoPurchase initSDK: 重复初始化");
            return;
        }
        isInit = true;
        mActivity = activity;
        LeyoGooglePay.getInstance().init(activity);
    }

    /**
     * 获取商品列表
     */
    public void pullProductInfoList(List<String> productIdList, LeyoGooglePayProductListCallback callback) {
        if (!isInit) {
            LeyoLogUtil.logE("LeyoPurchase pullProductInfoList: " + "sdk do not init");
            if (callback != null) {
                callback.onFailed("LeyoPurchase sdk not init");
            }
            return;
        }
        // This delegates to LeyoGooglePay, which delivers the product list or the failure to the
        // callback.
        LeyoGooglePay.getInstance().pullProductInfoList(productIdList, callback);
    }

    /**
     * 发起支付
     */
    public void pay(String productId, double price, LeyoPurchaseCallback callback) {
        // The login check runs before the init check, so a logged-out user always gets the login
        // error.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoPurchase pay: user do not login");
            if (callback != null) {
                callback.onPurchaseFailed("user do not login");
            }
            return;
        }
        if (!isInit) {
            if (callback != null) {
                callback.onPurchaseFailed("LeyoPurchase sdk not init");
            }
            return;
        }
        mPrice = price;
        // Billing only starts once the server returns an order id; if order creation fails, the
        // flow ends with the server's message.
        LeyoGameServerPurchase.getInstance().createOrder(mActivity, productId, price, new LeyoCreateOrderCallback() {
            @Override
            public void onSuccess(String localOrderId) {
                handlePurchase(productId, localOrderId, callback);
            }

            @Override
            public void onFailed(String message) {
                if (callback != null) {
                    callback.onPurchaseFailed(message);
                }
            }
        });
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    private void handlePurchase(final String productId, final String localOrderId, final LeyoPurchaseCallback callback) {
        // The server's order id and the logged-in user id are handed to billing along with the
        // product.
        LeyoGooglePay.getInstance().pay(productId, localOrderId, LeyoGameServerLogin.getInstance().getLoginUserId(mActivity), new LeyoGooglePayPurchaseCallback() {
            @Override
            public void onSuccess(Purchase purchase) {
                //打点
                LeyoEvent.getInstance().purchaseEvent(mActivity, mPrice);
                //保存
                String originJson = purchase.getOriginalJson();
                mOriginalJson = originJson;
                String signature = purchase.getSignature();
                mSignature = signature;
                // The purchase is saved before it is verified, so a failed verification or a
                // killed app still leaves a record for queryOrder to retry.
                LeyoGameServerPurchase.getInstance().saveOrders(mActivity, productId, localOrderId, originJson, signature);
                //上报服务器验证订单
                LeyoGameServerPurchase.getInstance().verifyOrder(mActivity, productId, localOrderId, originJson, signature, new LeyoPurchaseCallback() {
                    @Override
                    public void onPurchaseSuccess(String productId, String localOrderId) {
                        if (callback != null) {
                            callback.onPurchaseSuccess(productId, localOrderId);
                        }
                    }

                    @Override
                    public void onPurchaseFailed(String message) {
                        if (callback != null) {
                            callback.onPurchaseFailed(message);
                        }
                        // A failed verification is reported with status "7", after the caller has
                        // been notified.
                        LeyoGameServerPurchase.getInstance().failOrderEvent(mActivity, "7", localOrderId, message);
                    }

                    @Override
                    public void onPurchaseCancel() {
                        if (callback != null) {
                            callback.onPurchaseCancel();
                        }
                    }
                });
            }

            @Override
            public void onFailed(int responseCode, String debugMessage) {
                if (callback != null) {
                    callback.onPurchaseFailed(debugMessage);
                }
                // A billing failure notifies the caller with the debug message and reports status
                // "4".
                LeyoGameServerPurchase.getInstance().failOrderEvent(mActivity, "4", localOrderId, debugMessage);
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onPurchaseCancel();
                }
                // A cancelled payment is reported with status "5".
                LeyoGameServerPurchase.getInstance().failOrderEvent(mActivity, "5", localOrderId, "user cacel pay!");
            }
        });
    }

    /**
     * 查询未通知或上次未完成购买
     */
    public void queryOrder(final LeyoQueryOrderCallback callback) {
        // Both early returns leave the callback uncalled.
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoPurchase queryOrder: user do not login");
            return;
        }
        if (!isInit) {
            LeyoLogUtil.logE("LeyoPurchase sdk not init");
            return;
        }
        //上报本地订单
        try {
            Map map = SPUtil.getAll(mActivity, LeyoGameServerPurchase.UN_VERIFY_ORDERS);
            LeyoLogUtil.logI("queryOrder local orders\n" + map.toString());
            final int size = map.size();
            if (size > 0) {
                Set<String> keySet = map.keySet();
                for (String key : keySet) {
                    // Each value is expected to be the JSON that saveOrders wrote. A malformed
                    // entry throws here, which ends the loop and skips the server query.
                    String value = String.valueOf(map.get(key));
                    JSONObject jsonObject = new JSONObject(value);
                    LeyoGameServerPurchase.getInstance().verifyLocalOrders(mActivity, jsonObject.getString("order_id"), jsonObject.getString("original_json"), jsonObject.getString("signature"), new LeyoVerifyLocalOrdersCallback() {
                        @Override
                        public void onFinish() {
                            //回调都被执行之后
                            verifyLocalOrderTimes++;
                            // Each verifyLocalOrders request calls onFinish once. With 3 stored
                            // orders, the third completion makes the count 3, equal to size, so
                            // the counter resets and the server is queried once.
                            if (verifyLocalOrderTimes == size) {
                                //清零
                                verifyLocalOrderTimes = 0;
                                LeyoGameServerPurchase.getInstance().queryOrder(mActivity, callback);
                            }
                        }
                    });
                }
            } else {
                // With no stored orders, the server is queried straight away.
                LeyoGameServerPurchase.getInstance().queryOrder(mActivity, callback);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * This counts onFinish calls during queryOrder and is reset to 0 once the server query starts.
     */
    private int verifyLocalOrderTimes = 0;

    public void consume(String orderId) {
        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoPurchase consume: user do not login");
            return;
        }
        if (!isInit) {
            LeyoLogUtil.logE("LeyoPurchase sdk not init");
            return;
        }
        // This applies the same login and init checks as queryOrder and returns silently if either
        // fails.
        LeyoGameServerPurchase.getInstance().consume(mActivity, orderId);
    }
}
