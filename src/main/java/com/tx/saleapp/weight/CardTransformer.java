/*
 * Scales and fades each ViewPager page by its distance from the centre.
 */
package com.tx.saleapp.weight;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * The poster carousel's pages: the current card at full size, its neighbours (drawn beside it
 * through the pager's negative margin) scaled down and dimmed.
 */
public class CardTransformer implements ViewPager.PageTransformer {

    private static final float MIN_SCALE = 0.85f;
    private static final float MIN_ALPHA = 0.6f;

    @Override
    public void transformPage(View page, float position) {
        // position is 0 for the centred page and ±1 one page away, and clamping gives farther
        // pages the minimum. For example, 0.5 gives scale 1 − 0.5·0.15 = 0.925 and alpha 1 −
        // 0.5·0.4 = 0.8, while 1 or more gives 0.85 and 0.6.
        float offset = Math.min(Math.abs(position), 1f);
        float scale = 1 - offset * (1 - MIN_SCALE);
        page.setScaleX(scale);
        page.setScaleY(scale);
        page.setAlpha(1 - offset * (1 - MIN_ALPHA));
    }
}
