package com.game;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.star.union.network.StarUnionSDK;
import com.unity3d.player.UnityPlayer;

import java.lang.reflect.Field;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.Analytics;
import standin.GatewayServer;
import standin.ThirdSignIn;
import standin.UnityScriptHost;

/**
 * Starts the game as Unity does: MainActivity, the script object's name, debug mode and init
 * against the gateway stand-in; then reads what Unity receives.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class UnityTest {
    protected MainActivity activity;

    @Before
    public void startGame() throws Exception {
        GatewayServer.start();
        GatewayServer.reset();
        UnityPlayer.messages.clear();
        Analytics.events.clear();
        ThirdSignIn.setCancelled(false);
        // a new process: the SDK holds no account yet
        Field account = StarUnionSDK.class.getDeclaredField("accountInfo");
        account.setAccessible(true);
        account.set(StarUnionSDK.getInstance(), null);
        UnityScriptHost.signApp();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.setUnityGameObjectName("GameObj");
        activity.requestDebug("1");
        activity.requestInit("1001", "2");
        answer("onInitSuccess");
    }

    /** Waits for the StarNativeBack message with this event name and takes it off the list. */
    protected static JSONObject answer(String event) throws Exception {
        for (int wait = 0; wait < 2000; wait++) {
            shadowOf(Looper.getMainLooper()).idle();
            synchronized (UnityPlayer.messages) {
                for (String message : UnityPlayer.messages) {
                    String[] parts = message.split("\\|", 3);
                    if (parts[1].equals("StarNativeBack") && new JSONObject(parts[2]).optString("event_name").equals(event)) {
                        UnityPlayer.messages.remove(message);
                        return new JSONObject(parts[2]);
                    }
                }
            }
            Thread.sleep(10);
        }
        fail("Unity got no " + event + ": " + UnityPlayer.messages);
        return null;
    }

    /** Lets the SDK's work finish, for checks that nothing (more) arrives. */
    protected static void settle() throws Exception {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    protected static long accountId(JSONObject answer) throws Exception {
        return answer.getJSONObject("data").getLong("account_id");
    }
}
