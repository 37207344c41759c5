/*
 * A LinearLayout that only inflates view_posterweight into itself; all three constructors chain to
 * the last, which inflates once.
 */
package com.tx.saleapp.view.sonview.resources.poster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.tx.saleapp.R;

public class Posterview extends LinearLayout {
    public Posterview(Context context) {
        this(context,null);
    }

    public Posterview(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public Posterview(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init( ){
        // With attachToRoot true, the layout's views become children of this view.
        LayoutInflater.from(getContext()).inflate(R.layout.view_posterweight,this,true);

    }

}
