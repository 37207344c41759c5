/*
 * Shows one of the user's released articles, received as a serializable Myrelease.InfoBean, and
 * lists the visitors the server reports for it. onCreate fills the header from the bean and then
 * fetches visitors with a signed request. The Subscription for that request is kept so onDestroy
 * can cancel it. Tapping the content opens either an in-app preview or a web view, depending on
 * whether the bean carries an external link. The delete button sends a signed delete and closes
 * the screen on success. A visitor row's communicate action opens a dialog that copies the
 * visitor's nickname and launches a messaging app.
 */
package com.tx.saleapp.view.sonview.resources.myrelease.article;

import android.content.Intent;
import android.content.pm.PackageManager;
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
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.tx.saleapp.R;
import com.tx.saleapp.adapter.VistorAdapterx;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Articlefkentity;
import com.tx.saleapp.entity.Codeentity;
import com.tx.saleapp.entity.Myrelease;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.main.activity.WebviewActivity;
import com.tx.saleapp.view.sonview.my.ContactmeActivity;
import com.tx.saleapp.view.sonview.resources.hotarticles.PreviewContentActivity;
import com.tx.saleapp.weight.GlideRoundTransform;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/*
 *  @描述： 用户文章详情
 */

public class ContentActivity extends AppCompatActivity {


    private VistorAdapterx myAdapter;
    private RecyclerView rlvisitor;
    /**
     * Built at the end of onCreate around the inflated communicate layout; only the adapter's
     * Communicate callback shows it, which happens on a user tap after onCreate has finished.
     */
    private AlertDialog alertDialog;
    /**
     * Lives in the dialog view, not the activity layout, and receives the visitor's nickname each
     * time the dialog opens.
     */
    private EditText edit;
    /**
     * Dialog label whose text is what the messaging button copies to the clipboard.
     */
    private TextView names;

