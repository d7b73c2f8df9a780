/*
 * Hosts a WebView that loads the URL passed in the launching intent, or renders the extra itself
 * as HTML when it does not start with "http". For a web URL it records the host, turns on
 * JavaScript, and registers a bridge object that lets the page toggle the header and open a report
 * screen. Links to that host stay inside the WebView, and other links go to external apps. A
 * static loading dialog is shown at each page start and dismissed at each page finish. Tapping the
 * header avatar opens a dialog for switching between the login's students, which reloads the home
 * page with a newly signed token. Picked or captured avatar images go through a square crop before
 * display.
 */
package com.nordemex.bangbang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.theartofdev.edmodo.cropper.CropImage;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.util.Tool;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.view.LoadingDialog;
import com.nordemex.bangbang.vo.LoginModel;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MainPageWebViewActivity extends BaseActivity {
    public static final String EXTRA_NAME_WEB_VIEW_URL = "EXTRA_NAME_WEB_VIEW_URL";
    private static final String TAG = "MainPageWebViewActivity";
    /**
     * Static so the static dismissProgressDialog can reach it. showProgressDialog makes a new
     * instance only when none is showing, and a successful dismiss nulls the field so the next
     * page start creates a fresh one.
     */
    private static Dialog mProgressDialog;
    private View mHeaderView;
    private WebView mWebView;
    private Button mClearCacheBtn;
    private Bitmap bitmap;
    /**
     * Host of the initial http(s) URL, compared case-insensitively in shouldOverrideUrlLoading. It
     * stays null when the extra is inline HTML, so in that case every clicked link is handed to an
     * external app.
     */
    private String mPageHost;

    @JavascriptInterface
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_page_web_view);
        initView();
        // Shown before the URL is checked, so the empty-URL branch has to dismiss it itself;
        // otherwise onPageFinished dismisses it.
        showProgressDialog();

        mWebView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setBackgroundResource(R.drawable.bg_main_page_webview);

        bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.web_chrome_client_bg);
        String url = getIntent().getStringExtra(EXTRA_NAME_WEB_VIEW_URL);
        Log.d(TAG, String.valueOf(url));

        // With a missing or empty extra the WebView stays blank. Client setup, the cache button
        // listener, the permission request and the version check are all skipped.
        if (TextUtils.isEmpty(url)) {
            dismissProgressDialog();
            return;
        }

        mWebView.setWebViewClient(new MyWebViewClient());
        // Any string starting with "http", including "https", is loaded as a URL. Anything else is
        // passed to loadData as a document, so an extra of "<p>hi</p>" renders that paragraph.
        if (url.startsWith("http")) {
            mPageHost = Uri.parse(url).getHost();
            mWebView.loadUrl(url);
            WebSettings webSetting = mWebView.getSettings();

            //允许js代码
            webSetting.setJavaScriptEnabled(true);

            final JSInterface jsi = new JSInterface(this);
            //注册JS接口
            mWebView.addJavascriptInterface(jsi, "JSInterface");

            //禁用放缩
            webSetting.setSupportZoom(false);
            webSetting.setBuiltInZoomControls(false);
            webSetting.setUseWideViewPort(true);
            webSetting.setDisplayZoomControls(false);
            webSetting.setAllowFileAccess(true);

            //提高网页渲染的优先级
            mWebView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            } else {
                mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }

            //缓存
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
            //设置应用缓存空间的大小
            webSetting.setAppCacheMaxSize(1024 * 1024 * 1024);
            //开启本地DOM存储
            webSetting.setDomStorageEnabled(true);
            // 开启数据库缓存支持
            webSetting.setDatabaseEnabled(true);
            webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
            webSetting.setEnableSmoothTransition(true);

            // The database and application caches both live under the app's private cache
            // directory.
            String appCacheDir = this.getCacheDir().getAbsolutePath();
            Log.d(TAG, appCacheDir);
            //设置缓存路径
            webSetting.setDatabasePath(appCacheDir);
            webSetting.setAppCachePath(appCacheDir);
            //开启Application Cache功能
            webSetting.setAppCacheEnabled(true);

            //支持自动播放
            webSetting.setMediaPlaybackRequiresUserGesture(false);

            mWebView.setVerticalScrollBarEnabled(true);
            mWebView.setWebChromeClient(new WebChromeClient() {
                @Override
                public Bitmap getDefaultVideoPoster() {
                    Bitmap defaultVideo = null;
                    try {
                        // A 1x1 ARGB_8888 bitmap starts fully transparent, so it replaces the
                        // WebView's default video poster with nothing visible. If the allocation
                        // throws, the platform default is used instead.
                        defaultVideo = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
                    } catch (Exception ex) {
                        // 失败时使用默认封面
                    }

                    if (defaultVideo != null) {
                        return defaultVideo;
                    } else {
                        return super.getDefaultVideoPoster();
                    }
                }
            });
        } else {
            mWebView.loadData(url, "text/html; charset=UTF-8", null);
        }

        // clearCache(true) removes disk files as well as the in-memory cache.
        mClearCacheBtn.setOnClickListener(v -> clearWebViewCache());
        // Runtime permissions only exist from API 23. The answer arrives in
        // onRequestPermissionsResult with PERMISSION_REQUEST_CODE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askPermissions(PERMISSION_REQUEST_CODE);
        }
        checkAppVersion();
    }

    private void initView() {
        super.initView(true);
        mHeaderView = findViewById(R.id.main_page_header);
        // mStudAvatarIv is a base-class field. Its clicks reach onClick below, which opens the
        // switch-student dialog.
        mStudAvatarIv.setOnClickListener(this);
        mWebView = findViewById(R.id.web_view);
        mClearCacheBtn = findViewById(R.id.clear_cache_btn);
    }


    @Override
    protected boolean askPermissions(final int requestCode) {
        // Storage read, storage write and camera are requested together. The method returns true
        // only when all three are already granted; otherwise it starts the request and returns
        // false.
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA};
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Returns true when the context or the array is null, treating that as nothing to check.
     * Otherwise it returns false at the first permission that is not granted.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (PackageManager.PERMISSION_GRANTED != ActivityCompat.checkSelfPermission(context,
                        permission)) {
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The download code is passed to the base class. Any other unknown code, an empty result,
        // or a denied first entry shows the toast. Only grantResults[0] is inspected, so storage
        // granted with camera denied shows nothing.
        if (requestCode == PERMISSION_DOWNLOAD_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode != PERMISSION_REQUEST_CODE || grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            showToast(R.string.please_enable_permission);
        }
    }


    /**
     * Called by JSInterface.showHeader from inside runOnUiThread.
     */
    public View getHeaderView() {
        return mHeaderView;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, including the first one right after onCreate.
        refreshHeader();
    }

    /**
     * 显示切换宝宝对话框
     */
    private void showSwitchBabyDialog() {
        View switchBabyView = View.inflate(this, R.layout.dialog_switch_baby, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(switchBabyView);
        ImageView lionIv = switchBabyView.findViewById(R.id.dialog_switch_baby_lion_iv);
        ImageView treeIv = switchBabyView.findViewById(R.id.dialog_switch_baby_tree_iv);
        LinearLayout studentListLl = switchBabyView.findViewById(R.id.student_list_ll);
        RadioButton addChildrenBtn = switchBabyView.findViewById(R.id.add_children_btn);
        TextView accountTv = switchBabyView.findViewById(R.id.account_tv);
        TextView passwordTv = switchBabyView.findViewById(R.id.password_tv);
        TextView bindWxBtn = switchBabyView.findViewById(R.id.bind_wx_btn);
        ImageButton closeDialogBtn = switchBabyView.findViewById(R.id.close_dialog_btn);
        Button logoutBtn = switchBabyView.findViewById(R.id.dialog_switch_baby_logout_btn);
        accountTv.setText(ZyoSharePreference.getUserAccount(this));
        passwordTv.setText(ZyoSharePreference.getUserPassword(this));
        // The layout backgrounds are cast to AnimationDrawable, and the cast throws if either view
        // is given a different drawable.
        AnimationDrawable lionAd = (AnimationDrawable) lionIv.getBackground();
        if (!lionAd.isRunning()) {
            lionAd.start();
        }
        AnimationDrawable treeAd = (AnimationDrawable) treeIv.getBackground();
        if (!treeAd.isRunning()) {
            treeAd.start();
        }
        passwordTv.setOnClickListener(v -> showResetPwdDialog());
        bindWxBtn.setOnClickListener(v -> followAccount());
        // Adds one row per student. With a null model or an empty list the list stays empty, but
        // the account, password, close and logout controls still work.
        if (mLoginModel != null && mLoginModel.stud_list != null && mLoginModel.stud_list.size() > 0) {
            for (LoginModel.Student student : mLoginModel.stud_list) {
                View view = View.inflate(this, R.layout.list_item_switch_baby, null);
                ImageView avatarIv = view.findViewById(R.id.student_avatar_iv);
                TextView studentNameTv = view.findViewById(R.id.student_name_tv);
                // The Student rides on the row's tag so the click handler can recover which row
                // was tapped.
                view.setTag(student);
                Glide.with(this).load(student.avatar_url).override(300, 300).error(R.drawable.ic_avatar).into(avatarIv);
                studentNameTv.setText(student.name);
                view.setOnClickListener(v -> {
                    dismissDialog();
                    LoginModel.Student selectStudent = (LoginModel.Student) v.getTag();
                    setSelectStudent(selectStudent);
                    String uid = selectStudent.uid;
                    // yyyyMMddHHmmss gives 14 digits from year to second in local time. The same
                    // string is both signed by getToken and placed in the URL, so the token and
                    // the URL carry identical input.
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String timeStamp = dateFormat.format(new Date());
                    String token = ApiHelper.getToken(uid, timeStamp);
                    // The format resource receives uid, token and timestamp in that order.
                    String homeUrl = getString(R.string.main_page_web_url_format, uid, token, timeStamp);
                    mWebView.loadUrl(homeUrl);
                    // 更新用户信息
                    updateUserInfo();
                });
                studentListLl.addView(view);
            }
        }

        addChildrenBtn.setOnClickListener((v) -> {
            showFilledBabyInfoDialog();
        });

        closeDialogBtn.setOnClickListener(view -> {
            dismissDialog();
        });

        logoutBtn.setOnClickListener(view -> {
            // Stored user info is cleared first. NEW_TASK plus CLEAR_TASK then drops every
            // activity in the task, so Back cannot return here after logout.
            ZyoSharePreference.clearUserInfo(this);
            Intent intent = new Intent(this, LoginActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        });


        showAlertDialog(builder);
    }

    @Override
    public void onClick(View v) {
        // The base handler runs first for every view; only the avatar id gets extra handling here.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.header_student_avatar_iv:
                showSwitchBabyDialog();
                break;
        }
    }

    class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Same-host http or https links are loaded in this WebView. Any other scheme or host,
            // such as a tel: link or another domain, is offered to an external app through
            // ACTION_VIEW, and if no app handles it the link is dropped with a warning. The method
            // returns true on every path, so the WebView never loads a URL on its own.
            Uri uri = Uri.parse(url);
            boolean isWeb = "http".equalsIgnoreCase(uri.getScheme()) || "https".equalsIgnoreCase(uri.getScheme());
            if (isWeb && uri.getHost() != null && uri.getHost().equalsIgnoreCase(mPageHost)) {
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
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Runs for each navigation, so the loading dialog reappears on every in-page link as
            // well as the first load.
            showProgressDialog();
            // Orientation is chosen per URL: portrait only when the URL contains "portrait=true",
            // landscape otherwise.
            if (url.contains("portrait=true")) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            //有关闭参数
            if (url.contains("?ExitGame") || url.contains("ExitGame=True")) {
                finish();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Re-applied after each load so the background drawable set in onCreate keeps showing
            // through the page.
            mWebView.setBackgroundColor(Color.TRANSPARENT);
            dismissProgressDialog();
            hideSystemUI(getWindow());
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back walks the WebView's history first. Only when no history remains does the default
        // handling run and leave the screen.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void clearWebViewCache() {
        mWebView.clearCache(true);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // The WebView's back/forward list goes into the same bundle, and onRestoreInstanceState
        // below reads it back.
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

    public void showProgressDialog() {
        // Returns early so repeated page starts do not stack dialogs on top of each other.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            return;
        }
        // show() can throw, for example when the activity's window is no longer valid; the
        // exception is printed and the page continues without a dialog.
        try {
            mProgressDialog = new LoadingDialog(this);
            mProgressDialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void dismissProgressDialog() {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
                mProgressDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static class JSInterface {
        private final Context mContext;

        public JSInterface(Context context) {
            this.mContext = context;
        }

        @JavascriptInterface
        public void showHeader(final boolean isShow) {
            // The cast assumes an Activity context. The header change is posted with runOnUiThread
            // because views may only be touched on the main thread.
            Activity activity = (Activity) mContext;
            if (activity instanceof MainPageWebViewActivity) {
                MainPageWebViewActivity mainPageActivity = (MainPageWebViewActivity) activity;
                mainPageActivity.runOnUiThread(() -> {
                            mainPageActivity.getHeaderView().setVisibility(isShow ? View.VISIBLE : View.GONE);
                        }
                );
            }
        }

        @JavascriptInterface
        public void showReport(int gameNo, String url) {
            if (TextUtils.isEmpty(url)) {
                return;
            }
            Intent intent = new Intent(mContext, GameLogWebViewActivity.class);
            intent.putExtra("EXTRA_NAME_HEADER_TITLE", TextUtils.concat(mContext.getString(R.string.title_game_log_format, gameNo)).toString());
            intent.putExtra(EXTRA_NAME_WEB_VIEW_URL, url);
            mContext.startActivity(intent);
        }

    }


    /**
     * Gallery and camera results both go into a 1:1 crop. The crop result stores the file path in
     * mImgPath and shows the image in mUploadAvatarIv.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY: // 调用相册后返回
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    // The temporary file path is the cache directory plus "/<current millis>.jpg",
                    // so each pick gets a distinct name.
                    mTmpUserPic = new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(), "/", String.valueOf(System.currentTimeMillis()), ".jpg").toString());
                    dontDismissDialog = true;

                    CropImage.activity(uri)
                            .setAspectRatio(1, 1)
                            .start(this);
                }
                break;
            case REQUEST_CODE_TAKE_PIC: // 调用相机拍摄后返回
                if (resultCode == RESULT_OK) {
                    // The camera wrote to mTakeFile. It is turned into a content URI under the
                    // "<package>.fileprovider" authority so the crop activity can read it.
                    Uri imgUri = FileProvider.getUriForFile(this, this.getPackageName() + ".fileprovider", mTakeFile);
                    mTmpUserPic = new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(), "/", String.valueOf(System.currentTimeMillis()), ".jpg").toString());
                    dontDismissDialog = true;
                    CropImage.activity(imgUri)
                            .setAspectRatio(1, 1)
                            .start(this);
                }
                break;
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: // 裁剪完成返回
                if (resultCode == RESULT_OK) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri resultUri = result.getUri();
                    mImgPath = resultUri.getPath();
                    Glide.with(this).load(new File(resultUri.getPath())).error(R.drawable.ic_avatar).override(300, 300).into(mUploadAvatarIv);
                } else {
                    // A cancelled or failed crop clears the pending temporary file reference.
                    mTmpUserPic = null;
                }
                // The camera file is deleted after any crop result, whether it succeeded or not.
                if (mTakeFile.exists()) {
                    mTakeFile.delete();
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        if (mWebView != null) {
            // Loading an empty page before clearing history and destroying the view stops the
            // current page's content. Nulling the field makes the check above skip on a second
            // call.
            mWebView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebView.clearHistory();
            mWebView.destroy();
            mWebView = null;
        }
        // The dialog is static and can outlive this instance, so it is also dismissed here.
        dismissProgressDialog();
        super.onDestroy();
    }
}
