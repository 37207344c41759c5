/*
 * Shared steps for the card tests: a fresh login with a named server card, the home opened on its
 * card tab, the screen an activity started last, and a picture picked through the AvatarStudio
 * sheet. login must come before open, because open waits for the name that login put on the card.
 * pickImage writes a solid PNG to the cache, hands it back as the album result and waits for the
 * upload dialog to close.
 */
package com.tx.saleapp.view.sonview.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.wyp.avatarstudio.PickImageActivity;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

import stubserver.CardRoutes;
import stubserver.Store;

/** The card tests' steps: log in, open the card tab, follow a started screen, pick a picture. */
public class CardTab {

    /** A fresh start: logs the phone's user in, whose card on the server holds the name. */
    public static CardRoutes.Card login(String phone, String name) throws Exception {
        // The bus outlives a test: earlier tests' tabs would still take the "Cards" event.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        // Setting the static defaultInstance field to null drops the old bus, so the next
        // EventBus.getDefault() builds a new one with no subscribers.
        bus.setAccessible(true);
        bus.set(null, null);
        Store.User u = TestServer.login(phone);
        // computeIfAbsent keeps a card this user already has and creates one only on the first
        // login.
        CardRoutes.Card card = CardRoutes.cards.computeIfAbsent(u.userID, id -> new CardRoutes.Card());
        card.user.put("name", name);
        return card;
    }

    /** The home on its card tab, once the card's answer shows the name. */
    public static ActivityController<MainActivity> open(String name) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        // The wait ends only when the tab shows the given name, so the card answer has been
        // applied.
        TestServer.waitFor(() -> name.equals(text(home.get(), R.id.text1name)));
        return home;
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Builds the screen that activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        // getNextStartedActivity takes the latest started intent, and that intent builds and sets
        // up the screen of the given type.
        return Robolectric.buildActivity(type, shadowOf(from).getNextStartedActivity()).setup().get();
    }

    /** In the AvatarStudio sheet, picks from the album a solid picture of the colour; waits for its upload. */
    public static void pickImage(Activity screen, int colour) throws Exception {
        Activity pick = next(screen, PickImageActivity.class);
        ViewGroup sheet = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        ((ViewGroup) sheet.getChildAt(0)).getChildAt(1).performClick();
        Intent album = shadowOf(pick).getNextStartedActivityForResult().intent;
        // The file name includes the colour, so pictures of different colours do not overwrite
        // each other.
        File file = new File(screen.getCacheDir(), "pick" + colour + ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        // A solid 300×300 picture of the colour is saved at PNG quality 100.
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Returning RESULT_OK with the file's URI plays the album handing back the picture.
        shadowOf(pick).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The upload dialog closes when the upload ends, so its closing is used as the sign that
        // the picture is on the server.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
