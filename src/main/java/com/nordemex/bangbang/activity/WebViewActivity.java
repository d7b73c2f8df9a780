/*
 * Shows whatever arrives in the EXTRA_NAME_WEB_VIEW_URL extra. A value starting with http is
 * loaded as a page with JavaScript, DOM storage and caching enabled, and any other value is
 * rendered as an HTML string. For pages, MyWebViewClient keeps link navigation inside the view,
 * sets orientation from each URL and finishes the activity on exit markers. The back key walks
 * WebView history before leaving. WebView state travels with the activity's saved state, and the
 * view is emptied and destroyed in onDestroy.
 */
package com.nordemex.bangbang.activity;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.nordemex.bangbang.R;

public class WebViewActivity extends BaseActivity{

    private WebView mWebView;
    public static final String EXTRA_NAME_WEB_VIEW_URL = "EXTRA_NAME_WEB_VIEW_URL";
    private static final String TAG = "WebViewActivity";
    private Button mClearCacheBtn;
    /**
     * Decoded once in onCreate and returned by the chrome client as the default video poster.
     */
    private Bitmap bitmap;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_view);
        initView();

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.web_chrome_client_bg);
        String requestedUrl = getIntent().getStringExtra(EXTRA_NAME_WEB_VIEW_URL);
        // With an empty or missing extra, nothing is loaded and the clear-cache button gets no
        // listener, because its listener is set at the end of this method.
        if (TextUtils.isEmpty(requestedUrl))
            return;
        // Only this branch installs MyWebViewClient, the chrome client and the settings below. The
        // HTML branch runs with WebView defaults.
        if (requestedUrl.startsWith("http")){
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.loadUrl(requestedUrl);
            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            settings.setUseWideViewPort(true);
            settings.setDisplayZoomControls(false);
            settings.setAllowFileAccess(false);
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);

            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

            // API 19 and up render the WebView on a hardware layer, and older versions use
            // software.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            // 1024 * 1024 * 1024 is 1,073,741,824 bytes, a 1 GiB app cache limit.
            settings.setAppCacheMaxSize(1024 * 1024 * 1024);
            settings.setDomStorageEnabled(true);
            settings.setDatabaseEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            settings.setEnableSmoothTransition(true);

            // The app cache directory serves as both the database path and the app cache path.
            String databaseCachePath = getCacheDir().getAbsolutePath();
            Log.d(TAG, databaseCachePath);
            settings.setDatabasePath(databaseCachePath);
            settings.setAppCachePath(databaseCachePath);
            settings.setAppCacheEnabled(true);

            settings.setMediaPlaybackRequiresUserGesture(false);

            mWebView.setVerticalScrollBarEnabled(true);
            mWebView.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.web_chrome_client_bg, null));

            mWebView.setWebChromeClient(
                    new WebChromeClient(){
                        @Override
                        public Bitmap getDefaultVideoPoster() {
                            try{
                                return bitmap;
                            }catch(Exception e){
                                return super.getDefaultVideoPoster();
                            }
                        }
                    }
            );

        }else{
            // Here the extra is treated as the HTML content itself, not as a URL.
            mWebView.loadData(requestedUrl, "text/html; charset=UTF-8", null);
        }

        mClearCacheBtn.setOnClickListener(v -> clearWebViewCache());
    }

    private void initView(){
        mWebView = findViewById(R.id.web_view);
        mClearCacheBtn = findViewById(R.id.clear_cache_btn);
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            hideSystemUI(WebViewActivity.this.getWindow());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Checked on every page start, so each navigation can change orientation. A URL
            // containing portrait=true locks portrait, and any other URL locks landscape.
            if (url.contains("portrait=true"))
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            else
                WebViewActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            // Either marker closes the screen. For example, a URL ending in ?ExitGame matches the
            // first test.
            if (url.contains("?ExitGame") || url.contains("ExitGame=True"))
                WebViewActivity.this.finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history while there is any, and only then falls through to the
        // default back handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearWebViewCache(){
        mWebView.clearCache(true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves WebView history so that restoreState can bring back the pages after the activity
        // is recreated.
        mWebView.saveState(outState);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mWebView.restoreState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onDestroy() {
        // Swaps in empty content and clears history before destroying the view. The field is then
        // nulled so this block runs only once.
        if (mWebView != null){
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }
}
