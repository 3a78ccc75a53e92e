/*
 * Reads device facts for requests: a device id, maker and model from Build, and the first locale
 * as language-country.
 */
package com.star.union.network.utils;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.Locale;
import java.util.UUID;

public class DeviceUtils {
    /**
     * ANDROID_ID, or where the device gives none, an id made once and kept in the preferences.
     */
    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (!TextUtils.isEmpty(id)) {
            return id;
        }
        // The fallback id lives under "device_id" in the SDK preferences; an empty value means
        // none was saved, so a random UUID is made and kept, and later calls return that same id.
        id = StarUnionUtil.getDataFromSharedPreferences(context, "device_id");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString();
            StarUnionUtil.saveDataToSharedPreferences(context, "device_id", id);
        }
        return id;
    }

    public static String getDeviceManuf() {
        return Build.MANUFACTURER;
    }

    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getDeviceLanguage(Context context) {
        // Only the first locale counts; en_US gives "en-US".
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return locale.getLanguage() + "-" + locale.getCountry();
    }
}
