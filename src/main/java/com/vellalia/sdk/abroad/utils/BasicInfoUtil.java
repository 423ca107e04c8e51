/*
 * Static lookups of app and device facts: version name, WebView user agent, and the default
 * locale's currency and country.
 */
package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.webkit.WebSettings;

import java.util.Currency;
import java.util.Locale;

public class BasicInfoUtil {

    /**
     * The app's versionName, or "" if the package can't be read.
     */
    public static String getVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }

    public static String getUserAgent(Context context) {
        return WebSettings.getDefaultUserAgent(context);
    }

    /**
     * Currency of the default locale, such as "USD".
     */
    public static String getCurrencyCode() {
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // supported country, as with plain en.
        return Currency.getInstance(Locale.getDefault()).getCurrencyCode();
    }

    public static String getCountryCode() {
        // Two-letter region such as US, or an empty string for a locale without one.
        return Locale.getDefault().getCountry();
    }
}
