/*
 * Robolectric checks of the user's released-video page, run against the stub server through
 * helpers inherited from Releases. One test seeds three videos and walks the default, count and
 * time orders, then runs a search that opens a match. The other seeds one video with a visit and
 * follows it from its visitor list through the preview to the edit screen.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.sonview.resources.myrelease.Releases;
import com.tx.saleapp.view.sonview.resources.video.ReleaseVoideActivity;

import org.junit.Test;

import java.util.Arrays;
import java.util.Map;

import fm.jiecao.jcvideoplayer_lib.JCVideoPlayerStandard;

public class VideoreleaseFrangmentTest extends Releases {

    @Test
    public void videosSortAndSearch() {
        String user = TestServer.login("13880000041").userID;
        add(server.store.videos, user, "产品演示", "2024-03-01 09:00:00", "3");
        add(server.store.videos, user, "客户案例", "2024-03-02 09:00:00", "8");
        add(server.store.videos, user, "工厂参观", "2024-03-02 09:00:00", "1");
        View page = page(VideoreleaseFrangment.class);
        RecyclerView rv = list(page, R.id.recyclermyrelease, 3);
        // The default order lists the last-added video first: 工厂参观, added third, leads, and 产品演示,
        // added first, ends.
        assertEquals(Arrays.asList("工厂参观", "客户案例", "产品演示"), texts(rv, R.id.post_excerpt));
        page.findViewById(R.id.getteslist).performClick();
        // The count sort puts the largest numbers value first: 8, then 3, then 1.
        assertEquals(Arrays.asList("8", "3", "1"), texts(rv, R.id.numbers));
        // By time: newest first; videos of one time keep their order.
        page.findViewById(R.id.sort).performClick();
        // The tie at the second time keeps the count order just shown, so 客户案例 (8) stays ahead of
        // 工厂参观 (1).
        assertEquals(Arrays.asList("客户案例", "工厂参观", "产品演示"), texts(rv, R.id.post_excerpt));

        page.findViewById(R.id.search).performClick();
        SearchVideoActivity search = started(page.getContext(), SearchVideoActivity.class);
        ((EditText) search.findViewById(R.id.edittext)).setText("案例");
        RecyclerView found = (RecyclerView) search.findViewById(R.id.recyclermyrelease);
        // Only 客户案例 contains 案例, so the result at position 0 is that video, and its content screen
        // shows the full title.
        assertEquals("客户案例", text(open(found, 0, ContentVideoActivity.class).getWindow().getDecorView(), R.id.hottext));
    }

    @Test
    public void visitorsPreviewAndEdit() throws Exception {
        // The stub server serves the clip, so the preview's player must end up with exactly this
        // address.
        String link = server.url() + "/media/12.mp4";
        Map<String, Object> row = add(server.store.videos, TestServer.login("13880000042").userID, "产品演示", "2024-03-01 09:00:00", "3",
                "video_id", "12", "videoLink", link);
        visit("video", row.get("id"), "u9", "王五", 90);
        ContentVideoActivity content = open(list(page(VideoreleaseFrangment.class), R.id.recyclermyrelease, 1), 0, ContentVideoActivity.class);
        // The visit's 90 seconds show as 1分30秒, since 90 = 1 × 60 + 30.
        assertEquals(Arrays.asList("1分30秒"), texts(list(content.getWindow().getDecorView(), R.id.rlvisitor, 1), R.id.times));

        content.findViewById(R.id.contenttext).performClick();
        PreviewVideoActivity preview = started(content, PreviewVideoActivity.class);
        assertEquals("产品演示摘要", text(preview.getWindow().getDecorView(), R.id.describe));
        assertEquals(link, ((JCVideoPlayerStandard) preview.findViewById(R.id.jiecao_Player)).url);
        preview.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(ReleaseVoideActivity.class.getName(), edit.getComponent().getClassName());
        // The edit screen receives the video_id 12 as ID, not the id of the store row.
        assertEquals("12", edit.getStringExtra("ID"));
        assertTrue(preview.isFinishing());
    }
}
