// Stand-in for the ConvenientBanner banner view (com.bigkoo.convenientbanner.ConvenientBanner,
// the name the app's layout and adapter use): a ViewPager of pages made by Holders, turning by
// itself on a Handler (held while a finger is down), with indicator dots and page taps.
package com.bigkoo.convenientbanner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class ConvenientBanner<T> extends RelativeLayout {

    /** Where the indicator dots sit along the bottom (centred unless set). */
    public enum PageIndicatorAlign {
        /**
         * Only right alignment exists here. The library's enum also has ALIGN_PARENT_LEFT and
         * CENTER_HORIZONTAL.
         */
        ALIGN_PARENT_RIGHT(RelativeLayout.ALIGN_PARENT_RIGHT);

        final int rule;

        PageIndicatorAlign(int rule) {
            this.rule = rule;
        }
    }

    private final ViewPager viewPager;
    private final LinearLayout indicatorBar;
    private final List<ImageView> dots = new ArrayList<>();
    private List<T> datas = new ArrayList<>();
    private int[] indicatorIds;
    private OnItemClickListener onItemClickListener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean turning;
    private long turningTime;

    private final Runnable turner = new Runnable() {
        @Override
        public void run() {
            int count = datas.size();
            if (count > 1) {
                int next = (viewPager.getCurrentItem() + 1) % count;
                // From the last page back to the first without sliding across all of them.
                viewPager.setCurrentItem(next, next != 0);
            }
            handler.postDelayed(this, turningTime);
        }
    };

    public ConvenientBanner(Context context) {
        this(context, null);
    }

    public ConvenientBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        viewPager.setId(View.generateViewId());
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorBar = new LinearLayout(context);
        indicatorBar.setOrientation(LinearLayout.HORIZONTAL);
        int margin = dp(10);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        lp.setMargins(margin, margin, margin, margin);
        addView(indicatorBar, lp);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showDots(position);
            }
        });
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }

    /** One page per item of datas, each made by a new Holder from the creator. */
    public ConvenientBanner setPages(final CBViewHolderCreator<? extends Holder<T>> holderCreator, final List<T> datas) {
        this.datas = datas;
        // The adapter has exactly one page per item, so a manual swipe stops at the first and last
        // pages. The library's banner loops by default, which lets swipes wrap around.
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return datas.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                Holder<T> holder = holderCreator.createHolder();
                View view = holder.createView(getContext());
                holder.UpdateUI(getContext(), position, datas.get(position));
                view.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(position);
                        }
                    }
                });
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        makeDots();
        return this;
    }

    /** Drawables of a dot: [0] for the other pages, [1] for the page shown. */
    public ConvenientBanner setPageIndicator(int[] pageIndicatorIds) {
        indicatorIds = pageIndicatorIds;
        makeDots();
        return this;
    }

    public ConvenientBanner setPageIndicatorAlign(PageIndicatorAlign align) {
        LayoutParams lp = (LayoutParams) indicatorBar.getLayoutParams();
        lp.removeRule(CENTER_HORIZONTAL);
        lp.addRule(align.rule);
        indicatorBar.setLayoutParams(lp);
        return this;
    }

    public ConvenientBanner setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
        return this;
    }

    public ViewPager getViewPager() {
        return viewPager;
    }

    /** Turns to the next page every autoTurningTime ms, the last page back to the first. */
    public ConvenientBanner startTurning(long autoTurningTime) {
        turning = true;
        turningTime = autoTurningTime;
        handler.removeCallbacks(turner);
        handler.postDelayed(turner, autoTurningTime);
        return this;
    }

    private void makeDots() {
        indicatorBar.removeAllViews();
        dots.clear();
        if (indicatorIds == null) {
            return;
        }
        for (int i = 0; i < datas.size(); i++) {
            ImageView dot = new ImageView(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.setMargins(dp(3), 0, dp(3), 0);
            indicatorBar.addView(dot, lp);
            dots.add(dot);
        }
        showDots(viewPager.getCurrentItem());
    }

    private void showDots(int current) {
        for (int i = 0; i < dots.size(); i++) {
            dots.get(i).setImageResource(indicatorIds[i == current ? 1 : 0]);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            handler.removeCallbacks(turner);
        } else if (turning && (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)) {
            handler.removeCallbacks(turner);
            handler.postDelayed(turner, turningTime);
        }
        return super.dispatchTouchEvent(ev);
    }
}
