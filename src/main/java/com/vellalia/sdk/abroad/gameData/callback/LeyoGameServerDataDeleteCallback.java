/*
 * Reports an archive deletion's success, or the message of its failure.
 */
package com.vellalia.sdk.abroad.gameData.callback;

public interface LeyoGameServerDataDeleteCallback {
    void onSuccess();

    void onFailed(String error);
}
