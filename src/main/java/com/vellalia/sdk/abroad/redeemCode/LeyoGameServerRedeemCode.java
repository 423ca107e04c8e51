/*
 * Two redeem-code calls as anonymous LeyoServerRequest subclasses: redeemCodeSwitch reports the
 * switch value, and useRedeemCode spends a code and returns its reward text. Replies reach the
 * caller's callback on the main thread.
 */
package com.vellalia.sdk.abroad.redeemCode;

import android.app.Activity;

import com.vellalia.sdk.abroad.http.LeyoServerRequest;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;

import org.json.JSONObject;

/**
 * The game server's redeem codes.
 */
public class LeyoGameServerRedeemCode {
    private static LeyoGameServerRedeemCode instance;

    public static LeyoGameServerRedeemCode getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerRedeemCode.class) {
                if (instance == null) instance = new LeyoGameServerRedeemCode();
            }
        }
        return instance;
    }

    /**
     * 兑换码开关, any failure reports 0 (off)
     */
    public void redeemCodeSwitch(Activity activity, LeyoRedeemCodeSwitchCallback callback) {
        // Sends only the uid that LeyoServerRequest always adds; this call has no params of its
        // own.
        new LeyoServerRequest("LeyoGameServerRedeemCode redeemCodeSwitch") {
            @Override
            public void onData(JSONObject data) {
                // optInt gives 0 when switch is missing or not a number, the same value a failed
                // request reports.
                callback.onResult(data.optInt("switch"));
            }

            @Override
            public void onFailed(String message) {
                callback.onResult(0);
            }
        }.post(activity, "https://data.game-server.example/api/v1.redeem/switch");
    }

    /**
     * 使用兑换码
     */
    public void useRedeemCode(Activity activity, String code, LeyoRedeemCodeCallback callback) {
        new LeyoServerRequest("LeyoGameServerRedeemCode useRedeemCode") {
            @Override
            public void onData(JSONObject data) {
                // The reward is raw text, coins:500 in the tests; a missing key gives an empty
                // string.
                callback.onSuccess(data.optString("reward"));
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        }.post(activity, "https://data.game-server.example/api/v1.redeem/use", "code", code);
    }
}
