/*
 * Lets the user set three integer thresholds: a click count, a personal-homepage visit count and a
 * reading duration. Each threshold is edited in a small dialog and then submitted to the server in
 * one signed request. On create, each value is read from SharedUtil and falls back to the field
 * defaults of 1, 1 and 30. Each dialog writes both the on-screen label and the matching int field.
 * The save button passes those fields to setreptile, which stores them locally only when the
 * server answers with code 1. Whatever the code, setreptile then shows the server message, posts a
 * "Reptile" FirstEvent and closes the activity.
 */
package com.tx.saleapp.view.sonview.reptile;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.entity.FirstEvent;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class SetreptileActivity extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setreptile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current field values, which are the defaults, stored values or
                // whatever the dialogs last accepted, not the label text.
                setreptile(onclicknumbers,homenumbers,hometimenumbers);
            }
        });
        findViewById(R.id.onclicks).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap inflates a fresh dialog layout, so earlier input is never carried over
                // into the new dialog.
                LayoutInflater inflater = LayoutInflater.from(SetreptileActivity.this);
                View dialogView = inflater.inflate(R.layout.dialog_setreptile, null);
                // et_onclicknumber and onclickDialog are shared by all three dialogs. Each tap
                // overwrites them, and the positive-button callback reads them back, so it always
                // refers to the most recently built dialog.
                et_onclicknumber = (EditText) dialogView.findViewById(R.id.et_recharge);
                onclickDialog = new AlertDialog.Builder(SetreptileActivity.this).setTitle("请设置点击次数").setView(dialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String reptile=et_onclicknumber.getText().toString();
                                // Empty input leaves both the label and onclicknumbers unchanged
                                // and only shows a prompt toast.
                                if (!TextUtils.isEmpty(reptile)){
                                    onclicknumber.setText(reptile);
                                    // The label and the int field are updated together, so what is
                                    // shown matches what the save button will send.
                                    onclicknumbers=Integer.parseInt(reptile);
                                    onclickDialog.dismiss();
                                }else {
                                    Toast.makeText(SetreptileActivity.this,"请设置点击次数",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).create();
                onclickDialog.show();
            }
        });
        findViewById(R.id.homelook).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(SetreptileActivity.this);
                View dialogView = inflater.inflate(R.layout.dialog_setreptile, null);
                et_onclicknumber = (EditText) dialogView.findViewById(R.id.et_recharge);
                // Same flow as the click dialog, but the accepted value goes to homenumber and
                // homenumbers.
                onclickDialog = new AlertDialog.Builder(SetreptileActivity.this).setTitle("请设置个人主页访问次数").setView(dialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String reptile=et_onclicknumber.getText().toString();
                                if (!TextUtils.isEmpty(reptile)){
                                    homenumber.setText(reptile);
                                    homenumbers=Integer.parseInt(reptile);
                                    onclickDialog.dismiss();
                                }else {
                                    Toast.makeText(SetreptileActivity.this,"请设置个人主页访问次数",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).create();
                onclickDialog.show();
            }
        });
        findViewById(R.id.hometime).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LayoutInflater inflater = LayoutInflater.from(SetreptileActivity.this);
                View dialogView = inflater.inflate(R.layout.dialog_setreptile, null);
                et_onclicknumber = (EditText) dialogView.findViewById(R.id.et_recharge);
                // Same flow again, writing the reading duration into hometimenumber and
                // hometimenumbers.
                onclickDialog = new AlertDialog.Builder(SetreptileActivity.this).setTitle("请设置阅读时长").setView(dialogView)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String reptile=et_onclicknumber.getText().toString();
                                if (!TextUtils.isEmpty(reptile)){
                                    hometimenumber.setText(reptile);
                                    hometimenumbers=Integer.parseInt(reptile);
                                    onclickDialog.dismiss();
                                }else {
                                    Toast.makeText(SetreptileActivity.this,"请设置阅读时长",Toast.LENGTH_SHORT).show();
                                }
                            }
                        }).create();
                onclickDialog.show();
            }
        });
        onclicknumber= (TextView) findViewById(R.id.onclicknumber);
        // The only writer of these keys here is setreptile's success path, so a value saved there
        // overrides the field default. Otherwise the label keeps its layout text and the default
        // stays.
        if (SharedUtil.getString("onclicknumber")!=null){
            onclicknumber.setText(SharedUtil.getString("onclicknumber"));
            onclicknumbers=Integer.parseInt(SharedUtil.getString("onclicknumber"));
        }
        homenumber= (TextView) findViewById(R.id.homenumber);
        if (SharedUtil.getString("homenumber")!=null){
            homenumber.setText(SharedUtil.getString("homenumber"));
            homenumbers=Integer.parseInt(SharedUtil.getString("homenumber"));
        }
        hometimenumber= (TextView) findViewById(R.id.hometimenumber);
        if (SharedUtil.getString("hometimenumber")!=null){
            hometimenumber.setText(SharedUtil.getString("hometimenumber"));
            hometimenumbers=Integer.parseInt(SharedUtil.getString("hometimenumber"));
        }
    }
    /**
     * Defaults sent when nothing was stored and no dialog was used: 1 click, 1 homepage visit and
     * 30 for reading time.
     */
    int onclicknumbers=1;
    int homenumbers=1;
    int hometimenumbers=30;
    private AlertDialog onclickDialog;
    private EditText et_onclicknumber;
    private TextView onclicknumber;
    private TextView homenumber;
    private TextView hometimenumber;
    /**
     * Builds the signed request, sends it on an IO thread and handles the reply on the main
     * thread, where the toasts and finish() are allowed.
     */
    public void setreptile(int clicks,int visits,int residenceTime){
        // The TreeMap keeps keys in ascending String order, so the signer sees them in a fixed
        // order. With these four keys that order is click, residenceTime, userID, visits, because
        // 'c' < 'r' < 'u' < 'v'.
        Map<String,String> map= new TreeMap<String, String>(new Comparator<String>() {
            public int compare(String obj1, String obj2) {
// 升序排序
                return obj1.compareTo(obj2);
            }
        });
        // The same userID is sent again as its own argument below, so the signed map and the call
        // arguments carry identical values.
        map.put("userID", SharedUtil.getString("userID"));
        map.put("click", clicks+"");
        map.put("visits", visits+"");
        map.put("residenceTime", residenceTime+"");
        // The signature covers exactly the four values passed to preciseCustomerDefinition.
        // Changing one without the other makes the signed data differ from what is sent.
        String signforinspiry= SignForInster.signForInspiry(map);
        ApiRetrofit.getInstance()
                .getApiService()
                .preciseCustomerDefinition(SharedUtil.getString("userID"),clicks,visits,residenceTime,signforinspiry)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Codeentity>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        // On failure nothing is stored and the activity stays open, so the user
                        // can retry.
                        System.out.println(e);
                        Toast.makeText(SetreptileActivity.this,"网络故障",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onNext(Codeentity codeentity) {
                        Log.d("print",getClass().getSimpleName() +">>>>------------->"+codeentity);
                        // Only code 1 stores the values. They are stored as strings because
                        // onCreate reads them back through getString and parses them.
                        if (codeentity.getCode()==1){
                            // The fields are stored here, not the method parameters; when called
                            // from the save button both hold the same numbers.
                            SharedUtil.putString("onclicknumber",onclicknumbers+"");
                            SharedUtil.putString("homenumber",homenumbers+"");
                            SharedUtil.putString("hometimenumber",hometimenumbers+"");
                        }
                        Toast.makeText(SetreptileActivity.this,codeentity.getMsg(),Toast.LENGTH_SHORT).show();
                        // The event is posted and the screen closes on every reply, including a
                        // non-1 code whose message is shown just above.
                        EventBus.getDefault().post(new FirstEvent("Reptile"));
                        finish();
                    }
                });
    }
}
