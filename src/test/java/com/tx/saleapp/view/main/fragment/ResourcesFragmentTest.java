/*
 * Checks the 资源 tab: switching among its 文章, 海报 and 视频 labels shows one child page at a time, and
 * the tab's view can be rebuilt. The child pages live in the child manager of the fragment tagged
 * "tab1" and are tagged with their class names. Category pages are found by tag anywhere in the
 * fragment tree. The helpers open, list, fragments, find and idle are public and static so other
 * tests can drive the same tab. Most steps run idle() after a tap because fragment transactions
 * and answers are posted to the main looper.
 */
package com.tx.saleapp.view.main.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.TestServer;
import com.tx.saleapp.view.main.activity.MainActivity;
import com.tx.saleapp.view.sonview.resources.hotarticles.HotarticlesFragment;
import com.tx.saleapp.view.sonview.resources.poster.PosterFrangment;
import com.tx.saleapp.view.sonview.resources.video.VideoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ResourcesFragmentTest {

    @Test
    public void switchesBetweenArticlesPostersAndVideos() {
        TestServer.login("13900000700");
        MainActivity main = open(R.id.poster);
        // Pages are looked up in the tab fragment's child manager, not the activity's, because the
        // tab adds them there.
        FragmentManager fm = main.getSupportFragmentManager().findFragmentByTag("tab1").getChildFragmentManager();
        Fragment posters = fm.findFragmentByTag(PosterFrangment.class.getName());
        TextView poster = (TextView) main.findViewById(R.id.poster);
        // The selected label is drawn bold at 22 px; the next assertions on the unselected state
        // rely on these same two properties.
        assertTrue(posters.isVisible() && poster.getTypeface().isBold());
        assertEquals(22f, poster.getTextSize(), 0f);
        assertFalse(fm.findFragmentByTag(HotarticlesFragment.class.getName()).isVisible());
        main.findViewById(R.id.video).performClick();
        idle();
        assertTrue(fm.findFragmentByTag(VideoFragment.class.getName()).isVisible());
        // The poster page stays attached but hidden, so the same instance is kept and only its
        // visibility and the label's typeface change.
        assertFalse(posters.isVisible() || poster.getTypeface().isBold());
        main.findViewById(R.id.article).performClick();
        // Two taps go in before a single idle, so pending switches run back to back. The
        // assertSame below shows the poster page is reused and not created again.
        poster.performClick();
        idle();
        assertSame(posters, fm.findFragmentByTag(PosterFrangment.class.getName()));
        assertTrue(posters.isVisible());
    }

    @Test
    public void rebuiltViewShowsItsTabs() {
        TestServer.login("13900000700");
        MainActivity main = open(R.id.poster);
        // The category page tagged "0" must reach seven rows before the rebuild. The same call
        // after the rebuild then checks that the rebuilt tab fills that page again.
        list(main, "0", 7);
        main.findViewById(R.id.article).performClick();
        FragmentManager fm = main.getSupportFragmentManager();
        Fragment resources = fm.findFragmentByTag("tab1");
        firstArticles(resources);
        // Detach followed by attach destroys and recreates the tab's view but keeps the fragment
        // instance. commitNow runs each step at once, without an idle.
        fm.beginTransaction().detach(resources).commitNow();
        fm.beginTransaction().attach(resources).commitNow();
        // The new view shows the articles tab and its first page again, and 海报 its page.
        firstArticles(resources);
        main.findViewById(R.id.poster).performClick();
        idle();
        assertTrue(list(main, "0", 7).isShown());
    }

    /** Waits until the view shows the first page of 热门: the banner and five articles. */
    private static void firstArticles(Fragment resources) {
        TestServer.waitFor(() -> {
            RecyclerView rv = (RecyclerView) resources.getView().findViewById(R.id.rlhotarricles);
            // Six adapter items are the banner plus five articles from the helper's description.
            // The null check covers the moment before the list is inflated.
            return rv != null && rv.isShown() && rv.getAdapter().getItemCount() == 6;
        });
    }

    /** A new home, its 资源 tab, then the label there (文章, 海报 or 视频). */
    public static MainActivity open(int label) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_resources).performClick();
        // Idling after each tap lets the posted tab switch finish before the next lookup.
        idle();
        main.findViewById(label).performClick();
        idle();
        return main;
    }

    /** The list of the category page with this tag, once it holds count rows. */
    public static RecyclerView list(MainActivity main, String tag, int count) {
        // The page is added asynchronously, so find stays null until it is in the tree; the row
        // count is waited on separately because the answer can arrive later.
        TestServer.waitFor(() -> find(main, tag) != null);
        RecyclerView rv = (RecyclerView) find(main, tag).getView().findViewById(R.id.rv);
        TestServer.waitFor(() -> rv.getAdapter().getItemCount() == count);
        return rv;
    }

    /** The fragments of the manager and, in turn, of their child managers. */
    public static List<Fragment> fragments(FragmentManager fm) {
        // Walks depth first: each fragment comes before its children, so find returns the
        // shallowest match in manager order.
        List<Fragment> all = new ArrayList<>();
        for (Fragment f : fm.getFragments()) {
            all.add(f);
            all.addAll(fragments(f.getChildFragmentManager()));
        }
        return all;
    }

    /** The fragment with this tag, wherever it is under the home. */
    public static Fragment find(MainActivity main, String tag) {
        for (Fragment f : fragments(main.getSupportFragmentManager())) {
            if (tag.equals(f.getTag())) {
                return f;
            }
        }
        // null means no fragment under the home carries the tag yet.
        return null;
    }

    public static void idle() {
        // Runs every task queued on the main looper, including pending fragment transactions and
        // posted answers.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
