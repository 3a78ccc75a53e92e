/*
 * Checks connectivity and probes a server's host, reporting the probe as text through its own
 * Callback.
 */
package com.star.union.network.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import java.net.InetAddress;

public class NetUtils {
    public interface Callback {
        void callback(String info);
    }

    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing connectivity service both read as offline rather than
        // throwing.
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Resolves the url's host and checks that it answers, off the calling thread; the callback gets
     * the host, its address and the round trip, or the error.
     */
    public static void pingServer(String url, Callback callback) {
        // Runs on a new thread because name lookup and isReachable block; the callback is
        // therefore called on that thread, not the caller's.
        new Thread(() -> {
            String host = Uri.parse(url).getHost();
            String info;
            try {
                long start = System.currentTimeMillis();
                InetAddress address = InetAddress.getByName(host);
                // Waits up to 3000 ms; the reported time covers both the lookup and this probe.
                boolean reachable = address.isReachable(3000);
                info = host + " " + address.getHostAddress() + " reachable=" + reachable + " time=" + (System.currentTimeMillis() - start) + "ms";
            } catch (Exception e) {
                // Any failure, an unknown host included, still calls back once, with the host and
                // the exception text.
                info = host + " " + e;
            }
            callback.callback(info);
        }).start();
    }
}
