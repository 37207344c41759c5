package com.tx.saleapp.view.sonview.resources.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.main.fragment.ResourcesFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoFragmentTest {

    private StubServer server;
    private Store.User user;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.get();
        user = server.store.userByPhone("13900000702");
        SharedUtil.putString("userID", user.userID);
        SharedUtil.putString("phonenumber", user.phone);
        SharedUtil.putString("artifact", user.artifact);
    }

    @Test
    public void categoriesListVideosAndOneIsSharedAsTheUsersVideo() throws Exception {
        ViewGroup tabs = (ViewGroup) openVideos().findViewById(R.id.linertype);
        TestServer.waitFor(() -> tabs.getChildCount() == 3);
        RecyclerView first = list("101");
        TestServer.waitFor(() -> first.getAdapter().getItemCount() == 10);
        // 企业宣传 lists its own video and its sub-category's.
        tabs.getChildAt(1).performClick();
        RecyclerView rv = list("102");
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 2);
        shadowOf(Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent play = shadowOf(main).getNextStartedActivity();
        assertEquals(server.url() + "/video/213.mp4", play.getStringExtra("url"));

        ReleaseVoideActivity release = Robolectric.buildActivity(ReleaseVoideActivity.class, play).setup().get();
        assertEquals("企业简介", ((TextView) release.findViewById(R.id.titlename)).getText().toString());
        ((EditText) release.findViewById(R.id.edittextname)).setText("我们的故事");
        release.findViewById(R.id.lyadvertisementcheckBox).performClick();
        assertEquals(View.VISIBLE, release.findViewById(R.id.lyadvertisement).getVisibility());
        release.findViewById(R.id.colses2).performClick();
        release.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Map<String, Object> row = server.store.videos.get(server.store.videos.size() - 1);
        assertEquals(user.userID, row.get("userID"));
        assertEquals("213", row.get("video_id"));
        assertEquals("我们的故事", row.get("linkedTitle"));
        assertEquals("我们的团队与历程", row.get("linkedDescribe"));
        assertEquals("3", row.get("ADInsertionForm"));
        assertEquals(server.store.shareUrl("video", (String) row.get("id")), row.get("video_url"));
        // Its share page records who opened it.
        new URL(row.get("video_url") + "&unionID=u702&nickName=n&headImgUrl=h&seconds=5").openStream().close();
        Store.Visit visit = server.store.visits.get(server.store.visits.size() - 1);
        assertEquals(user.userID, visit.ownerID);
        assertEquals("video", visit.kind);
    }

    @Test
    public void emptyTitleOrDescriptionIsRefused() {
        ReleaseVoideActivity release = Robolectric.buildActivity(ReleaseVoideActivity.class, new Intent()
                .putExtra("titlename", "").putExtra("describe", "描述").putExtra("ID", "201")).setup().get();
        release.findViewById(R.id.preservation).performClick();
        assertEquals("请编辑标题", ShadowToast.getTextOfLatestToast());
        ((EditText) release.findViewById(R.id.edittextname)).setText("标题");
        ((EditText) release.findViewById(R.id.describe)).setText("");
        release.findViewById(R.id.preservation).performClick();
        assertEquals("请编辑描述", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void ownVideoIsUploadedThenSharedWithAFrameAsThumbnail() throws Exception {
        Intent pick = pickVideo(1024);
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent mine = shadowOf(main).getNextStartedActivity();
        String url = mine.getStringExtra("url");
        assertEquals(1024, new URL(url).openStream().readAllBytes().length);
        ShadowMediaMetadataRetriever.addFrame(url, new HashMap<>(), 1, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));

        ReleaseVoideMyActivity release = Robolectric.buildActivity(ReleaseVoideMyActivity.class, mine).setup().get();
        ((EditText) release.findViewById(R.id.edittextname)).setText("我的视频");
        ((EditText) release.findViewById(R.id.describe)).setText("我拍的");
        release.findViewById(R.id.preservation).performClick();
        TestServer.waitFor(() -> Store.find(server.store.videos, "videoLink", url) != null);
        Map<String, Object> row = Store.find(server.store.videos, "videoLink", url);
        assertEquals(user.userID, row.get("userID"));
        assertNull(row.get("video_id"));
        assertTrue(new URL((String) row.get("linkedThumbnail")).openStream().readAllBytes().length > 0);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null);
    }

    @Test
    public void videoOverTheLimitIsRefused() throws Exception {
        pickVideo(31L << 20);
        assertEquals("请上传小于20M的视频", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** 视频's 上传视频 with a file of that size from the picker. */
    private Intent pickVideo(long size) throws Exception {
        openVideos().findViewById(R.id.putvideo).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals("video/*", pick.getType());
        File clip = File.createTempFile("clip", ".mp4");
        try (RandomAccessFile file = new RandomAccessFile(clip, "rw")) {
            file.setLength(size);
        }
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        shadowOf(main).clearNextStartedActivities();
        return pick;
    }

    private View openVideos() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_resources).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResourcesFragment) {
                f.getView().findViewById(R.id.video).performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(VideoFragment.class.getName()).getView();
    }

    private RecyclerView list(String tag) {
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return (RecyclerView) main.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.rv);
    }
}
