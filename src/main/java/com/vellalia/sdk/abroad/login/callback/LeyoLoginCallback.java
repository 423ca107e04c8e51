/*
 * Receives a login result on success, or an error message on failure.
 */
package com.vellalia.sdk.abroad.login.callback;

import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;

public interface LeyoLoginCallback {
    void onLoginSuccess(LeyoLoginResult leyoLoginResult);

    void onLoginFailed(String error);
}
