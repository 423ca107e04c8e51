/*
 * Gives each Robolectric test a fresh start. Static singleton fields are nulled by reflection,
 * UnityPlayer's message list is cleared, Facebook is logged out, and billing purchases are set to
 * answer BILLING_UNAVAILABLE. Only then do a GameServer and a game activity bound to it start, and
 * the server stops after each test. initSdk and login are the usual starting points for
 * subclasses.
 */
package com.belvenia.boardgameand;

import static com.belvenia.boardgameand.UnityHostExample.answer;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.facebook.login.LoginManager;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.abroad.LeyoGameSDK;
import com.vellalia.sdk.abroad.appsflyer.LeyoAppsFlyer;
import com.vellalia.sdk.abroad.event.LeyoEvent;
import com.vellalia.sdk.abroad.gameData.LeyoGameServerData;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.login.LeyoFacebookLogin;
import com.vellalia.sdk.abroad.login.LeyoGameServerLogin;
import com.vellalia.sdk.abroad.login.LeyoLogin;
import com.vellalia.sdk.abroad.purchase.LeyoGameServerPurchase;
import com.vellalia.sdk.abroad.purchase.LeyoPurchase;
import com.vellalia.sdk.abroad.purchase.googlepay.LeyoGooglePay;
import com.vellalia.sdk.abroad.rating.RatingView;
import com.vellalia.sdk.abroad.redeemCode.LeyoGameServerRedeemCode;
import com.vellalia.sdk.abroad.thirdPartyAd.max.LeyoMax;

import gameserver.GameServer;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Each test starts a new game: Robolectric keeps the singletons from one test to the next, so
 * they are dropped first, and a new stand-in server is started.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class GameTestBase {
    protected GameServer server;
    protected UnityHostExample.GameActivity activity;

    @Before
    public void startGame() throws Exception {
        // Any class whose static instance could outlive a test must be listed; one left out would
        // carry its state into the next test.
        for (Class<?> singleton : new Class<?>[]{PluginMgr.class, PayMgr.class, LeyoGameSDK.class, LeyoLogin.class,
                LeyoGameServerLogin.class, LeyoFacebookLogin.class, LeyoGameServerData.class, LeyoGameServerRedeemCode.class,
                LeyoPurchase.class, LeyoGameServerPurchase.class, LeyoGooglePay.class, LeyoEvent.class, LeyoAppsFlyer.class,
                LeyoMax.class, RatingView.class, NetManager.class}) {
            for (Field field : singleton.getDeclaredFields()) {
                // Only static fields declared with exactly the class's own type are cleared, such
                // as LeyoGameServerData.instance; fields of other types keep their values.
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == singleton) {
                    field.setAccessible(true);
                    // A null receiver targets the static field; setAccessible above lets this
                    // write a private one.
                    field.set(null, null);
                }
            }
        }
        UnityPlayer.messages.clear();
        LoginManager.getInstance().logOut();
        // Tests that need a paid purchase switch this to OK themselves.
        BillingClient.setPurchaseAnswerForTests(BillingClient.BillingResponseCode.BILLING_UNAVAILABLE);
        server = GameServer.start();
        activity = UnityHostExample.startGame(server);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected void initSdk() {
        PluginMgr.Instance().InitLeYoSdk(activity);
        // Advances the main looper one simulated second, running what was posted to it in that
        // span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Inits the SDK and logs in as a tourist, as the game does; returns the user id. */
    protected String login() {
        initSdk();
        // Index 2 of the answered message is its text, here the user id.
        return answer(() -> PluginMgr.Instance().Login(1))[2];
    }
}
