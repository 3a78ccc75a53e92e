/*
 * Forwards game events to Analytics under the "appsflyer" or "firebase" name and reads the
 * AppsFlyer id back. Callers reach the single shared instance through getInstance, and it holds no
 * state of its own.
 */
package com.star.union.network;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

import standin.Analytics;

/**
 * Analytics: events go to AppsFlyer, and to Firebase for firebaseEvent.
 */
public class StarUnionEvent {
    private static final StarUnionEvent instance = new StarUnionEvent();

    public static StarUnionEvent getInstance() {
        return instance;
    }

    public void trackEvent(Context context, String eventName, Map<String, Object> values) {
        Analytics.logEvent("appsflyer", eventName, values);
    }

    public String getAppsFlyerId(Context context) {
        return Analytics.getAppsFlyerUID(context);
    }

    /**
     * The key and value travel to Analytics as a one-entry map.
     */
    public void firebaseEvent(String eventName, String key, String value) {
        Analytics.logEvent("firebase", eventName, Collections.singletonMap(key, value));
    }
}
