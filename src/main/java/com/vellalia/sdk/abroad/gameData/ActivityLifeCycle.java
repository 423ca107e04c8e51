/*
 * Turns every lifecycle callback into one informational log line. It holds no state, so one
 * registered instance serves all activities, and nothing reaches logcat unless LeyoLogUtil's debug
 * flag is on.
 */
package com.vellalia.sdk.abroad.gameData;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

/**
 * Logs the host's activity changes; registered by LeyoGameSDK.
 */
public class ActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    /**
     * All seven overrides share this format, so a resumed MainActivity gives ActivityLifeCycle
     * onActivityResumed: MainActivity.
     */
    private void log(String change, Activity activity) {
        LeyoLogUtil.logI("ActivityLifeCycle " + change + ": " + activity.getClass().getSimpleName());
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // savedInstanceState is not read, so the null bundle of a first creation needs no check.
        log("onActivityCreated", activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        log("onActivityStarted", activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        log("onActivityResumed", activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        log("onActivityPaused", activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        log("onActivityStopped", activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        log("onActivitySaveInstanceState", activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        log("onActivityDestroyed", activity);
    }
}
