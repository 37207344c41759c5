/*
 * Shows a single bill that BillActivity passes in as the serializable "bill" extra. It fills the
 * amount, remark, time and title views from it. A status of "1" selects the first status text and
 * any other value the second. A type of "2" picks icon_branch and any other type icon_collect.
 * Nothing is fetched from the server; the screen reads only the extra.
 */
package com.tx.saleapp.view.sonview.my.member;

import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.entity.Billentity;

public class BillActivitydetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill_activitydetails);

        if (Build.VERSION.SDK_INT >= 23) {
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
        // The screen needs the "bill" extra: without it, bill is null and the setText calls below
        // throw.
        Billentity.BillBean bill = (Billentity.BillBean) getIntent().getSerializableExtra("bill");
        TextView money=findViewById(R.id.money);
        TextView remark=findViewById(R.id.remark);
        TextView time=findViewById(R.id.time);
        TextView title=findViewById(R.id.title);
        TextView status=findViewById(R.id.status);
        ImageView imagetype=findViewById(R.id.imagetype);
        money.setText(bill.getAmount());
        remark.setText(bill.getRemark());
        time.setText(bill.getTime());
        title.setText(bill.getTitle());
        // Status is compared as a string, so only exactly "1" takes the first branch; "0", or any
        // other text, falls to the else branch.
        if(bill.getStatus().equals("1")){
            status.setText("\u6210\u529f");
        }else {
            status.setText("\u5931\u8d25");
        }
        // Only the exact string "2" selects icon_branch.
        if(bill.getType().equals("2")){
            imagetype.setImageResource(R.drawable.icon_branch);}else {
            imagetype.setImageResource(R.drawable.icon_collect);

        }


    }
}
