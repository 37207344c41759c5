/*
 * Helpers shared by the Robolectric tests of the visitor tab. openTab starts MainActivity, clicks
 * the visitor tab and waits for its content. page and list then reach one page fragment under the
 * "tab2" fragment and wait until its RecyclerView holds a given number of rows. column lays that
 * list out and reads one text from each row. add puts one visit record into the stub server's
 * store.
 */
package com.tx.saleapp.view.sonview.visitor;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.main.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;
import stubserver.Store;

/** What the visitor tests share. */
public class Visits {

    /** The home, switched to its 访客 tab. */
    public static ActivityController<MainActivity> openTab() {
        // setup() takes the activity through create, start and resume and makes it visible, so its
        // views exist before the click.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.get().findViewById(R.id.tab_visitor).performClick();
        // Returns only once a view with id total is found in the activity, so later lookups don't
        // run before the tab's views are attached.
        TestServer.waitFor(() -> controller.get().findViewById(R.id.total) != null);
        return controller;
    }

    /** The view of one of the tab's pages. */
    public static View page(MainActivity main, Class<? extends Fragment> type) {
        // The pages live in the child fragment manager of the fragment tagged "tab2". If no
        // fragment has that tag, findFragmentByTag gives null and this line throws
        // NullPointerException.
        FragmentManager pages = main.getSupportFragmentManager().findFragmentByTag("tab2").getChildFragmentManager();
        // Each page is tagged with its class's full name. The view returned can still be null if
        // that fragment has no view yet.
        TestServer.waitFor(() -> pages.findFragmentByTag(type.getName()) != null);
        return pages.findFragmentByTag(type.getName()).getView();
    }

    /** The page's list once it holds this many rows. */
    public static RecyclerView list(View page, int rows) {
        RecyclerView list = (RecyclerView) page.findViewById(R.id.rlvisitor);
        // The adapter must already be set, since getAdapter() is called without a null check. The
        // wait ends only on an exact match of the count.
        TestServer.waitFor(() -> list.getAdapter().getItemCount() == rows);
        return list;
    }

    /** A visit of the owner's shared page, minutesAgo before now. */
    public static void add(StubServer server, String owner, String kind, String title, String unionID,
                           String nickName, int seconds, long minutesAgo) {
        Store.Visit v = new Store.Visit();
        v.ownerID = owner;
        v.kind = kind;
        // itemID and title get the same value, so each distinct title counts as a distinct item.
        v.itemID = title;
        v.title = title;
        v.unionID = unionID;
        v.nickName = nickName;
        v.headImgUrl = server.store.image("3366CC");
        v.seconds = seconds;
        // minutesAgo is a long, so the product is computed in long; 5 gives 300000 ms, five
        // minutes before now.
        v.time = System.currentTimeMillis() - minutesAgo * 60000;
        server.store.visits.add(v);
    }

    /** The text of view id in each row shown, top to bottom. */
    public static List<String> column(RecyclerView list, int id) {
        // Measuring and laying out at an exact 1080 by 4000 pixels makes the RecyclerView attach
        // its row views; before layout getChildCount() is 0. Rows that fall beyond 4000 pixels are
        // not children and are not read.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            // Every attached row must contain a TextView with this id; otherwise findViewById
            // gives null and getText() throws.
            texts.add(((TextView) list.getChildAt(i).findViewById(id)).getText().toString());
        }
        return texts;
    }
}
