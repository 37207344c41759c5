/*
 * Checks the 访客 tab against the shared stub server: the counts, the 今日 and 总计 lists, reloads, a
 * rebuilt tab, the empty state and a failed load. Visitors are recorded either by opening the
 * owner's share URL or through Visits.add. Each test then opens the home on this tab through
 * today(), which keeps the controller for tearDown. The server is shared across tests, so a test
 * that replaces a route restores the routes when it ends.
 */
package com.tx.saleapp.view.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.sonview.visitor.Visits;
import com.tx.saleapp.view.sonview.visitor.VisitortodayFragment;
import com.tx.saleapp.view.sonview.visitor.VisitortotalFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;

import stubserver.StubServer;
import stubserver.VisitorRoutes;

@RunWith(RobolectricTestRunner.class)
public class VisitorFragmentTest {

    /**
     * One stub server for the whole run; its store keeps data between tests, so each test logs in
     * with its own phone.
     */
    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // Takes the home through pause, stop and destroy so it does not keep handling answers
        // during later tests; it relies on today() having set controller.
        controller.pause().stop().destroy();
    }

    private View today() {
        // The controller is kept in a field so tearDown can close the same home the test used.
        controller = Visits.openTab();
        main = controller.get();
        return Visits.page(main, VisitortodayFragment.class);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void tabShowsCountsAndEachListAndReloadsTheListShown() throws Exception {
        String owner = TestServer.login("13900000401").userID;
        // Opening the share link with unionID, nickName (URL-encoded) and seconds records a
        // 30-second visit. Reading one byte is enough for the request to be served.
        try (InputStream page = new URL(server.store.shareUrl("card", owner)
                + "&unionID=u401a&nickName=%E9%98%BF%E4%B8%BD&headImgUrl=x&seconds=30").openStream()) {
            page.read();
        }
        // This visitor shows in the total but not in today's list: today's count stays 1 while the
        // total reaches 2.
        Visits.add(server, owner, "card", "名片", "u401b", "老王", 90, 3 * 24 * 60);
        View today = today();
        // numbertext2 reaches 2 once both visitors are counted, while numbertext1 holds 1, today's
        // single visitor.
        TestServer.waitFor(() -> text(main.getWindow().getDecorView(), R.id.numbertext2).equals("2"));
        assertEquals("1", text(main.getWindow().getDecorView(), R.id.numbertext1));
        RecyclerView todayList = Visits.list(today, 1);
        assertEquals(Arrays.asList("阿丽"), Visits.column(todayList, R.id.weixinname));
        assertEquals(Arrays.asList("1"), Visits.column(todayList, R.id.clicknumber));
        // A visit of 30 seconds is shown as "30秒"; the 90-second one below is shown as "1分30秒".
        assertEquals(Arrays.asList("30秒"), Visits.column(todayList, R.id.times));

        main.findViewById(R.id.total).performClick();
        // The total page is found by class, and its list is waited on until both visitors are in
        // it.
        RecyclerView totalList = Visits.list(Visits.page(main, VisitortotalFragment.class), 2);
        assertEquals(Arrays.asList("阿丽", "老王"), Visits.column(totalList, R.id.weixinname));
        assertEquals("1分30秒", Visits.column(totalList, R.id.times).get(1));

        // Back on 今日, the list shown is the one reloaded.
        Visits.add(server, owner, "card", "名片", "u401c", "小卡", 5, 1);
        main.findViewById(R.id.today).performClick();
        // Switching back to 今日 reloads it, and the same todayList object now holds two rows, so
        // the shown list is the reloaded one.
        Visits.list(today, 2);
        assertEquals(Arrays.asList("阿丽", "小卡"), Visits.column(todayList, R.id.weixinname));

        Visits.add(server, owner, "card", "名片", "u401d", "阿东", 5, 0);
        // A pull on the refresh layout reloads the list; contains is used because the check does
        // not rely on row order.
        TestServer.pull(today.findViewById(R.id.refreshLayout));
        Visits.list(today, 3);
        assertTrue(Visits.column(todayList, R.id.weixinname).contains("阿东"));
    }

    @Test
    public void aRebuiltTabShowsItsPage() {
        String owner = TestServer.login("13900000404").userID;
        Visits.add(server, owner, "card", "名片", "u404a", "阿四", 10, 1);
        today();
        FragmentManager tabs = main.getSupportFragmentManager();
        Fragment tab = tabs.findFragmentByTag("tab2");
        // Detach and attach rebuild the tab's view while the fragment instance stays.
        tabs.beginTransaction().detach(tab).commitNow();
        tabs.beginTransaction().attach(tab).commitNow();
        RecyclerView list = Visits.list(tab.getView(), 1);
        // The list reached through the rebuilt tab view is the same object the today page holds,
        // so the page refers to the new view.
        assertSame(list, Visits.page(main, VisitortodayFragment.class).findViewById(R.id.rlvisitor));
    }

    @Test
    public void noVisitorsShowsTheEmptyState() {
        TestServer.login("13900000402");
        View today = today();
        TestServer.waitFor(() -> today.findViewById(R.id.tv_no_date).getVisibility() == View.VISIBLE);
        assertEquals("暂无访客", text(today, R.id.tv_no_date));
        assertEquals(View.GONE, today.findViewById(R.id.rlvisitor).getVisibility());
        assertEquals("0", text(main.getWindow().getDecorView(), R.id.numbertext2));
        today.findViewById(R.id.visitorsearch).performClick();
        // With no visitors, tapping search only shows the empty-state text as a toast.
        assertEquals("暂无访客", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedLoadShowsNetworkFault() {
        TestServer.login("13900000403");
        // Every visitor-analysis request now throws, so the load fails and the page shows its
        // network-fault text.
        server.route("/Api3/Visitor/visitorsAnalysis", req -> {
            throw new IllegalStateException("down");
        });
        try {
            View today = today();
            TestServer.waitFor(() -> today.findViewById(R.id.tv_no_date).getVisibility() == View.VISIBLE);
            assertEquals("网络故障，请检查网络", text(today, R.id.tv_no_date));
            assertEquals(View.GONE, today.findViewById(R.id.rlvisitor).getVisibility());
        } finally {
            // Putting the routes back in finally keeps the shared server usable by later tests
            // even when an assertion fails.
            VisitorRoutes.register(server);
        }
    }
}
