/*
 * Tests for the user's released articles: sort order, marking and deleting, pull to refresh, and
 * the content screen. The content screen lists visitors, opens the article, copies a visitor's
 * name and deletes. Rows are seeded into the server's store, visits are played through the share
 * URL, and routes are overridden to hold a delete until the screen has closed. Further tests cover
 * an article written in the app, search by title, a link article, and deleting an article that is
 * already gone.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.view.main.activity.WebviewActivity;
import com.tx.saleapp.view.sonview.resources.hotarticles.PreviewContentActivity;
import com.tx.saleapp.view.sonview.resources.myrelease.MyReleaseActivity;
import com.tx.saleapp.view.sonview.resources.myrelease.Releases;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.ReleaseRoutes;
import stubserver.StubServer;

public class ArticlereleaseFragmentTest extends Releases {

    @Test
    public void articlesSortDeletePullAndOpen() throws Exception {
        String user = TestServer.login("13880000011").userID;
        List<Map<String, Object>> articles = server.store.articles;
        // Times 03-01, 03-03 and 03-02 with forwards 5, unset and 12, so time order and forward
        // order differ.
        add(articles, user, "客户拜访", "2024-03-01 09:00:00", "5");
        add(articles, user, "产品介绍", "2024-03-03 09:00:00", null);
        Map<String, Object> gone = add(articles, user, "销售技巧", "2024-03-02 09:00:00", "12");
        ActivityController<MyReleaseActivity> mine = Robolectric.buildActivity(MyReleaseActivity.class).setup();
        View page = page(mine.get(), ArticlereleaseFragment.class);
        RecyclerView rv = list(page, R.id.recyclermyrelease, 3);
        // Newest first: 03-03, 03-02, 03-01; the unset forward count shows as 0.
        assertEquals(Arrays.asList("产品介绍", "销售技巧", "客户拜访"), texts(rv, R.id.myreleasetext));
        assertEquals(Arrays.asList("0", "12", "5"), texts(rv, R.id.numbers));
        // By forwards (a missing count is 0), then by time again.
        page.findViewById(R.id.getteslist).performClick();
        assertEquals(Arrays.asList("销售技巧", "客户拜访", "产品介绍"), texts(rv, R.id.myreleasetext));
        page.findViewById(R.id.sort).performClick();
        assertEquals(Arrays.asList("产品介绍", "销售技巧", "客户拜访"), texts(rv, R.id.myreleasetext));

        // A long press marks the row and a tap only clears the mark; 删除 deletes it.
        rows(rv).get(1).performLongClick();
        rows(rv).get(0).performClick();
        assertNull(shadowOf((Activity) page.getContext()).getNextStartedActivity());
        assertEquals(View.GONE, rows(rv).get(1).findViewById(R.id.deletearticle).getVisibility());
        rows(rv).get(1).performLongClick();
        rows(rv).get(1).findViewById(R.id.deletearticle).performClick();
        // Deletion goes through the server, so the wait is for the list to shrink to two.
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertFalse(articles.contains(gone));

        // library_id 7 is what the content screen later passes to the preview as its id.
        Map<String, Object> row = add(articles, user, "新品发布", "2024-03-04 09:00:00", "0", "library_id", "7");
        // u1 visits for 30 s and 45 s and u2 for 20 s, so u1 appears once with 75 s shown as
        // 1分15秒, ahead of u2 at 20秒.
        visit("article", row.get("id"), "u1", "张三", 30);
        visit("article", row.get("id"), "u2", "李四", 20);
        visit("article", row.get("id"), "u1", "张三", 45);
        TestServer.pull(page.findViewById(R.id.refreshLayout));
        // Two remaining articles plus the new one; the new one, from 03-04, is row 0.
        list(page, R.id.recyclermyrelease, 3);
        ContentActivity content = open(rv, 0, ContentActivity.class);
        RecyclerView visitors = list(content.getWindow().getDecorView(), R.id.rlvisitor, 2);
        assertEquals(Arrays.asList("张三", "李四"), texts(visitors, R.id.weixinname));
        assertEquals(Arrays.asList("1分15秒", "20秒"), texts(visitors, R.id.times));

        content.findViewById(R.id.contenttext).performClick();
        Intent view = shadowOf(content).getNextStartedActivity();
        assertEquals(PreviewContentActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("7", view.getStringExtra("id"));
        // Copies the name; WeChat is absent here.
        rows(visitors).get(1).findViewById(R.id.communicate).performClick();
        // gotost in the dialog copies the visitor's name and shows the toast asked for when WeChat
        // is not installed.
        ShadowDialog.getLatestDialog().findViewById(R.id.gotost).performClick();
        ClipboardManager clipboard = (ClipboardManager) content.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("李四", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("哟，赶紧下载安装这个APP吧", ShadowToast.getTextOfLatestToast());

        content.findViewById(R.id.deletearticles).performClick();
        // Deleting from the content screen closes it once the server answers.
        TestServer.waitFor(content::isFinishing);
        assertFalse(articles.contains(row));
        // Back on the list, the article is gone.
        mine.pause().resume();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
    }

    @Test
    public void closedWhileADeleteIsUnderwayIsLeftAlone() {
        add(server.store.articles, TestServer.login("13880000014").userID, "客户拜访", "2024-03-01 09:00:00", "5");
        CountDownLatch closed = new CountDownLatch(1);
        AtomicBoolean asked = new AtomicBoolean(), answered = new AtomicBoolean();
        // The delete handler waits on the latch until the screen is gone, and the flags show when
        // it was asked and when it answered.
        server.route("/Api3/Article/delUserArticle", req -> {
            asked.set(true);
            closed.await();
            answered.set(true);
            return StubServer.answer(1, "删除成功", null);
        });
        try {
            // TestServer.crashes must come back empty, shown as "[]", for a delete answered after
            // the screen closed.
            assertEquals("[]", TestServer.crashes(() -> {
                ActivityController<MyReleaseActivity> mine = Robolectric.buildActivity(MyReleaseActivity.class).setup();
                RecyclerView rv = list(page(mine.get(), ArticlereleaseFragment.class), R.id.recyclermyrelease, 1);
                rows(rv).get(0).performLongClick();
                rows(rv).get(0).findViewById(R.id.deletearticle).performClick();
                TestServer.waitFor(asked::get);
                mine.pause().stop().destroy();
                closed.countDown();
                // The answer comes to a screen that is gone: nothing fails.
                int[] after = {0};
                // After the answer, polls 20 more times so its callback has time to reach the
                // destroyed screen.
                TestServer.waitFor(() -> answered.get() && ++after[0] > 20);
            }).toString());
        } finally {
            // Releasing the latch again is harmless after it reaches zero; it keeps the handler
            // from blocking forever if the block ended early.
            closed.countDown();
            ReleaseRoutes.register(server);
        }
    }

    @Test
    public void viewOfAWrittenArticleShowsWhatWasWritten() {
        String user = TestServer.login("13880000013").userID;
        // Released as the write screen releases it.
        ApiRetrofit.getInstance().getApiService().addImageTextShare(user, "<p>亲手写的正文</p>", "手写文章", "图文简介",
                server.store.image("3F7FBF"), "手写文章", "一段描述", "0", "1").toBlocking().first();
        ContentActivity content = open(list(page(ArticlereleaseFragment.class), R.id.recyclermyrelease, 1), 0, ContentActivity.class);
        content.findViewById(R.id.contenttext).performClick();
        PreviewContentActivity preview = started(content, PreviewContentActivity.class);
        // The author shown is the login number itself.
        TestServer.waitFor(() -> "13880000013".equals(text(preview.getWindow().getDecorView(), R.id.textname)));
        assertTrue(shadowOf((WebView) preview.findViewById(R.id.showdiarys)).getLastLoadDataWithBaseURL().data.contains("<p>亲手写的正文</p>"));
    }

    @Test
    public void searchFiltersByTitle() {
        String user = TestServer.login("13880000012").userID;
        add(server.store.articles, user, "春季销售技巧", "2024-03-01 09:00:00", "1");
        add(server.store.articles, user, "夏季新品", "2024-03-02 09:00:00", "2");
        add(server.store.articles, user, "秋季销售总结", "2024-03-03 09:00:00", "3");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.edittext)).setText("销售");
        RecyclerView rv = list(search.getWindow().getDecorView(), R.id.recyclermyrelease, 2);
        // Only the two titles containing 销售 match, newest first: 03-03, then 03-01.
        assertEquals(Arrays.asList("秋季销售总结", "春季销售技巧"), texts(rv, R.id.myreleasetext));
        assertEquals("秋季销售总结", text(open(rv, 0, ContentActivity.class).getWindow().getDecorView(), R.id.hottext));
        ((EditText) search.findViewById(R.id.edittext)).setText("冬季");
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_date).getVisibility());
    }

    @Test
    public void linkArticleWithoutVisitorsAndAnArticleAlreadyGone() {
        String link = server.url() + "/page/demo";
        // externalLinks makes the article a link, so viewing it opens a web view at that address
        // instead of the preview.
        Map<String, Object> row = add(server.store.articles, TestServer.login("13880000022").userID, "外部文章", "2024-03-02 09:00:00", "0", "externalLinks", link);
        ContentActivity content = open(list(page(ArticlereleaseFragment.class), R.id.recyclermyrelease, 1), 0, ContentActivity.class);
        TestServer.waitFor(() -> "暂无访客".equals(text(content.getWindow().getDecorView(), R.id.tv_no_date)));
        content.findViewById(R.id.contenttext).performClick();
        Intent view = shadowOf(content).getNextStartedActivity();
        assertEquals(WebviewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals(link, view.getStringExtra("url"));

        // Removed from the store behind the screen's back, so the delete is refused, a toast
        // appears and the screen stays open.
        server.store.articles.remove(row);
        content.findViewById(R.id.deletearticles).performClick();
        TestServer.waitFor(() -> "文章不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(content.isFinishing());
    }
}
