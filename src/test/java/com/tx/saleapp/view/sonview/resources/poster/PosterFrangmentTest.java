/*
 * Robolectric tests that drive the poster screen inside MainActivity against the shared stub
 * server: categories and sub-categories, paging and refresh, the image editor, the share screen,
 * the daily recommend screen and a failed category load. Before each test a user logs in and
 * today's date goes into newdate. After each test the stock routes are registered again, because
 * two tests replace them on the shared server. The private helpers find the page, click a header
 * sub-category, drive the editor to its result, redeliver a result across recreation, wait, and
 * synthesise pull gestures.
 */
package com.tx.saleapp.view.sonview.resources.poster;

import static com.tx.saleapp.TestServer.waitFor;
import static com.tx.saleapp.view.main.fragment.ResourcesFragmentTest.find;
import static com.tx.saleapp.view.main.fragment.ResourcesFragmentTest.idle;
import static com.tx.saleapp.view.main.fragment.ResourcesFragmentTest.list;
import static com.tx.saleapp.view.main.fragment.ResourcesFragmentTest.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import me.kareluo.imaging.IMGEditActivity;
import stubserver.PosterVideoRoutes;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterFrangmentTest {

    /**
     * The same server instance serves every test, so any route a test replaces stays in place
     * until restoreRoutes puts the stock ones back.
     */
    private final StubServer server = TestServer.get();
    private Store.User user;

    @Before
    public void setUp() {
        user = TestServer.login("13900000701");
        // Today's posters were seen, unless a test says otherwise.
        SharedUtil.putString("newdate", new SimpleDateFormat("MMdd").format(new Date()));
    }

    @After
    public void restoreRoutes() {
        // Undoes the getPoster and getClassify overrides made by the paging and failure tests, so
        // the next test sees the default data.
        PosterVideoRoutes.register(server);
    }

    @Test
    public void categoriesSubCategoriesAndNoPosters() {
        MainActivity main = open(R.id.poster);
        ViewGroup tabs = (ViewGroup) page(main).findViewById(R.id.linertype);
        // The category bar is filled asynchronously. It must reach three tabs with the first one
        // already selected.
        waitFor(() -> tabs.getChildCount() == 3 && tabs.getChildAt(0).isSelected());
        // Page "0" shows 7 adapter items. Position 0 is the header that holds the sub-category
        // row, which son reads.
        RecyclerView rv = list(main, "0", 7);
        ImageView backdrop = (ImageView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.posterbackground);
        // The first poster's background loads asynchronously, so the test waits until the
        // ImageView has a drawable.
        waitFor(() -> backdrop.getDrawable() != null);
        son(rv, 2).performClick();
        // Picking sub-category 2 narrows the list to 4 items and moves the selection off button 0.
        // The header stays at position 0.
        waitFor(() -> rv.getAdapter().getItemCount() == 4 && son(rv, 2).isSelected() && !son(rv, 0).isSelected());

        tabs.getChildAt(2).performClick();
        assertFalse(tabs.getChildAt(0).isSelected());
        // The third tab's page ("2") shows 2 items before its sub-category is picked.
        RecyclerView other = list(main, "2", 2);
        son(other, 2).performClick();
        // The empty-state label is a sibling of the list's parent, so it is reached through the
        // list's grandparent.
        TextView none = (TextView) ((View) other.getParent().getParent()).findViewById(R.id.tv_no_date);
        // A sub-category with no posters hides the list entirely and shows 暂无海报 in its place.
        waitFor(() -> "暂无海报".equals(none.getText().toString()) && other.getVisibility() == View.GONE);
    }

    @Test
    public void pagesToTheEndThenRefreshStartsOver() throws Exception {
        // The route handler adds to this list on the server's thread while the test thread reads
        // it, hence a concurrent list.
        List<String> asked = new CopyOnWriteArrayList<>();
        server.route("/Api/Poster/getPoster", req -> {
            asked.add(req.get("pageIndex"));
            return PosterVideoRoutes.posters(server, req);
        });
        RecyclerView rv = list(open(R.id.poster), "0", 7);
        // Scrolling far past the end asks for the next page. Page 2 grows the list from 7 to 9,
        // and the second scroll asks for page 3.
        rv.scrollBy(0, 100000);
        waitFor(() -> rv.getAdapter().getItemCount() == 9);
        rv.scrollBy(0, 100000);
        waitFor(() -> asked.size() == 3);
        settle();
        // The end: a pull up there asks nothing more, and the list stays.
        View refresh = (View) rv.getParent();
        // Moving from y 400 to y 100 is an upward pull at the end of the list.
        drag(refresh, 400, 100);
        settle();
        assertEquals(Arrays.asList("1", "2", "3"), asked);
        // Page 3 added nothing, and the pull at the end asked for no fourth page, so the list
        // keeps its 9 items.
        assertEquals(9, rv.getAdapter().getItemCount());

        rv.scrollToPosition(0);
        idle();
        // A downward drag from y 100 to y 500 with the list at its top starts the refresh spinner.
        drag(refresh, 100, 500);
        assertTrue(((SwipeRefreshLayout) refresh).isRefreshing());
        TestServer.pull(refresh);
        // The refresh sends a fourth request and replaces the list with the first page's 7 items,
        // dropping the 2 that came from page 2.
        waitFor(() -> asked.size() == 4 && rv.getAdapter().getItemCount() == 7);
    }

    @Test
    public void tappedPosterIsEditedThenItsShareCounts() throws Exception {
        MainActivity main = open(R.id.poster);
        RecyclerView rv = list(main, "0", 7);
        rv.scrollToPosition(3);
        idle();
        // 早安·坚持 has a picture of its own to edit, the poster being its preview.
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent editIntent = edit(main);
        // The editor edits the poster's own picture (IMAGE_URI) and shows the poster image as its
        // preview.
        assertEquals(server.store.image("FFE0B2"), editIntent.getStringExtra("IMAGE_URI"));
        assertEquals(server.store.image("FB8C00"), editIntent.getStringExtra("preview"));
        // Once the editor returns RESULT_OK, the host starts the share screen with the poster's id
        // and the path of the edited file.
        Intent shareIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("3", shareIntent.getStringExtra("posterID"));
        String outpath = shareIntent.getStringExtra("outpath");
        assertTrue(new File(outpath).exists());

        ActivityController<PosterShareActivity> share = Robolectric.buildActivity(PosterShareActivity.class, shareIntent).setup();
        // A rotation keeps the edited file for the screen shown anew.
        share.recreate();
        assertTrue(new File(outpath).exists());
        // The size before the click locates the share row this click adds.
        int before = server.store.posterShares.size();
        share.get().findViewById(R.id.button2).performClick();
        waitFor(() -> server.store.posterShares.size() == before + 1);
        assertEquals(user.userID, server.store.posterShares.get(before).get("userID"));
        // The recorded link is the poster's preview image, not the edited file.
        assertEquals(server.store.image("FB8C00"), server.store.posterShares.get(before).get("link"));
        // WeChat is absent, so the image goes nowhere; the screen closes and drops the file.
        assertTrue(share.get().isFinishing());
        share.destroy();
        // Destroying the share screen deletes the edited file, unlike the 保存 path in the next
        // test.
        assertFalse(new File(outpath).exists());
    }

    @Test
    public void ownPhotoGoesThroughPickerAndEditorToShareAndIsSaved() throws Exception {
        MainActivity main = open(R.id.poster);
        page(main).findViewById(R.id.putphone).performClick();
        // The photo picker is started for a result. Its answer is a file URI pointing at a real
        // PNG.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        File photo = picture();
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editIntent = edit(main);
        assertEquals(photo.getPath(), editIntent.getStringExtra("IMAGE_URI"));
        // For the user's own photo, the editor gets a QR address made from a fixed prefix and the
        // logged-in user's id.
        assertEquals("https://poster.example/deliveryInfo/" + user.userID, editIntent.getStringExtra("qrurl"));
        Intent shareIntent = shadowOf(main).getNextStartedActivity();
        // A user's own photo carries no posterID, so its share is tied to no poster.
        assertNull(shareIntent.getStringExtra("posterID"));
        // 保存 keeps the file.
        ActivityController<PosterShareActivity> share = Robolectric.buildActivity(PosterShareActivity.class, shareIntent).setup();
        share.get().findViewById(R.id.button).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        share.destroy();
        // After 保存, the file at the editor's IMAGE_SAVE_PATH outlives the destroyed share screen.
        assertTrue(new File(editIntent.getStringExtra("IMAGE_SAVE_PATH")).exists());
    }

    @Test
    public void todaysPostersOpenOnceADayAndOneIsEdited() {
        // An empty newdate means today's posters have not been seen yet, so the screen opens the
        // recommend screen by itself.
        SharedUtil.putString("newdate", "");
        MainActivity main = open(R.id.poster);
        waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        RecommendPosterActivity recommend = Robolectric.buildActivity(RecommendPosterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        TextView name = (TextView) recommend.findViewById(R.id.postername);
        assertEquals("早安·晨光", name.getText().toString());
        ((ViewPager) recommend.findViewById(R.id.viewPager)).setCurrentItem(1);
        assertEquals("节日·春节", name.getText().toString());
        recommend.findViewById(R.id.submission).performClick();
        assertEquals(server.store.image("E53935"), edit(recommend).getStringExtra("IMAGE_URI"));
        // Submitting from the recommend screen runs the same editor and then shares poster 5, the
        // one on page 1.
        assertEquals("5", shadowOf(recommend).getNextStartedActivity().getStringExtra("posterID"));

        // Clears what main started, so nothing left from the first opening can pass for a second
        // recommend screen.
        shadowOf(main).clearNextStartedActivities();
        MainActivity again = open(R.id.poster);
        idle();
        // A second opening on the same day starts nothing.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void editorResultReachesTheScreenRecreatedMeanwhile() {
        SharedUtil.putString("newdate", "");
        // An ActivityController is needed here, because the host must be recreated while the
        // editor is open.
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.tab_resources).performClick();
        idle();
        home.get().findViewById(R.id.poster).performClick();
        waitFor(() -> shadowOf(home.get()).peekNextStartedActivity() != null);
        ActivityController<RecommendPosterActivity> recommend = Robolectric.buildActivity(RecommendPosterActivity.class,
                shadowOf(home.get()).getNextStartedActivity()).setup();
        recommend.get().findViewById(R.id.submission).performClick();
        // The recommend screen's first poster is shared as id 1. Below, the list's poster at
        // position 3 is shared as id 3.
        editedWhileRecreated(recommend, "1");

        RecyclerView rv = list(home.get(), "0", 7);
        rv.scrollToPosition(3);
        idle();
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        editedWhileRecreated(home, "3");
    }

    @Test
    public void failedCategoryRequestShowsNetworkFaultAndRetryWorks() {
        server.route("/Api/Poster/getClassify", req -> {
            // Every category request fails, which drives the screen into its network-fault state.
            throw new IllegalStateException("down");
        });
        MainActivity main = open(R.id.poster);
        TextView message = (TextView) page(main).findViewById(R.id.tv_no_date);
        View retry = page(main).findViewById(R.id.loaddata);
        waitFor(() -> "网络故障".equals(message.getText().toString()) && retry.getVisibility() == View.VISIBLE);
        // Restores the working routes before the retry, so the retry's request succeeds.
        PosterVideoRoutes.register(server);
        retry.performClick();
        list(main, "0", 7);
        // A successful retry hides the fault message again.
        assertEquals(View.GONE, message.getVisibility());
    }

    private static View page(MainActivity main) {
        // The poster page is the fragment that MainActivity holds under PosterFrangment's class
        // name.
        return find(main, PosterFrangment.class.getName()).getView();
    }

    /** The header's sub-category button at position i. */
    private static View son(RecyclerView rv, int i) {
        // Runs pending main-thread work first, so the header row and its nested sub-category list
        // are laid out before being read.
        idle();
        RecyclerView sons = (RecyclerView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.postertyperv);
        return sons.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.postertypebutton);
    }

    /** Runs the editor the host started (完成 once the picture is in) and hands its result back. */
    private static Intent edit(Activity host) {
        Intent editIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, editIntent).setup().get();
        ViewGroup root = (ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0);
        // The 完成 button is child 2 of the first child of the editor's root view. Clicks are
        // retried until one is handled and finishes the editor, because the picture loads
        // asynchronously.
        waitFor(() -> ((ViewGroup) root.getChildAt(0)).getChildAt(2).performClick() && editor.isFinishing());
        // The result is delivered with null data; callers read the extras they need from the
        // returned intent.
        shadowOf(host).receiveResult(editIntent, Activity.RESULT_OK, null);
        return editIntent;
    }

    /** The host of the editor just started is recreated before the edit's result comes: the share screen still gets it. */
    private static void editedWhileRecreated(ActivityController<? extends Activity> host, String posterID) {
        // The pending for-result intent must be read from the old instance before recreate,
        // because the new instance's shadow does not have it.
        ShadowActivity.IntentForResult edit = shadowOf(host.get()).getNextStartedActivityForResult();
        host.recreate();
        // The result reaches the recreated instance under the original request code. The share
        // screen it starts must still point at the editor's save path and carry the right poster.
        shadowOf(host.get()).callOnActivityResult(edit.requestCode, Activity.RESULT_OK, null);
        Intent share = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(edit.intent.getStringExtra("IMAGE_SAVE_PATH"), share.getStringExtra("outpath"));
        assertEquals(posterID, share.getStringExtra("posterID"));
    }

    /** Time for an answer (or a request) on its way to arrive. */
    private static void settle() throws InterruptedException {
        // A fixed 300 ms lets a reply still travelling on the server thread arrive before idle
        // runs the main looper.
        Thread.sleep(300);
        idle();
    }

    private static void drag(View view, float fromY, float toY) {
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            // Events go out at 0, 10, 20 and 30 ms at x = 100. Y goes from fromY to halfway to
            // toY, because min(i, 2) stops at 2: from 400 to 100, y runs 400, 250, 100, 100.
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, actions[i], 100, fromY + (toY - fromY) * Math.min(i, 2) / 2, 0));
        }
    }

    private static File picture() throws Exception {
        // A real 8 × 8 PNG in external storage, so the picker result points at a file the editor
        // can open.
        File file = File.createTempFile("photo", ".png", Environment.getExternalStorageDirectory());
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
