package com.vellalia.sdk.abroad.login.callback;

/**
 * Receives either the Facebook user id or an error message from the login.
 */
public interface LeyoFBLoginCallback {
    void onLoginSuccess(String userId);
    void onLoginFailed(String errorMsg);
}
