/*
 * Keeps the application context in a static field for code that has none, then starts mint
 * reporting. getAppContext returns null until onCreate runs.
 */
package com.alrelix.developer.biller;

import android.app.Application;
import android.content.Context;

import app.mint.MintCore;

public class App extends Application {
    private static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        MintCore.start(this);
    }

    public static Context getAppContext() {
        return appContext;
    }
}
