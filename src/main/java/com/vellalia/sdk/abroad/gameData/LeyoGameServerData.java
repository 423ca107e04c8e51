/*
 * Maps four game-server calls onto one-off anonymous LeyoServerRequest subclasses: configs by guid
 * and tag, and upload, download or delete of the user's archive. Each request carries the uid and
 * token that LeyoServerRequest takes from LeyoGameServerLogin. Its reply reaches onData or
 * onFailed on the main thread, and both forward straight to the caller's callback. The only state
 * is the singleton itself, so overlapping calls share nothing.
 */
package com.vellalia.sdk.abroad.gameData;

import android.app.Activity;

import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.http.LeyoServerRequest;

import org.json.JSONObject;

/**
 * The game server's configs and the user's archive.
 */
public class LeyoGameServerData {
    private static LeyoGameServerData instance;

    /**
     * Builds the shared instance on first use, re-checking under the class lock.
     */
    public static LeyoGameServerData getInstance() {
        if (instance == null) {
            synchronized (LeyoGameServerData.class) {
                if (instance == null) instance = new LeyoGameServerData();
            }
        }
        return instance;
    }

    /**
     * 获取配置
     */
    public void getConfigs(Activity activity, String guid, String tag, LeyoConfigsCallback callback) {
        new LeyoServerRequest("LeyoGameServerData getConfigs") {
            @Override
            public void onData(JSONObject data) {
                // optString yields an empty string when the data object lacks param, so callers
                // still get a LeyoConfigs and never one holding null.
                callback.onSuccess(new LeyoConfigs(data.optString("param")));
            }

            @Override
            public void onFailed(String message) {
                // message is the reply's message for a status other than 200, the parse error
                // text, or a transport error such as java.io.IOException: HTTP 500.
                callback.onFailed(message);
            }
        }.post(activity, "https://data.game-server.example/api/v1.config/getConfigs", "guid", guid, "tag", tag);
    }

    /**
     * 上传存档
     */
    public void uploadGameData(Activity activity, String data, LeyoGameServerDataUploadCallback callback) {
        new LeyoServerRequest("LeyoGameServerData uploadGameData") {
            // Inside onData, data is the reply object, shadowing the archive string that was
            // already sent.
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        }.post(activity, "https://data.game-server.example/api/v1.archive/upload", "data", data);
    }

    /**
     * 下载存档
     */
    public void requestGameData(Activity activity, String key, LeyoGameServerDataRequestCallback callback) {
        new LeyoServerRequest("LeyoGameServerData requestGameData") {
            @Override
            public void onData(JSONObject data) {
                // A reply without a data string gives an empty string, the same as an empty stored
                // archive.
                callback.onSuccess(data.optString("data"));
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        }.post(activity, "https://data.game-server.example/api/v1.archive/download", "key", key);
    }

    /**
     * 删除存档
     */
    public void deleteGameData(Activity activity, String key, LeyoGameServerDataDeleteCallback callback) {
        new LeyoServerRequest("LeyoGameServerData deleteGameData") {
            @Override
            public void onData(JSONObject data) {
                callback.onSuccess();
            }

            @Override
            public void onFailed(String message) {
                callback.onFailed(message);
            }
        }.post(activity, "https://data.game-server.example/api/v1.archive/delete", "key", key);
    }
}
