package com.vellalia.sdk.abroad.login.callback;

/**
 * Receives either the access token or an error message from the login.
 */
public interface LeyoFBLoginCallback {
    void onLoginSuccess(String accessToken);
    void onLoginFailed(String errorMsg);
}
