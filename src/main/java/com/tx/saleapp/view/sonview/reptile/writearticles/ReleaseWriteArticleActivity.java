/*
 * Fills a publish form from intent extras: article HTML from "diarys", a title, a cover URL, and
 * an optional id and articleID. The save button requires a title, then calls addImageTextShares
 * when the id extra is present, which also sends id and articleID, or addImageTextShare otherwise.
 * Both read the title, description, imageurl, type and showcard at that moment. Checkbox listeners
 * keep type and showcard current, and putinmage replaces imageurl with the address returned by an
 * upload. A response with code 1 opens ShareArticle's dialog with the returned article's URL, ID,
 * title, description and thumbnail.
 */
package com.tx.saleapp.view.sonview.reptile.writearticles;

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
import com.wyp.avatarstudio.AvatarStudio;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Last step of publishing a written article. It collects the title, description, cover image,
 * ad position and card option, submits them and opens the share dialog on success.
 */
public class ReleaseWriteArticleActivity extends AppCompatActivity {
    private ImageView articleback;
    private EditText describe;
    private EditText articletitle;
    private LinearLayout lyadvertisement;
    private CheckBox insertAd;
    private CheckBox topAd;
    //    是否显示名片
    private int showcard = 2;
    private LinearLayout lyadvertisementcheckBox;
    //    广告位置: 0 无, 1 顶部, 3 底部
    int type = 0;
    /**
     * Article body from the "diarys" extra, sent unchanged by either submit method.
     */
    private String html;
    private String titles;
    /**
     * Starts as the imageurl extra and is replaced when a picked cover finishes uploading; a
     * submission sends whatever it holds at that moment.
     */
    private String imageurl;
    /**
     * Null unless the intent carried "id"; a non-null value routes saving to addImageTextShares.
     */
    private String id;
    private String articleID;
    private CheckBox bottomAd;
    /**
     * Guard flags against double submission, sharing for addImageTextShare and sharingEdit for
     * addImageTextShares. They are cleared on network error, on a code other than 1, or when the
     * share dialog is cancelled. While that dialog is open, further taps are ignored.
     */
    boolean sharing = false;
    boolean sharingEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_release_article);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView textlook = (TextView) findViewById(R.id.textlook);
//        文字下划线
        textlook.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        articletitle = (EditText) findViewById(R.id.articletitle);
        describe = (EditText) findViewById(R.id.describe);
        articleback = (ImageView) findViewById(R.id.articleback);
        articleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putinmage();
            }
        });
        html = getIntent().getStringExtra("diarys");
        titles = getIntent().getStringExtra("title");
        imageurl = getIntent().getStringExtra("imageurl");
        id = getIntent().getStringExtra("id");
        articleID = getIntent().getStringExtra("articleID");
        // An empty or missing title extra leaves the field blank; otherwise the cursor is placed
        // after the text.
        if (!TextUtils.isEmpty(titles)) {
            articletitle.setText(titles);
            articletitle.setSelection(titles.length());
        }
        Log.d("print", getClass().getSimpleName() + ">>>>------------->" + imageurl);
        // An imageurl extra of exactly "x" is swapped for a fixed default cover before loading;
        // any other value is loaded as given.
        if (imageurl.equals("x")) {
            imageurl = "http://images.example/sales/image/1451a798-ccee-4c75-9a59-55e0ced5bb15.jpg";
        }
        Glide.with(this).load(imageurl).crossFade().into(articleback);
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is required; an empty description is filled in later with a
                // default text.
                if (!TextUtils.isEmpty(articletitle.getText())) {
                    Log.d("print", getClass().getSimpleName() + ">>>>------------->" + id + " " + articleID);
                    if (id != null) {
                        addImageTextShares(html);
                    } else {
                        addImageTextShare(html);
                    }
                } else {
                    Toast.makeText(ReleaseWriteArticleActivity.this, "请编辑标题", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Runs after the other views are bound and wires the card and ad-position checkboxes that
        // feed showcard and type.
        initadvertisement();
        // 将Activity添加到队列中
        DestroyActivityUtil.addDestoryActivityToMap(this, "ReleaseWriteArticleActivity");
    }

    //    广告控件初始化
    private void initadvertisement() {
        CheckBox checkshowcard = (CheckBox) findViewById(R.id.checkshowcard);
        checkshowcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showcard = 1;
                } else {
                    showcard = 2;
                }
            }
        });

        lyadvertisement = (LinearLayout) findViewById(R.id.lyadvertisement);
        lyadvertisementcheckBox = (LinearLayout) findViewById(R.id.lyadvertisementcheckBox);
        // Tapping the row toggles insertAd, whose listener shows or hides lyadvertisement.
        lyadvertisementcheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // insertAd is assigned further down in this method; this listener reads it only on
                // a tap, after that assignment. Each setChecked here flips the state, so
                // insertAd's change listener fires.
                if (insertAd.isChecked()) {
                    insertAd.setChecked(false);
                } else {
                    insertAd.setChecked(true);
                }
            }
        });
