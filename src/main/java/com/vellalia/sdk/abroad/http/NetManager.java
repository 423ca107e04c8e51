/*
 * Each doPostWithJson call spawns a thread that opens an HttpURLConnection, sends the JSON with a
 * JSON content type and the caller's headers, and reads the whole body. The result, or an
 * IOException's text, is then posted to the callback through a main-looper Handler. Only status
 * 200 counts as success. resolve rewrites each URL per request from the leyo.server system
 * property, which the tests set to reach a local server.
 */
package com.vellalia.sdk.abroad.http;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts JSON off the main thread and hands the reply back on the main thread.
 */
public class NetManager {
    /**
     * When set (for example http://127.0.0.1:8080), each request goes there in place of the
     * URL's scheme and host, keeping its path.
     */
    public static final String SERVER_PROPERTY = "leyo.server";
    /**
     * Milliseconds, used for both the connect and the read timeout; a timeout is an IOException
     * and so reaches onReqFailed.
     */
    private static final int TIMEOUT = 10000;

    private static NetManager instance;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public static NetManager getInstance(Context context) {
        if (instance == null) {
            synchronized (NetManager.class) {
                if (instance == null) instance = new NetManager();
            }
        }
        return instance;
    }

    public interface ReqCallBack<T> {
        void onReqSuccess(T result);

        void onReqFailed(String errorMsg);
    }

    /**
     * Returns at once with a fresh thread per call, so concurrent requests do not wait on each
     * other and their callbacks may arrive in any order.
     */
    public void doPostWithJson(String url, String json, Map<String, String> headers, ReqCallBack<String> callBack) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String result = post(url, json, headers);
                    mHandler.post(() -> callBack.onReqSuccess(result));
                } catch (IOException e) {
                    LeyoLogUtil.logE("NetManager doPostWithJson " + url + "\n" + e);
                    // toString keeps the exception class, so a bad status reaches callers as
                    // java.io.IOException: HTTP 404.
                    mHandler.post(() -> callBack.onReqFailed(e.toString()));
                }
            }
        }).start();
    }

    private String post(String url, String json, Map<String, String> headers) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(resolve(url)).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // These are set after Content-Type, so a caller header of the same name replaces it.
            for (Map.Entry<String, String> header : headers.entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            try (OutputStream out = connection.getOutputStream()) {
                out.write(json.getBytes(StandardCharsets.UTF_8));
            }
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }

    private static String resolve(String url) {
        String server = System.getProperty(SERVER_PROPERTY);
        if (TextUtils.isEmpty(server)) {
            return url;
        }
        return server + url.substring(url.indexOf('/', url.indexOf("//") + 2));
    }
}
