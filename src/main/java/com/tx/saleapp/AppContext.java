/*
 * Stores the application Context in a static field during onCreate, so getContext returns null
 * before then.
 */
package com.tx.saleapp;

import android.app.Application;
import android.content.Context;

public class AppContext extends Application {

    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }
}
