// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator
// .CommonNavigator): a horizontal strip of the adapter's titles with its indicator laid over them.
// In adjust mode the titles share the width; otherwise the strip scrolls to keep the shown title
// in the middle.
package net.lucode.hackware.magicindicator.buildins.commonnavigator;

import android.content.Context;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

import java.util.ArrayList;
import java.util.List;

public class CommonNavigator extends FrameLayout {

    private CommonNavigatorAdapter adapter;
    private boolean adjustMode;
    private HorizontalScrollView scrollView;
    private final List<IPagerTitleView> titles = new ArrayList<>();
    private final List<Rect> titleBounds = new ArrayList<>();
    private IPagerIndicator indicator;
    private int position;
    private float positionOffset;
    private int scrollState = ViewPager.SCROLL_STATE_IDLE;

    public CommonNavigator(Context context) {
        super(context);
    }

    public void setAdapter(CommonNavigatorAdapter adapter) {
        this.adapter = adapter;
    }

    /** True: the titles share the whole width; false: a strip as wide as its titles, scrolling. */
    public void setAdjustMode(boolean adjustMode) {
        this.adjustMode = adjustMode;
    }

    /** Makes the title views and the indicator from the adapter; called by MagicIndicator. */
    public void build() {
        removeAllViews();
        titles.clear();
        titleBounds.clear();
        position = 0;
        positionOffset = 0;
        Context context = getContext();
        LinearLayout titleContainer = new LinearLayout(context);
        titleContainer.setOrientation(LinearLayout.HORIZONTAL);
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            IPagerTitleView title = adapter.getTitleView(context, i);
            LinearLayout.LayoutParams lp = adjustMode
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            titleContainer.addView((View) title, lp);
            titles.add(title);
        }
        FrameLayout content = new FrameLayout(context);
        content.addView(titleContainer, new LayoutParams(
                adjustMode ? LayoutParams.MATCH_PARENT : LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        indicator = adapter == null ? null : adapter.getIndicator(context);
        if (indicator != null) {
            content.addView((View) indicator, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        if (adjustMode) {
            scrollView = null;
            addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        } else {
            scrollView = new HorizontalScrollView(context);
            scrollView.setHorizontalScrollBarEnabled(false);
            scrollView.addView(content, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
            addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        show();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        titleBounds.clear();
        for (IPagerTitleView title : titles) {
            View view = (View) title;
            titleBounds.add(new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
        }
        if (indicator != null) {
            indicator.onTitlesPlaced(titleBounds);
        }
        show();
    }

    public void onPageScrolled(int position, float positionOffset) {
        this.position = position;
        this.positionOffset = positionOffset;
        show();
    }

    public void onPageSelected(int position) {
        // While the pager moves, onPageScrolled carries the line there; a jump without scrolling
        // is shown here at once.
        if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
            this.position = position;
            this.positionOffset = 0;
            show();
        }
    }

    public void onPageScrollStateChanged(int state) {
        scrollState = state;
    }

    /** Colours the titles, moves the line and, in a scrolling strip, centres the shown title. */
    private void show() {
        for (int i = 0; i < titles.size(); i++) {
            float fraction = 0;
            if (i == position) {
                fraction = 1 - positionOffset;
            } else if (i == position + 1) {
                fraction = positionOffset;
            }
            titles.get(i).setShownFraction(fraction);
        }
        if (indicator != null) {
            indicator.onPageScrolled(position, positionOffset);
        }
        if (scrollView != null && position < titleBounds.size()) {
            Rect current = titleBounds.get(position);
            Rect next = position + 1 < titleBounds.size() ? titleBounds.get(position + 1) : current;
            float center = current.exactCenterX() + (next.exactCenterX() - current.exactCenterX()) * positionOffset;
            scrollView.scrollTo((int) (center - getWidth() / 2f), 0);
        }
    }
}
