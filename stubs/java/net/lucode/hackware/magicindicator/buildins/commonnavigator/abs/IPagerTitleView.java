// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator.abs
// .IPagerTitleView): a title of the strip (a View), told how far its page is shown.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.abs;

/**
 * The library's title view is told onSelected, onDeselected, onEnter and onLeave instead of one
 * shown fraction.
 */
public interface IPagerTitleView {

    /** 1 when the title's page is the one shown, 0 when another is, between while paging. */
    void setShownFraction(float fraction);
}
