/*
 * Supplies the shared behaviour for the app's screens: a header bar, immersive full-screen mode,
 * network-state handling with pull-to-refresh, alert and loading dialogs, runtime permissions,
 * account dialogs for password reset and adding a child, WeChat SDK calls, and a self-update that
 * checks the server version, downloads an APK on a background thread and starts the installer.
 * Several fields are static, so the tracked alert dialog, loading dialog, login model, user info
 * and camera file are shared by every open screen. Subclasses must assign the protected view
 * fields during onCreate, because onPostCreate reads them to wire title, back, refresh and
 * go-to-top behaviour.
 */
package com.nordemex.bangbang.activity;

import android.Manifest;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.FragmentManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.ZyoApplication;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.network.ApiRequest;
import com.nordemex.bangbang.network.BaseSubscriber;
import com.nordemex.bangbang.util.Crypto;
import com.nordemex.bangbang.util.Tool;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.view.LoadingDialog;
import com.nordemex.bangbang.vo.ApiResult;
import com.nordemex.bangbang.vo.AppVersion;
import com.nordemex.bangbang.vo.BodyParam;
import com.nordemex.bangbang.vo.LoginModel;
import com.nordemex.bangbang.vo.UserInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import okhttp3.MultipartBody;

/**
 * Abstract base for activities; it also serves as the click listener for the header buttons that
 * initView registers, and subclasses are expected to call initView after setting their content
 * view.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Process-wide flag that makes checkAppVersion query the server at most once; it is cleared
     * again when a forced update is refused or cancelled.
     */
    private static boolean appVersionChecked;

    public ImageButton mBackBtn;
    private ImageButton mCourseInfoBtn;
    private ImageButton mMyCourseBtn;
    private ImageButton mParentSpaceBtn;
    private ImageButton mPersonalCenterBtn;

    // 头像
    public ImageView mStudAvatarIv;
    // 学生姓名
    private TextView mStudNameTv;

    /**用于从图库中选取图片**/
    public static final int REQUEST_CODE_PICK_IMAGE_FROM_GALLERY = 1001;
    /**用于拍照**/
    public static final int REQUEST_CODE_TAKE_PIC = 1002;
    // 用于系统调用权限
    public static final int PERMISSION_REQUEST_CODE = 8888;
    // 下载安装包
    public static final int PERMISSION_DOWNLOAD_REQUEST_CODE = 8889;
    private static final int DOWNLOAD = 1;
    private static final int DOWNLOAD_FINISH = 2;
    /**
     * Static, so showing an alert from any screen first dismisses the alert tracked by any other
     * screen; at most one is tracked at a time.
     */
    private static AlertDialog mAlertDialog;
    /**
     * Static loading dialog; it is replaced by showProgressDialog and closed only by
     * dismissProgressDialog.
     */
    private static Dialog mProgressDialog;
    private ProgressBar mProgressBar;
    private Dialog mDownloadDialog;
    /**
     * Filled by updateUserInfo and shared by all screens.
     */
    public static UserInfo userInfo;
    /**
     * Checked in onResume, which shows the WeChat prompt once; showCheckWeixinDialog clears it
     * again.
     */
    public static boolean showCheckWeixinDialog;
    public static int weixinRespType;
    /**
     * Reloaded from preferences in every onCreate and replaced after addChildren succeeds, so all
     * screens read the same login data.
     */
    public static LoginModel mLoginModel;
    /**拍照的照片路径**/
    public static File mTakeFile;
    /**
     * The child-info form accepts a submission only when this is non-null.
     */
    public File mTmpUserPic;
    /**
     * One-shot flag that lets the next onPause keep the current alert open, for example while the
     * gallery or camera is in front; onPause resets it.
     */
    public boolean dontDismissDialog;

    public String mImgPath;
    /**上传的用户头像**/
    public ImageView mUploadAvatarIv;
    private AlertDialog mAppUpdateDialog;
    private Calendar mCalendar;
    /**
     * Formats the birthday chosen in the date picker as year-month-day with zero padding.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private AlertDialog mSetNetworkDialog;
    private View mBreakView;
    private BroadcastReceiver mNetworkReceiver;
    /**
     * Set by refreshData and not cleared here, so after the first refresh a regained connection no
     * longer triggers an automatic refresh.
     */
    private boolean mDataLoaded;
    protected View mHeaderLeftBtn;
    private TextView mHeaderTitleTv;
    protected Button mGoTopBtn;
    protected SwipeRefreshLayout mSwipeRefreshLayout;
    protected WebView mWebView;
    protected View mScrollView;

    /**
     * Counter that hideRefreshing decrements; when it reaches zero or below, the refresh spinner
     * stops.
     */
    protected int mLoadFinishCount;
    private boolean mIsForceUpdate;
    private String mDownloadApkUrl;
    /**
     * Polled by the download thread after each chunk; the Cancel button of the download dialog
     * sets it.
     */
    private boolean mCancelUpdate;
    /**
     * Written by the download thread and read on the main thread by the handler to move the
     * progress bar.
     */
    private int mProgress;
    private File mApkFile;

    private Toast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the last picked birthday, so the date picker reopens at the previous choice.
        mCalendar = Calendar.getInstance();
        mLoginModel = ZyoSharePreference.getLoginInfo(this, LoginModel.class);
        // Gives the photo file a new unique name on each screen creation, such as the cache
        // directory followed by /tmp_ and the current milliseconds; since the field is static, the
        // most recently created screen's file is used.
        mTakeFile = new File(new StringBuilder(Tool.getCacheDir(this).getAbsolutePath())
                .append("/tmp_").append(String.valueOf(System.currentTimeMillis())).toString());

        // Listens for connectivity changes: it hides the offline banner and settings dialog when
        // the network returns, and starts one refresh if the screen has a refresh layout and has
        // not loaded yet.
        mNetworkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                    if (checkNetwork()) {
                        dismissBreakPop();
                    }
                    // A refresh is also allowed offline when the subclass reports cached data
                    // through loadCache.
                    if (checkNetwork() || loadCache()) {
                        if (mSwipeRefreshLayout != null && !mDataLoaded) {
                            refreshData();
                        }
                    }
                }
            }
        };
        // Registered here and unregistered in onDestroy; the two calls must stay paired or the
        // receiver leaks.
        registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));

        hideSystemUI(getWindow());
    }

    /**
     * Looks up the shared header views when imageButton is true; any view missing from a layout
     * stays null and gets no listener, so a layout may include only some of these buttons.
     */
    protected void initView(boolean imageButton){
        if (imageButton) {
            mBackBtn = findViewById(R.id.header_back_btn);
            mStudAvatarIv = findViewById(R.id.header_student_avatar_iv);
            mStudNameTv = findViewById(R.id.header_student_name_tv);
            mCourseInfoBtn = findViewById(R.id.header_course_info_btn);
            mMyCourseBtn = findViewById(R.id.header_my_course_btn);
            mParentSpaceBtn = findViewById(R.id.header_parent_space_btn);
            mPersonalCenterBtn = findViewById(R.id.header_personal_center_btn);

            if (null != mBackBtn)
                mBackBtn.setOnClickListener(this);
            if (null != mStudAvatarIv)
                mStudAvatarIv.setOnClickListener(this);
            if (null != mCourseInfoBtn)
                mCourseInfoBtn.setOnClickListener(this);
            if (null != mMyCourseBtn)
                mMyCourseBtn.setOnClickListener(this);
            if (null != mParentSpaceBtn)
                mParentSpaceBtn.setOnClickListener(this);
            if (null != mPersonalCenterBtn)
                mPersonalCenterBtn.setOnClickListener(this);
        }
    }

    @Override
    protected void onPostCreate(@Nullable Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The back arrow appears only when another activity sits below this one in the task; on
        // the root screen it stays hidden.
        if (mHeaderLeftBtn != null && !isTaskRoot()) {
            mHeaderLeftBtn.setVisibility(View.VISIBLE);
            mHeaderLeftBtn.setOnClickListener(v -> onBackPressed());
        }

        if (mHeaderTitleTv != null) {
            mHeaderTitleTv.setText(getTitle());
        }

        // Pull-to-refresh reloads only when checkNetwork succeeds, and the first load also happens
        // here, once the view fields set in onCreate are available.
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.setOnRefreshListener(() -> {
                if (checkNetwork()) {
                    refreshData();
                }
            });

            if (checkNetwork()) {
                refreshData();
            }
        }

        // Shows the go-to-top button whenever the view is scrolled down at all, and hides it again
        // at the top.
        if (mScrollView != null && mGoTopBtn != null) {
            mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
                @Override
                public void onScrollChanged() {
                    if (mScrollView.getScrollY() > 0) {
                        mGoTopBtn.setVisibility(View.VISIBLE);
                    } else {
                        mGoTopBtn.setVisibility(View.GONE);
                    }
                }
            });

            // Scrolls to the top after a 100 ms delay instead of at once.
            mGoTopBtn.setOnClickListener(v -> mScrollView.postDelayed(() -> mScrollView.scrollTo(0, 0), 100));
        }
    }

    /**
     * Returns true only when all three storage and camera permissions are already granted;
     * otherwise it starts the system request with the given code and returns false, and the answer
     * arrives later in onRequestPermissionsResult.
     */
    protected boolean askPermissions(int requestCode) {
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestCode);
            return false;
        }
        return true;
    }

    /**
     * Returns false at the first permission that is not granted; if the context or the array is
     * null, or the array is empty, the loop does not run and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    Log.i("permissionTag", "hasPermissions");
                    return false;
                }
            }
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mNetworkReceiver);
    }

    /**
     * Each finished request calls this; with a count of 2 the first call leaves 1 and nothing
     * changes, and the second reaches 0, closes the tracked alert dialog and stops the spinner.
     */
    protected void hideRefreshing() {
        --mLoadFinishCount;
        if (mLoadFinishCount <= 0) {
            dismissDialog();
            if (mSwipeRefreshLayout != null) {
                mSwipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * Subclasses extend this to start their requests; the base marks data as loaded, resets the
     * pending counter and shows the loading dialog.
     */
    protected void refreshData() {
        mDataLoaded = true;
        mLoadFinishCount = 0;
        showProgressDialog(R.string.loading);
    }

    private boolean checkNetwork() {
        return this.checkNetwork(false);
    }

    /**
     * Has four outcomes: with no break view it only reports whether the network is up; when online
     * it hides the view and returns true; when offline with hide set or cache available it hides
     * the view and shows the no-connection dialog; otherwise it shows the view and a dialog
     * linking to wireless settings. Every offline path returns false.
     */
    protected boolean checkNetwork(boolean hide) {
        if (null == mBreakView) {
            return Tool.isNetworkAvailable(this);
        } else if (Tool.isNetworkAvailable(this)) {
            mBreakView.setVisibility(View.GONE);
            return true;
        } else if (hide || loadCache()) {
            mBreakView.setVisibility(View.GONE);
            showNoConnectionDialog();
        } else {
            mBreakView.setVisibility(View.VISIBLE);
            // Closes any earlier settings dialog first so repeated checks do not stack dialogs.
            dismissSetNetworkDialog();
            mSetNetworkDialog = new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.no_net_connection))
                    .setPositiveButton(R.string.set, (dialog, which) -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)))
                    .setNegativeButton(R.string.cancel, null)
                    .show();
        }
        return false;
    }

    private void dismissBreakPop() {
        if (mBreakView != null) {
            mBreakView.setVisibility(View.GONE);
        }
        dismissSetNetworkDialog();
    }

    private void dismissSetNetworkDialog() {
        if (mSetNetworkDialog != null && mSetNetworkDialog.isShowing()) {
            mSetNetworkDialog.dismiss();
            mSetNetworkDialog = null;
        }
    }

    /**
     * Subclasses return true when they can show cached content offline, which changes how
     * checkNetwork and the receiver react.
     */
    protected boolean loadCache() {
        return false;
    }

    @Override
    protected void onResume() {
        super.onResume();
        hideSystemUI(getWindow());
        // Rechecks the network each time the screen returns to the front, so the offline prompts
        // show again if still offline.
        checkNetwork();
        if (showCheckWeixinDialog) {
            showCheckWeixinDialog();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Closes the shared alert on pause unless a caller asked to keep it once, then clears that
        // request.
        if (!dontDismissDialog) {
            dismissDialog();
        }
        dontDismissDialog = false;
    }

    @Override
    public void setTitle(int titleId) {
        super.setTitle(titleId);
        if (mHeaderTitleTv != null) {
            mHeaderTitleTv.setText(titleId);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        if (mHeaderTitleTv != null) {
            mHeaderTitleTv.setText(title);
        }
    }

    public void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /**
     * Cancels the previously tracked toast before showing this one, so rapid messages replace each
     * other.
     */
    protected void showToast(Toast toast) {
        cancelToast();
        mToast = toast;
        mToast.show();
    }

    protected void showToast(int resId) {
        showToast(getString(resId));
    }

    /**
     * This overload shows a new toast without storing it, so cancelToast does not affect toasts
     * shown this way.
     */
    protected void showToast(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The field is cleared only when the dialog was showing; any exception raised while dismissing
     * is printed and swallowed.
     */
    public static void dismissDialog() {
        try {
            if (mAlertDialog != null && mAlertDialog.isShowing()) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showAlertDialog(int strId) {
        showAlertDialog(getString(strId));
    }

    public void showAlertDialog(String iMessage) {
        try {
            showAlertDialog(new AlertDialog.Builder(this).setMessage(iMessage));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Closes the current shared alert before showing the new one, and restores immersive mode when
     * the new one is dismissed.
     */
    public void showAlertDialog(AlertDialog.Builder builder) {
        dismissDialog();
        try {
            mAlertDialog = builder.show();
            mAlertDialog.setOnDismissListener(dialog -> hideSystemUI(getWindow()));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tracks a dialog created elsewhere so that dismissDialog can close it later; it is not shown
     * here.
     */
    public static void setAlertDialog(AlertDialog alertDialog) {
        dismissDialog();
        try {
            mAlertDialog = alertDialog;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Replaces any existing loading dialog with a new LoadingDialog; the resource id is not passed
     * to it.
     */
    public void showProgressDialog(int resId) {
        dismissProgressDialog();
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

    @Override
    public void onBackPressed() {
        // On the root screen, back asks for confirmation; the Yes button calls the superclass
        // method directly so it does not loop back into this override and show the dialog again.
        if (isTaskRoot()) {
            showAlertDialog(new AlertDialog.Builder(this)
                    .setMessage(getString(R.string.sure_to_quit))
                    .setPositiveButton(R.string.yes, (dialog, which) -> BaseActivity.super.onBackPressed())
                    .setNegativeButton(R.string.no, null));
        } else {
            FragmentManager fm = getSupportFragmentManager();
            // Pops fragment transactions before the activity itself is closed.
            if (fm.getBackStackEntryCount() > 0) {
                fm.popBackStack();
            } else {
                super.onBackPressed();
            }
        }
    }

    // 返回webView
    protected void backToMainPage() {
        // Opens the web main page for the selected student; the URL is built from the format
        // resource using the uid, a token derived from uid and timestamp, and a 14-digit
        // timestamp.
        Intent intent = new Intent(this, MainPageWebViewActivity.class);
        String uid = getSelectStudent().uid;
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
        intent.putExtra("EXTRA_NAME_WEB_VIEW_URL",
                getString(R.string.main_page_web_url_format, uid, ApiHelper.getToken(uid, timestamp), timestamp));
        // Clears every activity above the main page and reuses it, and then this screen finishes.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        startActivity(intent);
        finish();
    }

    /**
     * Asks the server for the latest Android version and shows the update dialog when the server's
     * version number is higher, for example 12 against an installed 11.
     */
    protected void checkAppVersion() {
        if (appVersionChecked) {
            return;
        }

        new ApiRequest<>(ApiHelper.getApiService().getAppVersion("android", "com.nordemex.bangbang"),
                new BaseSubscriber<AppVersion>(this, true) {
                    @Override
                    public void onNext(AppVersion appVersion) {
                        // A null reply leaves the flag unset, so the next call asks the server
                        // again.
                        if (appVersion == null) return;
                        mDownloadApkUrl = appVersion.version_path;
                        mIsForceUpdate = appVersion.is_force_update;
                        try {
                            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
                            if (appVersion.version_no > info.versionCode) {
                                View view = View.inflate(BaseActivity.this, R.layout.dialog_app_update, null);
                                AlertDialog.Builder builder = new AlertDialog.Builder(BaseActivity.this, R.style.CommonDialogStyle);
                                builder.setCancelable(false);
                                builder.setView(view);

                                TextView titleTv = view.findViewById(R.id.dialog_app_update_title_tv);
                                TextView descTv = view.findViewById(R.id.dialog_app_update_desc_tv);
                                ImageButton updateBtn = view.findViewById(R.id.dialog_app_update_btn);
                                ImageButton closeBtn = view.findViewById(R.id.dialog_app_update_close_btn);
                                ImageView fingerIv = view.findViewById(R.id.dialog_app_update_finger_iv);

                                titleTv.setText(getString(R.string.dialog_app_update_title, appVersion.version_name));
                                descTv.setMovementMethod(new ScrollingMovementMethod());
                                descTv.setText(appVersion.desc);
                                updateBtn.setOnClickListener(v -> {
                                    mAppUpdateDialog.dismiss();
                                    // Starts the download at once if storage permission is already
                                    // held; otherwise the request result in
                                    // onRequestPermissionsResult starts it.
                                    if (askPermissions()) {
                                        showDownloadDialog();
                                    }
                                });
                                // For a forced update the close button is made INVISIBLE rather
                                // than GONE, so it still takes up its space in the layout.
                                closeBtn.setVisibility(mIsForceUpdate ? View.INVISIBLE : View.VISIBLE);
                                closeBtn.setOnClickListener(v -> mAppUpdateDialog.dismiss());

                                fingerIv.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.animation_finger_click_02, null));
                                AnimationDrawable animationDrawable = (AnimationDrawable) fingerIv.getBackground();
                                if (!animationDrawable.isRunning()) {
                                    animationDrawable.start();
                                }

                                mAppUpdateDialog = builder.create();
                                mAppUpdateDialog.show();
                            }
                            // Set even when no update is needed, so the check runs once per
                            // process; if the package lookup throws, this line is skipped and a
                            // later call retries.
                            appVersionChecked = true;
                        } catch (PackageManager.NameNotFoundException e) {
                            e.printStackTrace();
                        }
                    }
                }
        );
    }

    /**
     * Only the storage-write permission is needed to save the APK; the request uses the download
     * code so that onRequestPermissionsResult can resume the update.
     */
    public boolean askPermissions() {
        // 检查该权限是否已经获取
        boolean hasPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED;

        if (!hasPermission) {
            //申请WRITE_EXTERNAL_STORAGE权限
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    PERMISSION_DOWNLOAD_REQUEST_CODE);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // 有时候用户会点击拒绝，所以会进行判断
        switch (requestCode) {
            // On a forced update, refusing the permission resets the version flag and closes the
            // screen, so the update prompt comes back the next time the check runs.
            case PERMISSION_DOWNLOAD_REQUEST_CODE:
                //如果请求被取消，grantResults 可能为空
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //申请的权限被允许
                    showDownloadDialog();
                } else {
                    //申请的权限被用户拒绝了
                    showToast(R.string.please_enable_permission);
                    if (mIsForceUpdate) {
                        appVersionChecked = false;
                        finish();
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 下载进度弹窗
     */
    private void showDownloadDialog() {
        try {
            // Not cancelable, so only the Cancel button or the end of the download closes it; the
            // download begins right after the dialog appears.
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(R.string.downloading);
            builder.setCancelable(false);
            View view = LayoutInflater.from(this).inflate(R.layout.dialog_alert_progress, null);
            mProgressBar = view.findViewById(R.id.alert_pb);
            builder.setView(view);
            // Cancel stops the download loop through mCancelUpdate; on a forced update it also
            // resets the version flag and closes the screen.
            builder.setNegativeButton(R.string.cancel, (dialog, which) -> {
                dialog.dismiss();
                mCancelUpdate = true;
                if (mIsForceUpdate) {
                    appVersionChecked = false;
                    finish();
                }
            });
            mDownloadDialog = builder.create();
            mDownloadDialog.show();
            downloadApk();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 下载apk
     */
    private void downloadApk() {
        new DownloadApkThread().start();
    }

    /**
     * Created when the activity is constructed, so it runs messages on the main thread; it turns
     * progress and finish messages from the download thread into UI updates.
     */
    private final Handler mDownloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOWNLOAD:
                    // 设置进度条
                    mProgressBar.setProgress(mProgress);
                    break;
                case DOWNLOAD_FINISH:
                    // 安装文件
                    installApk();
                    break;
                default:
                    break;
            }
        }

    };

    /**
     * 下载apk的线程
     */
    private class DownloadApkThread extends Thread {

        @Override
        public void run() {
            try {
                // 判断外部存储是否已挂载
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File externalFilesDir = new ContextWrapper(getApplicationContext()).getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
                    mApkFile = new File(externalFilesDir + ZyoApplication.ZyoAppId + ".apk");

                    // Deletes any earlier file at this path so the download starts from an empty
                    // file.
                    if (mApkFile.exists()) {
                        mApkFile.delete();
                    }

                    // 服务器上新版apk地址
                    URL url = new URL(mDownloadApkUrl);
                    // 创建连接
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.connect();
                    // 获取文件大小
                    int length = conn.getContentLength();

                    InputStream is = conn.getInputStream();
                    FileOutputStream fos = new FileOutputStream(mApkFile);
                    int count = 0;
                    byte buf[] = new byte[1024];

                    // Reads 1024-byte chunks; progress is count divided by content length times
                    // 100, so 512000 of 1024000 bytes gives 50.
                    do {
                        int size = is.read(buf);
                        count += size;
                        // 计算进度条位置
                        mProgress = (int) (((float) count / length) * 100);
                        // 更新进度
                        mDownloadHandler.sendEmptyMessage(DOWNLOAD);

                        // A read of zero or less marks the end of the stream; that triggers
                        // installation and leaves the loop before writing.
                        if (size <= 0) {
                            // 下载完成
                            mDownloadHandler.sendEmptyMessage(DOWNLOAD_FINISH);
                            break;
                        }

                        // 写入到文件中
                        fos.write(buf, 0, size);
                    } while (!mCancelUpdate);// 点击取消就停止下载
                    // Streams are closed only on this path; an exception thrown inside the loop
                    // goes straight to the catch blocks.
                    fos.close();
                    is.close();
                }
            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // 取消下载对话框显示
            mDownloadDialog.dismiss();
        }
    }

    /**
     * 安装apk
     */
    private void installApk() {
        // Does nothing if no file was written, for example when storage was not mounted.
        if (!mApkFile.exists()) return;

        Intent intent;
        // From Android N on, the file is shared through the FileProvider content URI with a read
        // grant, because plain file URIs cannot be passed to other apps there; older versions use
        // a file URI with the APK MIME type.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri uri = FileProvider.getUriForFile(this, "com.nordemex.bangbang.fileprovider", mApkFile);
            intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
            intent.setData(uri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        startActivity(intent);
        // Closes the screen after launching the installer.
        finish();
    }

    @Override
    public void onClick(View view) {
        // Hides the keyboard before handling any header click.
        Tool.hideKeyboard(this);
        ActivityManager manager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        switch (view.getId()) {
            case R.id.header_back_btn:
                backToMainPage();
                break;
            case R.id.header_course_info_btn:
                // Reads the class name of the task's top activity and does nothing if that screen
                // is already in front, so repeated taps do not stack copies of it.
                String courseIntro = manager.getRunningTasks(1).get(0).topActivity.getClassName();
                if (courseIntro.equals("com.nordemex.bangbang.activity.CourseIntroActivity")) {
                    return;
                }
                startActivity(new Intent(this, CourseIntroActivity.class));
                break;
            case R.id.header_my_course_btn:
                String myCourse = manager.getRunningTasks(1).get(0).topActivity.getClassName();
                if (myCourse.equals("com.nordemex.bangbang.activity.MyCourseActivity")) {
                    return;
                }
                startActivity(new Intent(this, MyCourseActivity.class));
                break;
            case R.id.header_parent_space_btn:
                String parentSpace = manager.getRunningTasks(1).get(0).topActivity.getClassName();
                if (parentSpace.equals("com.nordemex.bangbang.activity.ParentSpaceActivity")) {
                    return;
                }
                startActivity(new Intent(this, ParentSpaceActivity.class));
                break;
            case R.id.header_personal_center_btn:
                String personalCenter = manager.getRunningTasks(1).get(0).topActivity.getClassName();
                if (personalCenter.equals("com.nordemex.bangbang.activity.PersonalCenterActivity")) {
                    return;
                }
                startActivity(new Intent(this, PersonalCenterActivity.class));
                break;
        }
    }

    /**
     * Requires mLoginModel to be loaded; it stores the uid and position of the matching student,
     * for example index 1 when the list is A, B, C and B is chosen. If no uid matches, nothing is
     * stored, but the header is still refreshed.
     */
    public void setSelectStudent(LoginModel.Student student) {
        List<LoginModel.Student> studentList = mLoginModel.getStudentList();
        if (studentList == null || studentList.size() <= 0) return;
        int selectBabyIndex = 0;
        for (LoginModel.Student listedStudent : studentList) {
            if (student.uid.equals(listedStudent.uid)) {
                ZyoSharePreference.setValue(BaseActivity.this, "SP_KEY_SELECT_BABY_UID", student.uid);
                ZyoSharePreference.setValue(BaseActivity.this, "SP_KEY_SELECT_BABY_INDEX", selectBabyIndex);
                break;
            }
            selectBabyIndex++;
        }

        refreshHeader();
    }

    /**
     * Returns an empty Student, with default fields and a null uid, when no login data or students
     * exist; otherwise it returns the student at the stored index.
     */
    public LoginModel.Student getSelectStudent() {
        int selectBabyIndex;
        LoginModel.Student student = new LoginModel.Student();
        if (null != mLoginModel && null != mLoginModel.getStudentList() && 0 != mLoginModel.getStudentList().size()) {
            selectBabyIndex = ZyoSharePreference.getIntValue(this, "SP_KEY_SELECT_BABY_INDEX");
            student = mLoginModel.getStudentList().get(selectBabyIndex);
        }
        return student;
    }

    /**
     * Reloads the selected student's profile into the shared userInfo field; a null reply leaves
     * the old value in place.
     */
    protected void updateUserInfo() {
        hideSystemUI(getWindow());
        showProgressDialog(R.string.loading);
        String uid = getSelectStudent().uid;
        new ApiRequest<>(ApiHelper.getApiService().getUserInfo(uid), new BaseSubscriber<UserInfo>(this, true, true) {

            @Override
            public void onNext(UserInfo info) {
                if (info == null) {
                    return;
                }
                userInfo = info;

                dismissDialog();
            }
        });
    }

    /**
     * Needs initView(true) to have found the avatar and name views; it loads the avatar scaled to
     * 300 by 300 and falls back to ic_avatar on error.
     */
    protected void refreshHeader() {
        if (mLoginModel == null || null == mLoginModel.stud_list || mLoginModel.stud_list.size() <= 0) {
            return;
        }
        int selectBabyIndex = ZyoSharePreference.getIntValue(this, "SP_KEY_SELECT_BABY_INDEX");
        LoginModel.Student student = mLoginModel.stud_list.get(selectBabyIndex);
        Glide.with(this)
                .load(ApiHelper.getImgUrl(student.avatar_url))
                .override(300, 300)
                .error(R.drawable.ic_avatar)
                .into(mStudAvatarIv);
        mStudNameTv.setText(student.name);
    }

    /**
     * Shows the loading dialog and posts the phone number to the verification-code endpoint; the
     * view used afterwards does not wait for the reply.
     */
    public void sendVerCode(String mobile) {
        showProgressDialog(R.string.loading);
        BodyParam.SendVerCode verCode = new BodyParam.SendVerCode();
        verCode.mobile = mobile;
        verCode.type = 9000;
        new ApiRequest<>(ApiHelper.getApiService().sendVerificationCode(verCode), new BaseSubscriber<String>(this, true, true) {
            @Override
            public void onNext(String bind) {
                if (bind == null) {
                    return;
                }
                dismissDialog();
            }
        });
    }

    public void resetPassword(String mobile, String vcode, String pwsd) {
        showProgressDialog(R.string.loading);
        // Appends a 14-digit timestamp to the password before passing it to Crypto.encrypt, so the
        // same password gives different values at different seconds.
        String tempPwsd = Crypto.encrypt(pwsd + new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date()));
        BodyParam.ResetPasswordRequest resetPasswordRequest = new BodyParam.ResetPasswordRequest();
        resetPasswordRequest.mobile = mobile;
        resetPasswordRequest.vcode = vcode;
        resetPasswordRequest.pwsd = tempPwsd;
        new ApiRequest<>(ApiHelper.getApiService().resetPassword(resetPasswordRequest), new BaseSubscriber<LoginModel>(this, true, true) {
            @Override
            public void onNext(LoginModel loginModel) {
                if (loginModel == null) {
                    return;
                }
                dismissDialog();
                // Stores the new password locally only after a non-null reply.
                ZyoSharePreference.setUserPassword(BaseActivity.this, pwsd);
            }

            @Override
            public void accept(ApiResult<LoginModel> apiResult) {
                super.accept(apiResult);
                if (apiResult.success) {
                    showToast(apiResult.message);
                }
            }
        });
    }

    /**
     * mImgPath must be set before this call, because it is turned into the multipart image part;
     * on success the returned login model replaces the shared one and is saved to preferences.
     */
    public void addChildren(String name, String birthday, String gender, String grade) {
        showProgressDialog(R.string.loading);
        MultipartBody.Part part = Tool.createPartFromPart(new File(mImgPath));
        new ApiRequest<>(ApiHelper.getApiService().addChildren(name, birthday, gender, grade, part), new BaseSubscriber<LoginModel>(this, true, true) {
            @Override
            public void onNext(LoginModel loginModel) {
                dismissDialog();
                if (loginModel != null) {
                    mLoginModel = loginModel;
                    ZyoSharePreference.saveLoginInfo(BaseActivity.this, mLoginModel);
                }
            }

            @Override
            public void accept(ApiResult<LoginModel> apiResult) {
                super.accept(apiResult);
                if (apiResult.success) {
                    showToast(apiResult.message);
                }
            }
        });
    }

    /**
     * 重置密码对话框
     */
    public void showResetPwdDialog() {
        // Builds a two-step reset form: the first step asks for phone and code, and the second
        // step, shown once a code has been requested, asks for the new password twice.
        View view = View.inflate(this, R.layout.dialog_reset_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(view);

        ImageButton closeBtn = view.findViewById(R.id.close_dialog_btn);
        ImageView lionIv = view.findViewById(R.id.dialog_reset_password_lion_iv);
        ImageView treeIv = view.findViewById(R.id.dialog_reset_password_tree_iv);

        LinearLayout stepOneLl = view.findViewById(R.id.reset_password_step_01_ll);
        EditText accEt = view.findViewById(R.id.input_phone_et);
        EditText verificationEt = view.findViewById(R.id.input_verification_et);
        Button sendVerificationCodeBtn = view.findViewById(R.id.send_verification_code_btn);

        LinearLayout stepTwoLl = view.findViewById(R.id.reset_password_step_02_ll);
        EditText pwdEt = view.findViewById(R.id.input_password_et);
        EditText againPwdEt = view.findViewById(R.id.input_password_again_et);
        Button resetBtn = view.findViewById(R.id.reset_password_btn);

        stepOneLl.setVisibility(View.VISIBLE);
        stepTwoLl.setVisibility(View.GONE);

        // Needs a non-empty phone number, then sends the code and reveals step two without waiting
        // for the server's reply.
        sendVerificationCodeBtn.setOnClickListener(v -> {
            String acc = accEt.getText().toString().trim();
            if (TextUtils.isEmpty(acc)) {
                showToast(R.string.hint_login_account_text);
                accEt.requestFocus();
                return;
            }
            Tool.hideKeyboard(BaseActivity.this);
            sendVerCode(acc);
            stepTwoLl.setVisibility(View.VISIBLE);
        });

        // Checks the fields in order, phone, code, password and repeat, and stops at the first
        // empty one; the two passwords must match exactly after trimming.
        resetBtn.setOnClickListener(v -> {
            String acc = accEt.getText().toString().trim();
            String vcode = verificationEt.getText().toString().trim();
            String pwd = pwdEt.getText().toString().trim();
            String aPwd = againPwdEt.getText().toString().trim();
            if (TextUtils.isEmpty(acc)) {
                showToast(R.string.hint_login_account_text);
                accEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(vcode)) {
                showToast(R.string.hint_register_verification_code_text);
                verificationEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(pwd)) {
                showToast(R.string.please_input_password);
                pwdEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(aPwd)) {
                showToast(R.string.please_input_password);
                againPwdEt.requestFocus();
                return;
            }
            if (!pwd.equals(aPwd)) {
                showToast(R.string.inconsistent_password);
                return;
            }

            resetPassword(acc, vcode, pwd);
        });

        closeBtn.setOnClickListener(v -> {
            dismissDialog();
            Tool.hideKeyboard(BaseActivity.this);
        });

        // The layout must give these views AnimationDrawable backgrounds, because the casts here
        // assume them.
        AnimationDrawable lionAnimationDrawable = (AnimationDrawable) lionIv.getBackground();
        if (!lionAnimationDrawable.isRunning()) {
            lionAnimationDrawable.start();
        }

        AnimationDrawable treeAnimationDrawable = (AnimationDrawable) treeIv.getBackground();
        if (!treeAnimationDrawable.isRunning()) {
            treeAnimationDrawable.start();
        }

        showAlertDialog(builder);
    }

    /**
     * 补充学生信息对话框
     */
    public void showFilledBabyInfoDialog() {
        // Builds the form for adding a child: avatar, sex with boy checked by default, name,
        // birthday picked from a calendar, and one of three grade levels.
        View view = View.inflate(this, R.layout.dialog_fill_student_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(view);
        ImageButton closeBtn = view.findViewById(R.id.close_dialog_btn);
        ImageView lionIv = view.findViewById(R.id.dialog_fill_student_info_lion_iv);
        ImageView treeIv = view.findViewById(R.id.dialog_fill_student_info_tree_iv);

        LinearLayout uploadAvatarLl = view.findViewById(R.id.upload_avatar_ll);
        mUploadAvatarIv = view.findViewById(R.id.upload_baby_avatar_iv);
        RadioGroup sexRg = view.findViewById(R.id.pick_baby_sex_rg);
        EditText babyNameEt = view.findViewById(R.id.baby_name_et);
        TextView babyBirthdayTv = view.findViewById(R.id.baby_birthday_tv);
        Spinner gradeSp = view.findViewById(R.id.baby_grade_sp);
        Button finishBtn = view.findViewById(R.id.finish_btn);

        sexRg.check(R.id.boy_rb);
        babyBirthdayTv.setOnClickListener(v -> new DatePickerDialog(BaseActivity.this, (datePicker, year, monthOfYear, dayOfMonth) -> {
            mCalendar.set(Calendar.YEAR, year);
            mCalendar.set(Calendar.MONTH, monthOfYear);
            mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
            babyBirthdayTv.setText(sdf.format(mCalendar.getTime()));
        }, mCalendar.get(Calendar.YEAR),
                mCalendar.get(Calendar.MONTH),
                mCalendar.get(Calendar.DAY_OF_MONTH))
                .show());

        // Spinner positions 0, 1 and 2 match the grade codes assigned in the finish handler below,
        // so this order must stay the same as that switch.
        String[] grades = {"幼儿园小班", "幼儿园中班", "幼儿园大班"};
        ArrayAdapter<CharSequence> gradesArrayAdapter = new ArrayAdapter<>(this,
                R.layout.common_spinner_item_01, R.id.common_spinner_item_tv, grades);
        gradesArrayAdapter.setDropDownViewResource(R.layout.common_spinner_item_01);
        gradeSp.setAdapter(gradesArrayAdapter);

        uploadAvatarLl.setOnClickListener(v -> {
            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            // Asks for all three permissions first; once they are granted, the user has to tap
            // again.
            if (!hasPermissions(BaseActivity.this, permissions)) {
                ActivityCompat.requestPermissions(BaseActivity.this, permissions, PERMISSION_REQUEST_CODE);
                return;
            }

            // 没有相机时只能从相册选择
            String[] ways = getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)
                    ? new String[]{getString(R.string.pick_pic), getString(R.string.take_pic)}
                    : new String[]{getString(R.string.pick_pic)};
            new AlertDialog.Builder(BaseActivity.this)
                    .setTitle(R.string.select_get_file_way)
                    .setAdapter(new ArrayAdapter<String>(BaseActivity.this, android.R.layout.select_dialog_item
                            , ways), (dialog, which) -> {
                        // Keeps this form open while the picker or camera activity is in front,
                        // because otherwise onPause would close the shared alert.
                        dontDismissDialog = true;
                        switch (which) {
                            case 0://从相册选择
                                Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                startActivityForResult(intent, BaseActivity.REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
                                break;
                            case 1://拍照
                                Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                // The camera writes into mTakeFile through the package
                                // FileProvider authority, and the result returns with
                                // REQUEST_CODE_TAKE_PIC.
                                takePicture.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(BaseActivity.this, getPackageName() + ".fileprovider", mTakeFile));//指定存储路径
                                startActivityForResult(takePicture, BaseActivity.REQUEST_CODE_TAKE_PIC);
                                break;
                        }
                    }).show();
        });
        finishBtn.setOnClickListener(v -> {
            String name = babyNameEt.getText().toString().trim();
            String birthday = babyBirthdayTv.getText().toString();
            String gender = null;
            int checkedRadioButtonId = sexRg.getCheckedRadioButtonId();
            switch (checkedRadioButtonId) {
                case R.id.boy_rb:
                    gender = "M";
                    break;
                case R.id.girl_rb:
                    gender = "W";
                    break;
            }

            String grade = null;
            // Maps spinner positions 0 to 2 to the three grade codes; any other position leaves
            // grade null.
            switch (gradeSp.getSelectedItemPosition()) {
                case 0:
                    grade = "XB";
                    break;
                case 1:
                    grade = "ZB";
                    break;
                case 2:
                    grade = "DB";
                    break;
            }
            // Validation order is avatar, then name, then birthday; only when all three pass is
            // the child submitted.
            if (null == mTmpUserPic) {
                showToast(R.string.please_select_upload_avatar);
            } else if (TextUtils.isEmpty(name)) {
                showToast(R.string.please_input_baby_nickname);
            } else if (TextUtils.isEmpty(birthday)) {
                showToast(R.string.please_input_baby_birthday);
            } else {
                addChildren(name, birthday, gender, grade);
            }
        });
        closeBtn.setOnClickListener(v -> {
            Tool.hideKeyboard(BaseActivity.this);
            dismissDialog();
        });

        AnimationDrawable lionAnimationDrawable = (AnimationDrawable) lionIv.getBackground();
        if (!lionAnimationDrawable.isRunning()) {
            lionAnimationDrawable.start();
        }

        AnimationDrawable treeAnimationDrawable = (AnimationDrawable) treeIv.getBackground();
        if (!treeAnimationDrawable.isRunning()) {
            treeAnimationDrawable.start();
        }

        showAlertDialog(builder);
    }

    /**
     * 显示无网络连接
     */
    private void showNoConnectionDialog() {
        // Shares the field with the settings dialog, so it returns early while either dialog is
        // already showing.
        if (mSetNetworkDialog != null && mSetNetworkDialog.isShowing()) return;
        View view = View.inflate(this, R.layout.dialog_no_connection, null);
        // 创建 AlertDialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CustomAlertDialog);
        builder.setView(view);
        // 设置确定按钮点击事件
        View okBtn = view.findViewById(R.id.ok_btn);
        okBtn.setOnClickListener(v -> dismissSetNetworkDialog());
        mSetNetworkDialog = builder.show();
    }

    /**
     * 关注公众号
     */
    protected void followAccount() {
        // Shows a follow prompt; the button sends a subscribe request through the WeChat API only
        // when that API exists and the app is installed, and otherwise shows a toast.
        View view = View.inflate(this, R.layout.dialog_follow_public_account, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(view);
        Button followBtn = view.findViewById(R.id.dialog_follow_public_account_follow_btn);
        followBtn.setOnClickListener(v -> {
            if (ZyoApplication.mWxApi != null && ZyoApplication.mWxApi.isWXAppInstalled()) {
                dismissDialog();
                SubscribeMessage.Req req = new SubscribeMessage.Req();
                req.scene = 1000;
                req.templateID = "YOUR_SUBSCRIBE_TEMPLATE_ID";
                ZyoApplication.mWxApi.sendReq(req);
            } else {
                showToast(R.string.does_not_install_wechat_app);
            }
        });
        showAlertDialog(builder);
    }

    /**
     * 检查微信弹窗
     */
    protected void showCheckWeixinDialog() {
        // Clears the static request first, so onResume shows this prompt only once per request.
        showCheckWeixinDialog = false;
        View view = View.inflate(this, R.layout.dialog_check_wexin, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(view);

        Button openWechatBtn = view.findViewById(R.id.open_wechat_btn);
        openWechatBtn.setOnClickListener(v -> {
            openWeChatApp();
            dismissDialog();
        });
        showAlertDialog(builder);
    }

    /**
     * 打开微信
     */
    private void openWeChatApp() {
        // Opens the WeChat launcher screen directly by its component; if it is not installed, the
        // system throws ActivityNotFoundException and a toast is shown instead.
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            ComponentName cmp = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setComponent(cmp);
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            showToast("尚未安装微信");
        }
    }

    /**
     * 登录微信
     */
    private void weChatLogin() {
        // Sends an authorization request with the user-info scope through the shared API object,
        // which must already be initialized.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "wechat_sdk_demo_test";
        ZyoApplication.mWxApi.sendReq(req);
    }

    /**
     * 微信分享文字
     *
     * @param text        文字内容
     * @param description 描述
     */
    private void weChatShareText(String text, String description) {
        // 初始化一个 WXTextObject 对象
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;
        // 用 WXTextObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // 发送文本类型的消息时，title 字段不起作用
        msg.description = description;
        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The current milliseconds serve as the transaction id, so each request gets a distinct
        // value; the session scene targets a chat.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用 api 接口，发送数据到微信
        ZyoApplication.mWxApi.sendReq(req);
    }

    /**
     * 微信分享网页
     *
     * @param host 网址
     */
    private void weChatShareUrl(String host) {
        // 初始化一个 WXWebpageObject，填写 url
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = host;

        // 用 WXWebpageObject 对象初始化一个 WXMediaMessage 对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = "网页标题";
        msg.description = "网页描述";
        // 缩略图已解码，但未设置到消息中
        BitmapFactory.decodeResource(getResources(), R.drawable.ic_lion);
        // 构造一个 Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Same request layout as the text share, with the webpage object as the message.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        // 调用 api 接口，发送数据到微信
        ZyoApplication.mWxApi.sendReq(req);
    }

    /**
     * 隐藏底部导航条
     *
     * @param window w.
     */
    public static void hideSystemUI(Window window) {
        //decorView是window中的最顶层view，可以从window中获取到decorView，然后设置decorView的visibility。
        final View decorView = window.getDecorView();
        //隐藏虚拟按键，并且全屏
        decorView.setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | //隐藏导航栏
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | //沉浸模式，滑出的系统栏会自动再次隐藏
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | //布局延伸到导航栏区域
                        View.SYSTEM_UI_FLAG_FULLSCREEN | //隐藏状态栏
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |//布局延伸到状态栏区域
                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE);//保持布局稳定

    }

    /**
     * Reapplies immersive mode whenever the window regains focus, for example after a dialog or
     * system panel closes; the sticky immersive flag needs KitKat or later.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            hideSystemUI(getWindow());
        }
    }
}
