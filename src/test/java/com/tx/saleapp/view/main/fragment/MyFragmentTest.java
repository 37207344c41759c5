/*
 * Checks the home's 我的 tab: after a login it shows that user's artifact number and phone, and each
 * of its eight entries carries its label and starts its own screen when tapped. The test logs in
 * through TestServer, builds MainActivity, switches tabs and then walks three parallel arrays of
 * view ids, screen classes and labels. Robolectric records each started intent, and each tap is
 * checked against it.
 */
package com.tx.saleapp.view.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.sonview.my.ContactmeActivity;
import com.tx.saleapp.view.sonview.my.FeedbackActivity;
import com.tx.saleapp.view.sonview.my.InvitationActivity;
import com.tx.saleapp.view.sonview.my.member.MemberActivity;
import com.tx.saleapp.view.sonview.reptile.SetreptileActivity;
import com.tx.saleapp.view.sonview.reptile.link.LinktransformationActivity;
import com.tx.saleapp.view.sonview.reptile.writearticles.WriteArticleActivity;
import com.tx.saleapp.view.sonview.resources.myrelease.MyReleaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MyFragmentTest {

    @Test
    public void myTabShowsUserAndEachEntryOpensItsScreen() {
        // The returned user supplies the expected artifact number and phone, so the assertions
        // follow whatever the stub store gave this login.
        Store.User u = TestServer.login("13900009101");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_my).performClick();
        // The entries exist only once the tab's view is inflated, so the test waits for one of
        // them before reading any text.
        TestServer.waitFor(() -> main.findViewById(R.id.my_release) != null);
        assertEquals("神器号：" + u.artifact, ((TextView) main.findViewById(R.id.myartifact)).getText().toString());
        assertEquals(u.phone, ((TextView) main.findViewById(R.id.myphone)).getText().toString());
        // entries, screens and names are read by the same index, so a new entry needs a matching
        // element in all three arrays and in the same position.
        int[] entries = {R.id.my_release, R.id.my_link, R.id.my_write, R.id.my_reptile, R.id.my_member,
                R.id.my_invitation, R.id.my_feedback, R.id.my_contact};
        Class<?>[] screens = {MyReleaseActivity.class, LinktransformationActivity.class, WriteArticleActivity.class,
                SetreptileActivity.class, MemberActivity.class, InvitationActivity.class, FeedbackActivity.class,
                ContactmeActivity.class};
        String[] names = {"我的发布", "链接转文章", "写文章", "精准客户设置", "会员", "我的邀请", "意见反馈", "联系我们"};
        for (int i = 0; i < entries.length; i++) {
            TextView entry = (TextView) main.findViewById(entries[i]);
            assertEquals(names[i], entry.getText().toString());
            entry.performClick();
            // getNextStartedActivity takes the latest started intent off the queue, so each tap is
            // checked against the screen it started and not an earlier one.
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
