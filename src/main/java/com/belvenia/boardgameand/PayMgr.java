/*
 * Bridges a Unity game to a purchase SDK; each result is returned asynchronously via
 * UnityPlayer.UnitySendMessage to the GameEntry object as one delimited string. InitGooglePay must
 * run first so the SDK has its activity. RequestProductInfo fetches listings and caches a currency
 * code, RequestProductForPay starts a purchase only after PluginMgr records a login, and
 * QueryOrder consumes outstanding orders and reports each one for redelivery.
 */
package com.belvenia.boardgameand;

import android.app.Activity;
import android.util.Log;

import com.android.billingclient.api.SkuDetails;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoGooglePayProductListCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.purchase.callback.LeyoQueryOrderCallback;
import com.unity3d.player.UnityPlayer;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PayMgr {
    private static PayMgr _instance;
    private Activity mActivity;

    private String TAG = "leyo>>>>";
    private StringBuilder commonStringBuilder = new StringBuilder();
    /**
     * Currency code of the first product in the latest non-empty reply; null until one arrives.
     */
    public String AppStoreCurrencyCode;

    public static PayMgr Instance() {
        if (_instance == null) {
            _instance = new PayMgr();
        }
        return _instance;
    }

    public void InitGooglePay(Activity activity) {
        mActivity = activity;
        LeyoPurchase.getInstance().initSDK(activity);
    }

    //请求商品信息
    public void RequestProductInfo(String productIDs) {
        // IDs arrive joined by '|', e.g. "a|b" becomes ["a","b"]; the pipe is escaped because
        // split takes a regex.
        List<String> list = Arrays.asList(productIDs.split("\\|"));
        LeyoPurchase.getInstance().pullProductInfoList(list, new LeyoGooglePayProductListCallback() {

            @Override
            public void onSuccess(List<SkuDetails> detailsList) {
                if (detailsList != null && !detailsList.isEmpty()) {
                    AppStoreCurrencyCode = detailsList.get(0).getPriceCurrencyCode();
                    commonStringBuilder.setLength(0);
                    for (SkuDetails skuDetails : detailsList) {
                        commonStringBuilder.append(skuDetails.getSku()).append(";");
                        String price = skuDetails.getPrice();
                        // The price is split at its first digit: "$4.99" gives index 1, symbol "$"
                        // and amount "4.99", while "4,99 €" gives index 0, an empty symbol and
                        // amount "4,99 €". Each product becomes "sku;symbol;amount|".
                        int index = -1;
                        for (int i = 0; i < price.length(); i++) {
                            char c = price.charAt(i);
                            if (Character.isDigit(c)) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            String currencySymbol = price.substring(0, index);//货币符号
                            String amount = price.substring(index);//货币数值
                            commonStringBuilder.append(currencySymbol).append(";").append(amount).append("|");
                        } else {
                            // A price with no digit ends the loop, so later products are not
                            // written and the reply ends with this product's SKU once the final
                            // substring drops its ';'.
                            break;
                        }
                    }
                    // Drops the last character, so "a;$;1.99|b;$;2.99|" is sent as
                    // "a;$;1.99|b;$;2.99".
                    UnityPlayer.UnitySendMessage("GameEntry", "RequestProductInfoCallBack", commonStringBuilder.substring(0, commonStringBuilder.length() - 1));
                } else {
                    // An empty or null list and a failed query both reach Unity as an empty
                    // string.
                    UnityPlayer.UnitySendMessage("GameEntry", "RequestProductInfoCallBack", "");
                }
            }

            @Override
            public void onFailed(String message) {
                Log.d(TAG, "RequestProductInfo Failed: " + message);
                UnityPlayer.UnitySendMessage("GameEntry", "RequestProductInfoCallBack", "");
            }
        });
    }

    //商品支付
    public void RequestProductForPay(String productID, String primaryPrice) {
        // Login state is read from PluginMgr, so a purchase can start only after Login succeeded;
        // otherwise Unity gets PayFailedCallBack at once.
        if (PluginMgr.Instance().IsLoginSuccess) {
            // parseDouble throws on null or non-numeric text, and then nothing is sent to Unity.
            double price = Double.parseDouble(primaryPrice);
            PayTheProduct(productID, price);
        } else {
            Log.d(TAG, "RequestProductForPay Failed: " + "尚未登录");
            UnityPlayer.UnitySendMessage("GameEntry", "PayFailedCallBack", "尚未登录");
        }
    }

    private void PayTheProduct(String productID, double price) {
        LeyoPurchase.getInstance().pay(productID, price, new LeyoPurchaseCallback() {
            @Override
            public void onPurchaseSuccess(String orderID, String message) {
                // Receipt JSON and signature are read from the SDK after success and sent as
                // "signature|json", signature first.
                String originalJson = LeyoPurchase.getInstance().getOriginalJson();
                String signature = LeyoPurchase.getInstance().getSignature();
                Log.d(TAG, "onPurchaseSuccess: signature = " + signature + ",originalJson = " + originalJson);
                UnityPlayer.UnitySendMessage("GameEntry", "PaySuccessCallBack", signature + "|" + originalJson);
            }

            @Override
            public void onPurchaseFailed(String error) {
                UnityPlayer.UnitySendMessage("GameEntry", "PayFailedCallBack", error);
            }

            @Override
            public void onPurchaseCancel() {
                UnityPlayer.UnitySendMessage("GameEntry", "PayFailedCallBack", "支付取消");
            }
        });
    }

    //查询订单, 消耗并补发
    public void QueryOrder() {
        LeyoPurchase.getInstance().queryOrder(new LeyoQueryOrderCallback() {
            @Override
            public void onResult(String result) {
                try {
                    // Expects a "data" array of objects with "product_id" and "order_id"; each
                    // order is consumed, then Unity gets "product_id|order_id".
                    JSONObject jsonObject = new JSONObject(result);
                    JSONArray jsonArray = jsonObject.getJSONArray("data");
                    for (int index = 0; index < jsonArray.length(); index++) {
                        String product_id = jsonArray.getJSONObject(index).getString("product_id");
                        String order_id = jsonArray.getJSONObject(index).getString("order_id");
                        LeyoPurchase.getInstance().consume(order_id);
                        UnityPlayer.UnitySendMessage("GameEntry", "SupplementCallBack", product_id + "|" + order_id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
