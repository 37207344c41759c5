/*
 * Shows the visitors of the user's card: totals for visitors, clicks and viewing time, plus a list
 * of visitor entries, loaded from the server on start and again on each pull-to-refresh.
 * getvisitorsCard signs the stored user ID, sends the request on an IO thread and handles the
 * reply on the main thread, where it fills the header views and the adapter or shows an empty or
 * error state. The "communicate" action on a list item fills a reusable dialog with that visitor's
 * name. That dialog can copy the name and launch another installed app.
 */
package com.tx.saleapp.view.sonview.card;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.VistorCardAdapter;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Cardvisitorsentity;
import com.tx.saleapp.util.Miaototime;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.sonview.my.ContactmeActivity;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 名片访客
 */
public class CardVisitorActivity extends AppCompatActivity {


    /**
     * Visitor list; shown when a request completes and hidden after a network error.
     */
    private RecyclerView rlvisitor;

    private VistorCardAdapter myAdapter;
    private RefreshLayout refreshLayout;
    /**
     * tv_no_date and icon_novisitor together form the empty/error placeholder; the other three
     * show the summary totals.
     */
    private TextView visitornumber,onclicknumber,visitortime,tv_no_date;
    private ImageView icon_novisitor;

    /**
     * Wires up all views, the list adapter and the communicate dialog, then starts the first load.
     */
    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_visitor);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_no_date= (TextView) findViewById(R.id.tv_no_date);
        icon_novisitor= (ImageView) findViewById(R.id.image_no_visitor);
        rlvisitor= (RecyclerView) findViewById(R.id.rlvisitor);
        rlvisitor.setLayoutManager(new LinearLayoutManager(this));
        rlvisitor.setLayoutManager(new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false));
        myAdapter=new VistorCardAdapter(this);
        rlvisitor.setAdapter(myAdapter);
        // Only Communicate has behaviour; plain and long clicks on an item are accepted but
        // ignored.
        myAdapter.setOnItemClickListener(new VistorCardAdapter.OnItemClickListener() {
            @Override
            public void onClick(View view, Cardvisitorsentity.InfoBean.UserBean user) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }

            @Override
            public void Communicate(View view,Cardvisitorsentity.InfoBean.UserBean user) {
                // edit, names and alertDialog are assigned further down in onCreate, but this runs
                // only on a click, after onCreate has finished, so they are set by then.
                edit.setText(user.getName());
                names.setText(user.getName());
                alertDialog.show();
            }
        });
        refreshLayout = (RefreshLayout)findViewById(R.id.refreshLayout);
        // Pull-to-refresh repeats the full request; the callbacks below end the refresh animation.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                getvisitorsCard();
            }
        });
        visitornumber=(TextView)findViewById(R.id.visitornumber);
        onclicknumber=(TextView)findViewById(R.id.onclicknumber);
        visitortime=(TextView)findViewById(R.id.visitortime);
        // Inflated without a parent because AlertDialog.setView attaches it later.
        View dialogView= LayoutInflater.from(this).inflate(R.layout.dialog_communicate,null);
        edit=(EditText)dialogView.findViewById(R.id.edit);

        names=(TextView)dialogView.findViewById(R.id.names);
        dialogView.findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        dialogView.findViewById(R.id.gotost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog is dismissed first so it is not left open behind the launched app.
                alertDialog.dismiss();
              //  打开微信
                ContactmeActivity.copyToClipboard(CardVisitorActivity.this,names.getText().toString());
                PackageManager packageManager=getPackageManager();
                // getLaunchIntentForPackage returns null when the package is not installed or has
                // no launchable activity, so the else branch shows a toast instead of starting it.
                Intent intent=packageManager.getLaunchIntentForPackage("com.tencent.mm");
                if(intent!=null){
                    startActivity(intent);
                }else{
                    Toast.makeText(getApplicationContext(),"哟，赶紧下载安装这个APP吧",Toast.LENGTH_LONG).show();
                }
            }
        });
        // Built once and shown again for every visitor; its text fields are overwritten before
        // each show.
        alertDialog = new AlertDialog.Builder(this)
                .setView(dialogView)
                .create();
        getvisitorsCard();
    }
    private TextView names;
    private EditText edit;
    private AlertDialog alertDialog ;
    /**
     * Fetches visitor data for the logged-in user and updates the screen; it is called from
     * onCreate and from the refresh listener.
     */
    private void getvisitorsCard() {
        // TreeMap keeps keys in ascending string order, so a signing routine that walks the map
        // sees parameters in a fixed order; this comparator matches natural String order.
        Map<String, String> treeMap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String lhs, String rhs) {
                return lhs.compareTo(rhs);
            }
        });
        treeMap.put("userID", SharedUtil.getString("userID"));
        // The signature covers the same userID value that is sent as a query argument, so both
        // must come from the same stored value.
        String sign = SignForInster.signForInspiry(treeMap);
        // Network work runs on the IO scheduler and all callbacks run on the main thread, which is
        // required because they touch views.
        ApiRetrofit.getInstance().getApiService().getvisitorsCard(SharedUtil.getString("userID"),sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Cardvisitorsentity>() {
                    @Override
                    public void onCompleted() {
                        // Runs after onNext on success, so the list becomes visible whatever the
                        // reply code was.
                        refreshLayout.finishRefresh();
                        rlvisitor.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // finishRefresh(false) ends the pull-to-refresh animation in its failed
                        // state; the placeholder switches to the network-failure text and icon and
                        // the list is hidden.
                        refreshLayout.finishRefresh(false);
                        tv_no_date.setText("网络故障，请检查网络");
                        tv_no_date.setVisibility(View.VISIBLE);
                        icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                        icon_novisitor.setVisibility(View.VISIBLE);
                        rlvisitor.setVisibility(View.GONE);
                    }

                    @Override
                    public void onNext(Cardvisitorsentity visitors) {
                        System.out.println(visitors);
                        Log.d("print", getClass().getSimpleName() + ">>>>--x----------->" + visitors.toString());
                        // Code 1 means data is present; any other code shows the "no visitors"
                        // placeholder and leaves the adapter's current data unchanged.
                        if (1 == visitors.getCode()) {
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            // Concatenating with "" makes this a String; passing a bare int to
                            // setText would be taken as a resource ID.
                            visitornumber.setText(""+visitors.getInfo().getVisitors());
                            onclicknumber.setText(visitors.getInfo().getClicks());
                            // The viewing-hours value arrives as a string and is parsed to int; a
                            // non-numeric value throws here, and RxJava's safe subscriber passes
                            // that exception to onError.
                            String duration = Miaototime.gettime(Integer.parseInt(visitors.getInfo().getViewingHours()));
                            visitortime.setText("约"+duration);
                            // Reverses the server's list in place before handing it to the
                            // adapter, so the list shows entries in the opposite order from the
                            // reply.
                            Collections.reverse(visitors.getInfo().getUser());
                            myAdapter.setDatas(visitors.getInfo().getUser());
                        }else{
                            tv_no_date.setText("暂无访客");
                            tv_no_date.setVisibility(View.VISIBLE);
                            icon_novisitor.setImageResource(R.drawable.icon_novisitor);
                            icon_novisitor.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }
}
