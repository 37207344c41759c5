/*
 * Robolectric tests of the video resources screen in MainActivity against the shared stub store.
 * They cover category pages, editing and sharing a library video in ReleaseVoideActivity, the size
 * limit and upload of the user's own video, leaving the screen mid-upload, and a page whose view
 * is rebuilt. Each test opens the screen into main, which pickVideo then uses to start the picker
 * and hand it a sparse file of a chosen size.
 */
package com.tx.saleapp.view.sonview.resources.video;

import static com.tx.saleapp.TestServer.waitFor;
import static com.tx.saleapp.view.main.fragment.ResourcesFragmentTest.find;
import static com.tx.saleapp.view.main.fragment.ResourcesFragmentTest.idle;
import static com.tx.saleapp.view.main.fragment.ResourcesFragmentTest.list;
import static com.tx.saleapp.view.main.fragment.ResourcesFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.main.activity.MainActivity;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import stubserver.Store;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoFragmentTest {

    private final Store store = TestServer.get().store;
    private Store.User user;
    /**
     * Set by each test before pickVideo runs, because that helper clicks on and receives results
     * through this activity.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        user = TestServer.login("13900000702");
    }

    @Test
    public void categoriesListVideosAndOneIsEditedAndShared() throws Exception {
        main = open(R.id.video);
        ViewGroup tabs = (ViewGroup) main.findViewById(R.id.linertype);
        // The first category's page ("101") fills with 10 videos.
        list(main, "101", 10);
        // 企业宣传 lists its own video and its sub-category's.
        tabs.getChildAt(1).performClick();
        list(main, "102", 2).findViewHolderForAdapterPosition(0).itemView.performClick();
        ReleaseVoideActivity release = Robolectric.buildActivity(ReleaseVoideActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals("企业简介", ((TextView) release.findViewById(R.id.titlename)).getText().toString());
        JCVideoPlayer player = (JCVideoPlayer) release.findViewById(R.id.jiecao_Player);
        // The library video plays from the stub server's /video/213.mp4.
        assertEquals(TestServer.get().url() + "/video/213.mp4", player.url);
        EditText title = (EditText) release.findViewById(R.id.edittextname);
        title.setText("");
        release.findViewById(R.id.preservation).performClick();
        // Title is checked before description: an empty title gives 请编辑标题 and saves nothing.
        assertEquals("请编辑标题", ShadowToast.getTextOfLatestToast());
        title.setText("我们的故事");
        EditText describe = (EditText) release.findViewById(R.id.describe);
        describe.setText("");
        release.findViewById(R.id.preservation).performClick();
        // With the title filled, an empty description gives 请编辑描述 and still saves nothing.
        assertEquals("请编辑描述", ShadowToast.getTextOfLatestToast());
        describe.setText("十年历程");
        release.findViewById(R.id.lyadvertisementcheckBox).performClick();
        // Ticking the checkbox shows the advertisement panel. The choice made there with colses2
        // is saved as ADInsertionForm, "3" here.
        assertEquals(View.VISIBLE, release.findViewById(R.id.lyadvertisement).getVisibility());
        release.findViewById(R.id.colses2).performClick();
        release.findViewById(R.id.preservation).performClick();
        // The dialog is the sign that the save request has been answered.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Map<String, Object> row = Store.find(store.videos, "linkedTitle", "我们的故事");
        assertEquals(user.userID, row.get("userID"));
        // The new row keeps the library video's id, 213, while title and description are the
        // user's edits.
        assertEquals("213", row.get("video_id"));
        assertEquals("十年历程", row.get("linkedDescribe"));
        assertEquals("3", row.get("ADInsertionForm"));
        // Its share page records who opened it.
        new URL(row.get("video_url") + "&unionID=u702&nickName=v&seconds=5").openStream().close();
        assertEquals(user.userID, store.visits.get(store.visits.size() - 1).ownerID);
    }

    @Test
    public void ownVideoOverTheLimitIsRefusedElseUploadedAndSharedWithAFrame() throws Exception {
        main = open(R.id.video);
        // 31L << 20 is 32505856 bytes (31 MiB), over the 30M limit. It is refused with a toast
        // before any upload dialog appears.
        pickVideo(31L << 20);
        assertEquals("请上传小于30M的视频", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
        // 1024 bytes passes, uploads, and then opens the user's release screen with the uploaded
        // file's address in url.
        pickVideo(1024);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent mine = shadowOf(main).getNextStartedActivity();
        String url = mine.getStringExtra("url");
        assertEquals(1024, new URL(url).openStream().readAllBytes().length);
        // Registers a 64 × 36 frame for that address at time 1, so the release screen has a frame
        // to turn into the thumbnail.
        ShadowMediaMetadataRetriever.addFrame(url, new HashMap<>(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));

        ReleaseVoideMyActivity release = Robolectric.buildActivity(ReleaseVoideMyActivity.class, mine).setup().get();
        ((EditText) release.findViewById(R.id.edittextname)).setText("我的视频");
        ((EditText) release.findViewById(R.id.describe)).setText("我拍的");
        release.findViewById(R.id.preservation).performClick();
        // Waits for both the saved row and the progress dialog to be replaced, so the upload of
        // the thumbnail is complete.
        waitFor(() -> Store.find(store.videos, "videoLink", url) != null && !(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog));
        Map<String, Object> row = Store.find(store.videos, "videoLink", url);
        assertEquals(user.userID, row.get("userID"));
        assertEquals("我的视频", row.get("linkedTitle"));
        Bitmap thumbnail = android.graphics.BitmapFactory.decodeStream(new URL((String) row.get("linkedThumbnail")).openStream());
        // A width of 64 shows that the thumbnail is the frame registered above.
        assertEquals(64, thumbnail.getWidth());
    }

    @Test
    public void uploadEndingAfterTheScreenIsLeftOpensNothing() throws Exception {
        main = open(R.id.video);
        // The home's pages all in first (an answer may ask for more): quiet for a while.
        for (int quiet = 0; quiet < 3; ) {
            Thread.sleep(100);
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            idle();
        }
        pickVideo(1024);
        // Left once the upload is done but before its answer reaches the screen (the main looper
        // is not run meanwhile).
        Callable<Boolean> uploaded = () -> ShadowLog.getLogsForTag("print").stream().anyMatch(log -> log.msg.contains("上传成功"));
        // The upload's success line in the print log tag is polled every 25 ms, for 10 s at most
        // (400 × 25 ms).
        for (int i = 0; i < 400 && !uploaded.call(); i++) {
            Thread.sleep(25);
        }
        assertTrue(uploaded.call());
        // The controller behind main is read from the shadow's field of that name, so this very
        // instance can be paused, stopped and destroyed.
        ActivityController<?> home = ReflectionHelpers.getField(shadowOf(main), "controller");
        home.pause().stop().destroy();
        // Running the looper now delivers the upload answer to the destroyed screen, which must
        // start nothing.
        idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void aPageWhoseViewIsRebuiltStartsAgainAtItsFirstVideos() {
        main = open(R.id.video);
        list(main, "101", 10);
        Fragment page = find(main, "101");
        FragmentManager fm = page.getFragmentManager();
        // Detaching and attaching again with commitNow destroys and rebuilds the page's view
        // synchronously.
        fm.beginTransaction().detach(page).commitNow();
        fm.beginTransaction().attach(page).commitNow();
        RecyclerView rv = (RecyclerView) page.getView().findViewById(R.id.rv);
        waitFor(() -> rv.getAdapter().getItemCount() > 0);
        // The rebuilt view shows exactly the first 10 videos again, not the earlier list plus
        // another page.
        assertEquals(10, rv.getAdapter().getItemCount());
    }

    /** 视频's 上传视频, a file of that size chosen in the picker. */
    private void pickVideo(long size) throws Exception {
        main.findViewById(R.id.putvideo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        // The picker must ask for video MIME types.
        assertEquals("video/*", pick.getType());
        File clip = File.createTempFile("clip", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            // setLength gives the file its size without writing data, so even the 31 MiB case is
            // cheap.
            file.setLength(size);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        // Drops the starts queued so far, so later peeks see only what the upload's answer starts.
        shadowOf(main).clearNextStartedActivities();
    }
}
