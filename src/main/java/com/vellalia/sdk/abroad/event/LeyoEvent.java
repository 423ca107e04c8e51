/*
 * Reports ad revenue, purchases and custom named events for the logged-in user as JSON POSTs to an
 * analytics server. rewardEvent and purchaseEvent both go through unifyEvent, which picks the
 * endpoint and value field from the event type, while event builds its own body. Every report is
 * dropped with an error log unless an activity is given and LeyoGameServerLogin reports a login,
 * so a server login must succeed first. Each request carries the app id, app version and login
 * token as headers, and its outcome is only logged, never returned to the caller.
 */
package com.vellalia.sdk.abroad.event;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoEvent {

    private static LeyoEvent instance;

    /**
     * Lazily creates the one shared instance; the null check is repeated inside the lock so a
     * thread that waited does not build a second one.
     */
    public static LeyoEvent getInstance() {
        if (instance == null) {
            synchronized (LeyoEvent.class) {
                if (instance == null) instance = new LeyoEvent();
            }
        }
        return instance;
    }

    /**
     * ads event
     *
     * @param activity activity
     * @param eCPM     eCPM
     */
    public void rewardEvent(Activity activity, double eCPM) {
        unifyEvent(activity, "ads", eCPM);
    }

    /**
     * purchase event
     *
     * @param activity activity
     * @param amount   amount
     */
    public void purchaseEvent(Activity activity, double amount) {
        unifyEvent(activity, "purchase", amount);
    }

    /**
     * unify event
     *
     * @param activity  activity
     * @param eventType event type
     * @param value     ads is ecpm,purchase is amount
     */
    private void unifyEvent(Activity activity, String eventType, double value) {
        // Guards come before any work, so a rejected call sends nothing and only logs.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoEvent event: activity is null");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoEvent event: user do not login");
            return;
        }

        try {
            // Only the two private callers reach this, passing "ads" or "purchase", so one of the
            // branches below always replaces the empty url.
            String url = "";
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            // For ads the value is the eCPM, for example rewardEvent(a, 2.5) posts {uid, ecpm:
            // 2.5, currency} to the ads endpoint.
            if (eventType.equals("ads")) {
                jsonObject.put("ecpm", value);
                url = "https://data.game-analytics.example/api/v1.user/ads";
            } else if (eventType.equals("purchase")) {
                jsonObject.put("amount", value);
                url = "https://data.game-analytics.example/api/v1.user/purchase";
            }
            // Currency is added for both kinds, so a purchase amount is sent together with the
            // device's currency code.
            jsonObject.put("currency", BasicInfoUtil.getCurrencyCode());
            // The callbacks only log, so neither the caller nor this class learns whether the
            // report arrived and nothing is retried.
            NetManager.getInstance(activity).doPostWithJson(url, jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoEvent " + eventType + " event onReqSuccess:\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logI("LeyoEvent " + eventType + " event onReqFailed:\n" + errorMsg);
                }
            });
        } catch (JSONException e) {
            // JSONObject.put throws for a NaN or infinite double, so such a value sends nothing
            // and the caller is not told.
            e.printStackTrace();
        }
    }

    /**
     * Custom event
     *
     * @param activity   activity
     * @param eventName  event name
     * @param eventValue event value
     */
    public void event(Activity activity, String eventName, String eventValue) {
        // Uses the same activity and login guards as unifyEvent.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoEvent event: activity is null");
            return;
        }

        if (!LeyoGameServerLogin.getInstance().isLogin()) {
            LeyoLogUtil.logE("LeyoEvent event: user do not login");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            jsonObject.put("event_name", eventName);
            jsonObject.put("event_value", eventValue);

            // Unlike ad and purchase reports, the custom event body carries no currency field.
            NetManager.getInstance(activity).doPostWithJson("https://data.game-analytics.example/api/v1.user/custom_event", jsonObject.toString(), getHeaders(activity), new NetManager.ReqCallBack<String>() {
                @Override
                public void onReqSuccess(String result) {
                    LeyoLogUtil.logI("LeyoEvent " + eventName + " event onReqSuccess:\n" + result);
                }

                @Override
                public void onReqFailed(String errorMsg) {
                    LeyoLogUtil.logI("LeyoEvent " + eventName + " event onReqFailed:\n" + errorMsg);
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * headers
     *
     * @param activity activity
     * @return headers hashmap<String, String>
     */
    private HashMap getHeaders(Activity activity) {
        // The token comes from the game-server login; the login guard in both callers means it has
        // been set by a successful login.
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        headers.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken(activity));
        return headers;
    }
}
