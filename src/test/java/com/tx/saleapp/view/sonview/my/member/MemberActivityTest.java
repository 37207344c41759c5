/*
 * Tests the membership screens against the stub server and its member routes. Each test logs in a
 * fresh phone number first. The pay helper places a year-plan order; WeChat is absent, so the
 * order stays open until the test marks it paid through MemberRoutes. Pausing and resuming
 * MemberActivity makes the screen check the stored out_trade_no, which decides between
 * RechargeSuccessActivity, RechargeFailActivity, or an unpaid toast. The bill list and detail
 * screens, the empty list and the exchange-code screen are covered too.
 */
package com.tx.saleapp.view.sonview.my.member;

import static com.tx.saleapp.TestServer.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.util.SharedUtil;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.MemberRoutes;
import stubserver.StubServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MemberActivityTest {

    private StubServer server;
    private MemberRoutes member;

    @Before
    public void setUp() {
        server = TestServer.get();
        member = MemberRoutes.of(server);
    }

    /**
     * Reads the shown text of a TextView so that assertions compare plain strings.
     */
    private String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Chooses the year plan, 确定 → 确定支付: WeChat is absent here. */
    private ActivityController<MemberActivity> pay() {
        // setup() runs the activity through create, start and resume. The controller is returned
        // so that callers can pause and resume it later.
        ActivityController<MemberActivity> c = Robolectric.buildActivity(MemberActivity.class).setup();
        // A second pay in a test waits for its own toast, not the first one's.
        int shown = ShadowToast.shownToastCount();
        ((RadioGroup) c.get().findViewById(R.id.rg)).check(R.id.membervip2);
        c.get().findViewById(R.id.confirm).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() > shown && "您还未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        return c;
    }

    @Test
    public void openShowsUserAndEachPlan() {
        Store.User u = login("13900009001");
        // The avatar URL points at an image served by the stub. The wait below passes only once
        // that image has loaded into memberheard.
        SharedUtil.putString("headimgurl", server.store.image("3366CC"));
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        assertEquals("神器号：" + u.artifact, text(a, R.id.membertext));
        TestServer.waitFor(() -> ((ImageView) a.findViewById(R.id.memberheard)).getDrawable() != null);
        int[] plans = {R.id.membervip1, R.id.membervip2, R.id.membervip3, R.id.membervip4};
        // The rows line up with plans by index. For example, membervip2 must show price "299" and
        // the discount "已优惠￥529".
        String[][] shown = {{"0.01", "已优惠￥59.99"}, {"299", "已优惠￥529"}, {"199", "已优惠￥215"}, {"60", "已优惠￥0"}};
        for (int i = 0; i < plans.length; i++) {
            ((RadioGroup) a.findViewById(R.id.rg)).check(plans[i]);
            assertEquals(View.VISIBLE, a.findViewById(R.id.paymently).getVisibility());
            assertEquals(shown[i][0], text(a, R.id.memberprice));
            assertEquals(shown[i][1], text(a, R.id.memberprices));
        }
    }

    @Test
    public void payRecordsTradeGetsPrepayAndStaysUnpaid() {
        Store.User u = login("13900009002");
        ActivityController<MemberActivity> c = pay();
        String outTradeNo = SharedUtil.getString("out_trade_no");
        // The newest trade recorded on the server carries the year plan's price, 299, sent as
        // "299.0".
        assertEquals("299.0", member.trades.get(member.trades.size() - 1).amount);
        assertNotNull(member.prepays.get(outTradeNo));
        // The prepay id issued for this order must appear in the parameters of the last WeChat API
        // call logged by the server.
        assertTrue(member.wxapiLogs.get(member.wxapiLogs.size() - 1).get("paramWx").contains(member.prepays.get(outTradeNo)));

        // Back on the screen the order is checked: unpaid, and no membership.
        c.pause().resume();
        TestServer.waitFor(() -> "订单未支付".equals(ShadowToast.getTextOfLatestToast()));
        // Once the order has been checked, its number is cleared from SharedUtil, so a later
        // resume has nothing to check.
        assertNull(SharedUtil.getString("out_trade_no"));
        assertFalse(member.members.containsKey(u.userID));
        assertNull(shadowOf(c.get()).getNextStartedActivity());
    }

    @Test
    public void paidOrderGivesMembershipOnceAndThenFails() {
        Store.User u = login("13900009003");
        ActivityController<MemberActivity> c = pay();
        String outTradeNo = SharedUtil.getString("out_trade_no");
        // The order is paid only on the stub's side. The app learns of it on the next check.
        assertTrue(member.markPaid(outTradeNo));
        c.pause().resume();
        // peekNextStartedActivity waits without using up the Intent. getNextStartedActivity then
        // takes it, so the second check below sees only the Intent it starts.
        TestServer.waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent success = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(RechargeSuccessActivity.class.getName(), success.getComponent().getClassName());
        // Removing the sticky event also returns it. This checks its message and keeps it from
        // reaching later subscribers.
        assertEquals("MyFragmentRechargeSuccess", EventBus.getDefault().removeStickyEvent(FirstEvent.class).getMsg());
        assertEquals(outTradeNo, member.members.get(u.userID).outTradeNo);
        RechargeSuccessActivity shown = Robolectric.buildActivity(RechargeSuccessActivity.class, success).setup().get();
        // The success screen shows the amount taken from the Intent it was started with, with the
        // ¥ sign in front.
        assertEquals("¥299.0", text(shown, R.id.amount));

        // The same paid order checked again: memberCharge has nothing new to apply.
        SharedUtil.putString("out_trade_no", outTradeNo);
        c.pause().resume();
        TestServer.waitFor(() -> shadowOf(c.get()).peekNextStartedActivity() != null);
        Intent fail = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(RechargeFailActivity.class.getName(), fail.getComponent().getClassName());
        RechargeFailActivity failed = Robolectric.buildActivity(RechargeFailActivity.class, fail).setup().get();
        failed.findViewById(R.id.nextstep).performClick();
        assertTrue(failed.isFinishing());
    }

    @Test
    public void billsNewestFirstAndDetail() {
        login("13900009004");
        pay();
        String paidNo = SharedUtil.getString("out_trade_no");
        member.markPaid(paidNo);
        // At this point one paid order exists. The second pay() adds an unpaid, newer one, so the
        // bill list holds two rows.
        SharedUtil.putString("out_trade_no", null);
        MemberActivity a = pay().get();
        a.findViewById(R.id.preservation).performClick();
        BillActivity bills = Robolectric.buildActivity(BillActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        RecyclerView list = (RecyclerView) bills.findViewById(R.id.recyclermyrelease);
        // The list fills after a server reply, so the test waits until both rows are laid out
        // before reading them.
        TestServer.waitFor(() -> list.getChildCount() == 2);
        // The newest, unpaid order first.
        assertTrue(((TextView) list.getChildAt(1).findViewById(R.id.billname)).getText().toString().contains(paidNo));
        list.getChildAt(1).performClick();
        BillActivitydetailsActivity detail = Robolectric.buildActivity(BillActivitydetailsActivity.class,
                shadowOf(bills).getNextStartedActivity()).setup().get();
        assertEquals("299.0", text(detail, R.id.money));
        assertEquals("成功", text(detail, R.id.status));
        assertTrue(text(detail, R.id.remark).contains(paidNo));
        list.getChildAt(0).performClick();
        detail = Robolectric.buildActivity(BillActivitydetailsActivity.class, shadowOf(bills).getNextStartedActivity()).setup().get();
        // Row 0 is the newer, unpaid order, and its detail shows the failed status.
        assertEquals("失败", text(detail, R.id.status));
    }

    @Test
    public void noBillsSaysSo() {
        login("13900009005");
        BillActivity bills = Robolectric.buildActivity(BillActivity.class).setup().get();
        // With no orders for this user, the list stays empty and the tv_no_date view is shown in
        // its place.
        TestServer.waitFor(() -> bills.findViewById(R.id.tv_no_date).getVisibility() == View.VISIBLE);
        assertEquals("暂无数据", text(bills, R.id.tv_no_date));
    }

    @Test
    public void exchangeCodeOpensAndCloses() {
        login("13900009006");
        MemberActivity a = Robolectric.buildActivity(MemberActivity.class).setup().get();
        a.findViewById(R.id.exchangecode).performClick();
        Intent next = shadowOf(a).getNextStartedActivity();
        ExchangecodeActivity code = Robolectric.buildActivity(ExchangecodeActivity.class, next).setup().get();
        code.findViewById(R.id.imgclose).performClick();
        assertTrue(code.isFinishing());
    }
}
