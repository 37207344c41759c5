/*
 * Reads and writes single values in the app's private "saleapp" preferences through the
 * application context, so callers need no Context of their own. Missing keys give null or false;
 * writes use apply, whose value the next read sees at once.
 */
package com.tx.saleapp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.tx.saleapp.AppContext;

public class SharedUtil {

    private static SharedPreferences getSp() {
        return AppContext.getContext().getSharedPreferences("saleapp", Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        return getSp().getString(key, null);
    }

    public static void putString(String key, String value) {
        getSp().edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return getSp().getBoolean(key, false);
    }

    public static void putBoolean(String key, boolean value) {
        getSp().edit().putBoolean(key, value).apply();
    }
}
