/*
 * Keeps a static map from name to screen that the release-flow screens fill through
 * addDestoryActivityToMap. destoryActivity later finishes every entry and empties the map in one
 * pass, and entries stay until that call.
 */
package com.tx.saleapp.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

/**
 * The screens of a release flow (link, write, preview, release) put themselves here by name;
 * once the release is shared, ShareArticle closes them all at once.
 */
public class DestroyActivityUtil {

    private static Map<String, Activity> destoryMap = new HashMap<>();

    /**
     * 将Activity添加到队列中; a screen opened again under the same name replaces the earlier one.
     */
    public static void addDestoryActivityToMap(Activity activity, String name) {
        destoryMap.put(name, activity);
    }

    /**
     * Finishes every screen in the map and empties it.
     */
    public static void destoryActivity() {
        for (Activity activity : destoryMap.values()) {
            activity.finish();
        }
        // Clearing after the loop, not inside it, keeps the values view unchanged while it is
        // being walked.
        destoryMap.clear();
    }
}
