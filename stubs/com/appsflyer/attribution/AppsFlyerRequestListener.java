/** Stand-in for the AppsFlyer SDK (attribution service, not available here): told how a request ended. */
package com.appsflyer.attribution;

public interface AppsFlyerRequestListener {
    void onSuccess();

    void onError(int code, String message);
}
