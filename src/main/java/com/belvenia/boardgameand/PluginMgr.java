/*
 * Connects the Unity game to a game-service SDK for initialization, login, remote configs, cloud
 * save slots and redeem codes, passing each SDK callback's result to GameEntry through
 * UnitySendMessage. InitLeYoSdk must run first: it stores the activity every later call uses and,
 * through its callback, sets the flag that GetCommonConfigs and Login check. A successful Login
 * sets IsLoginSuccess, which gates the three save-slot methods here and purchases in PayMgr. It
 * also keeps an openId and userId pair in private shared preferences and can read the advertising
 * ID on a background thread.
 */
package com.belvenia.boardgameand;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.callback.LeyoGameInitCallback;
import com.vellalia.sdk.abroad.gameData.LeyoGameServerData;
import com.vellalia.sdk.abroad.gameData.bean.LeyoConfigs;
import com.vellalia.sdk.abroad.gameData.callback.LeyoConfigsCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataDeleteCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataRequestCallback;
import com.vellalia.sdk.abroad.gameData.callback.LeyoGameServerDataUploadCallback;
import com.vellalia.sdk.abroad.login.LeyoLogin;
import com.vellalia.sdk.abroad.login.LeyoLoginType;
import com.vellalia.sdk.abroad.login.bean.LeyoLoginResult;
import com.vellalia.sdk.abroad.login.callback.LeyoLoginCallback;
import com.vellalia.sdk.abroad.redeemCode.LeyoGameServerRedeemCode;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeCallback;
import com.vellalia.sdk.abroad.redeemCode.callback.LeyoRedeemCodeSwitchCallback;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;

public class PluginMgr {

    private static PluginMgr _instance;

    private Activity mActivity;

    private String TAG = "leyo>>>>";

    /**
     * Set only by the init callback, so it stays false until the SDK answers and remains false if
     * initialization fails.
     */
    private Boolean isInitSuccess = false;
    /**
     * Public so PayMgr can read it; set to true on login success and not reset by any code here.
     */
    public Boolean IsLoginSuccess = false;

    public static PluginMgr Instance() {
        if (_instance == null) {
            _instance = new PluginMgr();
        }
        return _instance;
    }

    //初始化Leyo
    public void InitLeYoSdk(Activity activity) {
        mActivity = activity;
        LeyoGameSDK.getInstance().initSDK(activity, BuildConfig.APPLICATION_ID, new LeyoGameInitCallback() {
            @Override
            public void onInitialized(boolean b) {
                // This callback may run after InitLeYoSdk returns, so calls made right after
                // initialization can still see false and only log.
                isInitSuccess = b;
            }
        });
        LeyoGameSDK.getInstance().setDebug(false);
    }

    //获取配置文件
    public void GetCommonConfigs(String guid, String tag) {
        if (isInitSuccess) {
            LeyoGameServerData.getInstance().getConfigs(mActivity, guid, tag, new LeyoConfigsCallback() {
                @Override
                public void onSuccess(LeyoConfigs params) {
                    UnityPlayer.UnitySendMessage("GameEntry", "GetCommonConfigsSuccessCallBack", params.getParam());
                }

                @Override
                public void onFailed(String error) {
                    UnityPlayer.UnitySendMessage("GameEntry", "GetCommonConfigsFailedCallBack", error);
                }
            });
        } else {
            Log.d(TAG, "尚未初始化完成");
        }
    }

    //登陆
    public void Login(int loginType) {
        if (isInitSuccess) {
            int playType;
            // The two recognized login-type constants pass through unchanged; any other int from
            // Unity falls back to Tourist.
            if (loginType == LeyoLoginType.Tourist) {
                playType = LeyoLoginType.Tourist;
            } else if (loginType == LeyoLoginType.Facebook) {
                playType = LeyoLoginType.Facebook;
            } else {
                playType = LeyoLoginType.Tourist;
            }
            LeyoLogin.getInstance().login(mActivity, playType, new LeyoLoginCallback() {
                @Override
                public void onLoginSuccess(LeyoLoginResult leyoLoginResult) {
                    UnityPlayer.UnitySendMessage("GameEntry", "LoginCallBack", leyoLoginResult.getUserId());
                    IsLoginSuccess = true;
                }

                @Override
                public void onLoginFailed(String error) {
                    // A failed login sends an empty string and leaves IsLoginSuccess as it was, so
                    // an earlier success still counts.
                    Log.d(TAG, "登录失败 ：" + error);
                    UnityPlayer.UnitySendMessage("GameEntry", "LoginCallBack", "");
                }
            });
        } else {
            Log.d(TAG, "尚未初始化完成");
        }
    }

