/*
 * Shows the bill list for the user whose userID is stored in SharedUtil. onCreate wires the close
 * button and a vertical RecyclerView backed by BillAdapter, then calls chargeBill once. chargeBill
 * signs that userID and requests the bills on an IO thread, handling the reply on the main thread.
 * A code of 1 fills the adapter with the list in reverse of the server's order; any other code, or
 * a request error, shows a message in tv_no_date instead. Tapping a row passes its BillBean as the
 * "bill" extra to BillActivitydetailsActivity.
 */
package com.tx.saleapp.view.sonview.my.member;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.tx.saleapp.R;
import com.tx.saleapp.adapter.BillAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Billentity;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class BillActivity extends AppCompatActivity {

    private RecyclerView recyclermyrelease;
    private BillAdapter myAdapter;
    /**
     * Only chargeBill's error and non-1 branches make this visible, and nothing here hides it
     * again.
     */
    private TextView tv_no_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);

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

        tv_no_date = findViewById(R.id.tv_no_date);

        recyclermyrelease = findViewById(R.id.recyclermyrelease);
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(this));
        // This call replaces the layout manager set on the line above; both give a vertical list
        // that is not reversed.
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(this,
                LinearLayoutManager.VERTICAL, false));
        // The adapter starts empty and only gets rows through setDatas once chargeBill's request
        // succeeds.
        myAdapter = new BillAdapter(this);
        recyclermyrelease.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new BillAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, Billentity.BillBean bill) {
                Intent intent=new Intent(BillActivity.this, BillActivitydetailsActivity.class);
                // The details screen reads this back with getSerializableExtra under the same
                // "bill" key, so the two keys must match.
                intent.putExtra("bill",bill);
                startActivity(intent);
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });



        // Runs only from onCreate, so coming back from the details screen does not reload the
        // list.
        chargeBill();
    }


    /**
     * The TreeMap's comparator is plain String ordering, so signForInspiry receives the parameters
     * sorted by key; here the only key is userID.
     */
    private void chargeBill() {
        // parameters sorted by key for signing
        Map<String, String> maps = new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
                return obj1.compareTo(obj2);
            }
        });
        maps.put("userID", SharedUtil.getString("userID"));
        // The signature covers the same stored userID that is sent with the request, so both reads
        // must give the same value.
        String sign = SignForInster.signForInspiry(maps);


        // The request runs on Schedulers.io() and its callbacks on the main thread, which is what
        // allows the callbacks below to touch views.
        ApiRetrofit.getInstance().getApiService()
                .chargeBill(SharedUtil.getString("userID"),sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Billentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On any failure the adapter keeps whatever it already had, and only the
                        // message view changes.
                        System.out.println(e);
                        tv_no_date.setText("\u7f51\u7edc\u6545\u969c\uff0c\u8bf7\u68c0\u67e5\u7f51\u7edc");
                        tv_no_date.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Billentity billentity) {
                        System.out.println(billentity);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + billentity.toString());
                        if (billentity.getCode() == 1) {
                            // Reverses the entity's own list in place before handing it to the
                            // adapter, so [a, b, c] is shown as c, b, a.
                            Collections.reverse(billentity.getBill());
                            myAdapter.setDatas(billentity.getBill());
                        } else {
                            // Any code other than 1 leaves the adapter untouched and shows the
                            // message instead.
                            tv_no_date.setText("\u6682\u65e0\u6570\u636e");
                            tv_no_date.setVisibility(View.VISIBLE);
                        }


                    }
                });

    }


}
