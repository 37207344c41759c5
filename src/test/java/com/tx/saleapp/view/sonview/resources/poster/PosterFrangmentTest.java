package com.tx.saleapp.view.sonview.resources.poster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.main.fragment.ResourcesFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import me.kareluo.imaging.IMGEditActivity;
import stubserver.PosterVideoRoutes;
import stubserver.Store;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PosterFrangmentTest {

    private StubServer server;
    private Store.User user;
    private MainActivity main;

    @Before
    public void setUp() {
        server = TestServer.get();
        user = server.store.userByPhone("13900000701");
        SharedUtil.putString("userID", user.userID);
        SharedUtil.putString("phonenumber", user.phone);
        SharedUtil.putString("artifact", user.artifact);
        // Today's posters were seen already, unless a test says otherwise.
        SharedUtil.putString("newdate", new SimpleDateFormat("MMdd").format(new Date()));
    }

    @After
    public void restoreRoutes() {
        PosterVideoRoutes.register(server);
    }

    @Test
    public void categoriesSubCategoriesAndNoPosters() {
        View posters = openPosters();
        ViewGroup tabs = (ViewGroup) posters.findViewById(R.id.linertype);
        TestServer.waitFor(() -> tabs.getChildCount() == 3);
        assertEquals("早安", ((TextView) tabs.getChildAt(0).findViewById(R.id.type)).getText().toString());
        assertTrue(tabs.getChildAt(0).isSelected());
        RecyclerView rv = list("0");
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 7);
        GridLayoutManager grid = (GridLayoutManager) rv.getLayoutManager();
        assertEquals(2, grid.getSpanCount());
        assertEquals(2, grid.getSpanSizeLookup().getSpanSize(0));
        assertEquals(1, grid.getSpanSizeLookup().getSpanSize(1));
        ImageView backdrop = (ImageView) rv.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.posterbackground);
        TestServer.waitFor(() -> backdrop.getDrawable() != null);

        // The sub-category 节日 filters; the header marks it.
        RecyclerView sons = (RecyclerView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.postertyperv);
        assertEquals("全部", sonButton(sons, 0).getText().toString());
        assertTrue(sonButton(sons, 0).isSelected());
        sonButton(sons, 2).performClick();
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 4 && title(rv, 1).equals("节日·春节"));
        RecyclerView sonsAgain = (RecyclerView) rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.postertyperv);
        assertTrue(sonButton(sonsAgain, 2).isSelected());
        assertFalse(sonButton(sonsAgain, 0).isSelected());

        // Category 招商, sub-category 活动 has none.
        tabs.getChildAt(2).performClick();
        assertTrue(tabs.getChildAt(2).isSelected());
        assertFalse(tabs.getChildAt(0).isSelected());
        RecyclerView other = list("2");
        TestServer.waitFor(() -> other.getAdapter().getItemCount() == 2 && title(other, 1).equals("诚邀加盟"));
        sonButton((RecyclerView) other.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.postertyperv), 2).performClick();
        TextView none = (TextView) listFragment("2").getView().findViewById(R.id.tv_no_date);
        TestServer.waitFor(() -> "暂无海报".equals(none.getText().toString()) && none.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, other.getVisibility());
    }

    @Test
    public void pagesLoadMoreToTheEndAndRefresh() {
        List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();
        server.route("/Api/Poster/getPoster", req -> {
            asked.add(req.get("pageIndex"));
            return PosterVideoRoutes.posters(server, req);
        });
        openPosters();
        RecyclerView rv = list("0");
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 7);
        rv.scrollBy(0, 100000);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 9);
        rv.scrollBy(0, 100000);
        TestServer.waitFor(() -> asked.size() == 3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The end: a pull up at the end asks nothing more and the list stays.
        View refresh = listFragment("0").getView().findViewById(R.id.refreshLayout);
        drag(refresh, 400, 100);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(3, asked.size());
        assertEquals(9, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, listFragment("0").getView().findViewById(R.id.tv_no_date).getVisibility());

        // Pull to refresh starts again at page 1.
        rv.scrollToPosition(0);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        drag(refresh, 100, 500);
        assertTrue(((SwipeRefreshLayout) refresh).isRefreshing());
        // The spinner's coming in ends in a drawn frame, which doesn't run here: what it calls then.
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(refresh, "mListener")).onRefresh();
        TestServer.waitFor(() -> asked.size() == 4 && rv.getAdapter().getItemCount() == 7);
        assertEquals("1", asked.get(3));
    }

    @Test
    public void tapPosterEditsWithTheUsersQrThenShareCounts() throws Exception {
        openPosters();
        RecyclerView rv = list("0");
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 7);
        // 早安·坚持 (third) has a picture of its own to edit; the poster is its preview.
        rv.scrollToPosition(3);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        rv.findViewHolderForAdapterPosition(3).itemView.performClick();
        Intent editIntent = edit(main);
        assertEquals(server.store.image("FFE0B2"), editIntent.getStringExtra("IMAGE_URI"));
        assertEquals(server.store.image("FB8C00"), editIntent.getStringExtra("preview"));
        String outpath = editIntent.getStringExtra("IMAGE_SAVE_PATH");
        Bitmap made = BitmapFactory.decodeFile(outpath);
        int[] pixels = new int[made.getWidth() * made.getHeight()];
        made.getPixels(pixels, 0, made.getWidth(), 0, 0, made.getWidth(), made.getHeight());
        made = Bitmap.createScaledBitmap(made, made.getWidth() * 4, made.getHeight() * 4, false);
        pixels = new int[made.getWidth() * made.getHeight()];
        made.getPixels(pixels, 0, made.getWidth(), 0, 0, made.getWidth(), made.getHeight());
        assertEquals("https://poster.example/deliveryInfo/" + user.userID, new QRCodeReader().decode(new BinaryBitmap(
                new HybridBinarizer(new RGBLuminanceSource(made.getWidth(), made.getHeight(), pixels)))).getText());

        Intent shareIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(outpath, shareIntent.getStringExtra("outpath"));
        assertEquals("3", shareIntent.getStringExtra("posterID"));
        ActivityController<PosterShareActivity> shown = Robolectric.buildActivity(PosterShareActivity.class, shareIntent).setup();
        PosterShareActivity share = shown.get();
        int before = server.store.posterShares.size();
        share.findViewById(R.id.button2).performClick();
        TestServer.waitFor(() -> server.store.posterShares.size() == before + 1);
        Map<String, Object> row = server.store.posterShares.get(before);
        assertEquals(user.userID, row.get("userID"));
        assertEquals(server.store.image("FB8C00"), row.get("link"));
        // WeChat is absent: the request goes nowhere, the screen closes and drops the file.
        assertTrue(share.isFinishing());
        shown.destroy();
        assertFalse(new File(outpath).exists());
    }

    @Test
    public void saveKeepsTheFileAndCloseDeletesIt() throws Exception {
        File kept = picture("kept.jpg");
        ActivityController<PosterShareActivity> share = Robolectric.buildActivity(PosterShareActivity.class,
                new Intent().putExtra("outpath", kept.getPath())).setup();
        share.get().findViewById(R.id.button).performClick();
        assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
        share.destroy();
        assertTrue(kept.exists());

        File dropped = picture("dropped.jpg");
        ActivityController<PosterShareActivity> other = Robolectric.buildActivity(PosterShareActivity.class,
                new Intent().putExtra("outpath", dropped.getPath())).setup();
        other.get().findViewById(R.id.close).performClick();
        assertTrue(other.get().isFinishing());
        other.destroy();
        assertFalse(dropped.exists());
    }

    @Test
    public void ownPhotoGoesThroughPickerAndEditorToShare() throws Exception {
        View posters = openPosters();
        posters.findViewById(R.id.putphone).performClick();
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File photo = picture("photo.png");
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent editIntent = edit(main);
        assertEquals(photo.getPath(), editIntent.getStringExtra("IMAGE_URI"));
        assertEquals("https://poster.example/deliveryInfo/" + user.userID, editIntent.getStringExtra("qrurl"));
        Intent shareIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(PosterShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals(editIntent.getStringExtra("IMAGE_SAVE_PATH"), shareIntent.getStringExtra("outpath"));
        assertNull(shareIntent.getStringExtra("posterID"));
        assertTrue(new File(shareIntent.getStringExtra("outpath")).exists());
    }

    @Test
    public void todaysPostersOpenOnceADayAndOneIsEdited() {
        SharedUtil.putString("newdate", "");
        openPosters();
        TestServer.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent today = shadowOf(main).getNextStartedActivity();
        assertEquals(RecommendPosterActivity.class.getName(), today.getComponent().getClassName());
        RecommendPosterActivity recommend = Robolectric.buildActivity(RecommendPosterActivity.class, today).setup().get();
        TextView name = (TextView) recommend.findViewById(R.id.postername);
        assertEquals("早安·晨光", name.getText().toString());
        ViewPager pager = (ViewPager) recommend.findViewById(R.id.viewPager);
        assertEquals(3, pager.getAdapter().getCount());
        pager.setCurrentItem(1);
        assertEquals("节日·春节", name.getText().toString());
        recommend.findViewById(R.id.submission).performClick();
        Intent editIntent = edit(recommend);
        assertEquals(server.store.image("E53935"), editIntent.getStringExtra("IMAGE_URI"));
        Intent shareIntent = shadowOf(recommend).getNextStartedActivity();
        assertEquals(PosterShareActivity.class.getName(), shareIntent.getComponent().getClassName());
        assertEquals("5", shareIntent.getStringExtra("posterID"));

        // Once a day: the 海报 page opened again asks no more.
        shadowOf(main).clearNextStartedActivities();
        openPosters();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void failedCategoryRequestShowsNetworkFaultAndRetryWorks() {
        server.route("/Api/Poster/getClassify", req -> {
            throw new IllegalStateException("down");
        });
        View posters = openPosters();
        TextView message = (TextView) posters.findViewById(R.id.tv_no_date);
        View retry = posters.findViewById(R.id.loaddata);
        TestServer.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertEquals("网络故障", message.getText().toString());
        PosterVideoRoutes.register(server);
        retry.performClick();
        ViewGroup tabs = (ViewGroup) posters.findViewById(R.id.linertype);
        TestServer.waitFor(() -> tabs.getChildCount() == 3);
        assertEquals(View.GONE, message.getVisibility());
        assertEquals(View.GONE, retry.getVisibility());
        RecyclerView rv = list("0");
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == 7);
    }

    /** The home, its 资源 tab, then 海报; returns the poster page's view. */
    private View openPosters() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_resources).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof ResourcesFragment) {
                f.getView().findViewById(R.id.poster).performClick();
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(PosterFrangment.class.getName()).getView();
    }

    private Fragment listFragment(String tag) {
        TestServer.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag(tag) != null);
        return main.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private RecyclerView list(String tag) {
        return (RecyclerView) listFragment(tag).getView().findViewById(R.id.rv);
    }

    private static TextView sonButton(RecyclerView sons, int position) {
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return (TextView) sons.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.postertypebutton);
    }

    private static String title(RecyclerView rv, int position) {
        RecyclerView.ViewHolder holder = rv.findViewHolderForAdapterPosition(position);
        return holder == null ? "" : ((TextView) holder.itemView.findViewById(R.id.postername)).getText().toString();
    }

    /** Runs the editor the host started (完成 once the picture is in) and hands its result back. */
    private static Intent edit(Activity host) {
        Intent editIntent = shadowOf(host).getNextStartedActivityForResult().intent;
        IMGEditActivity editor = Robolectric.buildActivity(IMGEditActivity.class, editIntent).setup().get();
        ViewGroup bar = (ViewGroup) ((ViewGroup) ((ViewGroup) editor.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        TestServer.waitFor(() -> {
            bar.getChildAt(2).performClick();
            return editor.isFinishing();
        });
        shadowOf(host).receiveResult(editIntent, Activity.RESULT_OK, null);
        return editIntent;
    }

    private static void drag(View view, float fromY, float toY) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    private static File picture(String name) throws Exception {
        File file = new File(android.os.Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
