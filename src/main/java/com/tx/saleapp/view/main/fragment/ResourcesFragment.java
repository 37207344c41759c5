/*
 * Runs a three-tab screen (articles, posters, videos) and keeps exactly one child fragment visible
 * inside R.id.container. A tab click, or a "hotbutton" FirstEvent, calls showFragment and then
 * restyles the three labels so the chosen one is 22 bold and the other two are 18 normal.
 * showFragment reuses any child already added under the same class-name tag, hides the previous
 * one and records the new one in the showFragment field. The EventBus subscription exists only
 * between onResume and onPause, so events posted while paused are not handled here.
 */
package com.tx.saleapp.view.main.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.view.sonview.resources.hotarticles.HotarticlesFragment;
import com.tx.saleapp.view.sonview.resources.poster.PosterFrangment;
import com.tx.saleapp.view.sonview.resources.video.VideoFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ResourcesFragment extends Fragment implements View.OnClickListener {

    private TextView article, poster, video;
    /**
     * Child currently shown, or null before the first showFragment call; it is hidden before the
     * next child is shown.
     */
    private Fragment showFragment;
    private FragmentManager fragmentManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_resources, container, false);
        article = (TextView) view.findViewById(R.id.article);
        poster = (TextView) view.findViewById(R.id.poster);
        video = (TextView) view.findViewById(R.id.video);
        article.setOnClickListener(this);
        poster.setOnClickListener(this);
        video.setOnClickListener(this);
        // This fragment's own manager, so the tagged children found again by tag after this view is
        // rebuilt get their views in its new container.
        fragmentManager = getChildFragmentManager();
        // Shows the article tab when the view is built; the new instance is used only if no child
        // tagged with its class name exists yet.
        showFragment(R.id.article, new HotarticlesFragment());
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onClick(View v) {
        // Every case runs the same three steps: swap the child, set the sizes, set the typefaces.
        // The restyle must list all three labels, or a label selected earlier stays large and
        // bold.
        switch (v.getId()) {
            case R.id.article:
                showFragment(R.id.article, new HotarticlesFragment());
                // setTextSize(float) uses scaled-pixel units, so the selected label is 22sp
                // against 18sp for the others.
                article.setTextSize(22);
                poster.setTextSize(18);
                video.setTextSize(18);
                article.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                poster.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                video.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case R.id.poster:
                showFragment(R.id.poster, new PosterFrangment());
                article.setTextSize(18);
                poster.setTextSize(22);
                video.setTextSize(18);
                article.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                poster.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                video.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                break;
            case R.id.video:
                showFragment(R.id.video, new VideoFragment());
                article.setTextSize(18);
                poster.setTextSize(18);
                video.setTextSize(22);
                article.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                poster.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                video.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                break;
            default:
                break;
        }
    }

    /**
     * The tag is the fully qualified class name, so at most one child per class is ever added.
     * Example: article, then poster, then article again. The last call finds HotarticlesFragment
     * by tag, shows it and discards the fresh instance passed in, while PosterFrangment is only
     * hidden and keeps its state.
     */
    protected void showFragment(int r, Fragment fragment) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (showFragment != null) {
            transaction.hide(showFragment);
        }
        Fragment findFragment = fragmentManager.findFragmentByTag(fragment.getClass().getName());
        if (findFragment != null) {
            transaction.show(findFragment);
            showFragment = findFragment;
        } else {
            transaction.add(R.id.container, fragment, fragment.getClass().getName());
            showFragment = fragment;
        }
        // commit only schedules the transaction; the add or show runs later on the main thread,
        // not before this method returns.
        transaction.commit();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and unregistered in onPause, so the calls stay paired; EventBus throws
        // if the same subscriber is registered twice.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FirstEvent event) {
        // Only the "hotbutton" message is handled; it selects the article tab with the same
        // styling as a click on it.
        if (event.getMsg().equals("hotbutton")) {
            showFragment(R.id.article, new HotarticlesFragment());
            article.setTextSize(22);
            poster.setTextSize(18);
            video.setTextSize(18);
            article.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            poster.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            video.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }
    }

}