    //存档
    public void UpLoadArchive(String Key) {
        if (IsLoginSuccess) {
            LeyoGameServerData.getInstance().uploadGameData(mActivity, Key, new LeyoGameServerDataUploadCallback() {
                @Override
                public void onSuccess() {
                    UnityPlayer.UnitySendMessage("GameEntry", "UpLoadArchiveCallBack", "true");
                }

                @Override
                public void onFailed(String error) {
                    UnityPlayer.UnitySendMessage("GameEntry", "UpLoadArchiveCallBack", "false");
                }
            });
        } else {
            Log.d(TAG, "存档失败,尚未完成登录");
            // Upload and download answer Unity with a failure value even when not logged in, so
            // the game gets a reply either way.
            UnityPlayer.UnitySendMessage("GameEntry", "UpLoadArchiveCallBack", "false");
        }
    }

    //取档
    public void DownLoadArchive(String key) {
        if (IsLoginSuccess) {

            LeyoGameServerData.getInstance().requestGameData(mActivity, key, new LeyoGameServerDataRequestCallback() {
                @Override
                public void onSuccess(String arcData) {
                    UnityPlayer.UnitySendMessage("GameEntry", "DownLoadArchiveCallBack", arcData);
                }

                @Override
                public void onFailed(String error) {
                    Log.d(TAG, "取档失败 ：" + error);
                    UnityPlayer.UnitySendMessage("GameEntry", "DownLoadArchiveCallBack", "");
                }
            });
        } else {
            Log.d(TAG, "取档失败,尚未完成登录");
            UnityPlayer.UnitySendMessage("GameEntry", "DownLoadArchiveCallBack", "");
        }
    }

    //删档
    public void DeleteArchive(String key) {
        if (IsLoginSuccess) {
            LeyoGameServerData.getInstance().deleteGameData(mActivity, key, new LeyoGameServerDataDeleteCallback() {
                @Override
                public void onSuccess() {
                    UnityPlayer.UnitySendMessage("GameEntry", "DelectArchiveCallBack", "true");
                }

                @Override
                public void onFailed(String error) {
                    UnityPlayer.UnitySendMessage("GameEntry", "DelectArchiveCallBack", "false");
                }
            });
        } else {
            // Unlike upload and download, no Unity message is sent here, so the game gets no reply
            // when not logged in.
            Log.d(TAG, "删档失败,尚未完成登录");
        }
    }

    //查询兑换码开关
    public void RedeemCodeSwitch() {
        // No init or login check is made; the call uses whatever activity InitLeYoSdk stored.
        // Result 1 maps to "true", any other value to "false".
        LeyoGameServerRedeemCode.getInstance().redeemCodeSwitch(mActivity, new LeyoRedeemCodeSwitchCallback() {
            @Override
            public void onResult(int result) {
                if (result == 1) {
                    UnityPlayer.UnitySendMessage("GameEntry", "RedeemCodeSwitchCallBack", "true");
                } else {
                    UnityPlayer.UnitySendMessage("GameEntry", "RedeemCodeSwitchCallBack", "false");
                }
            }
        });
    }

    //使用兑换码
    public void UseRedeemCode(String RedeemCode) {
        LeyoGameServerRedeemCode.getInstance().useRedeemCode(mActivity, RedeemCode, new LeyoRedeemCodeCallback() {
            @Override
            public void onSuccess(String s) {
                // The SDK's success string is forwarded unchanged, while failure sends an empty
                // string.
                UnityPlayer.UnitySendMessage("GameEntry", "UseRedeemCodeCallBack", s);
            }

            @Override
            public void onFailed(String s) {
                Log.d(TAG, "使用兑换码 ：" + s);
                UnityPlayer.UnitySendMessage("GameEntry", "UseRedeemCodeCallBack", "");
            }
        });
    }

    //将openId保存到本地 跟随userId一起保存
    public void SaveKeyChainValue(String openId, String userId) {
        // The file name matches the one read in GetKeyChainValue.
        SharedPreferences sp = mActivity.getSharedPreferences("openId", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("openId", openId);
        editor.putString("userId", userId);
        // commit writes synchronously, and both keys go in one edit, so openId and userId are
        // replaced together.
        editor.commit();
        Log.d(TAG, "保存openId和userId" );
    }

    //从本地获取openId 跟随userId一起返回到unity
    public String GetKeyChainValue() {
        SharedPreferences sp = mActivity.getSharedPreferences("openId", Context.MODE_PRIVATE);
        // Missing keys read as empty strings, so with nothing saved the result is just "|"; the
        // caller splits at '|' to get openId, then userId.
        String openId = sp.getString("openId", "");
        String userId = sp.getString("userId", "");
        return openId + "|" + userId;
    }

    public void GetGuid() {
        // The lookup runs on a new thread because the Play services advertising ID call blocks and
        // must not run on the main thread.
        new Thread(new AdvertisingIdReader()).start();
    }

    private class AdvertisingIdReader implements Runnable {
        @Override
        public void run() {
            AdvertisingIdClient.Info adInfo;
            try {
                // The ID is only logged; nothing is returned or sent to Unity. If one of the three
                // caught exceptions occurs, it is printed and the thread ends.
                adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mActivity.getApplicationContext());
                Log.d(TAG, "adInfo: " + adInfo.getId());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesNotAvailableException e) {
                e.printStackTrace();
            } catch (GooglePlayServicesRepairableException e) {
                e.printStackTrace();
            }
        }
    }
}
