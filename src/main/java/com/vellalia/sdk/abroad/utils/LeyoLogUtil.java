/*
 * Three static wrappers share the LeyoSDK tag and one debug switch.
 */
package com.vellalia.sdk.abroad.utils;

import android.util.Log;

/**
 * SDK logging over android.util.Log; prints only while debug is on.
 */
public class LeyoLogUtil {
    private static final String TAG = "LeyoSDK";
    /**
     * Starts false, so every SDK log call stays silent until setDebug(true); one flag covers the
     * whole process.
     */
    private static boolean isDebug = false;

    public static void setDebug(boolean debug) {
        isDebug = debug;
    }

    public static void logI(String msg) {
        if (isDebug) Log.i(TAG, msg);
    }

    public static void logE(String msg) {
        if (isDebug) Log.e(TAG, msg);
    }

    public static void logV(String msg) {
        if (isDebug) Log.v(TAG, msg);
    }
}
