package com.tx.saleapp.view.sonview.resources.myrelease;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.sonview.resources.myrelease.article.ArticlereleaseFragment;
import com.tx.saleapp.view.sonview.resources.myrelease.poster.PosterreleaseFrangment;
import com.tx.saleapp.view.sonview.resources.myrelease.video.VideoreleaseFrangment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import stubserver.ReleaseRoutes;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class MyReleaseActivityTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    private static TextView prompt(android.support.v4.app.Fragment page) {
        return (TextView) page.getView().findViewById(R.id.tv_no_date);
    }

    @Test
    public void titlesSwitchThePages() {
        Releases.login(server, "13880000001");
        MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        ArrayList<View> titles = new ArrayList<>();
        for (String title : new String[]{"文章", "海报", "视频"}) {
            activity.findViewById(R.id.magic_indicator).findViewsWithText(titles, title, View.FIND_VIEWS_WITH_TEXT);
        }
        assertEquals(3, titles.size());
        titles.get(2).performClick();
        assertEquals(2, pager.getCurrentItem());
        titles.get(1).performClick();
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void nothingReleasedAsksToRelease() {
        Releases.login(server, "13880000002");
        MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
        ArticlereleaseFragment articles = Releases.page(activity, ArticlereleaseFragment.class);
        TestServer.waitFor(() -> prompt(articles).getVisibility() == View.VISIBLE
                && prompt(Releases.page(activity, PosterreleaseFrangment.class)).getVisibility() == View.VISIBLE
                && prompt(Releases.page(activity, VideoreleaseFrangment.class)).getVisibility() == View.VISIBLE);
        assertEquals("快去发布文章吧", prompt(articles).getText().toString());
        assertEquals("快去发布海报吧", prompt(Releases.page(activity, PosterreleaseFrangment.class)).getText().toString());
        assertEquals("快去发布视频吧", prompt(Releases.page(activity, VideoreleaseFrangment.class)).getText().toString());
        articles.getView().findViewById(R.id.search).performClick();
        assertEquals("快去发布文章吧", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failedRequestsShowTheNetworkFault() {
        Releases.login(server, "13880000003");
        for (String path : new String[]{"/Api3/Visitor/myRelease", "/Api3/Visitor/myReleaseVideo", "/Api/Visitor/myReleasePoster"}) {
            server.route(path, req -> {
                throw new IllegalStateException("down");
            });
        }
        try {
            MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
            for (Class<? extends android.support.v4.app.Fragment> type : new Class[]{ArticlereleaseFragment.class,
                    PosterreleaseFrangment.class, VideoreleaseFrangment.class}) {
                TestServer.waitFor(() -> "网络故障，请检查网络".equals(prompt(Releases.page(activity, type)).getText().toString()));
            }
        } finally {
            ReleaseRoutes.register(server);
        }
    }
}
