package com.tx.saleapp.view.sonview.reptile.link;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.wyp.avatarstudio.PickImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import stubserver.Placeholder;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LinkArticleTest {

    static final String PAGE = "http://127.0.0.1/page/demo?query=sales";
    /** The stub server on port 80 too: isHttpUrl takes no link with a port. */
    private static StubServer pages;
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = login("13800000501");
    }

    /**
     * The stub server with a user logged in. It is the HTTP proxy for outside hosts, so the
     * default covers the code names there get a 404 here.
     */
    static StubServer login(String phone) throws Exception {
        StubServer server = TestServer.get();
        if (pages == null) {
            pages = new StubServer(80, "stubs/server/library.json");
        }
        stubserver.Store.User u = server.store.userByPhone(phone);
        SharedUtil.putString("userID", u.userID);
        SharedUtil.putString("phonenumber", u.phone);
        SharedUtil.putString("artifact", u.artifact);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.url().substring(server.url().lastIndexOf(':') + 1));
        return server;
    }

    @After
    public void tearDown() {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    static Map<String, Object> released(StubServer server, int before) {
        TestServer.waitFor(() -> server.store.articles.size() > before);
        return server.store.articles.get(before);
    }

    private LinkReleaseArticleActivity open(String url) {
        LinkReleaseArticleActivity release = Robolectric.buildActivity(LinkReleaseArticleActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return release;
    }

    @Test
    public void linkIsReadEditedAndReleased() throws Exception {
        LinktransformationActivity link = Robolectric.buildActivity(LinktransformationActivity.class).setup().get();
        ((EditText) link.findViewById(R.id.edittextlink)).setText("127.0.0.1/page/demo?query=sales");
        link.findViewById(R.id.nextstep).performClick();
        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals(LinkReleaseArticleActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(PAGE, next.getStringExtra("url"));
        assertTrue(link.isFinishing());

        LinkReleaseArticleActivity release = open(next.getStringExtra("url"));
        EditText title = release.findViewById(R.id.articletitle);
        // The page read is the one linked, with the user's query.
        assertEquals("sales - 演示文章", title.getText().toString());
        assertEquals("关于sales的一篇演示文章", ((EditText) release.findViewById(R.id.describe)).getText().toString());
        title.setText("销售的十个技巧");
        release.findViewById(R.id.checkshowcard).performClick();
        release.findViewById(R.id.lyadvertisementcheckBox).performClick();
        assertEquals(View.VISIBLE, release.findViewById(R.id.lyadvertisement).getVisibility());
        release.findViewById(R.id.colses1).performClick();
        release.findViewById(R.id.colses2).performClick();
        int before = server.store.articles.size();
        release.findViewById(R.id.preservation).performClick();

        Map<String, Object> row = released(server, before);
        assertEquals(PAGE, row.get("externalLinks"));
        assertEquals("销售的十个技巧", row.get("linkedTitle"));
        assertEquals("关于sales的一篇演示文章", row.get("linkedDescribe"));
        assertEquals(pages.store.image("3F7FBF"), row.get("linkedThumbnail"));
        assertEquals("3", row.get("ADInsertionForm"));
        assertEquals("1", row.get("showStatus"));
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat) != null);
        // The shared page records who opens it.
        new URL(row.get("article_url") + "&unionID=u501&nickName=n").openStream().close();
        assertEquals(row.get("id"), server.store.visits.get(server.store.visits.size() - 1).itemID);
    }

    @Test
    public void clipboardLinkIsOffered() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", PAGE));
        LinktransformationActivity link = Robolectric.buildActivity(LinktransformationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PAGE, ((TextView) dialog.findViewById(R.id.textlink)).getText().toString());
        dialog.findViewById(R.id.gotos).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(PAGE, ((EditText) link.findViewById(R.id.edittextlink)).getText().toString());
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void whatIsNoLinkIsRefused() {
        LinktransformationActivity link = Robolectric.buildActivity(LinktransformationActivity.class).setup().get();
        link.findViewById(R.id.nextstep).performClick();
        assertEquals("请输入正确的链接格式", ShadowToast.getTextOfLatestToast());
        ShadowToast.reset();
        ((EditText) link.findViewById(R.id.edittextlink)).setText("销售技巧");
        link.findViewById(R.id.nextstep).performClick();
        assertEquals("请输入正确的链接格式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(link).getNextStartedActivity());
    }

    @Test
    public void unreadPageLeavesTitleEmptyAndNothingIsReleased() {
        LinkReleaseArticleActivity release = open("http://127.0.0.1/page/none");
        assertEquals("", ((EditText) release.findViewById(R.id.articletitle)).getText().toString());
        int before = server.store.articles.size();
        release.findViewById(R.id.preservation).performClick();
        assertEquals("请编辑标题", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store.articles.size());
    }

    @Test
    public void coverIsReplacedByUploadedPicture() throws Exception {
        LinkReleaseArticleActivity release = open(PAGE);
        replaceCover(release);
        int before = server.store.articles.size();
        release.findViewById(R.id.preservation).performClick();
        assertTrue(String.valueOf(released(server, before).get("linkedThumbnail")).startsWith(server.url() + "/your-oss-bucket/sales/image/"));
    }

    /** Taps the cover, 从相册中选取, picks a PNG and waits for its upload. */
    public static void replaceCover(Activity release) throws Exception {
        File png = File.createTempFile("cover", ".png");
        Files.write(png.toPath(), Placeholder.png("C04040"));
        release.findViewById(R.id.articleback).performClick();
        PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class, shadowOf(release).getNextStartedActivity()).setup().get();
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("从相册中选取", ((TextView) choices.getChildAt(1)).getText().toString());
        choices.getChildAt(1).performClick();
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertFalse("上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
