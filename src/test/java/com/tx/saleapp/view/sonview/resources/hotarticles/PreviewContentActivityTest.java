/*
 * Tests that an article tapped in the list or banner opens PreviewContentActivity, and that the
 * preview's edit and share buttons pass the article on. Other tests cover a failed detail request,
 * the audio focus given back on close, and a release from the share screen that ends up as a row
 * in the server's store. Screens are not started by Robolectric on their own: each test takes the
 * intent a screen recorded with getNextStartedActivity() and builds the next activity from it. The
 * list helpers come from HotarticlesFragmentTest and use the same logged-in user's data.
 */
package com.tx.saleapp.view.sonview.resources.hotarticles;

import static com.tx.saleapp.view.sonview.resources.hotarticles.HotarticlesFragmentTest.find;
import static com.tx.saleapp.view.sonview.resources.hotarticles.HotarticlesFragmentTest.list;
import static com.tx.saleapp.view.sonview.resources.hotarticles.HotarticlesFragmentTest.openLibrary;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.sonview.reptile.writearticles.WriteArticleActivity;
import com.wyp.avatarstudio.PickImageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class PreviewContentActivityTest {

    private final StubServer server = TestServer.get();

    @Before
    public void setUp() {
        TestServer.login("13800000601");
    }

    /** The item (list row or banner page) of container that shows text. */
    static View item(View container, String text) {
        // Finds the text view, then climbs its parents until the one directly under container. The
        // text must be shown somewhere below container, or find returns null and the loop fails on
        // it.
        View view = find(container, text);
        while (view.getParent() != container) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static PreviewContentActivity preview(String id) {
        // Builds a preview straight from an intent, with an empty excerpt and a fixed time,
        // without going through the list.
        return Robolectric.buildActivity(PreviewContentActivity.class, new Intent().putExtra("id", id)
                .putExtra("title", "标题").putExtra("excerpt", "").putExtra("time", "2019-06-11")).setup().get();
    }

    @Test
    public void articleOrBannerOpensPreviewWhoseEditOpensTheEditor() {
        MainActivity main = openLibrary();
        RecyclerView list = list(main, "1", 6);
        // The banner lives in the list's first row, so it can be searched for from the list
        // itself.
        ConvenientBanner banner = (ConvenientBanner) list.findViewById(R.id.convenientBanner);
        // Taps the banner page that shows this title; getNextStartedActivity also removes the
        // intent, so the next call sees only later starts.
        item(banner.getViewPager(), "朋友圈营销的黄金时间").performClick();
        Intent fromBanner = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewContentActivity.class.getName(), fromBanner.getComponent().getClassName());
        assertEquals("103", fromBanner.getStringExtra("id"));

        item(list, "如何用一张名片留住客户").performClick();
        PreviewContentActivity preview = Robolectric.buildActivity(PreviewContentActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // The author's name appearing shows that the detail request has been answered; the WebView
        // content is only checked after that.
        TestServer.waitFor(() -> "李娜".equals(((TextView) preview.findViewById(R.id.textname)).getText().toString()));
        // The article body is read back from the WebView's last loadDataWithBaseURL call.
        String shown = shadowOf((WebView) preview.findViewById(R.id.showdiarys)).getLastLoadDataWithBaseURL().data;
        assertTrue(shown.contains("名片是客户记住你的第一步"));

        preview.findViewById(R.id.edit).performClick();
        Intent edit = shadowOf(preview).getNextStartedActivity();
        assertEquals(WriteArticleActivity.class.getName(), edit.getComponent().getClassName());
        // Id and title are compared joined, so a single assertion checks both extras.
        assertEquals("102如何用一张名片留住客户", edit.getStringExtra("id") + edit.getStringExtra("title"));
        assertTrue(edit.getStringExtra("content").contains("名片是客户记住你的第一步"));

        // The preservation button opens the release screen for the same article id.
        preview.findViewById(R.id.preservation).performClick();
        Intent share = shadowOf(preview).getNextStartedActivity();
        assertEquals(HotReleaseArticleActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("102", share.getStringExtra("id"));
    }

    @Test
    public void failedDetailShowsNetworkFaultAndCannotBeEdited() {
        Map<String, StubServer.Route> routes = HotarticlesFragmentTest.routes(server);
        StubServer.Route real = routes.put("/Api/Article/getArticleDetail", req -> {
            throw new java.io.IOException("down");
        });
        PreviewContentActivity preview = preview("102");
        TextView fault = (TextView) preview.findViewById(R.id.tv_no_date);
        TestServer.waitFor(() -> fault.getVisibility() == View.VISIBLE);
        // Restored once the fault is shown, so later tests get real details.
        routes.put("/Api/Article/getArticleDetail", real);
        assertEquals("网络故障，请检查网络", fault.getText().toString());
        assertEquals(View.VISIBLE, preview.findViewById(R.id.image_no_visitor).getVisibility());
        // With no detail loaded, edit shows only a toast and starts no screen, so the next started
        // intent is null.
        preview.findViewById(R.id.edit).performClick();
        assertEquals("编辑失败", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(preview).getNextStartedActivity());
    }

    @Test
    public void closingGivesBackTheAudioFocusTakenOnPause() {
        // Only the id extra is given; the other extras the list normally sends are left out here.
        ActivityController<PreviewContentActivity> preview = Robolectric.buildActivity(PreviewContentActivity.class,
                new Intent().putExtra("id", "102")).setup();
        preview.pause().stop().destroy();
        ShadowAudioManager audio = shadowOf((AudioManager) preview.get().getSystemService(Context.AUDIO_SERVICE));
        // The listener abandoned on close must be the same object that requested focus, or the
        // focus taken on pause would not be released.
        assertSame(audio.getLastAudioFocusRequest().listener, audio.getLastAbandonedAudioFocusListener());
    }

    @Test
    public void shareWithNewCoverCardAndAdIsSavedAsTheUsersArticle() {
        // The login result's userID is what the saved row must carry.
        Store.User user = TestServer.login("13800000601");
        MainActivity main = openLibrary();
        // The share button inside the row opens the release screen, which is built from the intent
        // the row click recorded.
        item(list(main, "1", 6), "如何用一张名片留住客户").findViewById(R.id.sharebutton).performClick();
        HotReleaseArticleActivity release = Robolectric.buildActivity(HotReleaseArticleActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        EditText title = (EditText) release.findViewById(R.id.articletitle);
        assertEquals("如何用一张名片留住客户", title.getText().toString());
        assertEquals("名片不只是联系方式，更是你的第一张销售页。", ((EditText) release.findViewById(R.id.describe)).getText().toString());

        // A new cover: a camera picture, cut and uploaded.
        release.findViewById(R.id.articleback).performClick();
        // PickImageActivity opens a dialog of choices; the first child of the content view's first
        // child is the first choice.
        Activity pick = Robolectric.buildActivity(PickImageActivity.class, shadowOf(release).getNextStartedActivity()).setup().get();
        ViewGroup choices = (ViewGroup) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
        choices.getChildAt(0).performClick();
        // Answers the picker's camera request with a 300×200 bitmap under the "data" extra, which
        // starts the cut and the upload.
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888)));
        // The upload shows a dialog; its hiding marks the end of the upload.
        Dialog uploading = ShadowDialog.getLatestDialog();
        TestServer.waitFor(() -> !uploading.isShowing());

        // A changed title plus the card and ad check boxes must all reach the saved row.
        title.setText("名片留客户");
        release.findViewById(R.id.checkshowcard).performClick();
        release.findViewById(R.id.lyadvertisementcheckBox).performClick();
        // Checking the ad box shows the ad section; colses2 is tapped before saving.
        assertEquals(View.VISIBLE, release.findViewById(R.id.lyadvertisement).getVisibility());
        release.findViewById(R.id.colses2).performClick();
        release.findViewById(R.id.preservation).performClick();
        // The share dialog opens.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != uploading && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.share_wechat) != null);

        // The newest row in the store's articles is the one this save added.
        Map<String, Object> row = server.store.articles.get(server.store.articles.size() - 1);
        // Fields are joined with spaces, so one assertion checks the user, library_id 102, the new
        // title, showStatus 1 and ADInsertionForm 3.
        assertEquals(user.userID + " 102 名片留客户 1 3", row.get("userID") + " " + row.get("library_id") + " "
                + row.get("linkedTitle") + " " + row.get("showStatus") + " " + row.get("ADInsertionForm"));
        // The thumbnail being under the server's upload path shows the saved cover is the newly
        // uploaded picture.
        assertTrue(((String) row.get("linkedThumbnail")).startsWith(server.url() + "/sample-bucket/sales/image/"));
        assertEquals(server.store.shareUrl("article", (String) row.get("id")), row.get("article_url"));
    }
}
