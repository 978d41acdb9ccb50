/*
 * Shows the page named by the "url" extra under a title bar that displays the "title" extra. Links
 * clicked inside the page load in this same WebView.
 */
package com.uu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewActivity extends Activity {

    private WebView browser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        WebViewActivity activity = this;
        findViewById(R.id.web_view_back_text).setOnClickListener(v -> {
            Log.i("d", "点击了返回");
            // Behaves like the system back key; since it is not overridden here, it finishes this
            // activity rather than stepping back through the page history.
            activity.onBackPressed();
        });
        Intent intent = this.getIntent();
        String link = intent.getStringExtra("url");
        String title = intent.getStringExtra("title");
        TextView textView = findViewById(R.id.web_view_title);
        textView.setText(title);

        browser = (WebView) findViewById(R.id.web_view_content);
        browser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps navigation inside this view
                // instead of handing the link to another app.
                view.loadUrl(url);
                return true;
            }
        });
        browser.loadUrl(link);
    }
}
