/*
 * Shows the paid amount from the "amount" extra after a "¥" sign and closes on either the close
 * icon or the next-step button, which share one listener. When the extra is missing, the text
 * reads "¥null".
 */
package com.tx.saleapp.view.sonview.my.member;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.R;

public class RechargeSuccessActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge_success);
        // 23 is Build.VERSION_CODES.M, the first level that has the light status bar flag.
        if (Build.VERSION.SDK_INT >= 23) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        ((TextView) findViewById(R.id.amount)).setText("¥" + getIntent().getStringExtra("amount"));
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };
        findViewById(R.id.imgclose).setOnClickListener(close);
        findViewById(R.id.nextstep).setOnClickListener(close);
    }
}
