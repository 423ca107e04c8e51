/*
 * Reports an archive upload's success, or the message of its failure.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataUploadCallback {
    void onSuccess();

    void onFailed(String error);
}
