/** Stand-in for the AppsFlyer SDK (attribution service, not available here): starts at once, prints events, answers one id per process. */
package com.appsflyer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.appsflyer.attribution.AppsFlyerRequestListener;

import java.util.Map;
import java.util.Random;

public class AppsFlyerLib {
    private static final String UID = System.currentTimeMillis() + "-" + new Random().nextLong();
    private static AppsFlyerLib instance;
    private String devKey;

    public static AppsFlyerLib getInstance() {
        if (instance == null) {
            instance = new AppsFlyerLib();
        }
        return instance;
    }

    /**
     * The conversion listener is ignored, so no conversion or attribution callback ever fires in
     * this stub, unlike AppsFlyer.
     */
    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context, String devKey, AppsFlyerRequestListener listener) {
        succeed(listener);
    }

    public void logEvent(Context context, String name, Map<String, Object> values) {
        System.out.println("AppsFlyer event " + name + " " + values);
    }

    public void logEvent(Context context, String name, Map<String, Object> values, AppsFlyerRequestListener listener) {
        logEvent(context, name, values);
        succeed(listener);
    }

    public String getAppsFlyerUID(Context context) {
        return UID;
    }

    private void succeed(AppsFlyerRequestListener listener) {
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(listener::onSuccess);
        }
    }
}
