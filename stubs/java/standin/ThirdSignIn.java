// Stand-in for the third-party sign-in services (Google, Facebook), which can't be reached here:
// it signs in at once as this device's user of the channel, or answers "cancelled" while a test
// has said so.
package standin;

public class ThirdSignIn {
    public interface Callback {
        void onSignIn(String openId, String nickName);

        void onCancel();
    }

    private static boolean cancelled;

    /** A test's call: the player closes the sign-in screen from now on (or no longer). */
    public static void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    public static void signIn(String channel, String deviceId, Callback callback) {
        if (cancelled) {
            callback.onCancel();
        } else {
            callback.onSignIn(channel + "-" + deviceId, channel + " player");
        }
    }
}
