/*
 * Displays one page in a WebView. A URL extra beginning with "http" is loaded as a web address
 * with JavaScript and zoom enabled, and any other non-empty value is rendered directly as HTML
 * markup. MyWebViewClient keeps followed links inside the same WebView and forwards page-finished
 * events to the activity's onPageFinished hook, while onKeyDown turns the back key into history
 * navigation.
 */
package com.nordemex.bangbang.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordemex.bangbang.R;

public class NewsDtlActivity extends BaseActivity {
    public static final String EXTRA_NAME_WEB_VIEW_TITLE = "EXTRA_NAME_WEB_VIEW_TITLE";
    public static final String EXTRA_NAME_WEB_VIEW_URL = "EXTRA_NAME_WEB_VIEW_URL";

    private WebView mWebView;
    private String url;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news_dtl);

        initView();

        title = getIntent().getStringExtra(EXTRA_NAME_WEB_VIEW_TITLE);
        url = getIntent().getStringExtra(EXTRA_NAME_WEB_VIEW_URL);
        // A missing or empty extra leaves the WebView blank.
        if (TextUtils.isEmpty(url)) return;
        // The prefix test also accepts https addresses.
        if (url.startsWith("http")) {
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.loadUrl(url);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(true);
            settings.setBuiltInZoomControls(true);
            settings.setUseWideViewPort(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccess(true);
            mWebView.setVerticalScrollBarEnabled(true);
        } else {
            // A null encoding means the markup is read as plain content rather than base64.
            mWebView.loadData(url, "text/html; charset=UTF-8", null);
        }
    }

    public void initView() {
        mWebView = findViewById(R.id.web_view);
    }

    public void onPageFinished(String url) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key first steps through page history; only when there is none does it fall
        // through to the inherited handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the link here and returning true keeps navigation inside this WebView
            // instead of handing the link to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            NewsDtlActivity.this.onPageFinished(url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

    }
}
