/*
 * Builds a shareable link article from a URL passed in the intent. The page is fetched on a
 * background thread and its metadata prefills the title, description and cover image. The user can
 * edit these, replace the cover with a cropped photo uploaded through PutObjectSamples, and choose
 * ad options before submitting with addLinkShare. The fields title, describestr and imageurl are
 * shared by the fetch thread, the upload callback and the submit. imageurl uses "x" to mean no
 * image, and that marker is swapped for a fixed default image URL before the image is displayed or
 * submitted. A successful reply opens the share dialog, while the sharing flag stops a second
 * submit from going out during a pending one.
 */
package com.tx.saleapp.view.sonview.reptile.link;

import android.graphics.Paint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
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
import com.tx.saleapp.view.sonview.my.login.HtmlInfo;
import com.wyp.avatarstudio.AvatarStudio;

import java.io.IOException;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class LinkReleaseArticleActivity extends AppCompatActivity {
    private EditText articletitle;
    private EditText describe;
    /**
     * title and describestr first receive fetched values. addLinkShare then overwrites them with
     * the current text of the edit boxes.
     */
    String title;
    String describestr;
    /**
     * 0 when neither topAd nor bottomAd is checked, 1 for topAd, 3 for bottomAd.
     */
    int type=0;
    private String url;
    /**
     * The Handler is created along with the activity on the main thread, so runnables posted to it
     * from the fetch thread run on the UI thread.
     */
    public Handler mHandler = new Handler();
    /**
     * "x" marks that no cover image is known yet. getHtmlInfo also returns "x" when a page has no
     * img element.
     */
    String imageurl="x";
    /**
     * The card option is 1 when checkshowcard is ticked and 2 when it is not; it is sent to the
     * server as a string.
     */
    int showcard=2;
    /**
     * Set on submit and cleared on network error, on a non-1 reply or when the share dialog is
     * cancelled. While it is true, addLinkShare returns at once.
     */
    boolean sharing=false;
    private CheckBox insertAd;
    private CheckBox topAd;
    private CheckBox bottomAd;
    private LinearLayout lyadvertisement;
    private ImageView articleback;
    private LinearLayout lyadvertisementcheckBox;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_link_release_article);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        url = getIntent().getStringExtra("url");
        TextView textView= (TextView) findViewById(R.id.textlook);
        textView.getPaint().setFlags(Paint. UNDERLINE_TEXT_FLAG ); //下划线
        articletitle = (EditText) findViewById(R.id.articletitle);
        describe = (EditText) findViewById(R.id.describe);
        articleback = (ImageView) findViewById(R.id.articleback);
        articleback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                putinmage();
            }
        });
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the title is required; an empty description is replaced with default text
                // in addLinkShare.
                if (!TextUtils.isEmpty(articletitle.getText())){
                    addLinkShare();
                }
                else
                {
                    Toast.makeText(LinkReleaseArticleActivity.this, "请编辑标题", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Listeners are wired before the fetch starts, so the ad options work while the page is
        // still loading.
        initadvertisement();
        url = url.replaceAll(" ", "");
        getWebTitle(url);
        DestroyActivityUtil.addDestoryActivityToMap(this,"LinkReleaseArticleActivity");

    }

    /**
     * Wires the card option, the ad panel toggle and the two mutually exclusive ad-position boxes
     * that set type.
     */
    private void initadvertisement() {
        CheckBox checkshowcard= (CheckBox) findViewById(R.id.checkshowcard);
        checkshowcard.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    showcard = 1;
                }else {
                    showcard = 2;
                }
            }
        });

        lyadvertisement= (LinearLayout) findViewById(R.id.lyadvertisement);
        lyadvertisementcheckBox= (LinearLayout) findViewById(R.id.lyadvertisementcheckBox);
        // insertAd is assigned only below, which works because this listener runs only on a later
        // tap. Toggling insertAd makes its listener show or hide lyadvertisement.
        lyadvertisementcheckBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row flips insertAd, whose own listener then shows or hides the
                // panel.
                if (insertAd.isChecked()){
                    insertAd.setChecked(false);
                }else {
                    insertAd.setChecked(true);
                }
            }
        });
        insertAd= (CheckBox) findViewById(R.id.colses);
        insertAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Hiding the panel only changes visibility; topAd, bottomAd and type keep their
                // current state.
                if (isChecked) {
                    lyadvertisement.setVisibility(View.VISIBLE);
                }else {
                    lyadvertisement.setVisibility(View.GONE);
                }
            }
        });
        topAd= (CheckBox) findViewById(R.id.colses1);
        topAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // bottomAd is unchecked before type is set. If bottomAd was checked, its listener
                // runs during that call and sets type to 0, and then this line sets type to 1, so
                // 1 wins. If bottomAd was already unchecked, setChecked(false) fires no listener.
                if (isChecked) {
                    bottomAd.setChecked(false);
                    topAd.setTextColor(getResources().getColor(R.color.colorappblue));
                    type=1;
                }else {
                    topAd.setTextColor(getResources().getColor(R.color.colortextzhuanye));
                    type=0;
                }
            }
        });
        bottomAd= (CheckBox) findViewById(R.id.colses2);
        bottomAd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Mirror of topAd: topAd's listener may set type to 0 first, and then type ends as
                // 3.
                if (isChecked) {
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
     * Submits the edited title, description, cover, ad position and card option under the stored
     * userID.
     */
    public void addLinkShare() {
        if (sharing){
            return;
        }
        sharing=true;
         title=articletitle.getText().toString();
        // With no description typed, a fixed default text is sent instead.
        if (describe.getText().length()==0){

            describestr="精彩内容点击查看";
        }else {
            describestr=describe.getText().toString();
        }
        // With no fetched or uploaded image, the fixed default image URL is sent and kept in
        // imageurl.
        if (imageurl.equals("x")){
            imageurl="http://oss.saleapp.example/sales/image/1451a798-ccee-4c75-9a59-55e0ced5bb15.jpg";
        }
        ApiRetrofit.getInstance()
                .getApiService()
                .addLinkShare(SharedUtil.getString("userID"),url,imageurl,title,describestr,type+"",showcard+"")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Linkentity>() {
                    @Override
                    public void onCompleted() {
                    }
                    @Override
                    public void onError(Throwable e) {
                        System.out.println(e);
                        // The flag is cleared so the user can tap save again after a failure.
                        sharing=false;
                        Toast.makeText(LinkReleaseArticleActivity.this,"网络故障",Toast.LENGTH_SHORT).show();
                    }
                    @Override
                    public void onNext(Linkentity linkentity) {
                        System.out.println(linkentity);
                        Log.d("print",getClass().getSimpleName() +">>>>-----网址-------->"+linkentity);
                        // Code 1 opens the share dialog and leaves sharing true until that dialog
                        // is cancelled, so no second submit goes out meanwhile.
                        if (linkentity.getCode()==1){
                            // The share dialog receives the article URL, id, title, description
                            // and thumbnail as returned by the server, not the local field values.
                            new ShareArticle().showDialog(LinkReleaseArticleActivity.this,linkentity.getArticle().getArticle_url(), linkentity.getArticle().getArticleID(), linkentity.getArticle().getLinkedTitle(),linkentity.getArticle().getLinkedDescribe(),linkentity.getArticle().getLinkedThumbnail(), new ShareArticle.Isshowlistener() {
                                @Override
                                public void onCancel() {
                                    sharing=false;
                                }
                            });
                        }else {
                            sharing=false;
                            Toast.makeText(LinkReleaseArticleActivity.this,linkentity.getMsg(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Runs the download and parsing on a new thread so the UI thread is not blocked. Results are
     * applied to the views through mHandler. A progress dialog covers the whole load.
     */
    public void getWebTitle(final String url) {
        final Showbuffer showbuffer=new Showbuffer().showdialog(LinkReleaseArticleActivity.this);
        new Thread(){
            @Override
            public void run() {
                super.run();

                try {
                    // Hosts are matched by substring. For this host the title comes from og:title,
                    // the image from twitter:image and the description from twitter:description.
                    // Tags that are missing leave the earlier field values in place, such as "x"
                    // for the image.
                    if (url.contains("mp.weixin.qq.com")){
                        Document document = Jsoup.connect(url).get();
                        Elements metaElements = document.select("head").select("meta");
                        // 循环处理
                        for (Element element : metaElements) {
                            if (element.attr("property").equals("og:title")) {
                                title=element.attr("content");
                            }
                            if (element.attr("property").equals("twitter:image")) {
                                imageurl = element.attr("content");
                            }
                            if (element.attr("property").equals("twitter:description")) {
                                describestr = element.attr("content");
                            }
                        }
                    }else if (url.contains("m.weibo.cn")){
                        Document document = Jsoup.connect(url).get();
                        Elements metaElements = document.select("head").select("meta");
                        // 循环处理
                        for (Element element : metaElements) {
                            if (element.attr("name").equals("description")) {
                                title=element.attr("content");
                            }
                            if (element.attr("property").equals("twitter:image")) {
                                imageurl = element.attr("content");
                            }
                        }
                    }else {
                        // Any other host uses getHtmlInfo, which may return a null title or
                        // description when the page lacks them.
                        HtmlInfo htmlInfo= getHtmlInfo(url);
                        title=htmlInfo.getTitle();
                        describestr=htmlInfo.getDesc();
                        imageurl=htmlInfo.getImageurl();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showbuffer.closedialog();
                            // Null values are skipped so the edit boxes keep their layout text.
                            // setSelection places the cursor after the inserted text.
                            if (title!=null){
                                articletitle.setText(title);
                                articletitle.setSelection(title.length());
                            }
                            if (describestr!=null){
                                describe.setText(describestr);
                                describe.setSelection(describestr.length());
                            }
                            // The default image replaces the "x" marker before loading, so the
                            // preview and a later submit use the same URL.
                            if (imageurl.equals("x")){
                                imageurl="http://oss.saleapp.example/sales/image/1451a798-ccee-4c75-9a59-55e0ced5bb15.jpg";
                            }
                            Glide.with(LinkReleaseArticleActivity.this).load(imageurl).crossFade().into(articleback);
                        }
                    });
                }catch (Exception e){
                    // On any failure no view is updated. Fields assigned before the failure keep
                    // their values and can still be submitted.
                    showbuffer.closedialog();
                }
            }

        }.start();
    }
    /**
     * Fetches the page with a "Mozilla" user agent and a 6000 ms timeout, and returns its title,
     * Description meta content and first image. Network errors are passed on to the caller as
     * IOException.
     */
    public static HtmlInfo getHtmlInfo(String url) throws IOException {
        HtmlInfo htmlInfo= new HtmlInfo();
        Document doc = Jsoup.connect(url).userAgent("Mozilla").timeout(6000).get();
        // text() joins the text of every title element that matches, separated by spaces.
        Elements titles = doc.select("title");
        if(titles.size()>0){
            System.out.println("标题"+titles.text());
            htmlInfo.setTitle(titles.text());
        }
        Elements links = doc.select("meta[name=Description]");
        if(links.size()>0){
            System.out.println("描述"+links.get(0).attr("content"));
            htmlInfo.setDesc(links.get(0).attr("content"));
        }
        // Only the first img with a src attribute is used.
        Elements imgs = doc.select("img[src]");
        if(imgs.size()>0){
            System.out.println("图片链接"+imgs.get(0).attr("src"));
            //判断链接是否包含http
            if(imgs.get(0).attr("src").contains("http")){
                htmlInfo.setImageurl(imgs.get(0).attr("src"));
            }else {
                // A relative, site-absolute or scheme-less path is resolved against the page.
                htmlInfo.setImageurl(imgs.get(0).absUrl("src"));
            }
        }else{
            htmlInfo.setImageurl("x");
        }

        return htmlInfo;
    }
    /**
     * Shows a camera or gallery picker that crops the image to 1:1 and outputs 200×200. The chosen
     * file is previewed at once and then uploaded.
     */
    public void putinmage() {
        new AvatarStudio.Builder(this).needCrop(true).setTextColor(getResources().getColor(R.color.colorappblue)).dimEnabled(true).setAspect(1, 1).setOutput(200,200)
                .setText("打开相机","从相册中选取","取消")
                .show(new AvatarStudio.CallBack() {
                    @Override
                    public void callback(final String uri) {
                        // Both Glide caches are bypassed, so the picked file is decoded afresh for
                        // the preview.
                        Glide.with(LinkReleaseArticleActivity.this).load(uri) .skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE) .into(articleback);
                          final Showbuffer showbuffer= new Showbuffer().showdialog(LinkReleaseArticleActivity.this);
                        // The upload is started from a new thread. Until onSuccess runs, imageurl
                        // still holds its earlier value, and that earlier value is what a submit
                        // made in the meantime would send.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                new PutObjectSamples(LinkReleaseArticleActivity.this,"your-oss-bucket","sales/image/",uri,new PutObjectSamples.Putimage() {
                                    @Override
                                    public void onSuccess(String url) {
                                             // The uploaded object's URL replaces the fetched or
                                             // default cover, so addLinkShare sends it.
                                             imageurl=url;
                                        showbuffer.closedialog();
                                    }
                                    @Override
                                    public void onFailure() {
                                        // On failure imageurl is left unchanged, so the previous
                                        // cover is still used even though the preview shows the
                                        // picked file.
                                        Toast.makeText(LinkReleaseArticleActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
                                        showbuffer.closedialog();
                                    }
                                }).asyncPutObjectFromLocalFile();
                            }
                        }).start();

                    }
                });
    }
}
