/*
 * Tests email accounts against the gateway: sending and checking codes, binding an address to a
 * guest, password login and change, bind status by address or token, deletion and bind info.
 * sendCode reads the issued code from GatewayServer.codes, so no test has to guess it. Two tests
 * reach past the activity. One posts a signed body straight to the code endpoint to show that an
 * altered body is refused. The other cuts the network and counts the requests the gateway saw.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.star.union.network.utils.RSAUtil;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.Test;

import standin.GatewayServer;

public class EmailJobsTest extends UnityTest {
    private long guestId() throws Exception {
        activity.requestLogin("guest");
        return accountId(answer("onStarLoginSuccess"));
    }

    /**
     * A bind-scene code request must answer 20000 before the issued code is read back.
     */
    private String sendCode(String email) throws Exception {
        activity.getEmailCode(email, "bind");
        assertEquals(20000, answer("getEmailCode").getInt("code"));
        return GatewayServer.codes.get(email);
    }

    /** A guest binds the address; answers the account with its token. */
    private JSONObject bound(String email, String pwd) throws Exception {
        long id = guestId();
        // The guest's own id names the account that the address is bound to.
        activity.bindEmail(String.valueOf(id), email, sendCode(email), pwd);
        return answer("onStarBindSuccess").getJSONObject("data");
    }

    @Test
    public void codeIsSentAndVerified() throws Exception {
        String code = sendCode("a@b.c");
        // Any six-digit code other than the issued one must answer 40003, and only the issued code
        // answers 20000.
        activity.verifyEmailCode("a@b.c", code.equals("000000") ? "000001" : "000000");
        assertEquals(40003, answer("verifyEmailCode").getInt("code"));
        activity.verifyEmailCode("a@b.c", code);
        assertEquals(20000, answer("verifyEmailCode").getInt("code"));
    }

    @Test
    public void bindEmailAnswersTheAccountOrFails() throws Exception {
        JSONObject account = bound("a@b.c", "pw1");
        assertEquals("a@b.c", account.getString("email"));
        // A made-up code for a new address makes the bind fail with 40003.
        activity.bindEmail(account.getString("account_id"), "d@e.f", "123", "pw");
        assertEquals(40003, answer("onStarBindFailed").getInt("code"));
    }

    @Test
    public void emailLoginTakesOnlyTheRightPassword() throws Exception {
        long id = bound("a@b.c", "pw1").getLong("account_id");
        // A wrong password answers 40004.
        activity.requestEmailLogin("a@b.c", "wrong");
        assertEquals(40004, answer("onStarLoginFailed").getInt("code"));
        // Moving to a fresh account first proves that the email login, not the open session,
        // brings back the bound id, and that getUserId_2 follows it.
        activity.requestLoginNewAccount();
        answer("onStarLoginSuccess");
        activity.requestEmailLogin("a@b.c", "pw1");
        assertEquals(id, accountId(answer("onStarLoginSuccess")));
        assertEquals(String.valueOf(id), activity.getUserId_2());
    }

    @Test
    public void bindStatusChecks() throws Exception {
        String token = bound("a@b.c", "pw1").getString("token");
        activity.checkBindEmailStatus("a@b.c");
        // Status 1 means bound and 0 means not bound, looked up by address or by account token; a
        // fresh account's token reads 0.
        assertEquals(1, answer("checkBindStatus").getInt("status"));
        activity.checkBindEmailStatus("x@y.z");
        assertEquals(0, answer("checkBindStatus").getInt("status"));
        activity.checkBindAccountStatus(token);
        assertEquals(1, answer("checkBindAccountStatus").getInt("status"));
        activity.requestLoginNewAccount();
        activity.checkBindAccountStatus(accountToken(answer("onStarLoginSuccess")));
        assertEquals(0, answer("checkBindAccountStatus").getInt("status"));
    }

    /**
     * Takes the token from the data of a login answer.
     */
    private static String accountToken(JSONObject answer) throws Exception {
        return answer.getJSONObject("data").getString("token");
    }

    @Test
    public void passwordChangeRefusesTheOldOne() throws Exception {
        String token = bound("a@b.c", "pw1").getString("token");
        // After the change the old password must fail and the new one must log in.
        activity.requestUpdatePwd(token, "pw2");
        assertEquals(20000, answer("updatePwdResult").getInt("code"));
        activity.requestEmailLogin("a@b.c", "pw1");
        answer("onStarLoginFailed");
        activity.requestEmailLogin("a@b.c", "pw2");
        answer("onStarLoginSuccess");
    }

    @Test
    public void deleteAccountForgetsIt() throws Exception {
        long id = guestId();
        // Deleting clears the stored user id to "", and the next guest login makes a different
        // account.
        activity.deleteAccount();
        assertEquals(20000, answer("deleteAccountResult").getInt("code"));
        assertEquals("", activity.getUserId_2());
        assertNotEquals(id, guestId());
    }

    @Test
    public void bindInfoShowsTheBindings() throws Exception {
        bound("a@b.c", "pw1");
        activity.requestBindInfo("");
        JSONObject info = answer("loadBindInfo").getJSONObject("data");
        // A guest whose address is bound lists email as its only binding.
        assertEquals("[\"email\"]", info.getJSONArray("bind_list").toString());
    }

    @Test
    public void alteredSignIsRefused() throws Exception {
        // Signs a body by hand and posts it raw: as signed it answers 20000, but with one value
        // changed after signing it answers 40001, since the sign no longer matches.
        String signed = RSAUtil.buildSign("{\"email\":\"a@b.c\",\"scene\":\"bind\"}");
        assertEquals(20000, post(signed).getInt("code"));
        assertEquals(40001, post(signed.replace("a@b.c", "x@b.c")).getInt("code"));
    }

    private static JSONObject post(String body) throws Exception {
        // Enabling output makes HttpURLConnection send a POST; the body goes to the code-send path
        // without passing through the activity.
        HttpURLConnection c = (HttpURLConnection) new URL("http://dev.gateway.example:30010/app/identity/email/code/send").openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }

    @Test
    public void offlineAnswerIsNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Offline, the email login answers 10001, and the gateway has recorded just one request.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.requestEmailLogin("a@b.c", "pw1");
        assertEquals(10001, answer("onStarLoginFailed").getInt("code"));
        assertEquals(1, GatewayServer.requests.size());
    }
}
