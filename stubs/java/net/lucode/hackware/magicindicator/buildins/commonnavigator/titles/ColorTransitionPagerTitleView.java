// Stand-in for MagicIndicator (net.lucode.hackware.magicindicator.buildins.commonnavigator
// .titles.ColorTransitionPagerTitleView): a title in the normal colour, turning to the selected
// colour as its page comes into view.
package net.lucode.hackware.magicindicator.buildins.commonnavigator.titles;

import android.animation.ArgbEvaluator;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;

/**
 * The library's class extends SimplePagerTitleView and blends its colours in onEnter and onLeave;
 * here one fraction drives the blend.
 */
public class ColorTransitionPagerTitleView extends TextView implements IPagerTitleView {

    private static final ArgbEvaluator EVALUATOR = new ArgbEvaluator();
    private int normalColor = Color.GRAY;
    private int selectedColor = Color.BLACK;
    private float shownFraction;

    public ColorTransitionPagerTitleView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (10 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, 0, padding, 0);
        setSingleLine();
        setTextColor(normalColor);
    }

    public void setNormalColor(int normalColor) {
        this.normalColor = normalColor;
        setShownFraction(shownFraction);
    }

    public void setSelectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        setShownFraction(shownFraction);
    }

    @Override
    public void setShownFraction(float fraction) {
        shownFraction = fraction;
        setTextColor((Integer) EVALUATOR.evaluate(fraction, normalColor, selectedColor));
    }
}
