/*
 * Robolectric tests for the resources tab's article categories, driven against the shared stub
 * server. Each test logs in, opens the home screen on the resources tab, then finds a category's
 * list fragment by its "id" argument and waits for its RecyclerView to reach an exact row count.
 * Some tests wrap or replace a route in the server's live routes map, to count requests or make
 * them fail. Those tests put the real handler back afterwards. The static helpers here are also
 * used by PreviewContentActivityTest, which relies on the same category and article data.
 */
package com.tx.saleapp.view.sonview.resources.hotarticles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.main.fragment.ResourcesFragmentTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class HotarticlesFragmentTest {

    /**
     * One server shared by every test; a route replaced here stays in place for later tests until
     * it is put back.
     */
    private final StubServer server = TestServer.get();

    @Before
    public void setUp() {
        // Logs in as the same number before each test, so the categories and articles the server
        // returns are always this user's.
        TestServer.login("13800000601");
    }

    /** The server's routes, to put a failing or counting one in place of a real one. */
    static Map<String, StubServer.Route> routes(StubServer server) {
        // Reads the private "routes" field by reflection; the map is the server's own, so a put
        // takes effect on the very next request.
        return ReflectionHelpers.getField(server, "routes");
    }

    /** The home on its 资源 tab, which shows 文章 first. */
    static MainActivity openLibrary() {
        // setup() runs the activity through create, start and resume; idling the main looper
        // afterwards runs the work that the tab click posted.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_resources).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    static Fragment page(MainActivity main, String category) {
        // Only a fragment that has a view counts, and null means none yet, so callers poll this
        // rather than call it once.
        for (Fragment f : ResourcesFragmentTest.fragments(main.getSupportFragmentManager())) {
            if (f instanceof HotarticleslistFragment && category.equals(f.getArguments().getString("id")) && f.getView() != null) {
                return f;
            }
        }
        return null;
    }

    /** A category's article list once it holds that many rows. */
    static RecyclerView list(MainActivity main, String category, int rows) {
        // A one-element array lets the polling lambda hand back the list it found, since a
        // captured local must stay effectively final.
        RecyclerView[] list = new RecyclerView[1];
        // The page is looked up again on every poll and the count must equal rows exactly, so a
        // list that passes the count keeps the wait going.
        TestServer.waitFor(() -> page(main, category) != null && (list[0] = (RecyclerView) page(main, category)
                .getView().findViewById(R.id.rlhotarricles)).getAdapter().getItemCount() == rows);
        // Lays out and draws the rows first, so that find() can reach their text views.
        frames(list[0]);
        return list[0];
    }

    static View find(View root, String text) {
        // Checks the view itself before its children, so the first exact match in depth-first
        // order wins; null when no text matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        // The instanceof test in the loop condition makes a leaf view skip the loop and fall
        // through to null.
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Lets time pass and draws, as the screen would, so scrolls run to their end. */
    static void frames(View view) {
        View root = view.getRootView();
        // Bitmap.createBitmap needs a positive width and height, so this only works once the root
        // has been laid out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Sixteen steps of 50 ms give 800 ms of simulated time, with a draw after each step so
        // animations advance as they would on screen.
        for (int i = 0; i < 16; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            root.draw(canvas);
        }
    }

    @Test
    public void categoriesAreTitlesOverPagesTurnedByTapOrSwipe() {
        MainActivity main = openLibrary();
        // 热门 (category 1) has the banner over its first five articles.
        RecyclerView first = list(main, "1", 6);
        assertTrue(first.getChildAt(0).findViewById(R.id.convenientBanner) != null && find(first, "保险销售的十个沟通技巧") != null);
        ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        View titles = main.findViewById(R.id.magic_indicator);
        // A tap on a title should move the pager to index 1; frames() lets the page-change scroll
        // finish before the index is read.
        find(titles, "营销").performClick();
        frames(pager);
        assertEquals(1, pager.getCurrentItem());
        assertTrue(find(list(main, "2", 3), "一篇好文章的标题怎么写") != null);

        // Moving the pager directly must also move the indicator: the selected title takes
        // colortextzhuanye and the others revert to colortexts.
        pager.setCurrentItem(3);
        frames(pager);
        assertEquals(main.getResources().getColor(R.color.colortextzhuanye), ((TextView) find(titles, "节日")).getCurrentTextColor());
        assertEquals(main.getResources().getColor(R.color.colortexts), ((TextView) find(titles, "营销")).getCurrentTextColor());
        // 节日 has no articles.
        TestServer.waitFor(() -> page(main, "4") != null
                && "暂无热门文章".equals(((TextView) page(main, "4").getView().findViewById(R.id.tv_no_date)).getText().toString()));
    }

    @Test
    public void endOfListLoadsNextPageUntilNoMoreAndPullDownReloads() {
        Map<String, StubServer.Route> routes = routes(server);
        StubServer.Route real = routes.get("/Api/Article/getAllArticle");
        List<String> asked = new CopyOnWriteArrayList<>();
        // Wraps the real handler: it records "pageIndex/pageSize" for category 1 only, then
        // answers exactly as before.
        routes.put("/Api/Article/getAllArticle", req -> {
            if ("1".equals(req.get("cID"))) {
                asked.add(req.get("pageIndex") + "/" + req.get("pageSize"));
            }
            return real.handle(req);
        });
        try {
            MainActivity main = openLibrary();
            RecyclerView list = list(main, "1", 6);
            // Scrolling far past the end brings the last row into view, which starts a load of the
            // next page.
            list.scrollBy(0, 100000);
            // Seven articles: five, then two, then the server's "no more" answer.
            list(main, "1", 8);
            list.scrollBy(0, 100000);
            // Pages 1, 2 and 3 are asked for, and the fragment's private page counter then reads 4
            // once the third, empty answer has come back.
            TestServer.waitFor(() -> (int) ReflectionHelpers.getField(page(main, "1"), "page") == 4);
            assertEquals("[1/5, 2/5, 3/5]", asked.toString());
            assertEquals("没有更多数据了", ShadowToast.getTextOfLatestToast());
            // A finger pulling up at the end asks for nothing more.
            View layout = (View) list.getParent();
            // Down at y=300, then moves to 220 and 140, then up at 60, 20 ms apart: a finger
            // moving upward past the end of the list.
            long t = SystemClock.uptimeMillis();
            for (int i = 0; i < 4; i++) {
                layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN
                        : i == 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE, 100, 300 - i * 80, 0));
            }
            frames(list);
            // Still three requests, so the upward drag started no new load.
            assertEquals(3, asked.size());

            // A pull down, as SwipeRefreshLayout reports it once its spinner is let go.
            TestServer.pull(layout);
            // Back to six rows means the reload fetched page 1 again and reset the counter, so the
            // next scroll asks for page 2 once more.
            list(main, "1", 6);
            list.scrollBy(0, 100000);
            list(main, "1", 8);
            assertEquals("[1/5, 2/5, 3/5, 1/5, 2/5]", asked.toString());
        } finally {
            // Puts the real handler back even when an assertion fails, so later tests see normal
            // answers.
            routes.put("/Api/Article/getAllArticle", real);
        }
    }

    @Test
    public void failedLoadMoreKeepsTheListShown() {
        Map<String, StubServer.Route> routes = routes(server);
        StubServer.Route real = routes.get("/Api/Article/getAllArticle");
        // Only the second page fails; the first page loads normally, so the list has rows before
        // the failure.
        routes.put("/Api/Article/getAllArticle", req -> {
            if ("2".equals(req.get("pageIndex"))) {
                throw new java.io.IOException("down");
            }
            return real.handle(req);
        });
        try {
            MainActivity main = openLibrary();
            RecyclerView list = list(main, "1", 6);
            View layout = (View) list.getParent();
            list.scrollBy(0, 100000);
            // Polls the layout's private loadingMore flag; false means the failed request has
            // finished and been handled.
            TestServer.waitFor(() -> !(boolean) ReflectionHelpers.getField(layout, "loadingMore"));
            assertEquals(View.VISIBLE, list.getVisibility());
            // The six rows from page 1 are still there after the failure.
            assertEquals(6, list.getAdapter().getItemCount());
        } finally {
            routes.put("/Api/Article/getAllArticle", real);
        }
    }

    @Test
    public void failedCategoriesOfferRetry() {
        Map<String, StubServer.Route> routes = routes(server);
        // Map.put returns the handler it replaces; that handler is kept so it can be put back.
        StubServer.Route real = routes.put("/Api/Article/getClassification", req -> {
            throw new java.io.IOException("down");
        });
        MainActivity main = openLibrary();
        View retry = main.findViewById(R.id.loaddata);
        TestServer.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        // Restored before the retry tap, so the retry is answered by the real handler and
        // succeeds.
        routes.put("/Api/Article/getClassification", real);
        assertEquals("网络故障", ((TextView) main.findViewById(R.id.tv_no_date)).getText().toString());
        retry.performClick();
        // A good retry loads the categories and the first category's six rows, and hides the retry
        // view.
        list(main, "1", 6);
        assertEquals(View.GONE, retry.getVisibility());
    }
}
