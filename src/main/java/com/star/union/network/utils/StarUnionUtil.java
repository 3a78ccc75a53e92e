/*
 * Small app helpers: the fingerprint of the app's signing certificate, and string storage in one
 * private preferences file named "star_union".
 */
package com.star.union.network.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class StarUnionUtil {
    private static final String PREFS = "star_union";

    /**
     * The SHA-1 of the app's signing certificate as colon-separated hex, or "" if it can't be read.
     */
    public static String getAppSignSha1(Context context) {
        StringBuilder sha1 = new StringBuilder();
        try {
            Signature[] signatures = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Only the first signer is hashed; the 20 SHA-1 bytes become 20 uppercase hex pairs
            // joined by colons, e.g. "AB:01:...".
            byte[] digest = MessageDigest.getInstance("SHA1").digest(signatures[0].toByteArray());
            for (byte b : digest) {
                sha1.append(sha1.length() == 0 ? "" : ":").append(String.format("%02X", b));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sha1.toString();
    }

    public static void saveDataToSharedPreferences(Context context, String key, String value) {
        // apply writes to disk later, but a read right after already sees the new value.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    public static String getDataFromSharedPreferences(Context context, String key) {
        // A missing key reads as "", which DeviceUtils takes to mean nothing was saved.
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(key, "");
    }
}
