/*
 * Shows one released video's summary and the visitors it drew. onCreate reads a Myrelease.InfoBean
 * from the "Myrelease" extra, as SearchVideoActivity sends it, fills the header views and calls
 * getVideoVisitor with its id. The response either fills VistorAdapterx or shows an empty or
 * failure state. Tapping the summary opens PreviewVideoActivity. A visitor's Communicate callback
 * puts the nickname into a prebuilt dialog, whose button copies it and launches the com.tencent.mm
 * app. The request's Subscription is kept so onDestroy can cancel it.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.video;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.VistorAdapterx;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Articlefkentity;
import com.tx.saleapp.entity.Myrelease;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.sonview.my.ContactmeActivity;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ContentVideoActivity extends AppCompatActivity {
    private RecyclerView rlvisitor;

    private VistorAdapterx myAdapter;

    private TextView tv_no_date;//数据获取失败
    private ImageView icon_novisitor;

    /**
     * Null when the extra is missing; then no header is filled, no request is made and summary
     * taps do nothing.
     */
    private Myrelease.InfoBean infoBean;
    private Subscription subscription;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contentvideo);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //23及以上使用这种方法，更改状态栏颜色
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tv_no_date = findViewById(R.id.tv_no_date);
        icon_novisitor = findViewById(R.id.image_no_visitor);

        rlvisitor = findViewById(R.id.rlvisitor);

        rlvisitor.setLayoutManager(new LinearLayoutManager(this));
        // Replaces the manager set on the line above, so only this vertical, non-reversed one is
        // in effect.
        rlvisitor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        myAdapter = new VistorAdapterx(this);
        //Setadpter
        rlvisitor.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new VistorAdapterx.OnItemClickListener() {

            @Override
            public void onClick(View itemview, int position) {
            }

            // Uses edit, names and alertDialog, which are assigned later in onCreate. This works
            // only because visitor callbacks fire after data arrives, well after onCreate has
            // returned.
            @Override
            public void Communicate(View itemview, Articlefkentity.InfoBean infoBean) {
                edit.setText(infoBean.getNickName());
                names.setText(infoBean.getNickName());
                alertDialog.show();
            }

            @Override
            public void onLongClick(View itemview, int position) {

            }
        });
        ImageView hotBackImage = findViewById(R.id.hotbackimage);
        TextView hotTitleText = findViewById(R.id.hottext);
        TextView hotTimeText = findViewById(R.id.hottime);
        TextView numbersText = findViewById(R.id.numbers);
        findViewById(R.id.contenttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The field is read at click time, so assigning infoBean after this listener is
                // set still takes effect.
                if (infoBean != null) {
                    Intent intent = new Intent(ContentVideoActivity.this, PreviewVideoActivity.class);
                    intent.putExtra("title", infoBean.getLinkedTitle());
                    intent.putExtra("excerpt", infoBean.getLinkedDescribe());
                    // These extra keys (title, excerpt, videourl, ID, imageurl) are the ones
                    // PreviewVideoActivity reads.
                    intent.putExtra("videourl",
                            infoBean.getVideoLink());
                    intent.putExtra("ID", infoBean.getVideo_id());
                    intent.putExtra("imageurl", infoBean.getLinkedThumbnail());
                    startActivity(intent);
                }
            }
        });

        infoBean = (Myrelease.InfoBean) getIntent().getSerializableExtra("Myrelease");

        if (infoBean != null) {
            if (infoBean.getLinkedTitle() != null) {
                hotTitleText.setText(infoBean.getLinkedTitle());
            }
            if (infoBean.getCreTime() != null) {
                hotTimeText.setText(infoBean.getCreTime());
            }
            //转发数或阅读量
            if (infoBean.getForwardingNumber() != null) {
                numbersText.setText(infoBean.getForwardingNumber());
            }
            //加载图片
            if (infoBean.getLinkedThumbnail() != null) {
                Glide.with(this)
                        .load(infoBean.getLinkedThumbnail())
                        .into(hotBackImage);
            }
            //视频获客
            getVideoVisitor(infoBean.getId());
        }
        // The dialog view is inflated once and reused on every Communicate call, which only
        // overwrites the two text fields.
        View dialogs = LayoutInflater.from(this).inflate(R.layout.dialog_communicate, null);//添加布局文件
        edit = dialogs.findViewById(R.id.edit);
        names = dialogs.findViewById(R.id.names);
        dialogs.findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        // Dismisses the dialog first, copies the nickname shown in names, then asks for the launch
        // intent of package com.tencent.mm. getLaunchIntentForPackage returns null when that app
        // is not installed, which leads to the toast.
        dialogs.findViewById(R.id.gotost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
                ContactmeActivity.copyToClipboard(ContentVideoActivity.this, names.getText().toString());
                Intent intent = getPackageManager().getLaunchIntentForPackage("com.tencent.mm");
                if (intent != null) {
                    startActivity(intent);
                } else {
                    Toast.makeText(ContentVideoActivity.this, "哟，赶紧下载安装这个APP吧", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //对话框
        alertDialog = new AlertDialog.Builder(this).setView(dialogs).create();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops a late response from touching views of a destroyed activity.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    /**
     * Declared here but assigned in onCreate; they must be set before any visitor's Communicate
     * callback runs.
     */
    private EditText edit;
    private TextView names;
    private AlertDialog alertDialog;

    /**
     * 视频获客
     */
    private void getVideoVisitor(String videoID) {

        // Both signed keys, userID and videoID, are kept in ascending order and are also sent as
        // plain request parameters.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("userID", SharedUtil.getString("userID"));
        map.put("videoID", videoID);
        String sign = SignForInster.signForInspiry(map);
        subscription = ApiRetrofit.getInstance().getApiService().getVideoVisitor(SharedUtil.getString("userID"), videoID, sign)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Articlefkentity>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure the list is left as it was and the shared text and icon
                        // switch to the network-failure state.
                        System.out.println(e);
                        tv_no_date.setVisibility(View.VISIBLE);
                        tv_no_date.setText("网络故障，请检查网络");
                        icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                        icon_novisitor.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onNext(Articlefkentity articletransmit) {
                        System.out.println(articletransmit);
                        Log.d("print", getClass().getSimpleName() + ">>>>------视频获客------->" + articletransmit.toString());
                        // Code 1 hands the visitor list to the adapter; any other code shows
                        // "暂无访客" (no visitors) with the no-visitor icon.
                        if (articletransmit.getCode() == 1) {
                            tv_no_date.setVisibility(View.GONE);
                            icon_novisitor.setVisibility(View.GONE);
                            myAdapter.setDatas(articletransmit.getInfo());

                        } else {
                            tv_no_date.setVisibility(View.VISIBLE);
                            tv_no_date.setText("暂无访客");
                            icon_novisitor.setImageResource(R.drawable.icon_novisitor);
                            icon_novisitor.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

}
