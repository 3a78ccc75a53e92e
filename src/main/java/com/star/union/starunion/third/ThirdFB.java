/*
 * Shares a link as plain text through Android's chooser, using one shared instance.
 */
package com.star.union.starunion.third;

import android.app.Activity;
import android.content.Intent;

/**
 * Sharing: the link goes to the system's share screen.
 */
public class ThirdFB {
    private static final ThirdFB instance = new ThirdFB();

    public static ThirdFB getInstance() {
        return instance;
    }

    public void share(Activity activity, String url) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, url);
        // Wrapping the intent in a chooser shows the picker every time, and the null title leaves
        // its heading to the system.
        activity.startActivity(Intent.createChooser(send, null));
    }
}
