/*
 * Wraps the Facebook SDK login, asking only for the public_profile read permission, and reports
 * the resulting Facebook user id through LeyoFBLoginCallback. login builds a fresh CallbackManager
 * and registers it with the LoginManager, so the host activity must forward its onActivityResult
 * here for the outcome to arrive. isLogged and getUserId read the Facebook SDK's current access
 * token, so they reflect whatever session that SDK holds rather than state kept here.
 */
package com.vellalia.sdk.abroad.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoFBLoginCallback;

import java.util.Arrays;

public class LeyoFacebookLogin {

    public static LeyoFacebookLogin instance;

    /**
     * Replaced on every login call; null before the first one, in which case forwarded activity
     * results are ignored.
     */
    private CallbackManager m_CallbackMgr;

    public static LeyoFacebookLogin getInstance() {
        if (instance == null) {
            synchronized (LeyoFacebookLogin.class) {
                if (instance == null) instance = new LeyoFacebookLogin();
            }
        }
        return instance;
    }


    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        if (m_CallbackMgr != null)
            m_CallbackMgr.onActivityResult(requestCode, resultCode, result);
    }


    public void login(final Activity activity, final LeyoFBLoginCallback callBack) {

        m_CallbackMgr = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(m_CallbackMgr,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        callBack.onLoginSuccess(loginResult.getAccessToken().getUserId());
                    }

                    @Override
                    public void onCancel() {
                        // A cancelled dialog is reported as a failure with a fixed message, so
                        // callers see only success or failure.
                        callBack.onLoginFailed("用户取消登录");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        callBack.onLoginFailed(exception.getMessage());
                    }
                });

        // Logging out first clears any current Facebook session, so the login flow starts without
        // an existing token.
        LoginManager.getInstance().logOut();
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile"));
    }

    public boolean isLogged() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null && !accessToken.isExpired();
    }

    public String getUserId() {
        // Returns an empty string when there is no token or it has expired, never null.
        return isLogged() ? AccessToken.getCurrentAccessToken().getUserId() : "";
    }

}
