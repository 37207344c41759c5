/*
 * Tests turning a web link into a released article. LinktransformationActivity takes the link,
 * also from the clipboard, and starts LinkReleaseArticleActivity. That screen reads the page's
 * title, description and cover, lets the user edit them, and posts the article to the stub server.
 * The stub also acts as the HTTP proxy, so page.example is served from its routes. The static
 * helpers login, released and replaceCover are shared with WriteArticleTest, and tearDown must
 * undo the proxy properties that login sets.
 */
package com.tx.saleapp.view.sonview.reptile.link;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.*;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.wyp.avatarstudio.PickImageActivity;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

import stubserver.Placeholder;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LinkArticleTest {

    /** isHttpUrl takes no link with a port: the page's host is reached through the proxy below. */
    static final String PAGE = "http://page.example/page/demo?query=sales";
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = login("13800000501");
    }

    /**
     * The stub server with a user logged in. It is the HTTP proxy for outside hosts, so the
     * link's page comes from it and the default covers the code names there get a 404 here.
     */
    public static StubServer login(String phone) {
        TestServer.login(phone);
        StubServer server = TestServer.get();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", server.url().substring(server.url().lastIndexOf(':') + 1));
        return server;
    }

    @After
    public void tearDown() {
        // Both properties are JVM-wide, so they are cleared here to keep the proxy from leaking
        // into tests run later in the same JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /**
     * Articles are appended to the store's list, so the first new row sits at the index equal to
     * the size taken before. The wait ends once that row exists.
     */
    public static Map<String, Object> released(StubServer server, int before) {
        TestServer.waitFor(() -> server.store.articles.size() > before);
        return server.store.articles.get(before);
    }

    private LinkReleaseArticleActivity open(String url) {
        LinkReleaseArticleActivity release = Robolectric.buildActivity(LinkReleaseArticleActivity.class,
                new Intent().putExtra("url", url)).setup().get();
        // The page is read while a dialog is shown. Waiting for the latest dialog to close means
        // the title and description fields have been filled.
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        return release;
    }

    @Test
    public void linkIsReadEditedAndReleased() throws Exception {
        LinktransformationActivity link = Robolectric.buildActivity(LinktransformationActivity.class).setup().get();
        ((EditText) link.findViewById(R.id.edittextlink)).setText("page.example/page/demo?query=sales");
        link.findViewById(R.id.nextstep).performClick();
        Intent next = shadowOf(link).getNextStartedActivity();
        assertEquals(PAGE, next.getStringExtra("url"));
        assertTrue(link.isFinishing());

        LinkReleaseArticleActivity release = open(next.getStringExtra("url"));
        EditText title = release.findViewById(R.id.articletitle);
        // The page read is the one linked (its query is the user's).
        assertEquals("sales - 演示文章", title.getText().toString());
        assertEquals("关于sales的一篇演示文章", ((EditText) release.findViewById(R.id.describe)).getText().toString());
        title.setText("销售的十个技巧");
        release.findViewById(R.id.checkshowcard).performClick();
        release.findViewById(R.id.lyadvertisementcheckBox).performClick();
        release.findViewById(R.id.colses1).performClick();
        release.findViewById(R.id.colses2).performClick();
        int before = server.store.articles.size();
        release.findViewById(R.id.preservation).performClick();

        // The row's fields are checked as stored: the link itself, the edited title, the cover
        // read from the page, and the advertising and show settings chosen above.
        Map<String, Object> row = released(server, before);
        assertEquals(PAGE, row.get("externalLinks"));
        assertEquals("销售的十个技巧", row.get("linkedTitle"));
        assertEquals(server.store.image("3F7FBF"), row.get("linkedThumbnail"));
        assertEquals("3", row.get("ADInsertionForm"));
        assertEquals("1", row.get("showStatus"));
        // The release ends by showing a share dialog, found by its share_wechat view.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat) != null);
    }

    @Test
    public void relativeCoverIsTakenFromThePagesSite() {
        server.route("/page/relative", req -> "<html><head><title>相对</title></head><body><img src=\"/img/3F7FBF.png\"></body></html>");
        LinkReleaseArticleActivity release = open("http://page.example/page/relative");
        int before = server.store.articles.size();
        release.findViewById(R.id.preservation).performClick();
        assertEquals("http://page.example/img/3F7FBF.png", released(server, before).get("linkedThumbnail"));
    }

    @Test
    public void clipboardLinkIsOffered() {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("text", PAGE));
        LinktransformationActivity link = Robolectric.buildActivity(LinktransformationActivity.class).setup().get();
        // This runs main-looper tasks due within 500 ms. After that, the dialog offering the
        // copied link is expected to be showing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(PAGE, ((TextView) dialog.findViewById(R.id.textlink)).getText().toString());
        dialog.findViewById(R.id.gotos).performClick();
        assertEquals(PAGE, ((EditText) link.findViewById(R.id.edittextlink)).getText().toString());
        // Taking the offered link leaves the clipboard's text empty.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void whatIsNoLinkIsRefused() {
        LinktransformationActivity link = Robolectric.buildActivity(LinktransformationActivity.class).setup().get();
        ((EditText) link.findViewById(R.id.edittextlink)).setText("销售技巧");
        link.findViewById(R.id.nextstep).performClick();
        // Text with no link form gets this toast, and no screen is started.
        assertEquals("请输入正确的链接格式", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(link).getNextStartedActivity());
    }

    @Test
    public void unreadPageLeavesTitleAndCoverToTheUser() throws Exception {
        LinkReleaseArticleActivity release = open("http://page.example/page/none");
        EditText title = release.findViewById(R.id.articletitle);
        assertEquals("", title.getText().toString());
        int before = server.store.articles.size();
        release.findViewById(R.id.preservation).performClick();
        // With an empty title the save is refused before anything is sent, so the store keeps its
        // size.
        assertEquals("请编辑标题", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.store.articles.size());

        replaceCover(release);
        title.setText("自己的标题");
        release.findViewById(R.id.preservation).performClick();
        // The replaced cover is uploaded to the stub server, and the stored thumbnail points there
        // instead of at the page.
        assertTrue(String.valueOf(released(server, before).get("linkedThumbnail")).startsWith(server.url() + "/your-oss-bucket/sales/image/"));
    }

    /** Taps the cover, 从相册中选取, picks a PNG and waits for its upload. */
    public static void replaceCover(Activity release) throws Exception {
        File png = File.createTempFile("cover", ".png");
        Files.write(png.toPath(), Placeholder.png("C04040"));
        release.findViewById(R.id.articleback).performClick();
        PickImageActivity pick = Robolectric.buildActivity(PickImageActivity.class, shadowOf(release).getNextStartedActivity()).setup().get();
        // The option list is the first child of the dialog's content view. Index 1 is the album
        // choice.
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        choices.getChildAt(1).performClick(); // 从相册中选取
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(png)));
        TestServer.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The upload's failure toast must not be the last one shown.
        assertFalse("上传失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
