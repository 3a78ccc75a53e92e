/*
 * Runs MainActivity's price and payment calls as Unity would, after UnityTest.startGame has
 * finished init against GatewayServer. It checks the events answer() takes off
 * UnityPlayer.messages, the requests the gateway records, and whether SQLiteDB.selectLogs(1) still
 * returns a pending row. PlayBilling.markPaid decides whether the store reports a purchase.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.star.union.network.StarUnionSDK;
import com.star.union.network.sqlite.SQLiteDB;
import com.unity3d.player.UnityPlayer;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowSystemClock;

import standin.GatewayServer;
import standin.PlayBilling;

public class PayJobsTest extends UnityTest {
    private SQLiteDB db() {
        return SQLiteDB.getInstance(activity);
    }

    @Test
    public void pricesArriveFromTheGateway() throws Exception {
        // GatewayServer prices in micros: gem_60 is 990000, shown through "$%.2f" of 990000 / 1e6
        // as "$0.99", and gem_300 is 4990000.
        activity.requestSkuDetails("{\"productIdList\":[\"gem_60\",\"gem_300\"]}");
        JSONObject skus = answer("onStarSkuSuccess");
        assertEquals("$0.99", skus.getJSONArray("data").getJSONObject(0).getString("price_text"));
        assertEquals(4990000, skus.getJSONArray("data").getJSONObject(1).getLong("price"));
        // Malformed JSON and an empty string must each produce no event at all, neither success
        // nor failure.
        activity.requestSkuDetails("{not json");
        activity.requestSkuDetails("");
        settle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void failedPricesReplayTheCachedList() throws Exception {
        activity.requestSkuDetails("{\"productIdList\":[\"gem_999\"]}");
        // gem_999 has no price, so the gateway answers 40007, and with nothing cached yet that
        // code reaches Unity unchanged.
        assertEquals(40007, answer("onStarSkuFailed").getInt("code"));
        activity.requestSkuDetails("{\"productIdList\":[\"gem_60\"]}");
        String prices = answer("onStarSkuSuccess").getJSONArray("data").toString();
        activity.requestSkuDetails("{\"productIdList\":[\"gem_999\"]}");
        // Once a good list is cached, the same failing lookup is answered with onStarSkuSuccess
        // carrying exactly that list instead.
        assertEquals(prices, answer("onStarSkuSuccess").getJSONArray("data").toString());
    }

    @Test
    public void unpaidPaymentFailsAndASecondCallWaits() throws Exception {
        activity.requestLogin("guest");
        answer("onStarLoginSuccess");
        activity.requestPay("gem_60", "cp1", "Gems", "");
        activity.requestPay("gem_60", "cp2", "Gems", "");
        // answer() returns the first match in list order, so the 10009 failure must reach Unity
        // before the "unpaid" one.
        assertEquals(10009, answer("onStarPayFailed").getInt("code"));
        JSONObject unpaid = answer("onStarPayFailed");
        assertEquals("unpaid", unpaid.getString("message"));
    }

    @Test
    public void theWindowIsOneMinute() throws Exception {
        activity.requestPay("gem_60", "cp1", "Gems", "");
        // 59999 ms after the first call is still inside the window, so cp2 is refused with 10009.
        ShadowSystemClock.advanceBy(Duration.ofMillis(59999));
        activity.requestPay("gem_60", "cp2", "Gems", "");
        assertEquals(10009, answer("onStarPayFailed").getInt("code"));
        // One more millisecond reaches 60000 ms; the test then takes two more failures without
        // checking their codes and requires that nothing else arrives.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        activity.requestPay("gem_60", "cp3", "Gems", "");
        answer("onStarPayFailed");
        answer("onStarPayFailed");
        settle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void paidPurchaseIsVerifiedAndItsRowRemoved() throws Exception {
        activity.requestLogin("guest");
        answer("onStarLoginSuccess");
        PlayBilling.markPaid("gem_60", "token-1");
        activity.requestPay("gem_60", "cp1", "Gems", "");
        // The gateway names orders "SO" plus a counter that reset() sets to 1, so the first order
        // after startGame is "SO1".
        assertEquals("SO1", answer("onStarPaySuccess").getString("data"));
        // The gateway refuses a verification whose verify_result is empty (90020), so the store's
        // token must be sent in that field.
        assertTrue(GatewayServer.requests.get(GatewayServer.requests.size() - 1).contains("\"verify_result\":\"token-1\""));
        assertNull(db().selectLogs(1));
    }

    @Test
    public void unansweredVerificationIsKeptAndResentAtInit() throws Exception {
        activity.requestPay("gem_60", "cp1", "Gems", "");
        answer("onStarPayFailed");
        GatewayServer.stop();
        // A one-element array lets the lambda store the code; 0 means the callback has not run
        // yet, and the loop below has no bound.
        int[] code = {0};
        StarUnionSDK.getInstance().verifyOrder("google", "gem_60", "SO1", "token-1", wrapper -> code[0] = wrapper.getCode());
        while (code[0] == 0) {
            settle();
        }
        assertEquals(10001, code[0]);
        assertNotNull(db().selectLogs(1));
        GatewayServer.start();
        activity.requestInit("1001", "2");
        answer("onInitSuccess");
        for (int wait = 0; wait < 100 && db().selectLogs(1) != null; wait++) {
            settle();
        }
        assertNull(db().selectLogs(1));
        // The gateway records only the requests it actually received, so the attempt made while it
        // was stopped is not counted, and this single verify request is the resend.
        assertEquals(1, GatewayServer.requests.stream().filter(r -> r.startsWith("POST app/payment/verify")).count());
    }

    @Test
    public void flexionOrderReachesTheGatewayAndLeavesTheStore() throws Exception {
        // Checked below: TransactionID becomes transaction_id, Payload becomes product_token,
        // cp_order_id becomes order_id, cp_product_id becomes product_id, role_id becomes rule_id,
        // and price becomes discount_price.
        activity.verifyflexionOrder("{\"Store\":\"flexion\",\"TransactionID\":\"T1\",\"Payload\":\"P1\",\"role_id\":\"r1\","
                + "\"server_id\":\"s1\",\"cp_order_id\":\"cp1\",\"price\":0.99,\"currency\":\"USD\",\"cp_product_id\":\"gem_60\"}");
        for (int wait = 0; wait < 100 && (db().selectLogs(1) != null
                || GatewayServer.requests.stream().noneMatch(r -> r.startsWith("POST app/payment/flexion/verify"))); wait++) {
            settle();
        }
        assertNull(db().selectLogs(1));
        String sent = GatewayServer.requests.get(GatewayServer.requests.size() - 1);
        for (String field : new String[]{"\"product_id\":\"gem_60\"", "\"product_token\":\"P1\"", "\"order_id\":\"cp1\"",
                "\"transaction_id\":\"T1\"", "\"rule_id\":\"r1\"", "\"discount_price\":0.99", "\"currency\":\"USD\""}) {
            assertTrue(sent, sent.contains(field));
        }
    }
}
