/*
 * Checks the start-up that UnityTest.startGame runs: init's first gateway call, that nothing
 * reaches Unity before the script object is named, and that init fails offline without a gateway
 * request.
 */
package com.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;

import standin.GatewayServer;

public class StartTest extends UnityTest {
    @Test
    public void initReachesTheGatewayAndAnswersUnity() {
        // reset() cleared requests before init, so index 0 is init's first call; the trailing
        // space ends the path in "METHOD path body".
        assertTrue(GatewayServer.requests.get(0).startsWith("POST app/account/v2 "));
        assertEquals("1.2.8", activity.getSDKVersion());
    }

    @Test
    public void answersBeforeTheObjectNameAreDropped() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.requestDebug("1");
        activity.requestInit("1001", "2");
        // The second request is this activity's init, coming after the one from startGame.
        while (GatewayServer.requests.size() < 2) {
            settle();
        }
        settle();
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void offlineInitFailsWithNetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.requestInit("1001", "2");
        answer("onInitFailed");
        assertEquals(1, GatewayServer.requests.size());
    }
}
