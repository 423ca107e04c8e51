/*
 * Drives PayMgr through the store against GameServer. It covers product info before and after
 * InitGooglePay, a pay refused before login, and a paid order verified and reported. It also
 * covers unpaid and cancelled orders sent as statuses 4 and 5, and an order failing verification
 * that is saved, reported as 7, then resupplied by QueryOrder.
 */
package com.belvenia.boardgameand;

import static com.belvenia.boardgameand.UnityHostExample.answer;
import static com.belvenia.boardgameand.UnityHostExample.idleUntil;
import static com.belvenia.boardgameand.UnityHostExample.requestTo;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.vellalia.sdk.abroad.http.NetManager;
import com.vellalia.sdk.abroad.purchase.LeyoGameServerPurchase;
import com.vellalia.sdk.abroad.purchase.callback.LeyoPurchaseCallback;
import com.vellalia.sdk.abroad.utils.SPUtil;

import gameserver.GameServer;

import java.util.concurrent.locks.LockSupport;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

public class PayMgrTest extends GameTestBase {
    private PayMgr pay;

    @Before
    public void takePay() {
        pay = PayMgr.Instance();
    }

    /**
     * Asks for product info after InitGooglePay, since before it the answer is empty; the answer
     * itself is not checked.
     */
    private void openStore(String productIds) {
        pay.InitGooglePay(activity);
        shadowOf(Looper.getMainLooper()).idle();
        answer(() -> pay.RequestProductInfo(productIds));
    }

