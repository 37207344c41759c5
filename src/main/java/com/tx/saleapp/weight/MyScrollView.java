/*
 * Turns each scroll change into a scale from 0 to 1 for one optional listener; nothing is computed
 * while no listener is set.
 */
package com.tx.saleapp.weight;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * A ScrollView that reports how far it is from its top as a scale: 1 at the top, falling to 0
 * once it has scrolled a third of the screen's height. The card screens set their title bar's
 * alpha to 1 - scale, so the bar fades in as the page scrolls up.
 */
public class MyScrollView extends ScrollView {

    private TranslucentListener translucentListener;

    public interface TranslucentListener {
        void onTranlucent(float scale);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Only one listener is held: setting another replaces it, and null turns reporting off.
     */
    public void setTranslucentListener(TranslucentListener translucentListener) {
        this.translucentListener = translucentListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (translucentListener != null) {
            float height = getResources().getDisplayMetrics().heightPixels / 3f;
            // On a screen 1920 px high, height is 640. A scroll of t = 320 gives 0.5, t ≥ 640
            // gives 0, and a negative t from overscroll is clamped to 0, giving 1.
            float scale = 1 - Math.min(Math.max(t, 0), height) / height;
            translucentListener.onTranlucent(scale);
        }
    }
}
