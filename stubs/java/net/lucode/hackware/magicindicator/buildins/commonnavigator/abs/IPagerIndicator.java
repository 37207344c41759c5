// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs
// .IPagerIndicator): the mark (a View laid over the titles) that follows the shown page.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

import android.graphics.Rect;

import java.util.List;

/**
 * The library's interface gets PositionData through onPositionDataProvide and adds onPageSelected
 * and onPageScrollStateChanged, and its onPageScrolled also takes an offset in pixels; this one
 * has only these two calls.
 */
public interface IPagerIndicator {

    /** Where each title lies, in the indicator's own coordinates, after each layout. */
    void onTitlesPlaced(List<Rect> titleBounds);

    /** The page at position is shown, moved by positionOffset (0..1) towards the next one. */
    void onPageScrolled(int position, float positionOffset);
}
