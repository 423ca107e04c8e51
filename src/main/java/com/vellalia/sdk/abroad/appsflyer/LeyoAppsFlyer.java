/*
 * Wraps the AppsFlyer SDK for the game. initSDK stores the activity, starts AppsFlyer with a
 * conversion listener that only logs, and passes the start result to the caller's callback.
 * loginEvent, purchaseEvent and rewardEvent each build a parameter map with the uid and user id
 * from LeyoGameServerLogin, the app ID from LeyoGameSDK, and this device's AppsFlyer ID. These
 * three rely on initSDK having stored an activity first. logEvent does not use that state: it
 * takes its own activity and turns a JSON string into event parameters.
 */
package com.vellalia.sdk.abroad.appsflyer;

import android.app.Activity;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.appsflyer.attribution.AppsFlyerRequestListener;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoAppsFlyer {
    /**
     * Shared instance created with double-checked locking; the public constructor can still make
     * separate instances whose mActivity is unset.
     */
    private static LeyoAppsFlyer instance = null;
    public LeyoAppsFlyer() {}
    public static LeyoAppsFlyer getInstance() {
        if (instance == null) {
            synchronized (LeyoAppsFlyer.class) {
                if (instance == null) instance = new LeyoAppsFlyer();
            }
        }
        return instance;
    }

    /**
     * Set only when initSDK passes its argument checks; while null, the three fixed events
     * silently do nothing.
     */
    private Activity mActivity;

    public void initSDK(Activity activity, String af_dev_key, LeyoAppsFlyerInitCallback callback) {
        // Unlike LeyoGameSDK.initSDK, invalid arguments return without calling the callback, so
        // the caller gets no result.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoAppsFlyer initSDK: activity is null");
            return;
        }
        if (TextUtils.isEmpty(af_dev_key)) {
            LeyoLogUtil.logE("LeyoAppsFlyer initSDK: af_dev_key is null");
            return;
        }
        mActivity = activity;
        LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer initSDK...........");
        // init runs before start; conversion and attribution data given to this listener is only
        // logged, never stored or passed on.
        AppsFlyerLib.getInstance().init(af_dev_key, new AppsFlyerConversionListener() {
            @Override
            public void onConversionDataSuccess(Map<String, Object> map) {
                LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer init onConversionDataSuccess........... " + map);
            }

            @Override
            public void onConversionDataFail(String s) {
                LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer init onConversionDataFail........... " + s);
            }

            @Override
            public void onAppOpenAttribution(Map<String, String> map) {
                LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer init onAppOpenAttribution........... " + map);
            }

            @Override
            public void onAttributionFailure(String s) {
                LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer init onAttributionFailure........... " + s);
            }
        }, activity.getApplicationContext());
        // Once start completes, the callback receives onSuccess, or onError with AppsFlyer's code
        // and message; a null callback is skipped.
        AppsFlyerLib.getInstance().start(activity.getApplicationContext(), af_dev_key, new AppsFlyerRequestListener() {
            @Override
            public void onSuccess() {
                LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer start onSuccess........... ");
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int i, String s) {
                LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer start onError...........code: " + i + " ,msg: " + s);
                if (callback != null) {
                    callback.onError(i , s);
                }
            }
        });
    }

    /**
     * 游戏中登录成功后调用
     */
    public void loginEvent() {
        if (mActivity != null) {
            Map<String, Object> map = new HashMap<>();
            map.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // appid is "" if LeyoGameSDK was never initialised, since its field defaults to an
            // empty string.
            map.put("appid", LeyoGameSDK.getInstance().getAppId());
            map.put("userid", LeyoGameServerLogin.getInstance().getLoginUserId(mActivity));
            map.put("afid", getAppsFlyerId(mActivity));
            // Sent under the event name "login"; the listener only logs the outcome, so failures
            // are not reported to the game.
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "login", map, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer loginEvent onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer loginEvent onError...........code: " + i + " ,msg: " + s);
                }
            });
        }
    }

    /**
     * 支付成功后调用
     * @param price 成功的订单价格
     */
    public void purchaseEvent(String price) {
        if (mActivity != null) {
            Map<String, Object> map = new HashMap<>();
            // price is forwarded as the given string without parsing, together with the currency
            // code from BasicInfoUtil.
            map.put("price", price);
            map.put("currency", BasicInfoUtil.getCurrencyCode());
            map.put("uid", LeyoGameServerLogin.getInstance().getUid());
            map.put("appid", LeyoGameSDK.getInstance().getAppId());
            map.put("userid", LeyoGameServerLogin.getInstance().getLoginUserId(mActivity));
            map.put("afid", getAppsFlyerId(mActivity));
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "purchase_success", map, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer purchaseEvent onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer purchaseEvent onError...........code: " + i + " ,msg: " + s);
                }
            });
        }
    }

    /**
     * 激励广告读取完成后调用
     * @param ecpm 广告ecpm
     * @param ad_id 广告ID
     * @param source_id 来源ID
     */
    public void rewardEvent(String ecpm, String ad_id, String source_id) {
        if (mActivity != null) {
            Map<String, Object> map = new HashMap<>();
            // Ad fields are passed through unchanged, followed by the same currency and identity
            // fields as purchaseEvent, under the event name "ads_success".
            map.put("ecpm", ecpm);
            map.put("ad_id", ad_id);
            map.put("source_id", source_id);
            map.put("currency", BasicInfoUtil.getCurrencyCode());
            map.put("uid", LeyoGameServerLogin.getInstance().getUid());
            map.put("appid", LeyoGameSDK.getInstance().getAppId());
            map.put("userid", LeyoGameServerLogin.getInstance().getLoginUserId(mActivity));
            map.put("afid", getAppsFlyerId(mActivity));
            AppsFlyerLib.getInstance().logEvent(mActivity.getApplicationContext(), "ads_success", map, new AppsFlyerRequestListener() {
                @Override
                public void onSuccess() {
                    LeyoLogUtil.logI("------->>>>>>>>LeyoAppsFlyer rewardEvent onSuccess........... ");
                }

                @Override
                public void onError(int i, String s) {
                    LeyoLogUtil.logE("------->>>>>>>>LeyoAppsFlyer rewardEvent onError...........code: " + i + " ,msg: " + s);
                }
            });
        }
    }

    /**
     * 其他事件使用这个
     * @param activity 当前Activity
     * @param name 事件名称
     * @param eventValues json字符串
     */
    public void logEvent(Activity activity, String name, String eventValues) {
        try {
            Map<String, Object> map = new HashMap<>();
            // Null or empty eventValues gives an empty map, so the event is still sent, with no
            // parameters.
            if (!TextUtils.isEmpty(eventValues)) {
                JSONObject jsonObject = new JSONObject(eventValues);
                Iterator<String> iterator = jsonObject.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    // optString turns every value into text, e.g. {"level":3,"vip":true} becomes
                    // level -> "3" and vip -> "true"; nested objects and arrays become their JSON
                    // text.
                    String value = jsonObject.optString(key);
                    map.put(key, value);
                }
            }
            // Logged without a request listener, so success or failure is not observed here.
            AppsFlyerLib.getInstance().logEvent(activity.getApplicationContext(), name, map);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public String getAppsFlyerId(Activity activity) {
        // Reads the AppsFlyer device ID through the application context; the three fixed events
        // call this to fill their afid field.
        return AppsFlyerLib.getInstance().getAppsFlyerUID(activity.getApplicationContext());
    }
}
