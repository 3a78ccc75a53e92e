package com.star.union.starunion;

import android.app.Application;

import com.google.firebase.FirebaseApp;

/**
 * The game's application: starts Firebase (messaging tokens) with the app.
 */
public class StarUnionApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        FirebaseApp.initializeApp(this);
    }
}
