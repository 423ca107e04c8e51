/*
 * Helpers over private SharedPreferences files: a string write to the SDK file, and an editor or
 * entry snapshot for any named file.
 */
package com.vellalia.sdk.abroad.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

public class SPUtil {
    /**
     * File of the SDK's own single values, such as the login token.
     */
    private static final String SP_NAME = "leyo_sdk";

    public static void setStringSP(Context context, String key, String value) {
        // apply saves in the background, so the value reads back at once but may not be on disk
        // yet.
        initSPEditor(context, SP_NAME).putString(key, value).apply();
    }

    public static SharedPreferences.Editor initSPEditor(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).edit();
    }

    public static Map<String, ?> getAll(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE).getAll();
    }
}
