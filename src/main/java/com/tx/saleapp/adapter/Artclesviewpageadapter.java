/*
 * Supplies a ViewPager with one HotarticleslistFragment per classification entry, built on demand
 * from the list given at construction; the page count follows the list size.
 */
package com.tx.saleapp.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.tx.saleapp.entity.Classification;
import com.tx.saleapp.view.sonview.resources.hotarticles.HotarticleslistFragment;

import java.util.List;

/**
 * <p>描述：咨询viewpage</p>
 */
public class Artclesviewpageadapter extends FragmentStatePagerAdapter {

    private List<Classification.InfoBean> datas;

    public Artclesviewpageadapter(FragmentManager fm, List<Classification.InfoBean> datas) {
        super(fm);
        this.datas=datas;
    }

    @Override
    public Fragment getItem(int position) {
        // Position indexes the list directly, so page 0 is the first classification.
        return HotarticleslistFragment.getInstance(datas.get(position));
    }

    @Override
    public int getCount() {
        return datas.size();
    }

}
