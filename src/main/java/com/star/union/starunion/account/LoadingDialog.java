package com.star.union.starunion.account;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * The spinner shown while a request runs.
 */
public class LoadingDialog extends Dialog {
    public LoadingDialog(Activity activity) {
        super(activity);
        setContentView(new ProgressBar(activity));
    }
}
