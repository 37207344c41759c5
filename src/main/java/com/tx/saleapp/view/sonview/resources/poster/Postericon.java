/*
 * A LinearLayout that inflates view_postericon into itself and exposes a text label and an image
 * loaded with Glide from a string. All three constructors chain to the last, which inflates once,
 * so both child views exist before either setter is called.
 */
package com.tx.saleapp.view.sonview.resources.poster;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.tx.saleapp.R;

public class Postericon extends LinearLayout {
    private TextView typetext;
    private ImageView icon;
    public Postericon(Context context) {
        this(context,null);
    }

    public Postericon(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public Postericon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init( ){
        LayoutInflater.from(getContext()).inflate(R.layout.view_postericon,this,true);
        typetext = (TextView) findViewById(R.id.type);
        icon = (ImageView) findViewById(R.id.icon);
    }
    public void setType(String type){
        // Both views are looked up in init, so these checks only matter if the layout lacks those
        // ids.
        if (typetext!=null){
           typetext.setText(type);
        }
    }
    public void setIcon(Context context,String str){
        if (icon!=null){
            // Glide is bound to the passed context rather than the view's own, so the load follows
            // that context's lifecycle.
            Glide.with(context).load(str).into(icon);
        }
    }
}
