package com.tx.saleapp.view.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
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

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import stubserver.CardRoutes;
import stubserver.StubServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CardFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    private static TextView text(MainActivity main, int id) {
        return (TextView) main.findViewById(id);
    }

    @Test
    public void tabShowsTheSavedCardWithHintsAndPullReloads() throws Exception {
        CardRoutes.Card card = CardTab.login("13900000301", "李雷");
        card.user.put("firmName", "星海贸易");
        card.meta.put("school", "北京大学");
        card.meta.put("education", "硕士");
        card.meta.put("hobby", "");
        server.store.articles.add(Store.row("id", server.store.newId(), "userID", SharedUtil.getString("userID"),
                "linkedTitle", "春季新品", "creTime", "2026-03-01", "linkedThumbnail", server.store.image("3366CC")));

        MainActivity main = CardTab.open("李雷").get();
        int normal = main.getResources().getColor(R.color.colortextzhuanye);
        int hint = main.getResources().getColor(R.color.colortexts);
        assertEquals(normal, text(main, R.id.text1name).getCurrentTextColor());
        assertEquals("星海贸易", text(main, R.id.textcompany).getText().toString());
        assertEquals("请编辑职位名称", text(main, R.id.positions).getText().toString());
        assertEquals(hint, text(main, R.id.positions).getCurrentTextColor());
        assertEquals("请编辑爱好", text(main, R.id.hobby).getText().toString());
        assertEquals(hint, text(main, R.id.hobby).getCurrentTextColor());
        // The missing major is stripped from the school line.
        assertEquals("北京大学  硕士", text(main, R.id.school).getText().toString());
        assertEquals(normal, text(main, R.id.school).getCurrentTextColor());
        assertEquals(View.VISIBLE, main.findViewById(R.id.articledynamics).getVisibility());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.rv)).getAdapter().getItemCount());

        card.user.put("name", "韩梅梅");
        SwipeRefreshLayout srl = (SwipeRefreshLayout) main.findViewById(R.id.srl);
        long t = SystemClock.uptimeMillis();
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 1500; y += 40) {
            srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        srl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 1500, 0));
        assertTrue(srl.isRefreshing());
        // The spinner's animation ends as the screen is drawn, which this host doesn't do: end it
        // as the layout's own listener hears it, which starts the reload.
        Field end = SwipeRefreshLayout.class.getDeclaredField("mRefreshListener");
        end.setAccessible(true);
        ((Animation.AnimationListener) end.get(srl)).onAnimationEnd(null);
        TestServer.waitFor(() -> text(main, R.id.text1name).getText().toString().equals("韩梅梅"));
        assertTrue(!srl.isRefreshing());
    }

    @Test
    public void previewOpensTheShareLinkAndShareShowsWeChatIsMissing() throws Exception {
        CardTab.login("13900000302", "王五");
        MainActivity main = CardTab.open("王五").get();
        main.findViewById(R.id.lookcard).performClick();
        WebviewActivity web = CardTab.next(main, WebviewActivity.class);
        assertEquals("我的名片", ((TextView) web.findViewById(R.id.webtitle)).getText().toString());
        assertEquals(server.store.shareUrl("card", SharedUtil.getString("userID")) + "?type=preview",
                shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        main.findViewById(R.id.sharecard).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        share.findViewById(R.id.share_wechat).performClick();
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast());
        // The dialog closed, so a new tap opens it again.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.sharecard).performClick();
        assertNotSame(share, ShadowDialog.getLatestDialog());
    }

    @Test
    public void unknownUserHasNoCardToPreviewOrShare() {
        SharedUtil.putString("userID", "0");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestServer.waitFor(() -> "请编辑名片".equals(ShadowToast.getTextOfLatestToast()));
        main.findViewById(R.id.sharecard).performClick();
        assertEquals("网络故障", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.lookcard).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
