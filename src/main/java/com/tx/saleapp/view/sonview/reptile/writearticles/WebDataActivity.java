/*
 * Previews an article. The "title" extra fills the header, and the "diarys" extra, an HTML
 * fragment, is loaded into a WebView behind a style block. That block breaks long words and fits
 * images, video and audio to the screen width. The close icon finishes the activity.
 */
package com.tx.saleapp.view.sonview.reptile.writearticles;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tx.saleapp.R;

/*
    预览文章: shows the "diarys" HTML from the editor under its "title".
 */
public class WebDataActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webdata);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }

        findViewById(R.id.imgclose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Intent intent = getIntent();
        TextView title = (TextView) findViewById(R.id.title);
        title.setText(intent.getStringExtra("title"));

        WebView mWebView = (WebView) findViewById(R.id.webdata);
        // JavaScript is enabled so that scripts embedded in the article's HTML run in the preview.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps tapped links inside this WebView instead of handing them to
        // a browser.
        mWebView.setWebViewClient(new WebViewClient());
        // The same width limits as the article preview, so pictures and videos fit the screen.
        String html = "<head><style>" +
                "*{word-wrap: break-word;word-break: break-all;}" +
                "img,video{max-width:100% !important;height:auto !important;}" +
                "audio{width:100%;}" +
                "</style></head>" +
                intent.getStringExtra("diarys");
        // With a null base URL, relative addresses in the fragment have no site to resolve
        // against. The utf-8 encoding keeps the Chinese text intact.
        mWebView.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
    }
}
