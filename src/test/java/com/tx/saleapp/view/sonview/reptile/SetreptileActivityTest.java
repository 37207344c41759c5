/*
 * Checks the screen that sets three thresholds: a click count, a home-page visit count and a
 * reading time. Each value is entered through a row's dialog. The first test saves the values,
 * checks the row the stub server stored for this user, and opens the screen again to see them read
 * back. The second test shows that empty entries are refused and the defaults stay.
 */
package com.tx.saleapp.view.sonview.reptile;

import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MyRoutes;
import stubserver.StubServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SetreptileActivityTest {

    private StubServer server;
    private Store.User u;

    @Before
    public void setUp() {
        server = TestServer.get();
        u = TestServer.login("13900009201");
    }

    /** Taps a row and answers its dialog with the text. */
    private void set(SetreptileActivity a, int row, String value) {
        // The row click opens an AlertDialog. Its et_recharge field takes the value, and the
        // positive button applies it.
        a.findViewById(row).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_recharge)).setText(value);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> true);
    }

    private String text(SetreptileActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void thresholdsAreSavedOnServerAndShownAgain() {
        SetreptileActivity a = Robolectric.buildActivity(SetreptileActivity.class).setup().get();
        set(a, R.id.onclicks, "5");
        set(a, R.id.homelook, "3");
        set(a, R.id.hometime, "60");
        assertEquals("5", text(a, R.id.onclicknumber));
        a.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(a::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());
        // Saving stores one row per user on the server. The server-side field names are click,
        // visits and residenceTime, holding 5, 3 and 60.
        assertEquals(Store.row("click", 5, "visits", 3, "residenceTime", 60), MyRoutes.of(server).definitions.get(u.userID));

        // A new instance has no state carried over from the first one, so these values must come
        // back from the server.
        SetreptileActivity again = Robolectric.buildActivity(SetreptileActivity.class).setup().get();
        assertEquals("5", text(again, R.id.onclicknumber));
        assertEquals("3", text(again, R.id.homenumber));
        assertEquals("60", text(again, R.id.hometimenumber));
    }

    @Test
    public void emptyValuesAreRefused() {
        SetreptileActivity a = Robolectric.buildActivity(SetreptileActivity.class).setup().get();
        set(a, R.id.onclicks, "");
        assertEquals("请设置点击次数", ShadowToast.getTextOfLatestToast());
        set(a, R.id.homelook, "");
        assertEquals("请设置个人主页访问次数", ShadowToast.getTextOfLatestToast());
        set(a, R.id.hometime, "");
        assertEquals("请设置阅读时长", ShadowToast.getTextOfLatestToast());
        // The defaults, 1, 1 and 30, are still shown after all three empty entries were refused.
        assertEquals("1", text(a, R.id.onclicknumber));
        assertEquals("1", text(a, R.id.homenumber));
        assertEquals("30", text(a, R.id.hometimenumber));
    }
}
