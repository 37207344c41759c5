/*
 * Checks the 我的 sub-screens: feedback is stored with its text, contact and an optional uploaded
 * image, an empty feedback is refused, the contact screen copies texts, and invitations made
 * through the card share page are listed. Feedback goes to the stub server's suggestions list, and
 * tests read its last entry. Images come from a solid PNG handed back as the picker result,
 * followed by a wait for the upload dialog to close. Invitations are created by opening the user's
 * share URL with a phone parameter.
 */
package com.tx.saleapp.view.sonview.my;

import static com.tx.saleapp.TestServer.login;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import stubserver.MyRoutes;
import stubserver.StubServer;
import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
public class MyScreensTest {

    private StubServer server;
    /**
     * The server's shared suggestion list; a new feedback is added at its end, so the last entry
     * is the one just sent.
     */
    private List<Map<String, Object>> suggestions;

    @Before
    public void setUp() {
        server = TestServer.get();
        suggestions = MyRoutes.of(server).suggestions;
    }

    /** Taps the image box, hands back a picture from the system picker and waits for its upload. */
    private File pickImage(FeedbackActivity a) throws Exception {
        a.findViewById(R.id.idjust).performClick();
        // Tapping the image box starts the system picker for a result, and its intent is read back
        // here.
        Intent pick = shadowOf(a).getNextStartedActivityForResult().intent;
        File file = new File(a.getCacheDir(), "feedback.png");
        Bitmap bitmap = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF2E7D32);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Once the upload dialog closes, the close button shows that an image is attached.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, a.findViewById(R.id.close1).getVisibility());
        return file;
    }

    private FeedbackActivity feedback(String text, String contact) {
        // Each call builds a new feedback screen, so fields and images do not carry over between
        // tests.
        FeedbackActivity a = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.feeaback)).setText(text);
        ((EditText) a.findViewById(R.id.numberphone)).setText(contact);
        return a;
    }

    @Test
    public void feedbackWithContactAndImageIsStored() throws Exception {
        login("13900009301");
        FeedbackActivity a = feedback("分享页打开慢", "13900009301");
        File image = pickImage(a);
        a.findViewById(R.id.submission).performClick();
        TestServer.waitFor(a::isFinishing);
        assertEquals("提交成功，感谢您的反馈", ShadowToast.getTextOfLatestToast());
        Map<String, Object> stored = suggestions.get(suggestions.size() - 1);
        assertEquals("分享页打开慢", stored.get("content"));
        assertEquals("13900009301", stored.get("contact"));
        // The stored resourceUrl serves the uploaded file, and its byte length must equal the
        // local PNG's.
        try (InputStream in = new URL((String) stored.get("resourceUrl")).openStream()) {
            assertEquals(image.length(), in.readAllBytes().length);
        }
    }

    @Test
    public void removedImageAndEmptyContactAreSentAsNone() throws Exception {
        login("13900009302");
        FeedbackActivity a = feedback("希望能导出访客", "");
        pickImage(a);
        // Tapping close1 removes the attached image and hides the button.
        a.findViewById(R.id.close1).performClick();
        assertEquals(View.GONE, a.findViewById(R.id.close1).getVisibility());
        a.findViewById(R.id.submission).performClick();
        TestServer.waitFor(a::isFinishing);
        Map<String, Object> stored = suggestions.get(suggestions.size() - 1);
        // An empty contact and a removed image are both sent as "x", so the joined string is
        // "x|x".
        assertEquals("x|x", stored.get("contact") + "|" + stored.get("resourceUrl"));
    }

    @Test
    public void emptyFeedbackIsNotSent() {
        login("13900009303");
        int before = suggestions.size();
        FeedbackActivity a = feedback("", "13900009303");
        a.findViewById(R.id.submission).performClick();
        assertEquals("请填写宝贵意见", ShadowToast.getTextOfLatestToast());
        // Nothing was sent: the list size is unchanged and the screen stays open.
        assertEquals(before, suggestions.size());
        assertTrue(!a.isFinishing());
    }

    @Test
    public void contactCopiesEachTextAndWeChatIsAbsent() {
        ContactmeActivity a = Robolectric.buildActivity(ContactmeActivity.class).setup().get();
        ClipboardManager clip = (ClipboardManager) a.getSystemService(Context.CLIPBOARD_SERVICE);
        int[] views = {R.id.copyemail, R.id.officialaccount, R.id.image, R.id.gotowx};
        // The account-name view and the image both copy the account name. gotowx copies the WeChat
        // id and then shows the install toast.
        String[] copied = {"service@company.example", "示例公众号", "示例公众号", "weixinhao123"};
        String[] told = {"邮箱复制成功", "公众号名称复制成功", "公众号名称复制成功", "客服微信号复制成功"};
        for (int i = 0; i < views.length; i++) {
            a.findViewById(views[i]).performClick();
            assertEquals(copied[i], clip.getPrimaryClip().getItemAt(0).getText().toString());
            // showedToast looks at every toast shown, because a later tap can show another toast
            // after this one.
            assertTrue(ShadowToast.showedToast(told[i]));
        }
        assertEquals("赶紧下载安装微信吧", ShadowToast.getTextOfLatestToast());
        // No screen is started, as the latest toast and this null start show.
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void invitationsMadeThroughTheCardPageAreListed() throws Exception {
        Store.User u = login("13900009304");
        // Opened twice by one phone: one sign-up.
        for (int i = 0; i < 2; i++) {
            // Each open with phone=13900009399 goes through the card share page; two opens still
            // give a single sign-up.
            try (InputStream in = new URL(server.store.shareUrl("card", u.userID) + "&phone=13900009399").openStream()) {
                in.readAllBytes();
            }
        }
        InvitationActivity a = Robolectric.buildActivity(InvitationActivity.class).setup().get();
        RecyclerView list = (RecyclerView) a.findViewById(R.id.recyclerinvitation);
        // The wait is on laid-out rows, so the child at index 0 can be read.
        TestServer.waitFor(() -> list.getChildCount() == 1);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("13900009399", ((TextView) list.getChildAt(0).findViewById(R.id.phonenumber)).getText().toString());
        // An invitee's row shows the reward "7天会员".
        assertEquals("7天会员", ((TextView) list.getChildAt(0).findViewById(R.id.datenumber)).getText().toString());
    }

    @Test
    public void noInvitationsLeaveTheListEmpty() {
        login("13900009305");
        // The answer is handled on the main looper, so not before the observer is on.
        ActivityController<InvitationActivity> c = Robolectric.buildActivity(InvitationActivity.class).create();
        RecyclerView.Adapter<?> list = ((RecyclerView) c.get().findViewById(R.id.recyclerinvitation)).getAdapter();
        boolean[] answered = {false};
        // With zero rows there is no child to wait for, so an adapter observer marks the moment
        // the answer has been applied.
        list.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                answered[0] = true;
            }
        });
        // The activity is started and resumed only after the observer is registered, so a change
        // notified by the answer cannot be missed.
        c.start().resume().visible();
        TestServer.waitFor(() -> answered[0]);
        assertEquals(0, list.getItemCount());
    }
}
