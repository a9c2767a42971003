/*
 * Shows a web page inside the app rather than in an external browser. open() packs the URL into an
 * Intent extra and onCreate() reads it back to load it into a WebView built in code. The back key
 * walks the page history before it closes the screen, and onDestroy() releases the WebView.
 */
package com.timetop.shark;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The app's own web screen: shows one page in a WebView, following its links inside the screen;
 * back goes back a page, then closes.
 */
public class SharkBrowser extends Activity {
    private static final String EXTRA_URL = "url";

    private WebView webView;

    /**
     * Can be called from any Context, including a service or the application.
     */
    public static void open(Context context, String url) {
        Intent intent = new Intent(context, SharkBrowser.class);
        intent.putExtra(EXTRA_URL, url);
        // A Context that is not an Activity has no task to put the new screen in, so the flag asks
        // for a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // With a plain client set, clicked links load in this WebView instead of being handed to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // The URL is the extra that open() stored under EXTRA_URL.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }

    @Override
    public void onBackPressed() {
        // Each back press undoes one page; only when there is no history does the activity finish.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // The WebView is destroyed before super.onDestroy(), so its resources are released while
        // the activity still exists.
        webView.destroy();
        super.onDestroy();
    }
}
