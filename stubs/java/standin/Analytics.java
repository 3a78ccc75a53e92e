// Stand-in for the analytics and ad services (AppsFlyer, Firebase Analytics, the advertising id),
// which can't be reached here: it prints and keeps each event it is given, and hands out ids that
// stay the same for the whole run.
package standin;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

public class Analytics {
    /** Every event so far, as "service event {values}". */
    public static final List<String> events = new ArrayList<>();
    private static final String APPSFLYER_UID = System.currentTimeMillis() + "-" + Math.abs(new Random().nextLong());
    private static final String ADVERTISING_ID = UUID.randomUUID().toString();

    public static void logEvent(String service, String eventName, Map<String, ?> values) {
        String event = service + " " + eventName + " " + values;
        synchronized (events) {
            events.add(event);
        }
        System.out.println("analytics: " + event);
    }

    public static String getAppsFlyerUID(Context context) {
        return APPSFLYER_UID;
    }

    public static String getAdvertisingId(Context context) {
        return ADVERTISING_ID;
    }
}
