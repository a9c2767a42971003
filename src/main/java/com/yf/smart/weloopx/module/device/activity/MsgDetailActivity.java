/*
 * Reads two string extras from the launching intent and puts them into the layout: the title into
 * a text view and the address into a WebView.
 */
package com.yf.smart.weloopx.module.device.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.yf.smart.weloopx.R;
import com.yf.smart.weloopx.app.AppActivity;

/**
 * Shows one web page (extra "URL") under its title (extra "title").
 */
public class MsgDetailActivity extends AppActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The address key is upper-case "URL", unlike the "url" that MoreProductActivity reads, so
        // callers must use this spelling.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_msg_detail);
        ((TextView) findViewById(R.id.tvTitle)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.webView)).loadUrl(getIntent().getStringExtra("URL"));
    }
}
