/*
 * Launches the app in Robolectric against the stub server and saves an image of the first screen
 * that is really shown. It finds the launcher activity through the package manager and builds it
 * with setup. If the launcher started another activity, it follows that one step. It then lets the
 * main looper run, draws the decor view into a bitmap and writes it as target/start.png.
 */
package com.tx.saleapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start command (see README): runs the app in its host, Robolectric, against the server
 * stand-in, and saves what the launcher activity shows as target/start.png. Not a test: the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Calling get first starts the server and sets the address properties before any app class
        // reads them.
        System.out.println("server stand-in at " + TestServer.get().url());
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.tx.saleapp");
        // get(0) takes the package's first launcher activity; an empty result makes it throw
        // IndexOutOfBoundsException.
        ResolveInfo info = AppContext.getContext().getPackageManager().queryIntentActivities(launch, 0).get(0);
        Activity activity = Robolectric.buildActivity(Class.forName(info.activityInfo.name).asSubclass(Activity.class)).setup().get();
        // The launcher may hand on at once (to login when no user is stored): show that screen.
        Intent next = shadowOf(activity).getNextStartedActivity();
        if (next != null) {
            // Only one hand-on is followed; an activity started by this second one would not be
            // shown.
            activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        }
        // A condition that is already true still idles the main looper once, running posted work
        // and delivered answers, before returning.
        TestServer.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // createBitmap throws if either size is zero, so this relies on setup having laid the
        // window out.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            // The quality argument has no effect for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shown: " + activity.getClass().getName() + ", saved target/start.png");
    }
}
