/*
 * Shows one article whose id, title, date, excerpt and image URL arrive in the launching intent.
 * getArticleDetail fetches the author and HTML body with a signed request, wraps the body in CSS,
 * and initWebView renders it under a header built from the escaped title, author and time. The
 * save button passes the intent values to the release screen. The edit button opens the writer
 * only after a successful load has set content. The screen also takes transient audio focus in
 * onPause and gives it back in onResume or onDestroy.
 */
package com.tx.saleapp.view.sonview.resources.hotarticles;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tx.saleapp.R;
import com.tx.saleapp.api.ApiRetrofit;
import com.tx.saleapp.entity.Articleentity;
import com.tx.saleapp.util.DestroyActivityUtil;
import com.tx.saleapp.util.sin.SignForInster;
import com.tx.saleapp.view.sonview.reptile.writearticles.WriteArticleActivity;

import java.util.Comparator;
import java.util.Map;
import java.util.TreeMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PreviewContentActivity extends AppCompatActivity {

    private WebView mWebView;
    private TextView textname;
    private AudioManager audioManager;
    private AudioManager.OnAudioFocusChangeListener listener;

    private String title;
    private String time;
    private String excerpt;
    /**
     * Stays null until a detail response with code 1 arrives, and the edit button checks for this;
     * once set it holds the CSS-wrapped HTML, not the raw body.
     */
    private String content;
    private String imageurl;
    private String id;
    /**
     * Read only from the intent; the list fragment in this package does not set it, so it is null
     * when opened from there.
     */
    private String articleID;
    private TextView tv_no_date;
    private ImageView icon_novisitor;
    /**
     * The detail request, cancelled in onDestroy.
     */
    private Subscription subscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview_content);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {//文字颜色为深色

            // The light status bar flag exists only from API 23 (M), hence the version check.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv_no_date = (TextView) findViewById(R.id.tv_no_date);
        icon_novisitor = (ImageView) findViewById(R.id.image_no_visitor);
        findViewById(R.id.preservation).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent = new Intent(PreviewContentActivity.this, HotReleaseArticleActivity.class);
                intent.putExtra("id",id);
                intent.putExtra("title",title);
                intent.putExtra("excerpt",excerpt);
                intent.putExtra("imageurl",imageurl);
                startActivity(intent);
            }
        });
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The edit button is blocked until a successful detail load, because the writer
                // needs the article body.
                if(content != null){
                    Intent intent = new Intent(PreviewContentActivity.this, WriteArticleActivity.class);
                    intent.putExtra("articleID",articleID);
                    intent.putExtra("id",id);
                    intent.putExtra("title",title);
                    // The writer receives the wrapped HTML, including the style head added in
                    // onNext.
                    intent.putExtra("content",content);
                    intent.putExtra("imageurl",imageurl);
                    startActivity(intent);
                }else{
                    Toast.makeText(PreviewContentActivity.this, "编辑失败", Toast.LENGTH_SHORT).show();
                }

            }
        });
       TextView titleView = (TextView) findViewById(R.id.title);
          textname = (TextView) findViewById(R.id.textname);
        TextView date = (TextView) findViewById(R.id.date);

        Intent intent =getIntent();
        title = intent.getStringExtra("title");
        titleView.setText(title);
        time = intent.getStringExtra("time");
        date.setText(time);
        excerpt = intent.getStringExtra("excerpt");
        // This id keys the detail request made just below and is also passed on by both buttons.
        id = intent.getStringExtra("id");
        articleID = intent.getStringExtra("articleID");
        imageurl = getIntent().getStringExtra("imageurl");

        /**初始化文章详情*/
        getArticleDetail(id);

        DestroyActivityUtil.addDestoryActivityToMap(this,"PreviewContentActivity");

    }

    /**获取文章详情*/
    private void getArticleDetail(String id) {

        // A sorted map as in the list fragment; it holds the single key libraryID, whose value is
        // also sent as the request parameter.
        Map<String,String> idmap = new TreeMap<>(new Comparator<String>() {
            @Override
            public int compare(String obj1, String obj2) {
                // 升序排序
                return obj1.compareTo(obj2);
            }
        });
        idmap.put("libraryID",id);
        String sign = SignForInster.signForInspiry(idmap);

        subscription = ApiRetrofit.getInstance().getApiService().getArticleDetail(id, sign)
                      .subscribeOn(Schedulers.io())
                      .observeOn(AndroidSchedulers.mainThread())
                      .subscribe(new Subscriber<Articleentity>() {
                  @Override
                  public void onCompleted() {
                  }

                  @Override
                  public void onError(Throwable e) {
                      System.out.println(e);
                      Log.d("print", getClass().getSimpleName()+">>>>----预览内容错误--------->"+e);
                      // On failure the error text and the failed icon are shown, and content stays
                      // null, so edit shows its failure toast.
                      tv_no_date.setText("网络故障，请检查网络");
                      tv_no_date.setVisibility(View.VISIBLE);
                      icon_novisitor.setImageResource(R.drawable.icon_refreshfailed);
                      icon_novisitor.setVisibility(View.VISIBLE);
                  }

                  @Override
                  public void onNext(Articleentity articleentity) {
                      Log.d("print", getClass().getSimpleName()+">>>>------------->"+articleentity.toString());
                      System.out.println(articleentity);
                      if (articleentity.getCode() ==1) {

                          // This value is replaced a few lines below by the wrapped version, which
                          // reads the body from the response again.
                          content = articleentity.getInfo().getContent();
                          textname.setText(articleentity.getInfo().getAuthor());
                          // The wrapper forces long words to break and caps images, sections and
                          // all other elements at 100% width, with 100px of padding at the bottom
                          // so the text can scroll clear of the screen's end.
                          content = "<head><style>" +
                                  "*{word-wrap: break-word;word-break: break-all;}" +
                                  ".af{width:100%;padding-bottom:100px;}" +
                                  ".af img{ max-width:100% !important;height:auto!important;}" +
                                  ".af *{max-width:100% !important;}" +
                                  ".af section{max-width:100% !important;}" +
                                  "</style></head>" +
                                  "<Div class='af'>" +
                                  articleentity.getInfo().getContent()+
                                  "</Div>";
                          initWebView(content,articleentity.getInfo().getAuthor());

                      }else {
                          // A non-success code shows the server's message and leaves content null.
                          Toast.makeText(PreviewContentActivity.this, articleentity.getMsg(), Toast.LENGTH_SHORT).show();
                      }
                  }
              });
    }

    /**
     * Called once per successful detail response; it looks up the WebView and sets it up again
     * each time before loading.
     */
    public void initWebView(String data,String author) {
        mWebView = (WebView) findViewById(R.id.showdiarys);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setLoadWithOverviewMode(true);
        mWebView.setVerticalScrollBarEnabled(false);
        mWebView.setHorizontalScrollBarEnabled(false);
        webSettings.setTextSize(WebSettings.TextSize.NORMAL);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebView.getSettings().setJavaScriptEnabled(true);
        // With a plain WebViewClient, links open inside this WebView instead of being handed to
        // another app.
        mWebView.setWebViewClient(new WebViewClient());
        // SINGLE_COLUMN narrows content to the screen width, which works with the width caps in
        // the wrapping CSS.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);


            // Title, author and time are HTML-escaped, but String.valueOf turns a null into the
            // text "null", so a missing time extra shows as "null". The article body in data is
            // appended unescaped after the header and its styles.
            String html ="<link rel='stylesheet' href='https://cdn.saleapp.example/Article/css/article.css'>" +
                    "<style>" +
                    ".article_centerTop{padding:5px 0 20px 0;}" +
                    ".article_title{width: 100%;font-size:18px;font-family:PingFang SC;font-weight:bold;color:rgba(42,65,89,1);line-height:30px;}" +
                    ".article_text{width:100%;font-size:15px;font-family:PingFang SC;color:rgba(137,151,165,1);margin-top: 10px;}" +
                    ".article_name{color:rgba(54,99,255,1);margin: 0 15px 0 0;}" +
                    ".article_centerBottom{    width: 100%;}\n" +
                    "</style>" +
                    "<div class=\"article_centerTop\">" +
                    "<p class=\"article_title\">"+TextUtils.htmlEncode(String.valueOf(title))+"</p>" +
                    "<p class=\"article_text\">" +
                    "<span class=\"article_name\">"+TextUtils.htmlEncode(String.valueOf(author))+"</span>" +
                    "<span class=\"article_time\">"+TextUtils.htmlEncode(String.valueOf(time))+"</span>" +
                    "</p><input type=\"hidden\" id=\"articleID\" name=\"articleID\" value=\"151\"></div>"+
                    data;

        // A null base URL with text/html in UTF-8 loads the string directly; only the absolute
        // stylesheet link points outside it.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
             }


    @Override
    protected void onResume() {
        super.onResume();
        // The null check covers the first resume after onCreate, when no pause has requested focus
        // yet.
        if (audioManager !=null){
            audioManager.abandonAudioFocus(listener);
            audioManager =null;
        }

    }


    @Override
    protected void onPause() {
        // Each pause takes transient music-stream focus with a new listener; onResume gives it
        // back, or onDestroy when the screen is closed.
        super.onPause();
        //获取系统音频服务
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // A new listener is made on each pause, and its empty callback ignores focus changes; the
        // same instance must reach abandonAudioFocus for the release to match.
        listener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
            }
        };
        //主要设置焦点，指定是哪种音频类型，及持续焦点还是瞬间焦点。
        audioManager.requestAudioFocus(listener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the detail request so its callbacks do not touch views after the screen is gone.
        subscription.unsubscribe();
        // Closing the screen pauses it without a resume after, so the focus is given back here.
        if (audioManager !=null){
            audioManager.abandonAudioFocus(listener);
            audioManager =null;
        }
    }
}
