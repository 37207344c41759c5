package com.tx.saleapp.view.sonview.card;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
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

/** The card tests' steps: log in, open the home on the card tab, follow a started screen, pick a picture. */
public class CardTab {

    /** A fresh start of the app: logs the user of the phone in, whose card (on the server) holds the name. */
    public static CardRoutes.Card login(String phone, String name) throws Exception {
        // The bus outlives a test: earlier tests' tabs would still hear (and take) the "Cards" event.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Store.User u = TestServer.get().store.userByPhone(phone);
        SharedUtil.putString("userID", u.userID);
        SharedUtil.putString("phonenumber", u.phone);
        SharedUtil.putString("artifact", u.artifact);
        CardRoutes.Card card = CardRoutes.cards.computeIfAbsent(u.userID, id -> new CardRoutes.Card());
        card.user.put("name", name);
        return card;
    }

    /** The home, on its first tab, once the card's answer shows the name. */
    public static ActivityController<MainActivity> open(String name) {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        TestServer.waitFor(() -> name.equals(((TextView) home.get().findViewById(R.id.text1name)).getText().toString()));
        return home;
    }

    /** Builds the screen that activity started last. */
    public static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Taps the album choice of the AvatarStudio sheet and hands back a solid picture of the colour. */
    public static void pickImage(Activity screen, int colour) throws Exception {
        Activity pick = next(screen, PickImageActivity.class);
        Dialog sheet = ShadowDialog.getLatestDialog();
        ViewGroup box = (ViewGroup) ((ViewGroup) sheet.findViewById(android.R.id.content)).getChildAt(0);
        box.getChildAt(1).performClick();
        Intent album = shadowOf(pick).getNextStartedActivityForResult().intent;
        File file = new File(screen.getCacheDir(), "pick" + colour + ".png");
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(pick).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // The upload answers on the main looper and closes the waiting dialog.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
