package com.vellalia.sdk.abroad.http;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One call to the game server on behalf of the logged-in user. The reply {"status", "message",
 * "data"} with status 200 hands data to onData; anything else hands the message to onFailed, as
 * do request and parse errors.
 */
public abstract class LeyoServerRequest implements NetManager.ReqCallBack<String> {
    private final String mName;

    public LeyoServerRequest(String name) {
        mName = name;
    }

    public abstract void onData(JSONObject data) throws JSONException;

    public abstract void onFailed(String message);

    /**
     * Posts the uid of LeyoGameServerLogin with the given key and value pairs.
     */
    public void post(Activity activity, String url, String... params) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uid", LeyoGameServerLogin.getInstance().getUid());
            for (int i = 0; i + 1 < params.length; i += 2) {
                jsonObject.put(params[i], params[i + 1]);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", LeyoGameSDK.getInstance().getAppId());
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        headers.put("X-LEYO-TOKEN", LeyoGameServerLogin.getInstance().getLoginToken(activity));
        NetManager.getInstance(activity).doPostWithJson(url, jsonObject.toString(), headers, this);
    }

    @Override
    public void onReqSuccess(String result) {
        LeyoLogUtil.logI(mName + "\n" + result);
        try {
            JSONObject jsonObject = new JSONObject(result);
            if (jsonObject.getInt("status") == 200) {
                onData(jsonObject.getJSONObject("data"));
            } else {
                onFailed(jsonObject.getString("message"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            LeyoLogUtil.logE(mName + "\n" + e.getMessage());
            onFailed(e.getMessage());
        }
    }

    @Override
    public void onReqFailed(String errorMsg) {
        LeyoLogUtil.logE(mName + "\n" + errorMsg);
        onFailed(errorMsg);
    }
}
