package com.quamero.fontstore;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.quamero.BaseActivity;

/**
 * Shows one web page under its title; both come in the extras.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);

        setTextWithTypeface(R.id.text_view_web_view_title, getIntent().getStringExtra("web_view_title_tag"));
        WebView webView = findViewById(R.id.web_view);
        // Links open in this view rather than in a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("web_view_url_tag"));
    }
}
