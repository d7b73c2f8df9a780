/*
 * Shows a report page in a WebView under a header title and back button, with the title and URL
 * taken from intent extras. Strings starting with "http" are loaded as pages with JavaScript,
 * storage and caching enabled, a script bridge registered, and MyWebViewClient attached; any other
 * string is rendered directly as inline HTML. MyWebViewClient keeps same-host links inside the
 * WebView, hands all other links to the system, and shows the progress bar only while a page
 * loads. Page scripts use JSInterface to open another web activity or to pick a WeChat share
 * target for a report. The back key walks WebView history before leaving, and the WebView's state
 * travels in the activity's saved-state bundle.
 */
package com.nordemex.bangbang.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.ZyoApplication;

import java.io.ByteArrayOutputStream;

public class GameLogWebViewActivity extends BaseActivity {
    private static final String TAG = GameLogWebViewActivity.class.getSimpleName();

    /**
     * Intent extra keys read in onCreate; JSInterface also reuses the URL key when it launches
     * MainPageWebViewActivity.
     */
    public static final String EXTRA_NAME_WEB_VIEW_URL = "EXTRA_NAME_WEB_VIEW_URL";
    public static final String EXTRA_NAME_HEADER_TITLE = "EXTRA_NAME_HEADER_TITLE";

    private LinearLayout mBackBtn;
    private TextView mHeaderTitleTv;
    private WebView mWebView;
    private ProgressBar mPb;
    /**
     * Host of the launch URL, set only in the "http" branch; MyWebViewClient compares each clicked
     * link's host against it to decide whether the link stays in this WebView.
     */
    private String mPageHost;

