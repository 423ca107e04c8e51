/*
 * Receives fetched configs, or a failure message when the request fails.
 */
package com.vellalia.sdk.abroad.gameData.callback;

import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;

public interface LeyoConfigsCallback {
    void onSuccess(LeyoConfigs configs);

    void onFailed(String error);
}