    private void assertSent(GameServer to, String path, String part) {
        // The space after the path keeps it from also matching a longer path that starts the same.
        idleUntil(() -> to.requests.stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(part)));
    }

    private int savedOrders() {
        // Counts entries in the saved-orders file, the purchases still waiting for the server to
        // verify them.
        return SPUtil.getAll(activity, LeyoGameServerPurchase.UN_VERIFY_ORDERS).size();
    }

    @Test
    public void productInfoIsSkuSymbolAmountOfTheProductsTheStoreSells() {
        assertArrayEquals(new String[]{"GameEntry", "RequestProductInfoCallBack", ""}, answer(() -> pay.RequestProductInfo("gem_60")));
        pay.InitGooglePay(activity);
        shadowOf(Looper.getMainLooper()).idle();
        // Sold products are joined by | as sku;symbol;amount in request order, and not_sold, which
        // the store lacks, is dropped.
        assertArrayEquals(new String[]{"GameEntry", "RequestProductInfoCallBack", "gem_60;$;0.99|gem_300;$;4.99"},
                answer(() -> pay.RequestProductInfo("gem_60|not_sold|gem_300")));
        assertEquals("USD", pay.AppStoreCurrencyCode);
    }

    @Test
    public void payBeforeLoginIsRefused() {
        initSdk();
        openStore("gem_60");
        assertArrayEquals(new String[]{"GameEntry", "PayFailedCallBack", "尚未登录"}, answer(() -> pay.RequestProductForPay("gem_60", "0.99")));
        assertTrue(server.requests.isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedAndDelivered() throws Exception {
        String userId = login();
        openStore("gem_300");
        // Until here purchases answer BILLING_UNAVAILABLE; now the billing flow reports a paid
        // purchase.
        BillingClient.setPurchaseAnswerForTests(BillingClient.BillingResponseCode.OK);
        String[] paid = answer(() -> pay.RequestProductForPay("gem_300", "4.99"));
        assertEquals("PaySuccessCallBack", paid[1]);
        // The success text is the signature, a |, then the purchase JSON; the signature part must
        // match the sign sent for verification.
        JSONObject purchase = new JSONObject(paid[2].substring(paid[2].indexOf('|') + 1));
        assertEquals("gem_300", purchase.getString("productId"));
        // The purchase's account-id field carries the game user id and its profile-id field the
        // local order id.
        assertEquals(userId, purchase.getString("obfuscatedAccountId"));
        String orderId = purchase.getString("obfuscatedProfileId");
        assertEquals(paid[2].substring(0, paid[2].indexOf('|')), new JSONObject(requestTo(server, "/api/v1.payment/verifyOrder")).getString("sign"));
        assertSent(server, "/api/v1.payment/cost", orderId);
        assertSent(server, "/api/v1.user/purchase", "\"amount\":4.99");
        assertEquals(0, savedOrders());
    }

    @Test
    public void unpaidAndCancelledPurchasesAreReportedAsFailOrder4And5() {
        login();
        openStore("gem_60");
        // Under the default BILLING_UNAVAILABLE answer the pay fails and is reported as status 4.
        assertArrayEquals(new String[]{"GameEntry", "PayFailedCallBack", "No payment was made"}, answer(() -> pay.RequestProductForPay("gem_60", "0.99")));
        assertSent(server, "/api/v1.payment/failOrder", "\"status\":\"4\"");
        BillingClient.setPurchaseAnswerForTests(BillingClient.BillingResponseCode.USER_CANCELED);
        assertArrayEquals(new String[]{"GameEntry", "PayFailedCallBack", "支付取消"}, answer(() -> pay.RequestProductForPay("gem_60", "0.99")));
        assertSent(server, "/api/v1.payment/failOrder", "\"status\":\"5\"");
    }

    @Test
    public void purchaseThatFailsVerificationIsReportedAs7AndResuppliedByQueryOrder() throws Exception {
        String userId = login();
        openStore("gem_980");
        BillingClient.setPurchaseAnswerForTests(BillingClient.BillingResponseCode.OK);
        GameServer elsewhere = GameServer.start();
        String[] failed = answer(() -> {
            pay.RequestProductForPay("gem_980", "9.99");
            // Polls at most 5000 times 2 ms, about 10 s, until createOrder has reached the first
            // server, so only later requests go elsewhere.
            for (int i = 0; i < 5000 && server.requests.stream().noneMatch(r -> r.startsWith("/api/v1.payment/createOrder")); i++) {
                LockSupport.parkNanos(2_000_000);
            }
            // The order is created; its verification goes to a server that knows neither user nor order.
            System.setProperty(NetManager.SERVER_PROPERTY, elsewhere.url());
        });
        assertArrayEquals(new String[]{"GameEntry", "PayFailedCallBack", "not logged in"}, failed);
        assertSent(elsewhere, "/api/v1.payment/failOrder", "\"status\":\"7\"");
        // The paid but unverified order stays saved on the device.
        assertEquals(1, savedOrders());
        elsewhere.stop();
        // Back on the first server, which created the order, QueryOrder can verify the saved
        // purchase.
        System.setProperty(NetManager.SERVER_PROPERTY, server.url());
        // Built the way the first server names the one order created in this test.
        String orderId = "order-1-" + userId;
        // The resupplied order comes back as product|orderId and is then removed from the saved
        // orders.
        assertArrayEquals(new String[]{"GameEntry", "SupplementCallBack", "gem_980|" + orderId}, answer(pay::QueryOrder));
        assertEquals(0, savedOrders());
        assertSent(server, "/api/v1.payment/cost", orderId);
        LeyoGameServerPurchase.getInstance().saveOrders(activity, "gem_60", "order-404", "{}", "sign");
        pay.QueryOrder();
        // Waits for the second queryOrder request, the one this call made, before counting.
        idleUntil(() -> server.requests.stream().filter(r -> r.startsWith("/api/v1.payment/queryOrder ")).count() == 2);
        assertEquals("an order the server did not verify stays saved", 1, savedOrders());
    }

    @Test
    public void verifyOrderFailsAnOrderTheServerDidNotCreate() {
        login();
        String[] result = new String[1];
        LeyoGameServerPurchase.getInstance().verifyOrder(activity, "gem_60", "order-404", "{}", "sign", new LeyoPurchaseCallback() {
            public void onPurchaseSuccess(String productId, String localOrderId) {
                result[0] = "success";
            }

            public void onPurchaseFailed(String message) {
                result[0] = message;
            }

            public void onPurchaseCancel() {
                result[0] = "cancel";
            }
        });
        // The one-element array lets the anonymous callback hand its outcome back; polling waits
        // for whichever outcome comes.
        idleUntil(() -> result[0] != null);
        assertEquals("订单验证失败", result[0]);
    }
}