    @SuppressLint("SetJavaScriptEnabled")
    @JavascriptInterface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game_log_web_view);
        initView();

        String headerTitle = getIntent().getStringExtra(EXTRA_NAME_HEADER_TITLE);
        mHeaderTitleTv.setText(headerTitle);

        // Calls the activity's own back handling directly, so this button leaves the screen even
        // when the WebView still has pages to go back to, unlike the hardware back key in
        // onKeyDown.
        mBackBtn.setOnClickListener(v -> {
            super.onBackPressed();
        });

        String url = getIntent().getStringExtra(EXTRA_NAME_WEB_VIEW_URL);
        Log.d(TAG, String.valueOf(url));
        // With a null or empty URL the header title is still shown but the WebView is left blank.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // The prefix test also accepts "https" URLs; a string such as "<p>no data</p>" goes to the
        // else branch, where no client, JavaScript or bridge is set up.
        if (url.startsWith("http")) {
            mPageHost = Uri.parse(url).getHost();
            mWebView.setWebViewClient(new MyWebViewClient());
            mWebView.loadUrl(url);

            WebSettings settings = mWebView.getSettings();
            settings.setJavaScriptEnabled(true);
            // Page scripts reach the bridge as a global named "JSInterface", e.g.
            // JSInterface.shareReport(url, name).
            mWebView.addJavascriptInterface(new JSInterface(this), "JSInterface");

            settings.setSupportZoom(false); // 不支持缩放
            settings.setBuiltInZoomControls(false); // 不启用内置缩放装置
            settings.setUseWideViewPort(true); // 自适应屏幕
            settings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
            settings.setAllowFileAccess(true); // 允许访问文件
            mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY); // 滚动条覆盖在内容外侧
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);  // 提高渲染优先级
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  // 硬解
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null); //硬解关闭
            }

            //以下缓存策略大家自己选用
            settings.setCacheMode(WebSettings.LOAD_DEFAULT); // 设置缓存模式
            // 1073741824 bytes is 1024 × 1024 × 1024, i.e. 1 GB.
            settings.setAppCacheMaxSize(1073741824L); // 应用缓存上限 1GB
            //开启DOM storage API功能
            settings.setDomStorageEnabled(true);
            //开启database storage API功能
            settings.setDatabaseEnabled(true);
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);//支持内容重新布局
            settings.setEnableSmoothTransition(true);//平滑过渡
            String cacheDirPath = getCacheDir().getAbsolutePath();
            Log.d(TAG, cacheDirPath);
            // The database path and the application cache path share the app's cache directory.
            settings.setDatabasePath(cacheDirPath); //设置数据库缓存路径
            settings.setAppCachePath(cacheDirPath); //设置  Application Caches 缓存目录
            settings.setAppCacheEnabled(true);

            // Lets page media start playing without the user tapping first.
            settings.setMediaPlaybackRequiresUserGesture(false);
            mWebView.setVerticalScrollBarEnabled(true);

            Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.web_chrome_client_bg, null);
            mWebView.setBackground(drawable);
        } else {
            // The whole extra is passed as the HTML body, with a null encoding argument.
            mWebView.loadData(url, "text/html; charset=UTF-8", null);
        }
    }


    private void initView() {
        mBackBtn = findViewById(R.id.back_btn);
        mHeaderTitleTv = findViewById(R.id.header_title_tv);
        mWebView = findViewById(R.id.game_log_web_view);
        mPb = findViewById(R.id.game_log_web_view_pb);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Re-applied on every resume, and again in onPageFinished after each load.
        hideSystemUI(getWindow());
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Steps back through pages visited inside the WebView; only once there is no history does
        // the key fall through to the default handling.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the WebView's back/forward list in the same bundle; onRestoreInstanceState puts
        // it back.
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
        if (mWebView != null) {
            // Loads an empty page to stop the current content before clearing history and
            // destroying the view; nulling the field makes the guard skip this work on any later
            // call.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        super.onDestroy();
    }

    public static class JSInterface {
        private final Context mContext;

        public JSInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void showErrorReview(String url) {
            // Opens MainPageWebViewActivity on the given URL, passed under this activity's URL
            // key.
            Intent intent = new Intent(mContext, MainPageWebViewActivity.class);
            intent.putExtra(EXTRA_NAME_WEB_VIEW_URL, url);
            mContext.startActivity(intent);
        }

        @JavascriptInterface
        public void shareReport(String url, String reportName) {
            // Fills the share-text format string with reportName.
            String shareText = TextUtils.concat(mContext.getString(R.string.game_report_share_to_friend_text,
                    reportName)).toString();

            // Posting to the main looper moves dialog creation off the bridge's background thread
            // onto the UI thread; the delay is zero.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(() -> {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setTitle(R.string.please_select_a_sharing_way);
                // Positive button shares to a single friend (scene 0); the negative button shares
                // to moments (scene 1).
                builder.setPositiveButton(R.string.share_to_wechat_friends, (dialog, which) -> {
                    weixinRespType = 1;
                    share(shareText, url, 0);
                });

                builder.setNegativeButton(R.string.share_to_wechat_moments, (dialog, which) -> {
                    weixinRespType = 2;
                    share(shareText, url, 1);
                });
                builder.show();
            }, 0);
        }

        /**
         * @param text  : 分享标题
         * @param url   : 网页URL
         * @param scene : 分享给微信好友时，scene == 0；分享到微信朋友圈时，scene == 1
         */
        private void share(String text, String url, int scene) {
            try {
                WXWebpageObject webPage = new WXWebpageObject();
                webPage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webPage);

                //设置网页缩略图. 将图片转化成缩略图
                msg.title = text;
                msg.description = url;
                // The thumbnail resource is decoded, scaled to 300×300 and the full-size bitmap
                // recycled; the scaled one is recycled inside bmpToByteArray once compressed.
                Bitmap bmp = BitmapFactory.decodeResource(mContext.getResources(),
                        R.drawable.ic_share_to_wechat_thumb);
                Bitmap thumbBmp = Bitmap.createScaledBitmap(bmp, 300, 300, true);
                ///释放位图的内存空间
                bmp.recycle();
                msg.thumbData = bmpToByteArray(thumbBmp, true);  // 设置缩略图

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // The current time in milliseconds serves as the request's transaction id.
                req.transaction = String.valueOf(System.currentTimeMillis());
                req.message = msg;

                //分享给微信好友时，scene == 0；
                //分享到微信朋友圈时，scene == 1；
                req.scene = scene;
                // Sends through the WeChat API object held statically on ZyoApplication; any
                // exception in building or sending is printed and swallowed, so the page receives
                // no result.
                ZyoApplication.mWxApi.sendReq(req);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Compresses to JPEG at quality 100; when needRecycle is true the input bitmap is unusable
         * afterwards. The bytes are copied out before the stream is closed.
         */
        public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, output);
            if (needRecycle) {
                bmp.recycle();
            }

            byte[] result = output.toByteArray();
            try {
                output.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) { // 点击webview的网页的连接 响应方法
            Uri uri = Uri.parse(url);
            String scheme = uri.getScheme();
            String host = uri.getHost();
            boolean isWeb = "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
            if (isWeb && host != null && host.equalsIgnoreCase(mPageHost)) {
                view.loadUrl(url);
                return true;
            }
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                Log.w(TAG, "No activity for " + url);
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Hides the system UI again after each load.
            hideSystemUI(GameLogWebViewActivity.this.getWindow());
            mPb.setVisibility(View.GONE);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Shown at every page start and hidden in onPageFinished, so it is visible only while
            // a page loads.
            mPb.setVisibility(View.VISIBLE);
        }
    }
}
