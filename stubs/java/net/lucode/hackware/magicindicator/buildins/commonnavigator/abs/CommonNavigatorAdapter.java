// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs
// .CommonNavigatorAdapter): the screen says how many titles there are, makes each title view and
// the indicator drawn under them.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.content.Context;

/**
 * The library's adapter also has notifyDataSetChanged, data-set observers and title weights; this
 * one has none of them.
 */
public abstract class CommonNavigatorAdapter {

    public abstract int getCount();

    public abstract IPagerTitleView getTitleView(Context context, int index);

    public abstract IPagerIndicator getIndicator(Context context);
}