    private TextView tv_no_date;
    private ImageView icon_novisitor;
    /**
     * Taken from the bean; stays null when no bean was passed, which makes the delete button show
     * a failure toast instead of calling the server.
     */
    private String id;
    /**
     * Null when the intent has no "Myrelease" extra; the header fill and the content click both
     * check for this.
     */
    private Myrelease.InfoBean infoBean;
    /**
     * Held so onDestroy can cancel the visitor request if the screen closes before the response
     * arrives.
     */
    private Subscription visitorSubscription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content);
        // The light status bar flag exists only from API 23, so older versions keep the default
        // light status bar icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//Android 6.0 及以上
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//浅色状态栏，字体为深色
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_no_date = (TextView) findViewById(R.id.tv_no_date);
        icon_novisitor = (ImageView) findViewById(R.id.image_no_visitor);


        rlvisitor = (RecyclerView) findViewById(R.id.rlvisitor);
        rlvisitor.setLayoutManager(new LinearLayoutManager(this));
        rlvisitor.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        myAdapter = new VistorAdapterx(this);
        rlvisitor.setAdapter(myAdapter);
        myAdapter.setOnItemClickListener(new VistorAdapterx.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {

            }

            @Override
            public void onLongClick(View view, int position) {

            }

            @Override
            public void Communicate(View view, Articlefkentity.InfoBean infoBean) {
                // Both the editable field and the label get the nickname before the dialog is
                // shown.
                edit.setText(infoBean.getNickName());
                names.setText(infoBean.getNickName());
                alertDialog.show();
            }
        });


        ImageView hotbackimage = (ImageView) findViewById(R.id.hotbackimage);
        TextView hotext = (TextView) findViewById(R.id.hottext);
        TextView hottime = (TextView) findViewById(R.id.hottime);
        TextView numbers = (TextView) findViewById(R.id.numbers);

        findViewById(R.id.contenttext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens without a bean. A null external link sends title, time, excerpt,
                // library id, article id and thumbnail to the in-app preview; otherwise only the
                // title and the link go to the web view.
                if (infoBean != null) {
                    if (infoBean.getExternalLinks() == null) {//不是站外文章
                        Intent intent = new Intent(ContentActivity.this, PreviewContentActivity.class);
                        intent.putExtra("title", infoBean.getLinkedTitle());
                        intent.putExtra("time", infoBean.getCreTime());
                        intent.putExtra("excerpt", infoBean.getLinkedDescribe());
                        intent.putExtra("id", infoBean.getLibrary_id());
                        intent.putExtra("articleID", infoBean.getId());
                        intent.putExtra("imageurl", infoBean.getLinkedThumbnail());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(ContentActivity.this, WebviewActivity.class);
                        intent.putExtra("title", infoBean.getLinkedTitle());
                        intent.putExtra("url", infoBean.getExternalLinks());
                        startActivity(intent);
                    }
                }
            }
        });

        findViewById(R.id.deletearticles).setOnClickListener(new View.OnClickListener() {//删除用户添加的文章
            @Override
            public void onClick(View v) {
                // id is set only when a bean was passed, so without one no delete request is made.
                if (id != null) {
                    delUserArticle(id);
                } else {
                    Toast.makeText(ContentActivity.this, "删除失败", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // The extra key "Myrelease" must match the key ArticlereleaseFragment and SearchActivity
        // use when they start this screen.
        infoBean = (Myrelease.InfoBean) getIntent().getSerializableExtra("Myrelease");
        Log.d("print", getClass().getSimpleName() + ">>>>---x---------->" + infoBean);
        if (infoBean != null) {
            // Each header field is set only when its value is non-null, leaving the layout's
            // default content otherwise.
            if (infoBean.getLinkedTitle() != null) {
                hotext.setText(infoBean.getLinkedTitle());
            }
            if (infoBean.getCreTime() != null) {
                hottime.setText(infoBean.getCreTime());
            }
            if (infoBean.getForwardingNumber() != null) {
                numbers.setText(infoBean.getForwardingNumber());
            }
            if (infoBean.getLinkedThumbnail() != null) {
                String icon = infoBean.getLinkedThumbnail();
                // A thumbnail equal to "x" is replaced by a fixed default image address before
                // loading.
                if (icon.equals("x")) {
                    icon = "http://images.example/default.jpg";
                }
                // The image is center-cropped first and then passed through GlideRoundTransform,
                // so the second transform works on the cropped bitmap.
                Glide.with(this).load(icon).transform(new CenterCrop(this), new GlideRoundTransform(this, 5)).into(hotbackimage);
            }

            // The visitor fetch runs only when a bean exists; without one the list stays empty and
            // no placeholder is shown.
            id = infoBean.getId();
            getArticleVisitor(id);
        }


        // Inflated with no parent; its buttons are wired here before the AlertDialog wraps the
        // view at the end of onCreate.
        View view1 = LayoutInflater.from(this).inflate(R.layout.dialog_communicate, null);
        edit = (EditText) view1.findViewById(R.id.edit);
        names = (TextView) view1.findViewById(R.id.names);
        view1.findViewById(R.id.modify).setOnClickListener(new View.OnClickListener() {//修改
            @Override
            public void onClick(View v) {
            }
        });

        view1.findViewById(R.id.gotost).setOnClickListener(new View.OnClickListener() {//打开微信
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first; the nickname in the label is then copied so it
                // can be pasted in the app launched next.
                alertDialog.dismiss();
                //将数据复制到剪切板
                ContactmeActivity.copyToClipboard(ContentActivity.this, names.getText().toString());
                //判断是否安装微信
                PackageManager packageManager = getPackageManager();
                // getLaunchIntentForPackage returns null when that package is not installed or has
                // no launcher activity, which selects the toast branch.
                Intent inte = packageManager.getLaunchIntentForPackage("com.tencent.mm");
                if (inte != null) {
                    startActivity(inte);
                } else {
                    Toast.makeText(ContentActivity.this, "哟，赶紧下载安装这个APP吧", Toast.LENGTH_SHORT).show();
                }
            }
        });


        alertDialog = new AlertDialog.Builder(this).setView(view1).create();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the visitor response from reaching views of a destroyed activity; the field is
        // null only when no bean was passed.
        if (visitorSubscription != null) {
            visitorSubscription.unsubscribe();
        }
    }

    private void getArticleVisitor(String id) {
        // The TreeMap keeps the parameters sorted by key, here articleID before userID, and the
        // signature is derived from it. The same userID and id are then sent alongside the
        // signature, so any parameter added to the request must also go into this map.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("userID", SharedUtil.getString("userID"));
        map.put("articleID", id);


        final String sign = SignForInster.signForInspiry(map);

        // The request runs on the io scheduler and its callbacks on the main thread, which is why
        // they can touch views directly.
        visitorSubscription = ApiRetrofit.getInstance().getApiService().getArticleVisitor(SharedUtil.getString("userID"), id, sign).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Articlefkentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                // A failure shows the network-error text with the refresh-failed icon, reusing the
                // same two views as the empty state.
                tv_no_date.setVisibility(View.VISIBLE);
                tv_no_date.setText("网络故障，请检查网络");
                icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                icon_novisitor.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(Articlefkentity dt) {
                System.out.println(dt);
                Log.d("print", this.getClass().getSimpleName() + ">>>>------------->" + dt.toString());
                // Code 1 hides both placeholders and gives the info list to the adapter; any other
                // code is shown as no visitors.
                if (dt.getCode() == 1) {
                    tv_no_date.setVisibility(View.GONE);
                    icon_novisitor.setVisibility(View.GONE);
                    myAdapter.setDatas(dt.getInfo());
                } else {
                    tv_no_date.setVisibility(View.VISIBLE);
                    tv_no_date.setText("暂无访客");
                    icon_novisitor.setImageResource(R.drawable.icon_novisitor);
                    icon_novisitor.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void delUserArticle(String id) {
        // Signed the same way as the visitor request, over userID and articleID.
        Map<String, String> map = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                return o1.compareTo(o2);
            }
        });
        map.put("userID", SharedUtil.getString("userID"));
        map.put("articleID", id);


        final String sign = SignForInster.signForInspiry(map);

        ApiRetrofit.getInstance().getApiService().delUserArticle(SharedUtil.getString("userID"), id, sign).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Codeentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                Toast.makeText(ContentActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Codeentity dt) {
                System.out.println(dt);
                // On code 1 the server message is toasted and the screen closes; otherwise the
                // message is shown and the screen stays open.
                if (dt.getCode() == 1) {
                    Toast.makeText(ContentActivity.this, dt.getMsg(), Toast.LENGTH_SHORT).show();
                    finish();
                } else {
                    Toast.makeText(ContentActivity.this, dt.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
