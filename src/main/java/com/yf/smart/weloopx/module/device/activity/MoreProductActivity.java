/*
 * Builds on PlainScreenActivity for the back arrow, sets its layout, then loads the address into a
 * WebView.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.yf.smart.weloopx.R;

/**
 * The maker's other products: the web page of extra "url", titled by extra "title".
 */
public class MoreProductActivity extends PlainScreenActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayout(R.layout.activity_more_product);
        setTitle(getIntent().getStringExtra("title"));
        WebView webView = findViewById(R.id.wv_more_product);
        // Giving the WebView a plain WebViewClient keeps links the page follows inside this view
        // instead of handing them to another app.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
