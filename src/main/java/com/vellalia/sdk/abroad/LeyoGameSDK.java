/*
 * Holds the shared SDK state for a game. initSDK checks its arguments and records the activity,
 * Android ID, app ID and version. It then fetches the OAID and user agent asynchronously, and the
 * getters return whatever has been collected so far. A main-looper Handler reports success to the
 * init callback one second later. The same Handler reads the user agent on the UI thread. initSDK
 * also registers an ActivityLifeCycle on the application, and onActivityResult forwards results to
 * LeyoFacebookLogin.
 */
package com.vellalia.sdk.abroad;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.gameData.ActivityLifeCycle;
import com.vellalia.sdk.abroad.login.LeyoFacebookLogin;
import com.vellalia.sdk.abroad.utils.BasicInfoUtil;
import com.vellalia.sdk.abroad.utils.IDUtil;
import com.vellalia.sdk.abroad.utils.LeyoLogUtil;

public class LeyoGameSDK {

    /**
     * Shared instance created lazily by getInstance with double-checked locking; the public
     * constructor can still create separate instances with their own state.
     */
    private static LeyoGameSDK instance = null;
    public LeyoGameSDK() {}
    public static LeyoGameSDK getInstance() {
        if (instance == null) {
            synchronized (LeyoGameSDK.class) {
                if (instance == null) instance = new LeyoGameSDK();
            }
        }
        return instance;
    }

    private Activity mActivity;
    /**
     * Identity fields start as empty strings, so getters return "" rather than null before initSDK
     * or before the OAID and user-agent lookups finish.
     */
    private String mUid = "";
    private String mOaid = "";
    private String mAppId = "";
    private String mVer = "";
    private boolean isInit = false;
    private ActivityLifeCycle mActivityLifeCycle;
    private String mUserAgent = "";
    private LeyoGameInitCallback mLeyoGameInitCallback;
    private final int INIT_SUCC = 0;
    private final int GET_USER_AGENT = 1;
    /**
     * Bound to the main looper, so both message branches run on the UI thread whichever thread
     * called initSDK.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case INIT_SUCC:
                    // Always reports true: success here only means one second has passed since
                    // initSDK, not that the OAID or user agent was obtained.
                    if (mLeyoGameInitCallback != null) {
                        mLeyoGameInitCallback.onInitialized(true);
                    }
                    break;
                case GET_USER_AGENT:
                    mUserAgent = BasicInfoUtil.getUserAgent(mActivity);
                    LeyoLogUtil.logI("LeyoCore initSDK userAgent\n" + mUserAgent);
                    break;
            }
        }
    };

    /**
     * 设置日志是否打印
     * @param isDebug 是否打印
     */
    public void setDebug(boolean isDebug)
    {
        LeyoLogUtil.setDebug(isDebug);
    }

    /**
     * 初始化SDK
     * @param activity 主Activity
     * @param appId 应用ID
     * @param callback 回调
     */
    public void initSDK(Activity activity, String appId, LeyoGameInitCallback callback) {
        // A null activity or empty app ID fails at once with onInitialized(false) and leaves every
        // field untouched, so initSDK can be called again.
        if (activity == null) {
            LeyoLogUtil.logE("LeyoGameSDK initSDK: activity is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }
        if (TextUtils.isEmpty(appId)) {
            LeyoLogUtil.logE("LeyoGameSDK initSDK: appid is null");
            if (callback != null) {
                callback.onInitialized(false);
            }
            return;
        }

        // A second valid call only logs; the first call's activity, app ID and callback are kept,
        // and the new callback is never invoked.
        if (isInit) {
            LeyoLogUtil.logE("LeyoGameSDK initSDK: 重复初始化");
        } else {
            isInit = true;
            mActivity = activity;
            mUid = IDUtil.getAndroidId(mActivity);
            mAppId = appId;
            mVer = BasicInfoUtil.getVersion(mActivity);
            mLeyoGameInitCallback = callback;
            // Delayed by 1000 ms, so the GET_USER_AGENT message sent below with no delay is
            // handled first on the same looper.
            mHandler.sendEmptyMessageDelayed(INIT_SUCC, 1000);
            registerLifeCycle(mActivity);
            // 获取oaid
            try {
                // The OAID arrives through the listener whenever the MDID library calls it, and
                // getOaid returns "" until then. A null supplier leaves mOaid empty, and an
                // exception here is only logged.
                MdidSdkHelper.InitSdk(mActivity.getApplicationContext(), true, new IIdentifierListener() {
                    @Override
                    public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
                        if (idSupplier != null) {
                            mOaid = idSupplier.getOAID();
                        }
                        LeyoLogUtil.logI("LeyoCore initSDK oaid\n" + mOaid);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                LeyoLogUtil.logE("LeyoCore initSDK Exception\n" + e.getMessage());
            }
            mHandler.sendEmptyMessage(GET_USER_AGENT);
        }
    }

    public boolean isInit() {
        return isInit;
    }
    public String getAppId() {
        return mAppId;
    }
    public String getOaid() {
        return mOaid;
    }
    public String getVer() {
        return mVer;
    }
    public String getUserAgent() {
        return mUserAgent;
    }
    public String getUid() {
        return mUid;
    }

    public void onResume() {

    }

    public void onPause() {

    }

    public void onDestroy() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LeyoFacebookLogin.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public void registerLifeCycle(final Activity activity) {
        // Registers at most one ActivityLifeCycle per instance; the field is assigned inside the
        // Runnable posted to the UI thread.
        if (activity != null && mActivityLifeCycle == null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mActivityLifeCycle = new ActivityLifeCycle();
                    activity.getApplication().registerActivityLifecycleCallbacks(mActivityLifeCycle);
                }
            });
        }
    }

    public void unregisterLifeCycle(final Activity activity) {
        // mActivityLifeCycle is not cleared here, so a later registerLifeCycle call finds it
        // non-null and registers nothing.
        if (activity != null && mActivityLifeCycle != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(mActivityLifeCycle);
        }
    }
}
