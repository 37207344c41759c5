/*
 * Robolectric tests of the visitor screens against the shared stub server, with visits seeded
 * through the package's Visits helper. They cover the total page's sort tabs, search on the today
 * page, adapters clearing a recycled row's head image, the customer detail screen, the
 * empty-records toast, and the communicate dialog copying a name. page opens the visitor tab,
 * keeps its controller so tearDown can close it, and switches to the total page when asked.
 */
package com.tx.saleapp.view.sonview.visitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.adapter.VistorAdapterx;
import com.tx.saleapp.adapter.VistorAdapters;
import com.tx.saleapp.adapter.VistorCardAdapter;
import com.tx.saleapp.entity.Articlefkentity;
import com.tx.saleapp.entity.Cardvisitorsentity;
import com.tx.saleapp.entity.VisitorsAnalysisentity;
import com.tx.saleapp.view.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class VisitorScreensTest {

    private StubServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.get();
    }

    @After
    public void tearDown() {
        // controller stays null in tests that never open the tab, such as the adapter test and the
        // empty-records test.
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    private View page(boolean total) {
        controller = Visits.openTab();
        main = controller.get();
        if (total) {
            // The total tab must be clicked before its fragment is looked up; otherwise only the
            // today fragment is shown.
            main.findViewById(R.id.total).performClick();
        }
        // Returns the view of the visitor fragment matching the page chosen, from the activity
        // just opened.
        return Visits.page(main, total ? VisitortotalFragment.class : VisitortodayFragment.class);
    }

    private static String text(View view) {
        // The view must be a TextView; any other view throws ClassCastException here.
        return ((TextView) view).getText().toString();
    }

    @Test
    public void sortTabsOrderByTimeClicksAndTimeViewed() {
        String owner = TestServer.login("13900000411").userID;
        Visits.add(server, owner, "card", "名片", "u411a", "阿甲", 100, 10);
        for (int i = 0; i < 3; i++) {
            // 阿乙 gets three visits of 20 s each, one minute apart in the last argument.
            Visits.add(server, owner, "card", "名片", "u411b", "阿乙", 20, 2 * 24 * 60 + i);
        }
        Visits.add(server, owner, "card", "名片", "u411c", "阿丙", 250, 5 * 24 * 60);
        Visits.add(server, owner, "card", "名片", "u411c", "阿丙", 250, 6 * 24 * 60);
        View page = page(true);
        RecyclerView list = Visits.list(page, 3);
        // The default order follows the ascending last argument of each visitor's latest visit:
        // 10, then 2880, then 7200.
        assertEquals(Arrays.asList("阿甲", "阿乙", "阿丙"), Visits.column(list, R.id.weixinname));
        page.findViewById(R.id.onclecynumber).performClick();
        // By clicks, most first: 阿乙 3, 阿丙 2, 阿甲 1.
        assertEquals(Arrays.asList("阿乙", "阿丙", "阿甲"), Visits.column(list, R.id.weixinname));
        page.findViewById(R.id.looktimes).performClick();
        // By total time viewed, most first: 阿丙 500 s (2 × 250), 阿甲 100 s, 阿乙 60 s (3 × 20).
        assertEquals(Arrays.asList("阿丙", "阿甲", "阿乙"), Visits.column(list, R.id.weixinname));
        page.findViewById(R.id.looktime).performClick();
        // The time tab brings back the default order.
        assertEquals(Arrays.asList("阿甲", "阿乙", "阿丙"), Visits.column(list, R.id.weixinname));
    }

    @Test
    public void searchFiltersByNameAndOpensTheVisitorOfThatList() {
        String owner = TestServer.login("13900000421").userID;
        Visits.add(server, owner, "card", "我的名片", "u421a", "张三", 10, 1);
        Visits.add(server, owner, "card", "我的名片", "u421b", "张小", 20, 2);
        Visits.add(server, owner, "card", "我的名片", "u421c", "李四", 30, 3);
        Visits.add(server, owner, "article", "旧文章", "u421a", "张三", 40, 2 * 24 * 60);
        // A visitor with a null name is in today's list of four but can never match a name search.
        Visits.add(server, owner, "card", "我的名片", "u421d", null, 5, 4);
        View today = page(false);
        // Today's page lists the four card visitors. The older article visit is not among them.
        Visits.list(today, 4);
        today.findViewById(R.id.visitorsearch).performClick();

        VisitorSearchActivity search = Robolectric.buildActivity(VisitorSearchActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        RecyclerView results = (RecyclerView) search.findViewById(R.id.recyclermyrelease);
        EditText query = (EditText) search.findViewById(R.id.edittext);
        query.setText("张");
        // 张 matches 张三 and 张小 but not 李四 or the unnamed visitor.
        assertEquals(Arrays.asList("张三", "张小"), Visits.column(results, R.id.weixinname));
        // A visitor without a name matches nothing. No match, and an empty query (as the code says), show no one.
        query.setText("王");
        assertEquals(Collections.emptyList(), Visits.column(results, R.id.weixinname));
        query.setText("张三");
        search.findViewById(R.id.clear).performClick();
        assertEquals(Collections.emptyList(), Visits.column(results, R.id.weixinname));
        // After clear, the list is empty and the no-data label is shown instead.
        assertEquals(View.VISIBLE, search.findViewById(R.id.tv_no_date).getVisibility());

        // A result opens the visitor with the type of the list searched: today's visits only.
        query.setText("张三");
        // The column is read only so that the results are laid out before child 0 is clicked.
        Visits.column(results, R.id.weixinname);
        results.getChildAt(0).performClick();
        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class,
                shadowOf(search).getNextStartedActivity()).setup().get();
        RecyclerView records = (RecyclerView) customer.findViewById(R.id.recyclermyrelease);
        TestServer.waitFor(() -> records.getAdapter().getItemCount() > 0);
        // Opened from today's search, the visitor shows only the card, not the older 旧文章 visit.
        assertEquals(Arrays.asList("我的名片"), Visits.column(records, R.id.myreleasetext));
    }

    @Test
    public void aRecycledRowOfAVisitorWithoutAHeadImageShowsNone() {
        Context context = RuntimeEnvironment.getApplication();
        Gson gson = new Gson();
        VistorAdapters visitors = new VistorAdapters(context);
        // Each entity comes from JSON without a head image field, so there is no image to load.
        visitors.setDatas(Arrays.asList(gson.fromJson("{}", VisitorsAnalysisentity.InfoBean.class)));
        VistorAdapterx readers = new VistorAdapterx(context);
        readers.setDatas(Arrays.asList(gson.fromJson("{viewingHours:'5'}", Articlefkentity.InfoBean.class)));
        VistorCardAdapter cardVisitors = new VistorCardAdapter(context);
        cardVisitors.setDatas(Arrays.asList(gson.fromJson("{viewingHours:'5'}", Cardvisitorsentity.InfoBean.UserBean.class)));
        for (RecyclerView.Adapter adapter : new RecyclerView.Adapter[]{visitors, readers, cardVisitors}) {
            RecyclerView.ViewHolder row = adapter.onCreateViewHolder(new FrameLayout(context), 0);
            ImageView head = (ImageView) row.itemView.findViewById(R.id.headimage);
            // A red drawable stands in for an image left over from the row's previous binding.
            head.setImageDrawable(new ColorDrawable(Color.RED));
            adapter.onBindViewHolder(row, 0);
            // Binding a visitor without a head image must clear the leftover image, not keep it.
            assertNull(head.getDrawable());
        }
    }

    @Test
    public void visitorShowsWhatTheyOpened() {
        String owner = TestServer.login("13900000431").userID;
        Visits.add(server, owner, "card", "我的名片", "u431", "阿王", 30, 5);
        Visits.add(server, owner, "card", "我的名片", "u431", "阿王", 45, 3);
        Visits.add(server, owner, "article", "春季新品", "u431", "阿王", 3725, 2 * 24 * 60);
        Visits.add(server, owner, "video", "产品演示", "u431", "阿王", 80, 60);
        RecyclerView list = Visits.list(page(true), 1);
        Visits.column(list, R.id.weixinname);
        list.getChildAt(0).performClick();

        CustomerActivity customer = Robolectric.buildActivity(CustomerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("阿王", text(customer.findViewById(R.id.weixinname)));
        // Four visits in all give a click count of 4.
        assertEquals("4", text(customer.findViewById(R.id.clicknumber)));
        // 30 + 45 + 3725 + 80 = 3880 s, which is 1 h (3600) + 4 min (240) + 40 s.
        assertEquals("1小时4分40秒", text(customer.findViewById(R.id.times)));
        RecyclerView records = (RecyclerView) customer.findViewById(R.id.recyclermyrelease);
        TestServer.waitFor(() -> records.getAdapter().getItemCount() == 3);
        // One record per title, ordered by the ascending last argument of its latest visit: card
        // 3, video 60, article 2880.
        assertEquals(Arrays.asList("我的名片", "产品演示", "春季新品"), Visits.column(records, R.id.myreleasetext));
        assertEquals(Arrays.asList("名片", "视频", "文章"), Visits.column(records, R.id.texttype));
        // Times are summed per title: the card's 30 + 45 = 75 s shows as 00时01分15秒, and the
        // article's 3725 s as 01时02分05秒.
        assertEquals(Arrays.asList("00时01分15秒", "00时01分20秒", "01时02分05秒"), Visits.column(records, R.id.numbers));
        // The card was opened twice; the video and the article once each.
        assertEquals(Arrays.asList("2", "1", "1"), Visits.column(records, R.id.numberss));
    }

    @Test
    public void visitorWithNoRecordsShowsTheServerMessage() {
        TestServer.login("13900000432");
        VisitorsAnalysisentity.InfoBean nobody = new Gson().fromJson("{\"unionID\":\"u432\",\"nickName\":\"某人\"}",
                VisitorsAnalysisentity.InfoBean.class);
        Robolectric.buildActivity(CustomerActivity.class,
                new Intent().putExtra("VisitorsAnalysisentity", nobody).putExtra("type", "all")).setup();
        // The toast carries the server's message for a visitor with no records.
        TestServer.waitFor(() -> "暂无访问记录".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void communicateCopiesTheName() {
        String owner = TestServer.login("13900000412").userID;
        Visits.add(server, owner, "card", "名片", "u412a", "阿丁", 10, 5);
        RecyclerView list = Visits.list(page(true), 1);
        Visits.column(list, R.id.weixinname);
        list.getChildAt(0).findViewById(R.id.communicate).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The dialog shows the visitor's name as it will be copied.
        assertEquals("阿丁", text(dialog.findViewById(R.id.names)));

        dialog.findViewById(R.id.gotost).performClick();
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("阿丁", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The copy toast is shown first; the later WeChat hint replaces it as the latest toast.
        assertTrue(ShadowToast.showedToast("名称已复制，去微信搜索该客户进行沟通"));
        // WeChat is absent here: the code's own hint.
        assertEquals("赶紧下载安装微信吧", ShadowToast.getTextOfLatestToast());
    }
}
