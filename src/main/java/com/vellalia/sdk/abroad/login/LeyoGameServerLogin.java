/*
 * Exchanges a user id plus device details for a game-server token and keeps the token, server user
 * id and login flag in one shared instance that LeyoEvent and LeyoLogin read. login posts the body
 * with app-id and version headers; on status 200 it stores token and user id in memory and through
 * SPUtil, sets the flag and passes the ban flag to the caller. Any other status, an unparsable
 * reply or a failed request reaches callback.onLoginFailed instead. isLogin also requires the SDK
 * to be initialised, and the token and user-id getters return empty strings until a login
 * succeeds.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.os.Build;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.config.Config;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;
import com.vellalia.sdk.abroad.utils.SPUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LeyoGameServerLogin {

    private static LeyoGameServerLogin instance;
    /**
     * Kept so the reply handler can save the token and user id after login returns.
     */
    private Activity mActivity;
    private String mUid;
    /**
     * Captured at login and sent by getHeaders; empty until the first login call.
     */
    private String mAppId = "";

    /**
     * Storage keys under which a successful login saves its token and server user id.
     */
    private final String TOKEN_SAVE = "leyo_game_server_login_token";
    private final String USER_ID_SAVE = "leyo_game_server_login_user_id";

    private String mToken;
    private String mUserId;

    /**
     * Set true only by a status-200 reply; nothing here sets it back to false.
     */
    private boolean isLogin = false;

    /**
     * Seeds mUid from the SDK so getUid has a value before any login; login overwrites it with the
     * id it sends.
     */
    public LeyoGameServerLogin() {
        mUid = LeyoGameSDK.getInstance().getUid();
        mToken = "";
        mUserId = "";
    }

    public static LeyoGameServerLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerLogin.class) {
                if (instance == null) instance = new LeyoGameServerLogin();
            }
        }
        return instance;
    }

    /**
     * callback may be null; each outcome checks it before calling. The stored token, user id and
     * flag change only inside the reply handler.
     */
    public void login(final Activity activity, final String uid, LeyoLoginCallback callback) {
        mActivity = activity;
        mUid = uid;
        // Read here because getHeaders uses the field, not a fresh lookup.
        mAppId = LeyoGameSDK.getInstance().getAppId();
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("uid", uid);
            jsonObject.put("country_code", BasicInfoUtil.getCountryCode());
            jsonObject.put("platform", "android");
            jsonObject.put("oaid", LeyoGameSDK.getInstance().getOaid());
            jsonObject.put("androidid", IDUtil.getAndroidId(mActivity));
            jsonObject.put("ua", LeyoGameSDK.getInstance().getUserAgent());
            jsonObject.put("app_version", LeyoGameSDK.getInstance().getVer());
            jsonObject.put("os_version", Build.VERSION.RELEASE);
            jsonObject.put("sdk_version", Config.SDK_VERSION);

            // Headers carry no token, since this request is what obtains one.
            NetManager.getInstance(mActivity).doPostWithJson("https://data.game-analytics.example/api/v1.index/token",
                    jsonObject.toString(), getHeaders(), new NetManager.ReqCallBack<String>() {
                        @Override
                        public void onReqSuccess(String result) {
                            LeyoLogUtil.logI("LeyoGameServerLogin login onReqSuccess");
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                // A reply without an integer status throws and is reported through
                                // the catch below as a failure.
                                int status = jsonObject.getInt("status");
                                if (status == 200) {
                                    JSONObject data = jsonObject.getJSONObject("data");
                                    mToken = data.getString("token");
                                    SPUtil.setStringSP(mActivity, TOKEN_SAVE, mToken);
                                    mUserId = data.getString("userid");
                                    SPUtil.setStringSP(mActivity, USER_ID_SAVE, mUserId);
                                    isLogin = true;
                                    int is_ban = data.getInt("is_ban");
                                    if (callback != null) {
                                        LeyoLoginResult loginResult = new LeyoLoginResult(mUserId, is_ban);
                                        callback.onLoginSuccess(loginResult);
                                    }
                                } else {
                                    // If the failure reply lacks a message, getString throws and
                                    // the catch reports the exception's message instead.
                                    if (callback != null)
                                        callback.onLoginFailed(jsonObject.getString("message"));
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                LeyoLogUtil.logE("LeyoGameServerLogin login Exception:\n" + e.getMessage());
                                if (callback != null) callback.onLoginFailed(e.getMessage());
                            }
                        }

                        @Override
                        public void onReqFailed(String errorMsg) {
                            LeyoLogUtil.logE("LeyoGameServerLogin login onReqFailed\n" + errorMsg);
                            if (callback != null) callback.onLoginFailed(errorMsg);
                        }
                    });
        } catch (JSONException e) {
            // If building the body fails, no request is sent and the callback is not invoked.
            e.printStackTrace();
        }
    }

    public String getLoginToken(Activity activity) {
        return mToken;
    }

    public String getLoginUserId(Activity activity) {
        return mUserId;
    }

    public String getUid() {
        return mUid;
    }

    /**
     * Both must hold: a successful server login and an initialised SDK.
     */
    public boolean isLogin() {
        return isLogin && LeyoGameSDK.getInstance().isInit();
    }

    private HashMap getHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("X-LEYO-APP-ID", mAppId);
        headers.put("X-LEYO-VERSION", LeyoGameSDK.getInstance().getVer());
        return headers;
    }

}
