/*
 * Base for the release tests: it runs them under Robolectric and shares the stub server. It can
 * seed article or video rows into the server's store and play a visitor opening a share page over
 * HTTP. It also finds a release page by fragment type, and opens a row's screen from the intent
 * that row recorded. Row helpers first force the RecyclerView to lay out at a fixed size, so every
 * item has a view holder before it is read or tapped.
 */
package com.tx.saleapp.view.sonview.resources.myrelease;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.TestServer;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubserver.StubServer;
import stubserver.Store;

/** What the tests of my releases share. */
@RunWith(RobolectricTestRunner.class)
public abstract class Releases {

    protected final StubServer server = TestServer.get();

    /** A row of store.articles or store.videos as the releasing routes add it; more: other fields. */
    protected Map<String, Object> add(List<Map<String, Object>> rows, String userID, String title,
                                      String creTime, String forwards, Object... more) {
        // Each row gets a new store id, a summary made of the title plus a suffix, and one fixed
        // thumbnail; forwards may be null to leave the count unset.
        Map<String, Object> row = Store.row("id", server.store.newId(), "userID", userID, "linkedTitle", title,
                "linkedDescribe", title + "摘要", "linkedThumbnail", server.store.image("3F7FBF"),
                "creTime", creTime, "forwardingNumber", forwards);
        // more holds key/value pairs, e.g. "library_id", "7" sets library_id to 7; an odd count
        // runs past the array's end.
        for (int i = 0; i < more.length; i += 2) {
            row.put((String) more[i], more[i + 1]);
        }
        rows.add(row);
        return row;
    }

    /** A visitor opens the share page. */
    protected void visit(String kind, Object id, String union, String nick, int seconds) throws Exception {
        // The nickname is URL-encoded because tests pass Chinese names; seconds is the time the
        // visit should record.
        try (InputStream in = new URL(server.store.shareUrl(kind, String.valueOf(id)) + "&unionID=" + union
                + "&nickName=" + URLEncoder.encode(nick, "UTF-8") + "&seconds=" + seconds).openStream()) {
            // Reads the whole answer, so the visit has been fully handled before the method
            // returns.
            while (in.read() >= 0) { }
        }
    }

    /** Opens MyReleaseActivity; the page of the given type. */
    protected static View page(Class<?> type) {
        // Builds a new activity on every call, so two calls give two separate screens.
        AppCompatActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
        return page(activity, type);
    }

    protected static View page(AppCompatActivity activity, Class<?> type) {
        // Returns the view of the first fragment of that type, or fails naming the type.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f.getView();
            }
        }
        throw new AssertionError(type);
    }

    /** The screen the activity of this context started last, created. */
    protected static <T extends Activity> T started(Context from, Class<T> screen) {
        // Takes the intent the activity recorded last; it is removed from the queue, so each start
        // can be opened only once.
        return Robolectric.buildActivity(screen, shadowOf((Activity) from).getNextStartedActivity()).setup().get();
    }

    /** Taps the row; the screen it starts. */
    protected static <T extends Activity> T open(RecyclerView rv, int row, Class<T> screen) {
        rows(rv).get(row).performClick();
        return started(rv.getContext(), screen);
    }

    protected static List<View> rows(RecyclerView rv) {
        // Exact measure and layout at 1080×5000 bind every row that fits in 5000 px; a row below
        // that has no holder and fails on itemView.
        rv.measure(View.MeasureSpec.EXACTLY | 1080, View.MeasureSpec.EXACTLY | 5000);
        rv.layout(0, 0, 1080, 5000);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < rv.getAdapter().getItemCount(); i++) {
            rows.add(rv.findViewHolderForAdapterPosition(i).itemView);
        }
        return rows;
    }

    protected static List<String> texts(RecyclerView rv, int id) {
        List<String> texts = new ArrayList<>();
        rows(rv).forEach(row -> texts.add(text(row, id)));
        return texts;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected static RecyclerView list(View view, int id, int size) {
        RecyclerView rv = (RecyclerView) view.findViewById(id);
        // Waits for exactly size items, so a list that holds more keeps the wait going.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == size);
        return rv;
    }
}
