/*
 * onCreate wires the title and the back arrow, sets up the WebView and loads the URL from the
 * intent; onBackPressed then uses the same webView field to walk back through history before
 * leaving.
 */
package com.tx.saleapp.view.main.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.tx.saleapp.R;

/**
 * Shows the page of the "url" extra under the "title" extra. Links open in the same view; the
 * back key goes back through the pages first.
 */
public class WebviewActivity extends AppCompatActivity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        TextView webtitle = (TextView) findViewById(R.id.webtitle);
        // A missing extra gives null, which leaves the title empty.
        webtitle.setText(getIntent().getStringExtra("title"));
        // The arrow finishes the screen at once, unlike the back key, which steps back through
        // history first.
        findViewById(R.id.webback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        // DOM storage is turned on together with JavaScript, so pages can use localStorage.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // Setting any WebViewClient keeps clicked links inside this view instead of handing them
        // to a browser app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }
}