//        insertAd:加创意广告的控件
        insertAd = (CheckBox) findViewById(R.id.colses);
        insertAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the position panel does not clear topAd, bottomAd or type, so a chosen
                // position is still sent.
                if (isChecked) {
                    lyadvertisement.setVisibility(View.VISIBLE);
                } else {
                    lyadvertisement.setVisibility(View.GONE);
                }
            }
        });
        //        选择广告位置
//        topAd:文章顶部广告的控件
        topAd = (CheckBox) findViewById(R.id.colses1);
        topAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Unchecking bottomAd fires its own listener, which sets type to 0. So type
                    // must be assigned after this call, or it would end up 0.
                    bottomAd.setChecked(false);
                    // A checked position is drawn in the app blue, an unchecked one in the normal
                    // text color.
                    topAd.setTextColor(getResources().getColor(R.color.colorappblue));
                    type = 1;
                } else {
                    topAd.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                    type = 0;
                }
            }
        });
        bottomAd = (CheckBox) findViewById(R.id.colses2);
        bottomAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Same order as in topAd: unchecking topAd resets type to 0 first, then it
                    // is set to 3.
                    topAd.setChecked(false);
                    bottomAd.setTextColor(getResources().getColor(R.color.colorappblue));
                    type = 3;
                } else {
                    bottomAd.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                    type = 0;
                }
            }
        });
    }

    //    提交图文文章并弹出分享
    public void addImageTextShare(String diary) {
        // This also covers the time the request is in flight, between setting the flag and its
        // callback.
        if (sharing) {
            return;
        }
        sharing = true;
        titles = articletitle.getText().toString();
        String describecont;
        // Only a zero-length description gets the default text; a description of spaces only is
        // sent as typed.
        if (describe.getText().length() == 0) {
            describecont = "精彩内容点击查看";
        } else {
            describecont = describe.getText().toString();

        }
        // titles goes in twice, before the fixed text "图文简介" and again after imageurl, and type
        // and showcard become strings, so type 3 is sent as "3". The request runs on an IO thread
        // and its callbacks on the main thread, so they can show toasts and reset the flag
        // directly.
        ApiRetrofit.getInstance().getApiService().addImageTextShare(SharedUtil.getString("userID"), diary, titles, "图文简介", imageurl, titles, describecont, "" + type, "" + showcard)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Linkentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                sharing = false;
                Toast.makeText(ReleaseWriteArticleActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Linkentity linkentity) {
                System.out.println(linkentity);
                Log.d("print", getClass().getSimpleName() + ">>>>-----网址-------->" + linkentity);
                // Code 1 counts as success, and the response's article supplies every share field;
                // any other code shows the server's msg and allows another try.
                if (linkentity.getCode() == 1) {
                    new ShareArticle().showDialog(ReleaseWriteArticleActivity.this, linkentity.getArticle().getArticle_url(), linkentity.getArticle().getArticleID(), linkentity.getArticle().getLinkedTitle(), linkentity.getArticle().getLinkedDescribe(), linkentity.getArticle().getLinkedThumbnail(), new ShareArticle.Isshowlistener() {
                        @Override
                        public void onCancel() {
                            sharing = false;
                        }
                    });
                } else {
                    sharing = false;
                    Toast.makeText(ReleaseWriteArticleActivity.this, linkentity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //    携带文章id提交图文文章并弹出分享
    public void addImageTextShares(String diary) {
        // Same guard as addImageTextShare, but on its own flag.
        if (sharingEdit) {
            return;
        }
        sharingEdit = true;
        titles = articletitle.getText().toString();
        String describecont;
        if (describe.getText().length() == 0) {
            describecont = "精彩内容点击查看";
        } else {
            describecont = describe.getText().toString();

        }
        // Differs from addImageTextShare only by sending id and articleID between type and
        // showcard; articleID is null if the intent lacked that extra.
        ApiRetrofit.getInstance().getApiService().addImageTextShares(SharedUtil.getString("userID"), diary, titles, "图文简介", imageurl, titles, describecont, "" + type, id, articleID, "" + showcard)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Linkentity>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                System.out.println(e);
                sharingEdit = false;
                Toast.makeText(ReleaseWriteArticleActivity.this, "网络故障", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onNext(Linkentity linkentity) {
                System.out.println(linkentity);
                Log.d("print", getClass().getSimpleName() + ">>>>-----网址-------->" + linkentity);
                // Success and failure handling match addImageTextShare, clearing sharingEdit
                // instead of sharing.
                if (linkentity.getCode() == 1) {
                    new ShareArticle().showDialog(ReleaseWriteArticleActivity.this, linkentity.getArticle().getArticle_url(), linkentity.getArticle().getArticleID(), linkentity.getArticle().getLinkedTitle(), linkentity.getArticle().getLinkedDescribe(), linkentity.getArticle().getLinkedThumbnail(), new ShareArticle.Isshowlistener() {
                        @Override
                        public void onCancel() {
                            sharingEdit = false;
                        }
                    });
                } else {
                    sharingEdit = false;
                    Toast.makeText(ReleaseWriteArticleActivity.this, linkentity.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }


    //    放置图片

    public void putinmage() {
        AvatarStudio.Builder builder = new AvatarStudio.Builder(ReleaseWriteArticleActivity.this);
        // The picker offers camera or gallery, crops to a 1:1 square and outputs 200 by 200
        // pixels; the callback gets the local uri of the result.
        builder.needCrop(true).setTextColor(getResources().getColor(R.color.colorappblue)).dimEnabled(true).setAspect(1, 1).setOutput(200, 200).setText("打开相机", "从相册中选取", "取消").show(new AvatarStudio.CallBack() {
            @Override
            public void callback(final String uri) {
                // The local crop is shown at once, with memory and disk caching off so that an
                // earlier image cached under the same uri is not reused.
                Glide.with(ReleaseWriteArticleActivity.this).load(uri).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(articleback);
                // The progress dialog is closed in both upload callbacks.
                final Showbuffer showbuffer = new Showbuffer().showdialog(ReleaseWriteArticleActivity.this);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uploads the local file under the "sales/image/" prefix; the resulting
                        // address arrives in onSuccess.
                        new PutObjectSamples(ReleaseWriteArticleActivity.this, "your-bucket-name", "sales/image/", uri, new PutObjectSamples.Putimage() {
                            @Override
                            public void onSuccess(String urls) {
                                // Until this runs, imageurl keeps the previous cover, and a save
                                // made meanwhile sends that one.
                                imageurl = urls;
                                showbuffer.closedialog();
                            }

                            @Override
                            public void onFailure() {
                                // On failure imageurl stays unchanged while the preview already
                                // shows the new crop.
                                Toast.makeText(ReleaseWriteArticleActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                showbuffer.closedialog();
                            }
                        }).asyncPutObjectFromLocalFile();
                    }
                }).start();
            }
        });
    }
}
