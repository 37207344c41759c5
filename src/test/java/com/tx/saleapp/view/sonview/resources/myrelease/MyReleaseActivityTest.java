/*
 * Tests for MyReleaseActivity's three pages of releases (articles, posters and videos). They cover
 * switching pages by title, the empty-list and network-fault prompts, and posters grouped by day.
 * Requests fail by overriding routes on the shared server, and ReleaseRoutes.register restores
 * them. Helpers come from Releases.
 */
package com.tx.saleapp.view.sonview.resources.myrelease;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.sonview.resources.myrelease.article.ArticlereleaseFragment;
import com.tx.saleapp.view.sonview.resources.myrelease.poster.ImageviewActivity;
import com.tx.saleapp.view.sonview.resources.myrelease.poster.PosterreleaseFrangment;
import com.tx.saleapp.view.sonview.resources.myrelease.video.VideoreleaseFrangment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import stubserver.ReleaseRoutes;
import stubserver.Store;

public class MyReleaseActivityTest extends Releases {

    /** The three pages' prompts, once all show one. */
    private static String prompts(MyReleaseActivity activity) {
        // Waits, for each page in turn, until its prompt view is visible, then reads it; the
        // pieces are joined with spaces and the trailing space is trimmed.
        StringBuilder prompts = new StringBuilder();
        for (Class<?> type : new Class<?>[]{ArticlereleaseFragment.class, PosterreleaseFrangment.class, VideoreleaseFrangment.class}) {
            TestServer.waitFor(() -> page(activity, type).findViewById(R.id.tv_no_date).getVisibility() == View.VISIBLE);
            prompts.append(text(page(activity, type), R.id.tv_no_date)).append(' ');
        }
        return prompts.toString().trim();
    }

    @Test
    public void titlesSwitchPagesThatAskToRelease() {
        TestServer.login("13880000001");
        MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
        ArrayList<View> titles = new ArrayList<>();
        // The matches are appended in the order 文章, 海报, 视频, so index 2 is the video title.
        for (String title : new String[]{"文章", "海报", "视频"}) {
            activity.findViewById(R.id.magic_indicator).findViewsWithText(titles, title, View.FIND_VIEWS_WITH_TEXT);
        }
        titles.get(2).performClick();
        // Tapping the third title moves the pager to index 2.
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("快去发布文章吧 快去发布海报吧 快去发布视频吧", prompts(activity));
        // Search on an empty article page shows the same prompt as a toast instead of opening a
        // search.
        page(activity, ArticlereleaseFragment.class).findViewById(R.id.search).performClick();
        assertEquals("快去发布文章吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestsShowTheNetworkFault() {
        TestServer.login("13880000003");
        // Every release route throws, so all three pages end up showing the fault prompt.
        for (String path : new String[]{"/Api3/Visitor/myRelease", "/Api3/Visitor/myReleaseVideo", "/Api/Visitor/myReleasePoster"}) {
            server.route(path, req -> {
                throw new IllegalStateException("down");
            });
        }
        try {
            MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
            assertEquals("网络故障，请检查网络 网络故障，请检查网络 网络故障，请检查网络", prompts(activity));
        } finally {
            // Registers the release routes again even when an assertion fails, which brings back
            // the handlers replaced above.
            ReleaseRoutes.register(server);
        }
    }

    @Test
    public void postersGroupedByDayNewestFirstAndShownWhenTapped() {
        String user = TestServer.login("13880000031").userID;
        // Today's date in the same form as the share times, so two of the shares fall on today.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Two shares today (D at 00:00:02, C at 00:00:01) and two on 2024-05-03 (A, B), in mixed
        // order. Each image is built from its letter, so the opened image shows which share came
        // first.
        String[][] shares = {{today + " 00:00:02", "D"}, {"2024-05-03 10:00:00", "A"}, {today + " 00:00:01", "C"}, {"2024-05-03 11:00:00", "B"}};
        for (String[] share : shares) {
            server.store.posterShares.add(Store.row("userID", user, "link", server.store.image("0000" + share[1] + "0"), "time", share[0]));
        }
        RecyclerView rv = list(page(PosterreleaseFrangment.class), R.id.rv, 2);
        // Today's group comes first, and the older day is shown as month and day.
        assertEquals(Arrays.asList("今天", "5月3日"), texts(rv, R.id.timedate));
        assertEquals(2, ((RecyclerView) rows(rv).get(1).findViewById(R.id.rv)).getAdapter().getItemCount());
        // The first poster of today's group should be D, the later of the two shares made today.
        ImageviewActivity image = open((RecyclerView) rows(rv).get(0).findViewById(R.id.rv), 0, ImageviewActivity.class);
        assertEquals(server.store.image("0000D0"), image.getIntent().getStringExtra("urlimage"));
        TestServer.waitFor(() -> ((ImageView) image.findViewById(R.id.image)).getDrawable() != null);
    }
}
