/*
 * Tests the rich-text article editor and its release step against the stub server. The tests reach
 * into the editor's WebView through Robolectric shadows: they fire onPageFinished, call the
 * "RichEditor" JavaScript bridge by reflection, and read the last evaluated script. Media are
 * picked by answering the started activity-for-result with a temporary file. The proxy setup and
 * the release helpers are borrowed from LinkArticleTest. The tests cover toolbar commands, image
 * and video upload, the one-media limit, preview, release, editing a library article, audio focus,
 * empty input and the 30 MB limit.
 */
package com.tx.saleapp.view.sonview.reptile.writearticles;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.*;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.richeditor.RichEditor;
import com.tx.saleapp.view.sonview.reptile.link.LinkArticleTest;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Method;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class WriteArticleTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = LinkArticleTest.login("13800000502");
    }

    @After
    public void tearDown() {
        // The proxy properties are static JVM state, so any instance can clear them. A fresh
        // LinkArticleTest is enough.
        new LinkArticleTest().tearDown();
    }

    /** What the editor page reports to the app through its "RichEditor" bridge. */
    private static void report(RichEditor editor, String method, String value) throws Exception {
        // The bridge object's method is found by name and takes a single String. setAccessible
        // allows the call even when the bridge class is not public. Idling the main looper then
        // runs the UI updates the call posted.
        Object bridge = shadowOf(editor).getJavascriptInterface("RichEditor");
        Method m = bridge.getClass().getMethod(method, String.class);
        m.setAccessible(true);
        m.invoke(bridge, value);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String js(RichEditor editor) {
        // Each toolbar action is sent to the page as JavaScript. Only the last script evaluated is
        // kept for checking.
        return shadowOf(editor).getLastEvaluatedJavascript();
    }

    private static int icon(Activity activity, int id) {
        // The icon is identified by the drawable resource it was created from, so a toolbar state
        // change shows up as a different resource id.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void pick(Activity activity, String type, File file) {
        // The picker must have asked for the given MIME type. The answer is a RESULT_OK Intent
        // whose data is the file's URI.
        ShadowActivity.IntentForResult asked = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type, asked.intent.getType());
        shadowOf(activity).receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
    }

    private static File file(String suffix, long size) throws Exception {
        // setLength gives a zero-filled file of the exact size wanted. Only the size matters for
        // the limits tested.
        File file = File.createTempFile("media", suffix);
        try (RandomAccessFile raf = new RandomAccessFile(file, "rw")) {
            raf.setLength(size);
        }
        return file;
    }

    @Test
    public void articleIsWrittenPreviewedAndReleased() throws Exception {
        WriteArticleActivity write = Robolectric.buildActivity(WriteArticleActivity.class).setup().get();
        RichEditor editor = write.findViewById(R.id.editor);
        // The editor page has loaded: the commands kept till then go to it.
        shadowOf(editor).getWebViewClient().onPageFinished(editor, "file:///android_asset/editor.html");
        ((EditText) write.findViewById(R.id.titleed)).setText("我的文章");
        report(editor, "onHtml", "开头一段");

        int[] buttons = {R.id.action_bold, R.id.action_heading2, R.id.action_align_center, R.id.action_undo, R.id.action_redo};
        // Each entry is matched with quotes around it. For example, "fontSize\",\"2" must appear
        // in the script as "fontSize","2", the command followed by its argument.
        String[] commands = {"bold", "fontSize\",\"2", "justifyCenter", "undo", "redo"};
        for (int i = 0; i < buttons.length; i++) {
            write.findViewById(buttons[i]).performClick();
            // The failing command's name becomes the assertion message.
            assertTrue(commands[i], js(editor).contains("\"" + commands[i] + "\""));
        }
        assertEquals(R.drawable.icon_thickenings, icon(write, R.id.action_bold));
        // The toolbar follows the caret, and the size chosen is applied again.
        report(editor, "onState", "JUSTIFYRIGHT");
        assertEquals(R.drawable.icon_rightst, icon(write, R.id.action_align_right));

        write.findViewById(R.id.action_insert_image).performClick();
        pick(write, "image/*", file(".png", 1000));
        TestServer.waitFor(() -> editor.getHtml().contains("<img"));
        // The image's src points under the stub server's URL, so the upload went there.
        assertTrue(editor.getHtml().contains("src=\"" + server.url() + "/your-bucket-name/sales/image/"));
        write.findViewById(R.id.action_insert_voide).performClick();
        pick(write, "video/*", file(".mp4", 1000));
        TestServer.waitFor(() -> editor.getHtml().contains("<video"));
        write.findViewById(R.id.action_insert_audio).performClick();
        // An image and a video are already in. The audio button only gives this toast and starts
        // no picker.
        assertEquals("只能添加一个多媒体资源", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(write).getNextStartedActivityForResult());

        write.findViewById(R.id.look).performClick();
        WebDataActivity web = Robolectric.buildActivity(WebDataActivity.class, shadowOf(write).getNextStartedActivity()).setup().get();
        // The preview screen loads the same HTML, video included, through loadDataWithBaseURL.
        assertTrue(shadowOf((WebView) web.findViewById(R.id.webdata)).getLastLoadDataWithBaseURL().data.contains("<video"));

        write.findViewById(R.id.next).performClick();
        Intent next = shadowOf(write).getNextStartedActivity();
        String html = next.getStringExtra("diarys");
        // The HTML handed to the release screen keeps the text reported earlier. Its video carries
        // controls and no poster attribute.
        assertTrue(html.contains("开头一段") && html.contains("controls=\"controls\"") && !html.contains("poster="));
        ReleaseWriteArticleActivity release = Robolectric.buildActivity(ReleaseWriteArticleActivity.class, next).setup().get();
        ((EditText) release.findViewById(R.id.describe)).setText("一段描述");
        int before = server.store.articles.size();
        release.findViewById(R.id.preservation).performClick();
        Map<String, Object> row = LinkArticleTest.released(server, before);
        // The stored content is exactly the HTML that was passed in the Intent.
        assertEquals(html, row.get("content"));
        assertEquals("我的文章", row.get("linkedTitle"));
        assertEquals("一段描述", row.get("linkedDescribe"));
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat) != null);
    }

    @Test
    public void editedLibraryArticleIsReleasedWithNewCover() throws Exception {
        // These extras open the editor on an existing library article with its title, body and
        // cover already given.
        Intent edit = new Intent().putExtra("articleID", "77").putExtra("id", "12").putExtra("title", "库文章")
                .putExtra("content", "<p>库文章正文</p>").putExtra("imageurl", server.store.image("808080"));
        WriteArticleActivity write = Robolectric.buildActivity(WriteArticleActivity.class, edit).setup().get();
        assertEquals("库文章", ((EditText) write.findViewById(R.id.titleed)).getText().toString());
        write.findViewById(R.id.next).performClick();
        ReleaseWriteArticleActivity release = Robolectric.buildActivity(ReleaseWriteArticleActivity.class,
                shadowOf(write).getNextStartedActivity()).setup().get();
        LinkArticleTest.replaceCover(release);
        int before = server.store.articles.size();
        release.findViewById(R.id.preservation).performClick();
        Map<String, Object> row = LinkArticleTest.released(server, before);
        assertEquals("<p>库文章正文</p>", row.get("content"));
        // The new cover replaces the one given in the Intent and points at the stub server's
        // upload path.
        assertTrue(String.valueOf(row.get("linkedThumbnail")).startsWith(server.url() + "/your-bucket-name/sales/image/"));
    }

    @Test
    public void closingGivesBackTheAudioFocusTakenOnPause() {
        ActivityController<WriteArticleActivity> write = Robolectric.buildActivity(WriteArticleActivity.class).setup();
        write.pause().stop().destroy();
        ShadowAudioManager audio = shadowOf((AudioManager) write.get().getSystemService(Context.AUDIO_SERVICE));
        // The same listener object that requested audio focus must be the one abandoned once the
        // activity is destroyed.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void emptyTitleOrBodyGoesNoFurther() {
        WriteArticleActivity write = Robolectric.buildActivity(WriteArticleActivity.class).setup().get();
        write.findViewById(R.id.next).performClick();
        assertEquals("请编辑标题", ShadowToast.getTextOfLatestToast());
        ((EditText) write.findViewById(R.id.titleed)).setText("只有标题");
        write.findViewById(R.id.next).performClick();
        assertEquals("请编辑内容", ShadowToast.getTextOfLatestToast());
        // Neither refusal starts the next screen.
        assertNull(shadowOf(write).getNextStartedActivity());
    }

    @Test
    public void mediaOverThirtyMegabytesIsRefused() throws Exception {
        WriteArticleActivity write = Robolectric.buildActivity(WriteArticleActivity.class).setup().get();
        RichEditor editor = write.findViewById(R.id.editor);
        write.findViewById(R.id.action_insert_voide).performClick();
        // The size is 31 × 1024 × 1024 = 32,505,856 bytes. That is above 30 × 1024 × 1024 =
        // 31,457,280, so both picks are refused.
        pick(write, "video/*", file(".mp4", 31L * 1024 * 1024));
        assertEquals("请上传小于30M的视频", ShadowToast.getTextOfLatestToast());
        write.findViewById(R.id.action_insert_audio).performClick();
        pick(write, "audio/*", file(".mp3", 31L * 1024 * 1024));
        assertEquals("请上传小于30M的音频", ShadowToast.getTextOfLatestToast());
        // Nothing was inserted, and the page never reported any HTML, so getHtml still returns
        // null.
        assertNull(editor.getHtml());
    }
}
