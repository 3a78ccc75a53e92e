// Stand-in for Google Play Billing, which can't be reached here: a purchase answers unpaid unless
// a test has marked that product paid, with the purchase token the test gave.
package standin;

import java.util.HashMap;
import java.util.Map;

public class PlayBilling {
    public static final int OK = 0;
    public static final int ERROR = 6;

    public static class Purchase {
        public final int responseCode;
        public final String debugMessage;
        public final String purchaseToken;

        Purchase(int responseCode, String debugMessage, String purchaseToken) {
            this.responseCode = responseCode;
            this.debugMessage = debugMessage;
            this.purchaseToken = purchaseToken;
        }
    }

    private static final Map<String, String> paid = new HashMap<>();

    /** A test's call: the next purchase of this product is paid, with this token. */
    public static void markPaid(String productId, String purchaseToken) {
        paid.put(productId, purchaseToken);
    }

    public static Purchase purchase(String productId, String orderId) {
        String token = paid.remove(productId);
        if (token == null) {
            return new Purchase(ERROR, "unpaid", null);
        }
        return new Purchase(OK, "ok", token);
    }
}
