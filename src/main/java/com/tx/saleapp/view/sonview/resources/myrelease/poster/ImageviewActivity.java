/*
 * Shows one image full screen, loaded by Glide from the "urlimage" extra, and closes when the
 * image is tapped. Because Glide.with is given this activity, the load follows the activity's
 * lifecycle and stops when the activity is destroyed.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.poster;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.tx.saleapp.R;

public class ImageviewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_imageview);
        Glide.with(this).load(getIntent().getStringExtra("urlimage")).into((ImageView) findViewById(R.id.image));
        findViewById(R.id.image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
