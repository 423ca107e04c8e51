/*
 * Turns a chosen login type into a user id and hands it to LeyoGameServerLogin, which finishes the
 * login. Tourist uses the device's Android id; Facebook reuses a still-valid Facebook token's user
 * id, or first runs the Facebook login and continues from its success. Nothing starts before
 * LeyoGameSDK is initialised, and every failure reaches the caller's callback when one is given.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;

import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.login.callback.LeyoFBLoginCallback;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

public class LeyoLogin {
    public static LeyoLogin instance;
    private Activity mActivity;

    public static LeyoLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoLogin.class) {
                if (instance == null) instance = new LeyoLogin();
            }
        }
        return instance;
    }

    /**
     * A loginType other than Tourist or Facebook matches neither branch, so nothing is sent and
     * the callback is never called.
     */
    public void login(final Activity activity, int loginType, final LeyoLoginCallback callback) {

        if (!LeyoGameSDK.getInstance().isInit()) {
            LeyoLogUtil.logE("LeyoGameSDK not init");
            if (callback != null) {
                callback.onLoginFailed("LeyoGameSDK not init");
            }
            return;
        }

        if (loginType == LeyoLoginType.Tourist) { // 游客login
            LeyoGameServerLogin.getInstance().login(activity, IDUtil.getAndroidId(activity), callback);

        } else if (loginType == LeyoLoginType.Facebook) { // Facebook登录
            // A valid cached Facebook token skips the Facebook dialog and goes straight to the
            // server login.
            if (LeyoFacebookLogin.getInstance().isLogged()) {
                LeyoGameServerLogin.getInstance().login(activity, LeyoFacebookLogin.getInstance().getUserId(), callback);
            } else {
                LeyoFacebookLogin.getInstance().login(activity, new LeyoFBLoginCallback() {
                    @Override
                    public void onLoginSuccess(String userId) {
                        LeyoLogUtil.logI("Facebook onLoginSuccess userId: " + userId);
                        LeyoGameServerLogin.getInstance().login(activity, userId, callback);
                    }

                    @Override
                    public void onLoginFailed(String msg) {
                        // Facebook cancel or error stops here; no server login is attempted.
                        if (callback != null) {
                            callback.onLoginFailed(msg);
                        }
                    }
                });
            }
        }
    }
}
