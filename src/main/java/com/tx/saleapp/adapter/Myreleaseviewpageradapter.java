/*
 * Supplies three pager pages, the article, poster and video release fragments. Each page is built
 * by its fragment's getInstance with the datas entry at the same index. The page count is the
 * length of datas, and FragmentStatePagerAdapter may destroy off-screen pages and later rebuild
 * them through getItem.
 */
package com.tx.saleapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tx.saleapp.view.sonview.resources.myrelease.article.ArticlereleaseFragment;
import com.tx.saleapp.view.sonview.resources.myrelease.poster.PosterreleaseFrangment;
import com.tx.saleapp.view.sonview.resources.myrelease.video.VideoreleaseFrangment;

public class Myreleaseviewpageradapter extends FragmentStatePagerAdapter {
    private String[] datas;

    public Myreleaseviewpageradapter(FragmentManager fm, String[] datas) {
        super(fm);
        this.datas = datas;
    }

    @Override
    public Fragment getItem(int position) {
        // The position picks both the fragment class and the datas string it receives.
        switch (position) {
            case 0:
                return ArticlereleaseFragment.getInstance(datas[position]);
            case 1:
                return PosterreleaseFrangment.getInstance(datas[position]);
            case 2:
                return VideoreleaseFrangment.getInstance(datas[position]);
        }
        return null;
    }

    @Override
    public int getCount() {
        return datas.length;
    }
}
