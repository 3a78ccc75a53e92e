/*
 * Tests the activity's other calls: the questionnaire from its data through the web page to its
 * end, sharing, the Firebase token, analytics events and ids, device and clipboard helpers,
 * toasts, the network-check dialog, store and browser links, and log upload. Most results are read
 * from Robolectric shadows: started intents, dialogs, toasts and loaded urls. Asynchronous work is
 * waited for with settle, or through answer for replies to Unity.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.star.union.network.StarUnionApi;
import com.star.union.starunion.unity.QuestionActivity;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Analytics;
import standin.GatewayServer;

public class OtherJobsTest extends UnityTest {
    @Test
    public void questionnaireOpensAndReportsItsEnd() throws Exception {
        // Data without sdk_questionnaire_id sends nothing to Unity; with an id, the title and link
        // come back in loadQuestionDataForResult.
        activity.loadQuestionData("{}");
        settle();
        assertTrue(UnityPlayer.messages.isEmpty());
        activity.loadQuestionData("{\"sdk_questionnaire_id\":\"q1\"}");
        JSONObject question = new JSONObject(answer("loadQuestionDataForResult").getString("data"));
        assertEquals("Player survey", question.getString("title"));
        // Opening the web view must start QuestionActivity, with the questionnaire JSON as an
        // extra.
        activity.requestOpenWebView();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(QuestionActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("q1", new JSONObject(intent.getStringExtra("question_json")).getString("sdk_questionnaire_id"));
        // The started intent is run for real to check that the page loads the answered link, and
        // that the page's finish call reports q1 and closes the screen.
        QuestionActivity page = Robolectric.buildActivity(QuestionActivity.class, intent).setup().get();
        WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(question.getString("link"), shadowOf(webView).getLastLoadedUrl());
        ((QuestionActivity.Page) shadowOf(webView).getJavascriptInterface("StarUnion")).finish();
        assertEquals("q1", answer("finishExamine").getString("data"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void shareHandsTheLinkToAShareScreen() {
        // Only the url reaches the share text; the chooser holds the send intent in EXTRA_INTENT.
        activity.requestCallSDKShare("fb", "link", "t", "d", "https://game.example/s/1", "", "", "");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://game.example/s/1", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void fireBaseTokenAnswersTheError() throws Exception {
        // With no token, the answer carries code 1 and a non-empty message.
        activity.getFireBaseToken();
        JSONObject token = answer("fireBaseToken");
        assertEquals(1, token.getInt("code"));
        assertFalse(token.getString("message").isEmpty());
    }

    @Test
    public void eventsAndIdsGoToTheAnalyticsServices() {
        activity.trackEvent("level_up", "level", "5");
        activity.requestFireBaseEvent("tutorial", "step", "3");
        // trackEvent goes to AppsFlyer and requestFireBaseEvent to Firebase, each as a name with a
        // one-entry map; both ids must be stable across calls.
        assertEquals("[appsflyer level_up {level=5}, firebase tutorial {step=3}]", Analytics.events.toString());
        assertEquals(activity.getAppsFlyerId(), activity.getAppsFlyerId());
        assertEquals(activity.getAdId(), activity.getAdId());
        assertFalse(activity.getAdId().isEmpty());
    }

    @Test
    public void smallCallsAnswer() {
        // Before any login the user id is empty; Robolectric's default Build and locale give
        // "robolectric" and en-US.
        assertEquals("", activity.getUserId_2());
        assertEquals(activity.getDeviceID(), activity.getDeviceID());
        assertEquals("robolectric", activity.requestDeviceManuf());
        assertEquals("robolectric", activity.requestDeviceModel());
        assertEquals("en-US", activity.requestDeviceLanguage());
        assertFalse(activity.requestIsBindGoogle());
        // copy reports true and puts the text in as the clipboard's first item.
        assertTrue(activity.copy("gift-123"));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("gift-123", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        activity.showMsg("hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void checkNetWorkShowsAndToggles() {
        // Successive calls alternate show, hide, show, even with closeProgress between the first
        // two.
        activity.requestCheckNetWork("game.example");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        activity.closeProgress();
        activity.requestCheckNetWork("game.example");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        activity.requestCheckNetWork("game.example");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void appStoreAndBrowserOpenOrToast() {
        // With no app for the store link the call toasts NOT DETECTED BROWSER; once a store
        // activity resolves the market intent, that intent is started instead.
        activity.openAppStore();
        assertEquals("NOT DETECTED BROWSER", ShadowToast.getTextOfLatestToast());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.seltarix.mw3"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.name = "Store";
        store.activityInfo.applicationInfo = new ApplicationInfo();
        store.activityInfo.applicationInfo.packageName = "com.android.vending";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        activity.openAppStore();
        assertEquals(market.getData(), shadowOf(activity).getNextStartedActivity().getData());
        activity.OpenBrowser("https://game.example/");
        assertEquals("https://game.example/", shadowOf(activity).getNextStartedActivity().getDataString());
        // checkActivities(true) makes starting an intent that nothing resolves throw, so the
        // browser call falls back to the same toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        ShadowToast.reset();
        activity.OpenBrowser("https://game.example/");
        assertEquals("NOT DETECTED BROWSER", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void logFileIsUploaded() throws Exception {
        // The upload goes out under a logged-in account; its multipart body must carry the file's
        // text and, as separate part values, the account id and 1001.
        activity.requestLogin("guest");
        long id = accountId(answer("onStarLoginSuccess"));
        File log = new File(activity.getCacheDir(), "sdk.log");
        Files.writeString(log.toPath(), "line one");
        StarUnionApi.uploadFile(log.getPath());
        // The upload runs asynchronously, so settle is called up to 100 times until the gateway
        // holds a log.
        for (int wait = 0; wait < 100 && GatewayServer.logs.isEmpty(); wait++) {
            settle();
        }
        String upload = GatewayServer.logs.get(0);
        assertTrue(upload, upload.contains("line one") && upload.contains("\r\n\r\n" + id + "\r\n") && upload.contains("\r\n\r\n1001\r\n"));
    }
}
