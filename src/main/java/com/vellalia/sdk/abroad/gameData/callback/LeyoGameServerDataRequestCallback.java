/*
 * Receives the downloaded archive string, or why the download failed.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataRequestCallback {
    void onSuccess(String data);

    void onFailed(String error);
}
