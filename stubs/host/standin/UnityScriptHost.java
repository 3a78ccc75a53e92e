// Stand-in for Unity's script side (the engine is not rebuilt here): starts GameApplication and
// MainActivity under Robolectric with the gateway stand-in, then reads calls, one a line, from the
// file given or from standard input ("-"), such as `requestInit 1001 2` or
// `requestSkuDetails '{"productIdList":["gem_60"]}'`, and invokes each by name on the activity as
// Unity's AndroidJavaObject.Call does (calls joined by " ; " on one line go back to back), printing
// what it returns, the screens it starts and its toasts; UnityPlayer prints every message
// sent back. Not a test (surefire ignores the name): main() runs it.
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Looper;

import com.game.MainActivity;
import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UnityScriptHost {
    private static int toasts;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        signApp();
        GatewayServer.start();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        String script = System.getProperty("unity.script", "-");
        BufferedReader in = script.equals("-") ? new BufferedReader(new InputStreamReader(System.in))
                : Files.newBufferedReader(Path.of(script));
        for (String line; (line = in.readLine()) != null; ) {
            if (!line.isBlank() && !line.startsWith("#")) {
                System.out.println("> " + line.trim());
                for (String call : line.trim().split(" ; ")) {
                    call(controller.get(), call);
                }
                settle(controller.get());
            }
        }
        controller.pause().stop().destroy();
        GatewayServer.stop();
    }

    /** An installed app carries its signing certificate; Robolectric's package has none until given one. */
    public static void signApp() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("308201a2")};
    }

    /** Calls the public method of that name and argument count, converting each String argument. */
    private static void call(Object target, String line) {
        List<String> words = new ArrayList<>();
        Matcher m = Pattern.compile("'([^']*)'|(\\S+)").matcher(line);
        while (m.find()) {
            words.add(m.group(1) != null ? m.group(1) : m.group(2));
        }
        String name = words.remove(0);
        for (Method method : target.getClass().getMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == words.size()) {
                Object[] args = new Object[words.size()];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    String word = words.get(i);
                    args[i] = type == int.class ? Integer.valueOf(word) : type == long.class ? Long.valueOf(word)
                            : type == boolean.class ? Boolean.valueOf(word) : word;
                }
                try {
                    Object result = method.invoke(target, args);
                    if (method.getReturnType() != void.class) {
                        System.out.println("< " + result);
                    }
                } catch (InvocationTargetException e) {
                    System.out.println("! " + e.getCause());
                } catch (Exception e) {
                    System.out.println("! " + e);
                }
                return;
            }
        }
        System.out.println("! no method " + name + " with " + words.size() + " arguments");
    }

    /**
     * Runs the main looper until, for a while, nothing has happened on it, no worker thread has
     * been at work and no message has gone to Unity.
     */
    private static void settle(MainActivity activity) throws InterruptedException {
        long start = System.currentTimeMillis();
        long quietSince = start;
        int sent = UnityPlayer.messages.size();
        while (System.currentTimeMillis() - quietSince < 500 && System.currentTimeMillis() - start < 30000) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle() || Thread.getAllStackTraces().keySet().stream()
                    .anyMatch(t -> t.getName().startsWith("pool-") && t.getState() != Thread.State.WAITING);
            shadowOf(Looper.getMainLooper()).idle();
            if (busy || UnityPlayer.messages.size() != sent) {
                sent = UnityPlayer.messages.size();
                quietSince = System.currentTimeMillis();
            }
            Thread.sleep(20);
        }
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started " + intent + " " + intent.getExtras());
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty("unity.script", args[0]);
        }
        Result result = JUnitCore.runClasses(UnityScriptHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
