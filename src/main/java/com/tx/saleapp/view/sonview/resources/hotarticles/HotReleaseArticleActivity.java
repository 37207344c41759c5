/*
 * Lets the user edit an article's title, excerpt and thumbnail, choose an ad placement and card
 * display, and then submit it to get a shareable link. onCreate fills the form from Intent extras
 * and wires up the image picker, the save button and the ad controls. The ad checkboxes write into
 * the type and showcard fields, which shareMaterial reads at submit time. Picking an image shows
 * it at once and uploads it on a background thread, replacing imageurl when the upload succeeds.
 * shareMaterial signs the form values, sends them to the shareMaterial API through RxJava, and on
 * code 1 opens the share dialog with the returned article.
 */
package com.tx.saleapp.view.sonview.resources.hotarticles;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Linkentity;
import com.tx.saleapp.util.DestroyActivityUtil;
import com.tx.saleapp.util.PutObjectSamples;
import com.tx.saleapp.util.ShareArticle;
import com.tx.saleapp.util.SharedUtil;
import com.tx.saleapp.util.Showbuffer;
import com.tx.saleapp.util.sin.SignForInster;
import com.wyp.avatarstudio.AvatarStudio;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class HotReleaseArticleActivity extends AppCompatActivity {
    private EditText articletitle,describe;
    private ImageView articleback;//文章的图片
    /**
     * Ad placement sent as ADInsertionForm: 0 for none, 1 when topAd is checked and 3 when
     * bottomAd is checked. Only the topAd and bottomAd listeners write it.
     */
    int type=0;
    /**
     * Sent as showStatus: 1 while the checkshowcard box is checked, otherwise 2, which is also its
     * starting value.
     */
    int showcard=2;
    /**
     * imageurl starts from the Intent or a fixed default and is replaced by the uploaded URL after
     * a successful upload. title is read again from the EditText on every submit.
     */
    private String imageurl,title,excerpt,id;
    boolean sharing=false;
    private LinearLayout lyadvertisement,lyadvertisementcheckBox;
    private CheckBox insertAd,topAd,bottomAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hot_release_article);
        //状态栏使用深色图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Dark status-bar icons are only available from API 23, hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.textlook)).getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG);
        articletitle=findViewById(R.id.articletitle);
        describe=findViewById(R.id.describe);
        articleback=findViewById(R.id.articleback);
        articleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选取并上传文章图片
                putinmage();
            }
        });
        Intent intent=getIntent();
        // title, excerpt, id and the optional imageurl come from the starting Intent. id is later
        // sent as libraryID.
        title=intent.getStringExtra("title");
        excerpt=intent.getStringExtra("excerpt");
        id=intent.getStringExtra("id");
        // An empty title is replaced with a placeholder prompt, so the field never opens blank,
        // and the cursor is then placed after the last character.
        if(title.length()==0){
            title="请编辑标题";
        }
        describe.setText(excerpt);
        articletitle.setText(title);
        articletitle.setSelection(title.length());
        imageurl= getIntent().getStringExtra("imageurl");
        // Without an imageurl extra a fixed default image is used, so shareMaterial always has a
        // thumbnail URL to send.
        if (imageurl==null){
            imageurl= "http://sample-bucket.example/sales/image/1451a798-ccee-4c75-9a59-55e0ced5bb15.jpg";
        }
        Glide.with(this).load( imageurl).crossFade().into(articleback);
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Submitting needs a non-empty title field. An empty excerpt is allowed and is
                // replaced inside shareMaterial.
                if (!TextUtils.isEmpty(articletitle.getText())){
                    shareMaterial();
                }else {
                    Toast.makeText(HotReleaseArticleActivity.this, "请编辑标题", Toast.LENGTH_SHORT).show();
                }
            }
        });
        //初始化广告
        initadvertisement();
        // Registers this activity with DestroyActivityUtil under the key
        // "HotReleaseArticleActivity".
        DestroyActivityUtil.addDestoryActivityToMap(HotReleaseArticleActivity.this,"HotReleaseArticleActivity");
    }

    ///////////广告的控制/////////////
    private void initadvertisement() {
        ((CheckBox)findViewById(R.id.checkshowcard)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    showcard=1;
                }else {
                    showcard=2;
                }
            }
        });
        lyadvertisement=findViewById(R.id.lyadvertisement);
        lyadvertisementcheckBox=findViewById(R.id.lyadvertisementcheckBox);
        // insertAd is assigned a few lines below. That is fine because clicks only arrive after
        // onCreate has returned.
        lyadvertisementcheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (insertAd.isChecked()){
                    insertAd.setChecked(false);
                }else {
                    insertAd.setChecked(true);
                }
            }
        });
        insertAd=findViewById(R.id.colses);
        // The checkbox only shows or hides the ad panel. type is set by topAd and bottomAd.
        insertAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    lyadvertisement.setVisibility(View.VISIBLE);
                }else {
                    lyadvertisement.setVisibility(View.GONE);
                }
            }
        });
        topAd =findViewById(R.id.colses1);
        topAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // bottomAd.setChecked(false) fires bottomAd's listener, which sets type to 0. type=1
                // must come after that call, or switching from bottomAd to topAd would leave type
                // at 0.
                if (isChecked){
                    bottomAd.setChecked(false);
                    topAd.setTextColor(getResources().getColor(R.color.colorappblue));
                    type=1;
                }else {
                    topAd.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                    type=0;
                }
            }
        });
        bottomAd =findViewById(R.id.colses2);
        bottomAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same order as topAd: clear the other box first, then set type. type is 0 with
                // neither box checked, 1 for topAd and 3 for bottomAd.
                if (isChecked){
                    topAd.setChecked(false);
                    bottomAd.setTextColor(getResources().getColor(R.color.colorappblue));
                    type=3;
                }else {
                    bottomAd.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                    type=0;
                }
            }
        });
    }
    /**
     * Reads the current form, builds a signed parameter set and posts it. The signature is
     * computed from the map, while the API call passes the same seven values as separate
     * arguments, so a field added to one belongs in the other too.
     */
    public void shareMaterial(){
        // sharing blocks a second submit while one is in flight. It is cleared on a network error,
        // on a non-1 code, or when the share dialog is cancelled. After a successful share it
        // stays set until that cancel.
        if(sharing){
            return;
        }
        sharing=true;
        title=articletitle.getText().toString();
        // An empty excerpt is replaced by a fixed placeholder text, and that text is used in both
        // the signature and the request.
        String ecrpts= describe.getText().length()==0?"精彩内容点击查看":describe.getText().toString();
        // The TreeMap keeps its keys in String.compareTo order, so SignForInster receives them
        // sorted. Uppercase sorts before lowercase, which gives ADInsertionForm, libraryID,
        // linkedDescribe, linkedThumbnail, linkedTitle, showStatus, userID.
        Map<String,String> params=new TreeMap<String, String>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // 升序排序
                return obj1.compareTo(obj2);
            }
        });
        params.put("userID",SharedUtil.getString("userID"));
        params.put("libraryID",id);
        params.put("linkedThumbnail",imageurl);
        params.put("linkedTitle",title);
        params.put("linkedDescribe",ecrpts);
        // type and showcard are sent as decimal strings, for example type 3 is sent as "3".
        params.put("ADInsertionForm",type+"");
        params.put("showStatus",showcard+"");
        // The signature covers the map's seven entries and is passed as the last argument of the
        // call below.
        String sign=SignForInster.signForInspiry(params);
        ApiRetrofit.getInstance().getApiService().shareMaterial(SharedUtil.getString("userID"),
                id,imageurl,title,ecrpts,type+"",showcard+"",sign)
                .subscribeOn(Schedulers.io())                   //在IO线程进行网络请求
                .observeOn(AndroidSchedulers.mainThread())         //在主线程处理请求成功的数据
                .subscribe(new Subscriber<Linkentity>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        sharing=false;
                        Toast.makeText(HotReleaseArticleActivity.this,"网络故障",Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onNext(Linkentity link) {
                        System.out.println(link);
                        Log.d("print", getClass().getSimpleName() + ">>>>-----网址-------->" + link);
                        // Code 1 means success and carries the article. The dialog receives the
                        // server's URL, ID, title, description and thumbnail, not the local form
                        // values.
                        if (link.getCode()==1){
                            new ShareArticle().showDialog(HotReleaseArticleActivity.this,
                                    link.getArticle().getArticle_url(),link.getArticle().getArticleID(),
                                    link.getArticle().getLinkedTitle(),link.getArticle().getLinkedDescribe(),
                                    link.getArticle().getLinkedThumbnail(),new ShareArticle.Isshowlistener(){
                                        @Override
                                        public void onCancel() {
                                            sharing=false;
                                        }                                    });
                        }else {
                            sharing=false;
                            // For any other code, the server's msg is shown as the toast text.
                            Toast.makeText(HotReleaseArticleActivity.this,link.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }
    /**
     * Opens AvatarStudio to take or pick a photo, cropped square to 200x200. The chosen uri is
     * shown immediately, but imageurl changes only once the upload succeeds, so a submit made
     * before that still sends the previous thumbnail.
     */
    public void putinmage() {
        new AvatarStudio.Builder(this)
                //裁剪
                .needCrop(true)
                //字体颜色
                .setTextColor(getResources().getColor(R.color.colorappblue))
                //背景是否变暗显示
                .dimEnabled(true)
                //裁剪比例
                .setAspect(1, 1)
                //输出尺寸
                .setOutput(200, 200)
                //选项文字
                .setText("打开相机", "从相册中选取", "取消")
                .show(new AvatarStudio.CallBack() {
                    @Override
                    public void callback(final String uri) {
                        // Memory and disk caching are skipped so that Glide reads the cropped file
                        // itself rather than a cached copy.
                        Glide.with(HotReleaseArticleActivity.this).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(articleback);
                        // The progress dialog stays up until the upload's success or failure
                        // callback closes it.
                        final Showbuffer showbuffer=new Showbuffer().showdialog(HotReleaseArticleActivity.this);
                        // The upload starts from a new thread and places the local file under the
                        // sales/image/ prefix.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new PutObjectSamples(HotReleaseArticleActivity.this, "sample-bucket", "sales/image/", uri, new PutObjectSamples.Putimage() {
                                    @Override
                                    public void onSuccess(String urllian) {
                                        // From here on, the next shareMaterial call sends this
                                        // uploaded URL as linkedThumbnail.
                                        imageurl = urllian;
                                        showbuffer.closedialog();
                                    }

                                    @Override
                                    public void onFailure() {
                                        // After a failure imageurl keeps its earlier value, even
                                        // though articleback already shows the picked image.
                                        Toast.makeText(HotReleaseArticleActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                        showbuffer.closedialog();
                                    }
                                }).asyncPutObjectFromLocalFile();
                            }
                        }).start();
                    }
                });
    }
}
