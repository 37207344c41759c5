/*
 * Drives MainActivity's card tab against the stub server through the CardTab helpers. Each test
 * logs a user in, opens the screen and runs the main looper until the answers arrive. The tests
 * cover hint text and colours, pull to refresh, preview and share, an answer that arrives after
 * the screen is destroyed, and an unknown user. Tests that replace a route register CardRoutes
 * again in finally.
 */
package com.tx.saleapp.view.main.fragment;

import static com.tx.saleapp.view.sonview.card.CardTab.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.main.activity.WebviewActivity;
import com.tx.saleapp.view.sonview.card.CardTab;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import stubserver.CardRoutes;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardFragmentTest {

    @Test
    public void tabShowsTheSavedCardWithHintsAndPullReloads() throws Exception {
        // card.meta and card.user are the stub server's stored data, so changes made to them show
        // up in the next answer, as the refresh below relies on.
        CardRoutes.Card card = CardTab.login("13900000301", "李雷");
        card.meta.put("school", "北京大学");
        card.meta.put("education", "硕士");
        // An empty hobby must show the hint "请编辑爱好" in the hint colour, as asserted below.
        card.meta.put("hobby", "");
        Store store = TestServer.get().store;
        // An article row owned by this user is what makes the article dynamics section visible.
        store.articles.add(Store.row("id", store.newId(), "userID", SharedUtil.getString("userID"), "linkedTitle", "春季新品"));
        MainActivity main = CardTab.open("李雷").get();
        TextView name = (TextView) main.findViewById(R.id.text1name);
        TextView hobby = (TextView) main.findViewById(R.id.hobby);
        assertEquals(main.getResources().getColor(R.color.colortextzhuanye), name.getCurrentTextColor());
        assertEquals("请编辑爱好", hobby.getText().toString());
        assertEquals(main.getResources().getColor(R.color.colortexts), hobby.getCurrentTextColor());
        // The missing major's "null" is stripped.
        assertEquals("北京大学  硕士", text(main, R.id.school));
        assertEquals(View.VISIBLE, main.findViewById(R.id.articledynamics).getVisibility());

        card.user.put("name", "韩梅梅");
        SwipeRefreshLayout srl = (SwipeRefreshLayout) main.findViewById(R.id.srl);
        // Sends 31 events from y = 10 to y = 1510 in 50 px steps: DOWN at 10, MOVE up to 1460 and
        // UP at 1510, which makes a long downward drag followed by a release.
        for (int y = 10; y <= 1510; y += 50) {
            srl.dispatchTouchEvent(MotionEvent.obtain(0, 0, y == 10 ? MotionEvent.ACTION_DOWN : y < 1510 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, 100, y, 0));
        }
        assertTrue(srl.isRefreshing());
        // The spinner's animation ends as the screen is drawn, which this host doesn't do: end it
        // as the layout's own listener hears it, which starts the reload.
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(srl)).onAnimationEnd(null);
        // The wait needs both the new name and a stopped spinner, so the reload has fully
        // finished.
        TestServer.waitFor(() -> text(main, R.id.text1name).equals("韩梅梅") && !srl.isRefreshing());
    }

    @Test
    public void previewOpensTheShareLinkAndShareShowsWeChatIsMissing() throws Exception {
        CardTab.login("13900000302", "王五");
        MainActivity main = CardTab.open("王五").get();
        main.findViewById(R.id.lookcard).performClick();
        WebviewActivity web = CardTab.next(main, WebviewActivity.class);
        assertEquals("我的名片", text(web, R.id.webtitle));
        // The expected preview URL is the store's card share URL for this userID with
        // "?type=preview" appended.
        assertEquals(TestServer.get().store.shareUrl("card", SharedUtil.getString("userID")) + "?type=preview",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        main.findViewById(R.id.sharecard).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        // No WeChat client is installed in this host, so sharing reports that with a toast.
        share.findViewById(R.id.share_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The dialog closed, so a new tap opens it again.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.sharecard).performClick();
        // assertNotSame shows that a fresh dialog was opened rather than the old one being shown
        // again.
        assertNotSame(share, ShadowDialog.getLatestDialog());
    }

    @Test
    public void anAnswerThatComesAfterTheTabIsGoneIsDropped() throws Exception {
        CardTab.login("13900000305", "周八");
        CountDownLatch left = new CountDownLatch(1);
        // The profile route blocks until the latch opens, for at most 5 seconds, and then fails,
        // so its error reaches the app only after the activity is gone.
        TestServer.get().route("/Api3/User/getSelfInfo", req -> {
            left.await(5, TimeUnit.SECONDS);
            throw new IllegalStateException("down");
        });
        try {
            // "[]" is the text of an empty list, so the assertion means no exception escaped to
            // the main thread.
            assertEquals("[]", TestServer.crashes(() -> {
                // The whole lifecycle through destroy runs before the latch is released, so the
                // error callback finds the screen already destroyed.
                Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
                left.countDown();
                long end = System.currentTimeMillis() + 1000;
                // The main looper runs for about one second, so any late callback is delivered
                // while crashes is still collecting.
                TestServer.waitFor(() -> System.currentTimeMillis() > end);
            }).toString());
        } finally {
            CardRoutes.register(TestServer.get());
        }
    }

    @Test
    public void unknownUserHasNoCardToPreviewOrShare() {
        TestServer.get();
        // With userID "0" the app shows the "请编辑名片" toast; after that, share reports "网络故障" and
        // preview starts no activity.
        SharedUtil.putString("userID", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> "请编辑名片".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.sharecard).performClick();
        assertEquals("网络故障", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.lookcard).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
