/*
 * Shows one web page under a title bar, both taken from intent extras. Back from the title-bar
 * button or from the system steps back through the page's history, and closes the screen only at
 * the first page. The WebView is destroyed with the activity.
 */
package com.iflytek.smartcity.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.iflytek.smartcity.R;

/**
 * 隐私政策页：显示 extra_url 的网页，标题为 title
 */
public class SecretActivity extends Activity {

    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_secret);
        TextView title = findViewById(R.id.title);
        title.setText(getIntent().getStringExtra("title"));
        findViewById(R.id.back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reuses onBackPressed so that the button walks the page history in the same way
                // as system back.
                onBackPressed();
            }
        });
        webView = findViewById(R.id.webview);
        // Scripts and DOM storage are switched on for pages that depend on them.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        // Links stay inside this screen instead of opening a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("extra_url"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Frees the WebView while the activity is still valid, before the base teardown.
        webView.destroy();
        super.onDestroy();
    }
}
