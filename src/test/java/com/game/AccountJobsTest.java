/*
 * Tests the account flows the activity's requests drive: login by dialog, as guest or by channel,
 * new accounts, host fallback, binding, unbinding, verifying accounts and entering a game. Each
 * test sends a request, then reads the named answer as JSON and checks account ids, codes or
 * recorded analytics events. ThirdSignIn.setCancelled makes the sign-in step report a cancel, and
 * clearing the active network makes a login answer code 10001.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.view.ViewGroup;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import standin.Analytics;
import standin.ThirdSignIn;

public class AccountJobsTest extends UnityTest {
    /**
     * Logs in on a channel and returns the account id from the success answer, so ids from
     * repeated logins can be compared.
     */
    private long login(String channel) throws Exception {
        activity.requestLogin(channel);
        return accountId(answer("onStarLoginSuccess"));
    }

    @Test
    public void loginDialogLogsInWithTheChosenChannelOrCancels() throws Exception {
        activity.requestLogin("");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's content holds a group of buttons; pressing the second must log in with
        // google bound, as bind_list shows.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
        buttons.getChildAt(1).performClick();
        assertTrue(answer("onStarLoginSuccess").getJSONObject("data").getJSONArray("bind_list").toString().contains("google"));
        activity.requestLogin("");
        // Cancelling the dialog instead of choosing must answer onStarCancelLogin.
        ShadowDialog.getLatestDialog().cancel();
        answer("onStarCancelLogin");
    }

    @Test
    public void guestLoginKeepsTheDevicesAccount() throws Exception {
        long id = login("guest");
        assertEquals(String.valueOf(id), activity.getUserId_2());
        // A second guest login on the same device must return the same id.
        assertEquals(id, login("guest"));
    }

    @Test
    public void channelLoginSignsInOrCancels() throws Exception {
        long google = login("google");
        // Different channels give different accounts, while repeating a channel returns its
        // earlier one.
        assertNotEquals(google, login("facebook"));
        assertEquals(google, login("google"));
        ThirdSignIn.setCancelled(true);
        activity.requestLogin("google");
        answer("onStarCancelLogin");
    }

    @Test
    public void loginFailureIsAnswered() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network the login must fail with code 10001.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.requestLogin("google");
        assertEquals(10001, answer("onStarLoginFailed").getInt("code"));
    }

    @Test
    public void newAccountHasANewId() throws Exception {
        long id = login("guest");
        activity.requestLoginNewAccount();
        assertNotEquals(id, accountId(answer("onStarLoginSuccess")));
    }

    @Test
    public void newAccountFallsBackToTheNextHostOnTheCoverPath() throws Exception {
        // Formal server, debug off and these init values make init fail. The new-account request
        // then fails too, and the recorded connect_server_failed event must name the cover path on
        // the backup host.
        activity.requestABServer("formal");
        activity.requestDebug("0");
        activity.requestInit("1001", "2");
        answer("onInitFailed");
        activity.requestLoginNewAccount();
        answer("onStarLoginFailed");
        activity.requestABServer("Beta");
        // The event list is the assertion message, so a failure shows what was recorded.
        assertTrue(Analytics.events.toString(), Analytics.events.contains("appsflyer connect_server_failed "
                + "{s_url=https://backup.gateway.example/operation-api/app/account/cover}"));
    }

    @Test
    public void bindAndUnbindChangeIsBind() throws Exception {
        long id = login("google");
        // A google login binds google alone; binding facebook then keeps the same account id.
        assertTrue(activity.requestIsBindGoogle());
        assertFalse(activity.requestIsBindFaceBook());
        activity.requestBind("facebook");
        assertEquals(id, accountId(answer("onStarBindSuccess")));
        assertTrue(activity.requestIsBindFaceBook());
        activity.requestUnBind("facebook");
        answer("unbindStarSuccess");
        assertFalse(activity.requestIsBindFaceBook());
        // Unbinding a channel that is not bound answers 40006, and binding one that is already
        // bound answers 40005.
        activity.requestUnBind("facebook");
        assertEquals(40006, answer("unbindStarFailed").getInt("code"));
        activity.requestBind("google");
        assertEquals(40005, answer("onStarBindFailed").getInt("code"));
    }

    @Test
    public void cancelledSignInCancelsBindUnbindAndVerify() throws Exception {
        login("google");
        // With sign-in cancelled, bind, unbind and verify each answer their own cancel.
        ThirdSignIn.setCancelled(true);
        activity.requestBind("facebook");
        answer("onStarBindCancel");
        activity.requestUnBind("google");
        answer("onStarUnBindCancel");
        activity.verifyAccount("1");
        answer("verifyCancel");
    }

    @Test
    public void verifyFindsTheChannelsAccount() throws Exception {
        long id = login("google");
        activity.verifyAccount(String.valueOf(id));
        assertEquals(id, accountId(answer("verifyResult")));
        // Once google is unbound, verifying the same id finds no account on that channel and
        // answers 40006.
        activity.requestUnBind("google");
        answer("unbindStarSuccess");
        activity.verifyAccount(String.valueOf(id));
        JSONObject failed = answer("verifyResult");
        assertEquals(40006, failed.getInt("code"));
    }

    @Test
    public void enterGameRecordsTheServer() throws Exception {
        long id = login("guest");
        activity.enterGame("s7");
        // The newest analytics event must be enterGame, carrying both the account id and the
        // server id.
        String event = Analytics.events.get(Analytics.events.size() - 1);
        assertTrue(event, event.startsWith("appsflyer enterGame ") && event.contains("account_id=" + id) && event.contains("server_id=s7"));
    }
}
