/*
 * Lets tests drive the SDK as the game's engine would and wait for its asynchronous answers.
 * idleUntil is the wait the other helpers build on: it advances the main looper in small steps
 * while real time passes for other threads. answer waits for a new message to Unity and requestTo
 * for a request to the server; SdkTest imports both. playsTheGame calls the plugin, payment, ad,
 * AppsFlyer, event and rating entry points in turn against one server and activity, carrying state
 * between steps such as the first login's user id.
 */
package com.belvenia.boardgameand;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.widget.RatingBar;

import com.facebook.login.LoginManager;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.appsflyer.callback.LeyoAppsFlyerInitCallback;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.rating.RatingParam;
import com.vellalia.sdk.abroad.rating.RatingView;
import com.vellalia.sdk.abroad.rating.callback.LeyoGooglePlayReviewListener;
import com.vellalia.sdk.abroad.thirdPartyAd.callback.LeyoRewardVideoAdCallback;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;

import gameserver.GameServer;

import java.time.Duration;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part, and no more: starts the stand-in game server, builds the game's activity and
 * calls what the game's scripts call, in a game's order, idling the main looper as Unity's main
 * thread would until each answer arrives. Run with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    /** The game's activity, which hands its results to the SDK. */
    public static class GameActivity extends Activity {
        /**
         * Forwards every activity result to the SDK after the platform's own handling; the
         * Facebook login step in playsTheGame hands its result back through here.
         */
        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            LeyoGameSDK.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Starts the stand-in server, points the SDK at it and builds the game's activity. */
    public static GameActivity startGame(GameServer server) {
        // Set before the activity is built, so the address is in place for every later SDK call.
        System.setProperty(NetManager.SERVER_PROPERTY, server.url());
        // A fixed ANDROID_ID gives a stable device id; SdkTest expects getUid to return this same
        // string.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "5e1f0c7a93b2d846");
        return Robolectric.buildActivity(GameActivity.class).setup().get();
    }

    /** Idles the main looper until the answer has arrived, for some ten seconds at most. */
    public static void idleUntil(BooleanSupplier answered) {
        // Each round runs what is due on the main looper, moving its clock 20 ms, then parks about
        // 2 ms so server and SDK threads progress in real time. 5000 rounds park about 10 s in
        // all, while the looper clock may move 100 s.
        for (int i = 0; i < 5000 && !answered.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            LockSupport.parkNanos(2_000_000);
        }
        // Checked again after the loop, so a timeout fails with "no answer arrived"; the supplier
        // is asked once more, so it should only read state.
        assertTrue("no answer arrived", answered.getAsBoolean());
    }

    /** Makes the call and returns the first message it sends to Unity, as {object, method, text}. */
    public static String[] answer(Runnable call) {
        // Counting first means a message sent before this call is never taken as its answer; the
        // one returned is the first new entry, at index before.
        int before = UnityPlayer.messages.size();
        call.run();
        idleUntil(() -> UnityPlayer.messages.size() > before);
        return UnityPlayer.messages.get(before);
    }

    /** Idles until the server has been sent a request to the path, and returns its body. */
    public static String requestTo(GameServer server, String path) {
        // Requests are kept as the path, a space, then the body; matching the path plus the space
        // stops a path from matching a longer one that starts the same way.
        idleUntil(() -> server.requests.stream().anyMatch(r -> r.startsWith(path + " ")));
        // reduce keeps the last match, so a repeated request gives its newest body; the substring
        // drops the path and the space.
        return server.requests.stream().filter(r -> r.startsWith(path + " ")).reduce((a, b) -> b).get().substring(path.length() + 1);
    }

    private static void print(String callback) {
        System.out.println("callback " + callback);
    }

    @Test
    public void playsTheGame() throws Exception {
        GameServer server = GameServer.start();
        GameActivity activity = startGame(server);
        PluginMgr plugin = PluginMgr.Instance();
        plugin.InitLeYoSdk(activity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        answer(() -> plugin.GetCommonConfigs("guid-1", "common"));
        // The third field of Login's answer is the user id, reused below for the keychain entry.
        String userId = answer(() -> plugin.Login(1))[2];
        answer(() -> plugin.UpLoadArchive("{\"level\":7,\"coins\":1200}"));
        answer(() -> plugin.DownLoadArchive("save"));
        answer(() -> plugin.DeleteArchive("save"));
        answer(plugin::RedeemCodeSwitch);
        answer(() -> plugin.UseRedeemCode("WELCOME"));
        plugin.SaveKeyChainValue("open-" + userId, userId);
        System.out.println("GetKeyChainValue: " + plugin.GetKeyChainValue());
        plugin.GetGuid();
        // GetGuid's answer is awaited in the log under the tag leyo>>>>, as an entry starting with
        // adInfo, not as a message to Unity.
        idleUntil(() -> ShadowLog.getLogsForTag("leyo>>>>").stream().anyMatch(l -> l.msg.startsWith("adInfo")));
        System.out.println("GetGuid: " + ShadowLog.getLogsForTag("leyo>>>>").stream().filter(l -> l.msg.startsWith("adInfo")).findFirst().get().msg);
        // Login(2) starts a login screen for a result; the test takes that intent and returns
        // RESULT_OK with a Facebook user id, which reaches the SDK through
        // GameActivity.onActivityResult. Both steps run inside answer, so the message awaited is
        // this login's.
        answer(() -> {
            plugin.Login(2);
            Intent loginScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(loginScreen, Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-1024"));
        });

        PayMgr pay = PayMgr.Instance();
        pay.InitGooglePay(activity);
        // Idling runs what InitGooglePay posted to the main looper before products are requested.
        shadowOf(Looper.getMainLooper()).idle();
        // This project's BillingClient leaves out any sku that store-products.json does not list.
        answer(() -> pay.RequestProductInfo("gem_60|gem_300|gem_980|not_sold"));
        // This project's BillingClient answers a purchase with BILLING_UNAVAILABLE unless
        // setPurchaseAnswerForTests has set another code.
        answer(() -> pay.RequestProductForPay("gem_60", "0.99"));
        pay.QueryOrder();
        // The wait for QueryOrder is on its server request, not on a message to Unity; idling
        // after it lets the reply be handled on the main looper.
        requestTo(server, "/api/v1.payment/queryOrder");
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("QueryOrder: no verified, undelivered order to resupply");

        LeyoMax.getInstance().initSDK(activity, false, () -> print("LeyoMax onInitialized"));
        LeyoMax.getInstance().loadRewardVideoAd("reward-unit-1", new LeyoRewardVideoAdCallback() {
            public void onRewardVideoAdLoaded() { print("onRewardVideoAdLoaded"); }
            public void onRewardVideoAdStarted() { print("onRewardVideoAdStarted"); }
            public void onRewardVideoAdFailed(String code, String message) { print("onRewardVideoAdFailed " + code + " " + message); }
            public void onRewardVideoAdCompleted(double price) { print("onRewardVideoAdCompleted " + price); }
            public void onRewardVideoAdClicked() { print("onRewardVideoAdClicked"); }
        });
        idleUntil(LeyoMax.getInstance()::isRewardVideoAdReady);
        print("isRewardVideoAdReady " + LeyoMax.getInstance().isRewardVideoAdReady());
        LeyoMax.getInstance().showRewardVideoAd();
        System.out.println("ads event sent: " + requestTo(server, "/api/v1.user/ads"));

        LeyoAppsFlyer appsFlyer = LeyoAppsFlyer.getInstance();
        appsFlyer.initSDK(activity, "af-dev-key", new LeyoAppsFlyerInitCallback() {
            public void onSuccess() { print("LeyoAppsFlyer onSuccess"); }
            public void onError(int code, String msg) { print("LeyoAppsFlyer onError " + code + " " + msg); }
        });
        // These events go out without waiting for onSuccess, unlike SdkTest, which waits for the
        // init callback before sending.
        appsFlyer.loginEvent();
        appsFlyer.purchaseEvent("0.99");
        appsFlyer.rewardEvent("15.0", "reward-unit-1", "max");
        appsFlyer.logEvent(activity, "level_up", "{\"level\":3,\"mode\":\"duel\"}");
        print("getAppsFlyerId " + appsFlyer.getAppsFlyerId(activity));
        LeyoEvent.getInstance().event(activity, "tutorial_done", "step_5");
        System.out.println("custom event sent: " + requestTo(server, "/api/v1.user/custom_event"));

        RatingParam param = new RatingParam();
        param.mTitle = "Enjoying the game?";
        param.mMessage = "Tap a star to rate it";
        param.mStarColor = Color.parseColor("#FFC107");
        LeyoGooglePlayReviewListener review = new LeyoGooglePlayReviewListener() {
            public void OnCompleteListener() { print("review OnCompleteListener"); }
            public void OnErrorListener(String msg) { print("review OnErrorListener " + msg); }
        };
        RatingView.getInstance().showView(activity, param, rating -> print("onRatingResult " + rating), review);
        // Setting the stars on the dialog's bar plays a tap; 5 stars leads on to the store review.
        RatingBar stars = ShadowDialog.getLatestDialog().findViewById(R.id.custom_rating_bar);
        stars.setRating(5f);
        shadowOf(Looper.getMainLooper()).idle();
        param.isShowRealRatingView = true;
        RatingView.getInstance().showView(activity, param, rating -> print("onRatingResult " + rating), review);
        shadowOf(Looper.getMainLooper()).idle();
        server.stop();
    }
}
