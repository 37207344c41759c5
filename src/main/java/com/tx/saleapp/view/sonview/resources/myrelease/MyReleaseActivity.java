/*
 * Hosts a swipeable screen of the user's own releases: a three-page pager with a tab strip above
 * it. onCreate builds the pager from the title array and then calls initMagicIndicator. That
 * method makes one tab per title and links the strip to the pager both ways: swiping moves the tab
 * highlight, and tapping a tab moves the pager. The pager must be set before initMagicIndicator
 * runs, since the tab click handlers and the bind call read the viewpager field.
 */
package com.tx.saleapp.view.sonview.resources.myrelease;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tx.saleapp.R;
import com.tx.saleapp.adapter.Myreleaseviewpageradapter;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;

public class MyReleaseActivity extends AppCompatActivity {
    private ViewPager viewpager;
    private Myreleaseviewpageradapter adaaper;
    /**
     * The same array is passed to the pager adapter and read by the tab navigator for its count
     * and labels.
     */
    public String[] mTitleDataList = new String[]{"文章", "海报", "视频"};
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_release);
        // From API 23 on, this flag draws dark status bar icons; older versions skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewpager =(ViewPager) findViewById(R.id.view_pager);
        adaaper=new Myreleaseviewpageradapter(getSupportFragmentManager(),mTitleDataList);
        viewpager.setAdapter(adaaper);
        // With three pages, a limit of 3 keeps every page alive once created, so switching tabs
        // does not tear down their views.
        viewpager.setOffscreenPageLimit(3);
        initMagicIndicator();
    }
    private void initMagicIndicator() {
      MagicIndicator  mMagicIndicator = (MagicIndicator) findViewById(R.id.magic_indicator);
        CommonNavigator  commonNavigator = new CommonNavigator(this);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Null guard; with the three titles this returns 3.
                return mTitleDataList == null ? 0 : mTitleDataList.length;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView simplePagerTitleView = new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setNormalColor(context.getResources().getColor(R.color.colortextzhuanye));
                simplePagerTitleView.setSelectedColor(context.getResources().getColor(R.color.colorappblue));
                simplePagerTitleView.setText(mTitleDataList[index]);
                simplePagerTitleView.setTextSize(18);
                simplePagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // index is captured per tab, so tapping the third tab (index 2) moves the
                        // pager to its third page.
                        viewpager.setCurrentItem(index);
                    }
                });
                return simplePagerTitleView;
            }
            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the underline at the fixed width set below, not at the width
                // of the title or the tab.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setLineWidth(60);
                indicator.setLineHeight(9);
                indicator.setColors(context.getResources().getColor(R.color.colorappblue));
                return indicator;
            }
        });
        // Adjust mode splits the strip width evenly among the tabs rather than letting them
        // scroll.
        commonNavigator.setAdjustMode(true);
        mMagicIndicator.setNavigator(commonNavigator);
        // Must follow setNavigator; it forwards the pager's scroll and selection events to the
        // indicator so colours and line track swipes.
        ViewPagerHelper.bind(mMagicIndicator, viewpager);
    }
}
