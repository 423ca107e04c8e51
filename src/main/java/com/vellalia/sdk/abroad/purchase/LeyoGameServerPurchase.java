/*
 * Talks to the game server's payment endpoints with JSON POST requests and keeps a
 * SharedPreferences store of purchases that still await server verification. createOrder gets a
 * server order id before billing starts. After a store purchase, saveOrders records it under that
 * id, and verifyOrder posts it; when the server answers state 1, verifyOrder deletes the record
 * and calls consume. verifyLocalOrders re-sends stored records, queryOrder fetches pending orders,
 * and failOrderEvent reports failed steps. Every request carries the headers from getHeaders, and
 * all results come back through the callbacks passed in rather than as return values.
 */
package com.vellalia.sdk.abroad.purchase;

import android.app.Activity;
import android.content.SharedPreferences;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.purchase.callback.LeyoCreateOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoVerifyLocalOrdersCallback;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LeyoGameServerPurchase {
    /**
     * These are the key names of the JSON record that saveOrders stores per order.
     * LeyoPurchase.queryOrder reads the same fields back using literal strings, so the two must
     * stay in step.
     */
    public static final String ORDER_ID = "order_id";
    public static final String PRODUCT_ID = "product_id";
    public static final String ORIGINAL_JSON = "original_json";
    public static final String SIGNATURE = "signature";
    /**
     * This is the name of the SharedPreferences file that holds unverified purchases, with one
     * entry per order id.
     */
    public static final String UN_VERIFY_ORDERS = "un_verify_orders";
    /**
     * This is a lazily created singleton; getInstance builds it under a lock on the class, and
     * only when no instance exists yet.
     */
    private static LeyoGameServerPurchase instance;

    public static LeyoGameServerPurchase getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerPurchase.class) {
                if (instance == null) instance = new LeyoGameServerPurchase();
            }
        }
        return instance;
    }

    /**
     * 向服务器发起订单创建请求
     *
     * @param productId
     * @param price
     */
    public void createOrder(Activity activity, String productId, double price, LeyoCreateOrderCallback callback) {
        // A JSONException from put is only printed, so the request is still sent with whichever
        // fields were added before the failure.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("amount", price);
            jsonObject.put("amount_code", BasicInfoUtil.getCurrencyCode());
            jsonObject.put("product_id", productId);
            // Every order sends the fixed value 3 as pay_type.
            jsonObject.put("pay_type", 3);
            jsonObject.put("package", activity.getPackageName());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // A status of 200 passes data.order_id to onSuccess, and any other status passes the
        // server message to onFailed. An unparsable body or a missing field passes the exception
        // message to onFailed instead.
        NetManager.getInstance(activity).doPostWithJson("https://data.game-server.example/api/v1.payment/createOrder", jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase createOrder\n" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        String localOrderId = data.getString("order_id");
                        if (callback != null) {
                            callback.onSuccess(localOrderId);
                        }
                    } else {
                        if (callback != null) {
                            String message = jsonObject.getString("message");
                            callback.onFailed(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    if (callback != null) {
                        callback.onFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase createOrder\n" + errorMsg);
                if (callback != null) {
                    callback.onFailed(errorMsg);
                }
            }
        });

    }

    /**
     * 上报服务器进行订单验证
     *
     * @param orderId
     * @param originJson
     * @param signature
     */
    public void verifyOrder(Activity activity, String productId, String orderId, String originJson, String signature, LeyoPurchaseCallback callback) {
        // The purchase's original JSON and signature are posted together with the local order id,
        // so the server can check the purchase itself.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data_json", originJson);
            jsonObject.put("order_id", orderId);
            jsonObject.put("sign", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetManager.getInstance(activity).doPostWithJson("https://data.game-server.example/api/v1.payment/verifyOrder", jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase verifyOrder\n" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    // optString yields an empty string when there is no message, so a non-200
                    // reply without one still reaches onPurchaseFailed.
                    String message = jsonObject.optString("message");
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        int state = data.getInt("state");
                        // Only state 1 counts as verified. The order id used below comes from the
                        // response data, not from the orderId argument.
                        if (state == 1) {
                            //订单处理成功，将对应的订单移除
                            String localOrderId = data.getString("order_id");
                            // Deleting the stored record keeps the next LeyoPurchase.queryOrder
                            // from verifying this purchase again.
                            removeOrders(activity, localOrderId);
                            consume(activity, localOrderId);
                            if (callback != null) {
                                callback.onPurchaseSuccess(productId, localOrderId);
                            }
                        } else {
                            if (callback != null) {
                                // Any state other than 1 reports a fixed message rather than the
                                // server's.
                                callback.onPurchaseFailed("订单验证失败");
                            }
                        }
                    } else {
                        if (callback != null) {
                            callback.onPurchaseFailed(message);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder\n" + e.getMessage());
                    if (callback != null) {
                        callback.onPurchaseFailed(e.getMessage());
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase verifyOrder\n" + errorMsg);
                if (callback != null) {
                    callback.onPurchaseFailed(errorMsg);
                }
            }
        });
    }

    /**
     * 验证本地订单
     */
    public void verifyLocalOrders(Activity activity, String orderId, String originJson, String signature, LeyoVerifyLocalOrdersCallback callback) {
        // This sends the same request as verifyOrder, but the caller only learns that the attempt
        // ended, never whether it succeeded.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("data_json", originJson);
            jsonObject.put("order_id", orderId);
            jsonObject.put("sign", signature);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetManager.getInstance(activity).doPostWithJson("https://data.game-server.example/api/v1.payment/verifyOrder", jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase verifyLocalOrders\n" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // On state 1 the stored record is removed, but consume is not called here.
                        // Any other outcome leaves the record for the next pass.
                        if (data.getInt("state") == 1) {
                            String localOrderId = data.getString("order_id");
                            removeOrders(activity, localOrderId);
                        }
                    }
                    // onFinish fires on every outcome, whether the status is wrong, parsing fails
                    // or the network fails. LeyoPurchase.queryOrder counts these calls and needs
                    // exactly one per request to reach its total.
                    if (callback != null) {
                        callback.onFinish();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LeyoLogUtil.logE("LeyoGameServerPurchase verifyLocalOrders\n" + e.getMessage());
                    if (callback != null) {
                        callback.onFinish();
                    }
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase verifyLocalOrders\n" + errorMsg);
                if (callback != null) {
                    callback.onFinish();
                }
            }
        });
    }

    /**
     * 支付成功后保存订单信息，以orderId为key
     *
     * @param orderId
     * @param originJson
     * @param signature
     */
    public void saveOrders(Activity activity, String productId, String orderId, String originJson, String signature) {
        try {
            // The record is keyed by orderId, so saving the same id again overwrites the earlier
            // entry. apply commits the write asynchronously.
            SharedPreferences.Editor editor = SPUtil.initSPEditor(activity, UN_VERIFY_ORDERS);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(PRODUCT_ID, productId);
            jsonObject.put(ORDER_ID, orderId);
            jsonObject.put(ORIGINAL_JSON, originJson);
            jsonObject.put(SIGNATURE, signature);
            editor.putString(orderId, jsonObject.toString());
            editor.apply();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 移除订单
     *
     * @param orderId
     */
    private void removeOrders(Activity activity, String orderId) {
        // Removing an id that is not stored leaves the file unchanged.
        SharedPreferences.Editor editor = SPUtil.initSPEditor(activity, UN_VERIFY_ORDERS);
        editor.remove(orderId);
        editor.apply();
    }

    /**
     * 通知服务器，服务器进行销毁
     */
    public void consume(Activity activity, String orderId) {
        // The server reply is only logged; nothing retries the request or reports back to the
        // caller.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("order_id", orderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetManager.getInstance(activity).doPostWithJson("https://data.game-server.example/api/v1.payment/cost", jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase consume\n" + result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase consume\n" + errorMsg);
            }
        });
    }

    /*
     * 查询未通知订单
     * */
    public void queryOrder(Activity activity, LeyoQueryOrderCallback callback) {
        // The body is empty, so the server identifies the user from the headers alone. The
        // callback runs only when the status is 200 and the array is non-empty; in every other
        // case it is never called, so callers must not wait on it.
        NetManager.getInstance(activity).doPostWithJson("https://data.game-server.example/api/v1.payment/queryOrder", "", getHeaders(activity), new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase queryOrder\n" + result);
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int status = jsonObject.getInt("status");
                    if (status == 200) {
                        JSONArray data = jsonObject.getJSONArray("data");
                        if (data.length() > 0) {
                            // The array is wrapped again, so the callback receives a string of the
                            // form {"data":[...]}.
                            JSONObject jsonObjectData = new JSONObject();
                            jsonObjectData.put("data", data);
                            if (callback != null) {
                                callback.onResult(jsonObjectData.toString());
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder\n" + e.getMessage());
                }
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase queryOrder\n" + errorMsg);
            }
        });
    }

    /**
     * status is sent as a string. LeyoPurchase sends "4", "5" or "7" depending on which step
     * failed, and the reply is only logged.
     */
    public void failOrderEvent(Activity activity, String status, String orderId, String failMsg) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", status);
            jsonObject.put("order_id", orderId);
            jsonObject.put("fail_msg", failMsg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        NetManager.getInstance(activity).doPostWithJson("https://data.game-server.example/api/v1.payment/failOrder", jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
            @Override
            public void onReqSuccess(String result) {
                LeyoLogUtil.logI("LeyoGameServerPurchase failOrderEvent\n" + result);
            }

            @Override
            public void onReqFailed(String errorMsg) {
                LeyoLogUtil.logE("LeyoGameServerPurchase failOrderEvent\n" + errorMsg);
            }
        });
    }

    /**
     * The headers are rebuilt on each call, so the token always comes from the current login
     * state.
     */
    private HashMap getHeaders(Activity activity) {
        HashMap hashMap = new HashMap();
        hashMap.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        hashMap.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        hashMap.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken(activity));
        return hashMap;
    }
}
