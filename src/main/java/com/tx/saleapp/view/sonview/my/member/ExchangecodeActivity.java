/*
 * Shows the exchange-code layout with dark status bar icons on API 23 and above, and a close
 * button that finishes the activity. It holds no state and makes no requests.
 */
package com.tx.saleapp.view.sonview.my.member;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.tx.saleapp.R;

public class ExchangecodeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exchangecode);
        // VERSION_CODES.M is API 23, the same threshold the other screens write as a literal.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            // dark status bar icons on a light background
            View decorView = getWindow().getDecorView();
            decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }


        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
