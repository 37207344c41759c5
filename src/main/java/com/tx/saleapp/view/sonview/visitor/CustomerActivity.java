/*
 * Shows one visitor's profile, passed in as a serialized bean under the "VisitorsAnalysisentity"
 * extra, and loads that visitor's visit records into a list. onCreate fills the header views from
 * the bean, then calls getVisit with the bean's union ID. getVisit signs the request parameters
 * and delivers the response to the adapter on the main thread. A switch stores a per-visitor flag
 * in SharedUtil, keyed by the displayed nickname. A contact dialog copies the nickname to the
 * clipboard and then launches another app by package name; the dialog is built at the end of
 * onCreate and its handlers run only after onCreate returns.
 */
package com.tx.saleapp.view.sonview.visitor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.MyreleaseAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Visitentity;
import com.tx.saleapp.entity.VisitorsAnalysisentity;
import com.tx.saleapp.util.Miaototime;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.sonview.my.ContactmeActivity;
import com.tx.saleapp.weight.GlideRoundTransform;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 获客页面
 */
public class CustomerActivity extends AppCompatActivity {
    /**
     * List of the visit records of the visitor passed in the intent; getVisit fills its adapter.
     */
    private RecyclerView recyclermyrelease;
    private MyreleaseAdapter myAdapter;

    private EditText edit;
    private TextView names;
    private AlertDialog alertDialog;
    /**
     * Null when the extra is absent; then no header view is filled and getVisit never runs, so the
     * list stays empty.
     */
    private VisitorsAnalysisentity.InfoBean infoBean;
    /**
     * Taken from the "type" extra and sent as-is in both the signed map and the
     * request.
     */
    private String type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), so older versions keep the
        // default status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = getWindow();
            View decorView = window.getDecorView();
            int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            decorView.setSystemUiVisibility(option);
        }
        //关闭当前页面

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclermyrelease = findViewById(R.id.recyclermyrelease);
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(this));
        recyclermyrelease.setLayoutManager(new LinearLayoutManager(CustomerActivity.this, LinearLayoutManager.VERTICAL, false));
        myAdapter = new MyreleaseAdapter(this);
        recyclermyrelease.setAdapter(myAdapter);

        myAdapter.setOnItemClickListener(new MyreleaseAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        });

        final ImageView headImage = (ImageView) findViewById(R.id.headimage);
        TextView weixinTime = (TextView) findViewById(R.id.weixintime);
        final TextView weixinname = (TextView) findViewById(R.id.weixinname);
        TextView clickNumber = (TextView) findViewById(R.id.clicknumber);
        TextView times = (TextView) findViewById(R.id.times);
        //接收intent传递进来的bean对象
        infoBean = (VisitorsAnalysisentity.InfoBean) getIntent().getSerializableExtra("VisitorsAnalysisentity");
        type = getIntent().getStringExtra("type");

        if (infoBean != null) {
            if (infoBean.getNickName() != null) {
                weixinname.setText(infoBean.getNickName());
            }
            // Concatenating with "" turns the numeric click count into text for setText.
            clickNumber.setText(infoBean.getClickCount() + "");
            if (infoBean.getTime() != null) {
                weixinTime.setText(infoBean.getTime());
            }
            times.setText(Miaototime.gettime(infoBean.getViewingHours()));
            if (infoBean.getHeadImgUrl() != null) {
                // CenterCrop runs before GlideRoundTransform, so the image is cropped to the view
                // first and its corners are rounded after that; the error drawable replaces a load
                // that fails.
                Glide.with(this)
                        .load(infoBean.getHeadImgUrl())
                        .error(R.drawable.icon_wechatiogo)
                        .transform(new CenterCrop(this), new GlideRoundTransform(this, 5))
                        .into(headImage);
            }
            // The request is sent only when a bean arrived, using its union ID as the visitor key.
            getVisit(infoBean.getUnionID());
        }
        final Switch iscommunicate = (Switch) findViewById(R.id.iscommunicate);
        // The key is whatever text the name view holds at this point, which is the nickname when
        // the bean had one. setChecked runs before the listener is attached, so restoring the
        // saved state does not write it back.
        iscommunicate.setChecked(SharedUtil.getBoolean(weixinname.getText().toString()));
        iscommunicate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedUtil.putBoolean(weixinname.getText().toString(), isChecked);
            }
        });

        //点击去微信联系——》弹出对话框
        findViewById(R.id.gotocustomer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // edit, names and alertDialog are assigned further down in onCreate, which
                // finishes before any click can be delivered, so they are set by the time this
                // runs.
                edit.setText(weixinname.getText().toString());
                names.setText(weixinname.getText().toString());
                alertDialog.show();
            }
        });

        //初始化dialog布局
        View view = LayoutInflater.from(CustomerActivity.this).inflate(R.layout.dialog_communicate, null);
        edit = (EditText) view.findViewById(R.id.edit);
        names = (TextView) view.findViewById(R.id.names);
        view.findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //修改联系备注-弹框暂未实现
            }
        });
        //跳转到微信
        view.findViewById(R.id.gotost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // The nickname goes to the clipboard before the other app opens, so the user can
                // paste it there.
                ContactmeActivity.copyToClipboard(CustomerActivity.this, names.getText().toString());
                // getLaunchIntentForPackage returns null when that package is not installed or has
                // no launchable activity, which leads to the toast branch.
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(CustomerActivity.this, "哟，赶紧下载安装这个APP吧", Toast.LENGTH_LONG).show();
                }
            }
        });
        // Built once and reused: each click on the contact button only refreshes the two fields
        // and calls show.
        alertDialog = new AlertDialog.Builder(CustomerActivity.this).setView(view).create();

    }

    /**
     * Signs userID, unionID and type, then sends the same three values with the signature; a
     * success response replaces the adapter's data.
     */
    private void getVisit(String id) {

        // The comparator gives the same order as String's natural ordering, so the map iterates as
        // type, unionID, userID ('t' sorts before 'u', and "un" before "us"); the signer receives
        // the entries in that order.
        Map<String, String> treeMap = new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        // userID is read from SharedUtil here and again for the request, so both reads must return
        // the same value for the signature to match the parameters sent.
        treeMap.put("userID", SharedUtil.getString("userID"));
        treeMap.put("unionID", id);
        treeMap.put("type", type);

        String signature = SignForInster.signForInspiry(treeMap);
        // Work is subscribed on the IO scheduler and observed on the main thread, because onNext
        // and onError update the adapter and show toasts.
        ApiRetrofit.getInstance().getApiService().getVisit(SharedUtil.getString("userID"), id,type, signature)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Visitentity>() {

                    @Override
                    public void onCompleted() {

                    }


                    @Override
                    public void onError(Throwable e) {
                        // The list keeps whatever it showed before.
                        System.out.println(e);
                        Toast.makeText(CustomerActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Visitentity visitentity) {
                        System.out.println(visitentity);
                        Log.d("print", getClass().getSimpleName() + ">>>>------------->"+type+visitentity);
                        // Only code 1 counts as success and replaces the list with the info
                        // payload; any other code shows the server's message and leaves the list
                        // as it was.
                        if (visitentity.getCode() == 1) {
                            myAdapter.setDatas(visitentity.getInfo());

                        } else {
                            Toast.makeText(CustomerActivity.this, visitentity.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    }
                });


    }


}
