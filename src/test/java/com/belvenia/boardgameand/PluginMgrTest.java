/*
 * Checks PluginMgr's Unity-facing calls against GameServer, each answered as a {GameEntry,
 * callback, text} message to UnityPlayer. It covers configs around init, tourist and Facebook
 * login, a non-JSON reply, and the archive round trip and its refusal before login. It also covers
 * redeem codes, the key-chain pair and the logged advertising id.
 */
package com.belvenia.boardgameand;

import static com.belvenia.boardgameand.UnityHostExample.answer;
import static com.belvenia.boardgameand.UnityHostExample.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.facebook.login.LoginManager;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;
import com.vellalia.sdk.abroad.http.NetManager;

import java.net.InetSocketAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class PluginMgrTest extends GameTestBase {
    private PluginMgr plugin;

    @Before
    public void takePlugin() {
        plugin = PluginMgr.Instance();
    }

    /**
     * Builds the expected message; every answer checked here goes to GameEntry.
     */
    private String[] unity(String method, String text) {
        return new String[]{"GameEntry", method, text};
    }

    @Test
    public void configsAnswerOnlyAfterInitAndRefuseAnUnknownTag() {
        // Init is started without the one-second advance that initSdk gives, and the following
        // idle must leave Unity with no answer.
        plugin.InitLeYoSdk(activity);
        plugin.GetCommonConfigs("guid", "common");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer before init reports success", UnityPlayer.messages.isEmpty());
        initSdk();
        // The success text is the configs param string, passed on unchanged.
        assertArrayEquals(unity("GetCommonConfigsSuccessCallBack", "{\"daily_reward\":100,\"ad_cooldown_seconds\":30}"),
                answer(() -> plugin.GetCommonConfigs("guid", "common")));
        assertArrayEquals(unity("GetCommonConfigsFailedCallBack", "unknown tag: nope"),
                answer(() -> plugin.GetCommonConfigs("guid", "nope")));
    }

    @Test
    public void touristLoginKeepsTheDevicesUserAndUnknownTypesFallBackToTourist() throws Exception {
        String userId = login();
        // The first tourist on a fresh server gets user id 100001.
        assertEquals("100001", userId);
        assertTrue(plugin.IsLoginSuccess);
        // Type 9 is unknown, falls back to tourist and returns the same user on this device.
        assertArrayEquals(unity("LoginCallBack", userId), answer(() -> plugin.Login(9)));
        HttpServer busy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers every path with status 200 and the four-byte body busy, which is not JSON.
        busy.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("busy".getBytes());
            exchange.close();
        });
        busy.start();
        System.setProperty(NetManager.SERVER_PROPERTY, "http://127.0.0.1:" + busy.getAddress().getPort());
        // The parse error ends the login as a failure, which Unity sees as an empty user id.
        assertArrayEquals("a reply that is not JSON fails the login", unity("LoginCallBack", ""), answer(() -> plugin.Login(1)));
        busy.stop(0);
    }

    private String[] finishFacebookLogin(int resultCode, Intent result) {
        return answer(() -> {
            plugin.Login(2);
            // Login(2) opens the Facebook login screen for a result; the test then feeds back the
            // given code and intent as that screen's result.
            Intent loginScreen = shadowOf(activity).getNextStartedActivityForResult().intent;
            shadowOf(activity).receiveResult(loginScreen, resultCode, result);
        });
    }

    @Test
    public void facebookLoginGoesThroughTheActivityResult() {
        initSdk();
        // A cancelled screen answers an empty id and leaves IsLoginSuccess false.
        assertArrayEquals(unity("LoginCallBack", ""), finishFacebookLogin(Activity.RESULT_CANCELED, null));
        assertFalse(plugin.IsLoginSuccess);
        String[] login = finishFacebookLogin(Activity.RESULT_OK, new Intent().putExtra(LoginManager.EXTRA_USER_ID, "fb-7"));
        assertEquals("100001", login[2]);
        // The Facebook user id, fb-7, is what the last request sent as uid.
        assertTrue(server.requests.get(server.requests.size() - 1).contains("\"uid\":\"fb-7\""));
    }

    @Test
    public void archiveIsUploadedDownloadedAndDeleted() {
        login();
        // Upload answers true, and download under key save returns exactly the uploaded JSON.
        assertArrayEquals(unity("UpLoadArchiveCallBack", "true"), answer(() -> plugin.UpLoadArchive("{\"level\":7}")));
        assertArrayEquals(unity("DownLoadArchiveCallBack", "{\"level\":7}"), answer(() -> plugin.DownLoadArchive("save")));
        assertArrayEquals(unity("DelectArchiveCallBack", "true"), answer(() -> plugin.DeleteArchive("save")));
        // Once deleted, download answers an empty text and a second delete answers false.
        assertArrayEquals(unity("DownLoadArchiveCallBack", ""), answer(() -> plugin.DownLoadArchive("save")));
        assertArrayEquals(unity("DelectArchiveCallBack", "false"), answer(() -> plugin.DeleteArchive("save")));
    }

    @Test
    public void archiveCallsBeforeLoginAnswerFailureWithoutAsking() {
        initSdk();
        assertArrayEquals(unity("UpLoadArchiveCallBack", "false"), answer(() -> plugin.UpLoadArchive("data")));
        assertArrayEquals(unity("DownLoadArchiveCallBack", ""), answer(() -> plugin.DownLoadArchive("save")));
        // Delete is not awaited; the looper idle gives any answer a chance to arrive before
        // counting.
        plugin.DeleteArchive("save");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, UnityPlayer.messages.size());
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void redeemSwitchIsOnWhileCodesAreListed() {
        initSdk();
        // Needs no login; the switch answers true while the server lists codes.
        assertArrayEquals(unity("RedeemCodeSwitchCallBack", "true"), answer(plugin::RedeemCodeSwitch));
    }

    @Test
    public void redeemCodeGivesItsRewardOncePerUser() {
        login();
        // First use gives coins:500; reusing it or an unknown code answers an empty text.
        assertArrayEquals(unity("UseRedeemCodeCallBack", "coins:500"), answer(() -> plugin.UseRedeemCode("BOARDGAME")));
        assertArrayEquals(unity("UseRedeemCodeCallBack", ""), answer(() -> plugin.UseRedeemCode("BOARDGAME")));
        assertArrayEquals(unity("UseRedeemCodeCallBack", ""), answer(() -> plugin.UseRedeemCode("NOT-A-CODE")));
    }

    @Test
    public void openIdAndUserIdAreKeptOnTheDevice() {
        initSdk();
        // With nothing saved both halves are empty, leaving only the | separator.
        assertEquals("|", plugin.GetKeyChainValue());
        plugin.SaveKeyChainValue("open-1", "100001");
        assertEquals("open-1|100001", plugin.GetKeyChainValue());
    }

    @Test
    public void guidLogsTheAdvertisingId() throws Exception {
        initSdk();
        // The id is read first so the expected log line can be built.
        String id = AdvertisingIdClient.getAdvertisingIdInfo(activity).getId();
        plugin.GetGuid();
        // The test waits for a log under tag leyo>>>> reading adInfo: followed by that id.
        idleUntil(() -> ShadowLog.getLogsForTag("leyo>>>>").stream().anyMatch(log -> log.msg.equals("adInfo: " + id)));
    }
}
