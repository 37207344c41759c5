package com.tx.saleapp.view.sonview.resources.myrelease.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.entity.Myrelease;
import com.tx.saleapp.view.sonview.resources.myrelease.MyReleaseActivity;
import com.tx.saleapp.view.sonview.resources.myrelease.Releases;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ArticlereleaseFragmentTest {

    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @Test
    public void articlesSortPullAndDelete() throws Exception {
        String user = Releases.login(server, "13880000011");
        Releases.add(server, server.store.articles, user, "客户拜访", "2024-03-01 09:00:00", "5");
        Releases.add(server, server.store.articles, user, "产品介绍", "2024-03-03 09:00:00", null);
        Map<String, Object> third = Releases.add(server, server.store.articles, user, "销售技巧", "2024-03-02 09:00:00", "12");
        MyReleaseActivity activity = Robolectric.buildActivity(MyReleaseActivity.class).setup().get();
        View page = Releases.page(activity, ArticlereleaseFragment.class).getView();
        RecyclerView rv = (RecyclerView) page.findViewById(R.id.recyclermyrelease);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals(Arrays.asList("产品介绍", "销售技巧", "客户拜访"), Releases.texts(rv, R.id.myreleasetext));
        assertEquals(Arrays.asList("0", "12", "5"), Releases.texts(rv, R.id.numbers));

        // By forwards (a missing count is 0), then back by time.
        TextView forwards = (TextView) page.findViewById(R.id.getteslist);
        forwards.performClick();
        assertEquals(Arrays.asList("销售技巧", "客户拜访", "产品介绍"), Releases.texts(rv, R.id.myreleasetext));
        assertEquals(Typeface.BOLD, forwards.getTypeface().getStyle());
        page.findViewById(R.id.sort).performClick();
        assertEquals(Arrays.asList("产品介绍", "销售技巧", "客户拜访"), Releases.texts(rv, R.id.myreleasetext));

        // A long press marks the row; a tap elsewhere only clears the mark; 删除 deletes it.
        Releases.rows(rv).get(1).performLongClick();
        assertEquals(View.VISIBLE, Releases.rows(rv).get(1).findViewById(R.id.deletearticle).getVisibility());
        assertEquals(View.GONE, Releases.rows(rv).get(0).findViewById(R.id.deletearticle).getVisibility());
        Releases.rows(rv).get(0).performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(View.GONE, Releases.rows(rv).get(1).findViewById(R.id.deletearticle).getVisibility());
        Releases.rows(rv).get(1).performLongClick();
        Releases.rows(rv).get(1).findViewById(R.id.deletearticle).performClick();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("产品介绍", "客户拜访"), Releases.texts(rv, R.id.myreleasetext));
        assertNull(server.store.find(server.store.articles, "id", (String) third.get("id")));

        // Pulled down: the new article is read again, at the top.
        Releases.add(server, server.store.articles, user, "新品发布", "2024-03-04 09:00:00", "0");
        forwards.performClick();
        Releases.pull(page.findViewById(R.id.refreshLayout));
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 3);
        assertEquals("新品发布", Releases.texts(rv, R.id.myreleasetext).get(0));
        assertEquals(Typeface.NORMAL, forwards.getTypeface().getStyle());

        Releases.rows(rv).get(0).performClick();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("新品发布", ((Myrelease.InfoBean) open.getSerializableExtra("Myrelease")).getLinkedTitle());
        page.findViewById(R.id.search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void searchFiltersByTitle() {
        String user = Releases.login(server, "13880000012");
        Releases.add(server, server.store.articles, user, "春季销售技巧", "2024-03-01 09:00:00", "1");
        Releases.add(server, server.store.articles, user, "夏季新品", "2024-03-02 09:00:00", "2");
        Releases.add(server, server.store.articles, user, "秋季销售总结", "2024-03-03 09:00:00", "3");
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        RecyclerView rv = (RecyclerView) search.findViewById(R.id.recyclermyrelease);
        EditText box = (EditText) search.findViewById(R.id.edittext);
        box.setText("销售");
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        assertEquals(Arrays.asList("秋季销售总结", "春季销售技巧"), Releases.texts(rv, R.id.myreleasetext));
        box.setText("冬季");
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_date).getVisibility());
        box.setText("夏季");
        Releases.rows(rv).get(0).performClick();
        Intent open = shadowOf(search).getNextStartedActivity();
        assertEquals("夏季新品", ((Myrelease.InfoBean) open.getSerializableExtra("Myrelease")).getLinkedTitle());
        search.findViewById(R.id.clear).performClick();
        assertEquals(0, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, search.findViewById(R.id.tv_no_date).getVisibility());
    }
}
