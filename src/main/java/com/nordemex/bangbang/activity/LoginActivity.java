/*
 * Drives the entry screen: a looping background video and voice track, a privacy-consent gate on
 * the login button, and a chain of dialogs for login, registration, password reset and entering a
 * child's details, plus guest shortcuts that open web pages. Button clicks reach onClick, which
 * opens a dialog; dialog buttons check their fields and then call a network method that pairs an
 * ApiRequest with a BaseSubscriber callback. Only one dialog is shown at a time, through the
 * static mAlertDialog managed by showAlertDialog and dismissDialog. A successful login or child
 * registration stores the LoginModel in BaseActivity.mLoginModel and in preferences, then opens
 * the main web page with a uid, token and timestamp and finishes this activity. A login that
 * returns no students opens the child-info dialog instead, whose avatar passes through a gallery
 * or camera pick, a square crop and then onActivityResult.
 */
package com.nordemex.bangbang.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.network.ApiRequest;
import com.nordemex.bangbang.network.BaseSubscriber;
import com.nordemex.bangbang.util.Crypto;
import com.nordemex.bangbang.util.Tool;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.ApiResult;
import com.nordemex.bangbang.vo.BodyParam;
import com.nordemex.bangbang.vo.LoginModel;
import com.nordemex.bangbang.vo.LotteryConfig;
import com.nordemex.bangbang.vo.RankConfig;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import okhttp3.MultipartBody;

public class LoginActivity extends BaseActivity {

    private ImageView mBgIv;
    private VideoView mVideoView;
    private Button mLoginBtn, mPrivacyBtn;
    private CheckBox mPrivacyCb;
    private ImageView mExFreeBtn, mDailyPracticeBtn, mChallengeBtn;
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * Formats the chosen birthday for display in the child-info dialog, for example 2019-03-07.
     * The finish button sends that same text as dateOfbirth, so this pattern is also the format
     * the server receives.
     */
    private final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private final SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy/MM/dd", Locale.getDefault());

    /**
     * The three login type codes are sent to the login API and saved in preferences.
     * showLoginDialog maps them to the radio buttons login_btn_01, 02 and 03; any other stored
     * value falls through to the first button.
     */
    public static final String LOGIN_TYPE_BB = "0";
    public static final String LOGIN_TYPE_SY = "1";
    public static final String LOGIN_TYPE_KX = "2";

    /**
     * Static, so the static dismissDialog can reach it from subscriber callbacks through
     * LoginActivity.dismissDialog(). It holds at most the one dialog opened last, and it is shared
     * by every instance of this activity.
     */
    private static AlertDialog mAlertDialog;

    /**
     * When it is true at onCreate, the privacy box is ticked and a login click is simulated, so
     * the login dialog opens at once. onCreate runs before onResume, so the flag is still true
     * there; onResume then keeps the box ticked and resets the flag to false.
     */
    public static boolean fromLoginAgain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // initView has to run before the listener calls below, because every view field stays null
        // until it has been looked up.
        initView();

        mContext = this;

        // Adds the underline flag to the privacy button's text so it reads as a link;
        // anti-aliasing keeps that underline smooth.
        mPrivacyBtn.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mPrivacyBtn.getPaint().setAntiAlias(true);

        mLoginBtn.setOnClickListener(this);
        mPrivacyBtn.setOnClickListener(this);
        mExFreeBtn.setOnClickListener(this);
        mDailyPracticeBtn.setOnClickListener(this);
        mChallengeBtn.setOnClickListener(this);

        // Sets the camera output target in the cache directory, named tmp_ plus the current
        // milliseconds, for example tmp_123456. The camera intent and the camera branch of
        // onActivityResult both point at this file, and it is deleted once a crop returns.
        mTakeFile = new File(TextUtils.concat(
                Tool.getCacheDir(this).getAbsolutePath(),
                "/",
                "tmp_",
                String.valueOf(System.currentTimeMillis())).toString());

        // This simulated click goes through onClick, which accepts it only because the box was
        // ticked on the line above.
        if (fromLoginAgain) {
            mPrivacyCb.setChecked(true);
            mLoginBtn.performClick();
        }

        // These three requests start one after another without waiting on each other. The two
        // config replies only switch the daily practice and challenge buttons between visible and
        // gone.
        checkAppVersion();

        getLotteryConfig();

        getRankConfig();
    }


    private void initView() {
        mBgIv = findViewById(R.id.login_bg_iv);
        mVideoView = findViewById(R.id.video_view);
        mLoginBtn = findViewById(R.id.login_btn);
        mPrivacyCb = findViewById(R.id.privacy_cb);
        mPrivacyBtn = findViewById(R.id.privacy_btn);
        mExFreeBtn = findViewById(R.id.experience_free_btn);
        mDailyPracticeBtn = findViewById(R.id.daily_practice_btn);
        mChallengeBtn = findViewById(R.id.challenge_btn);

        // The prepared listener runs each time a URI is prepared, which happens on every onResume
        // through playVideo. When the first video frame renders, the view background becomes
        // transparent and the still image is scaled 2x with center crop, so the image covers the
        // screen only until video frames arrive.
        mVideoView.setOnPreparedListener(mp -> {
            mp.setOnInfoListener((mp1, what, extra) -> {
                if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {

                    mVideoView.setBackgroundColor(Color.TRANSPARENT);
                    mBgIv.setScaleX(2.0f);
                    mBgIv.setScaleY(2.0f);
                    mBgIv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    mBgIv.setAdjustViewBounds(true);
                }
                // Returning true marks every info event as handled, whatever its code.
                return true;
            });

            mp.start();
            // Looping is switched on at each prepare, so the clip repeats until onPause pauses it.
            mp.setLooping(true);
        });

        // Both button backgrounds must be AnimationDrawable resources, or these casts throw
        // ClassCastException. The isRunning check keeps an animation that is already playing from
        // being restarted.
        AnimationDrawable mExFreeBtnBgAd = (AnimationDrawable) mExFreeBtn.getBackground();
        if (!mExFreeBtnBgAd.isRunning()) {
            mExFreeBtnBgAd.start();
        }
        AnimationDrawable mDailyPracticeBtnBgAd = (AnimationDrawable) mDailyPracticeBtn.getBackground();
        if (!mDailyPracticeBtnBgAd.isRunning()) {
            mDailyPracticeBtnBgAd.start();
        }
    }

    private void playVideo() {
        // Builds an android.resource URI from the package name and the raw resource id, which lets
        // VideoView play the bundled clip without copying it to a file.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.login_page_bg;
        mVideoView.setVideoURI(Uri.parse(path));
        // Passing null keeps the VideoView from showing playback controls over the background.
        mVideoView.setMediaController(null);
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(mVideoView);
        mVideoView.requestFocus();
        mVideoView.start();

    }

    /**
     * Any player left over from an earlier resume is reset and released before a new one is made,
     * so repeated onResume calls do not leave several players running.
     */
    private void playVoice() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(this, R.raw.voice_login);
        mMediaPlayer.setOnCompletionListener(mp -> {

        });
        // The voice loops until onPause calls stopVoice; the completion listener above does
        // nothing.
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    /**
     * The privacy dialog cannot be cancelled with back or an outside tap, so the user has to press
     * one of its two buttons. Disagree unticks the consent box, which makes onClick refuse login.
     * Agree only closes the dialog and does not tick the box.
     */
    private void showPrivacyDialog() {
        View view = View.inflate(mContext, R.layout.dialog_privacy_agreement, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CommonDialogStyle);
        builder.setCancelable(false);
        builder.setView(view);

        TextView mTitleTv = view.findViewById(R.id.dialog_privacy_title_tv);
        TextView mContentTv = view.findViewById(R.id.dialog_privacy_content_tv);
        Button mDisagreeBtn = view.findViewById(R.id.disagree_btn);
        Button mAgreeBtn = view.findViewById(R.id.agree_btn);
        mTitleTv.setText(R.string.privacy_agreement);
        mContentTv.setText(R.string.privacy_agreement_content);
        mDisagreeBtn.setOnClickListener(v -> {

            mPrivacyCb.setChecked(false);

            dismissDialog();
        });
        mAgreeBtn.setOnClickListener(v -> {

            dismissDialog();
        });

        showAlertDialog(builder);
    }

    /**
     * The login dialog is prefilled with the account and password saved by the last successful
     * login or password reset. The radio group chooses the login type and changes the account
     * hint. The forget-password and register buttons open their own dialogs, and showAlertDialog
     * closes this one when they do.
     */
    private void showLoginDialog() {
        View view = View.inflate(mContext, R.layout.dialog_login, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CommonDialogStyle);
        builder.setView(view);

        ImageButton mCloseBtn = view.findViewById(R.id.close_dialog_btn);
        EditText mAccountEt = view.findViewById(R.id.input_account_et);
        EditText mPasswordEt = view.findViewById(R.id.input_password_et);
        Button mLoginBtn = view.findViewById(R.id.dialog_login_btn);
        Button mForgetPasswordBtn = view.findViewById(R.id.forget_password_btn);
        Button mRegisterBtn = view.findViewById(R.id.register_btn);
        RadioGroup mLoginRg = view.findViewById(R.id.login_rg);
        ImageView mLionIv = view.findViewById(R.id.dialog_login_lion_iv);
        ImageView mTreeIv = view.findViewById(R.id.dialog_login_tree_iv);


        String savedAccount = ZyoSharePreference.getUserAccount(this);
        String savedPassword = ZyoSharePreference.getUserPassword(this);
        mAccountEt.setText(savedAccount);
        mPasswordEt.setText(savedPassword);

        // The listener is attached before the saved type is applied with check() below, so
        // restoring the type also sets the matching hint. If the order were reversed, the hint
        // would stay at its layout default.
        mLoginRg.setOnCheckedChangeListener((group, checkedId) -> {
            if (checkedId == R.id.login_btn_02) {
                mAccountEt.setHint(R.string.hint_please_input_login_account);
            } else {
                mAccountEt.setHint(R.string.hint_login_account_text);
            }
        });

        String loginType = ZyoSharePreference.getLoginType(mContext);
        switch (loginType) {
            case LOGIN_TYPE_SY:
                mLoginRg.check(R.id.login_btn_02);
                break;
            case LOGIN_TYPE_KX:
                mLoginRg.check(R.id.login_btn_03);
                break;
            default:
                mLoginRg.check(R.id.login_btn_01);
                break;
        }

        // Maps the checked radio id to its type code. If no button is checked, nothing happens,
        // but one is always checked by the switch above.
        mLoginBtn.setOnClickListener(v -> {
            String account = mAccountEt.getText().toString().trim();
            String password = mPasswordEt.getText().toString().trim();
            switch (mLoginRg.getCheckedRadioButtonId()) {
                case R.id.login_btn_01:
                    loginBtnClicked(account, password, LOGIN_TYPE_BB);
                    break;
                case R.id.login_btn_02:
                    loginBtnClicked(account, password, LOGIN_TYPE_SY);
                    break;
                case R.id.login_btn_03:
                    loginBtnClicked(account, password, LOGIN_TYPE_KX);
                    break;
                default:
                    break;
            }
        });
        mForgetPasswordBtn.setOnClickListener(v -> {
            // The keyboard is hidden first because the next dialog replaces this one and would
            // otherwise open with the keyboard still covering it.
            Tool.hideKeyboard(this);
            showResetPwdDialog();
        });
        mRegisterBtn.setOnClickListener(v -> {
            Tool.hideKeyboard(this);
            showRegisterDialog();
        });
        mCloseBtn.setOnClickListener(v -> {
            Tool.hideKeyboard(this);

            dismissDialog();
        });

        AnimationDrawable mLionIvAd = (AnimationDrawable) mLionIv.getBackground();
        if (!mLionIvAd.isRunning()) {
            mLionIvAd.start();
        }
        AnimationDrawable mTreeIvAd = (AnimationDrawable) mTreeIv.getBackground();
        if (!mTreeIvAd.isRunning()) {
            mTreeIvAd.start();
        }

        showAlertDialog(builder);
    }

    /**
     * The registration dialog checks the account, then the verification code, then the password.
     * The first empty field gets a toast and the focus, and the rest are not checked. Sending a
     * code needs only the account and passes code type 1000; the password reset dialog passes 9000
     * instead.
     */
    private void showRegisterDialog() {
        View view = View.inflate(mContext, R.layout.dialog_register, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext, R.style.CommonDialogStyle);
        builder.setView(view);

        ImageButton mCloseBtn = view.findViewById(R.id.close_dialog_btn);
        EditText mAccountEt = view.findViewById(R.id.input_account_et);
        EditText mPasswordEt = view.findViewById(R.id.input_password_et);
        EditText mVerificationEt = view.findViewById(R.id.input_verification_et);
        Button mSendCodeBtn = view.findViewById(R.id.send_verification_code_btn);
        Button mRegisterBtn = view.findViewById(R.id.register_btn);
        ImageView mLionIv = view.findViewById(R.id.dialog_register_lion_iv);
        ImageView mTreeIv = view.findViewById(R.id.dialog_register_tree_iv);

        mRegisterBtn.setOnClickListener(v -> {
            String account = mAccountEt.getText().toString().trim();
            String password = mPasswordEt.getText().toString().trim();
            String verificationCode = mVerificationEt.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.hint_login_account_text);
                mAccountEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(verificationCode)) {
                showToast(R.string.hint_register_verification_code_text);
                mVerificationEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showToast(R.string.hint_login_password_text);
                mPasswordEt.requestFocus();
                return;
            }
            Tool.hideKeyboard(this);
            doRegister(account, password, verificationCode);
        });
        mSendCodeBtn.setOnClickListener(v -> {
            String account = mAccountEt.getText().toString().trim();
            if (TextUtils.isEmpty(account)) {
                showToast(R.string.hint_login_account_text);
                mAccountEt.requestFocus();
                return;
            }
            Tool.hideKeyboard(this);
            sendVerCode(account, 1000);
        });
        mCloseBtn.setOnClickListener(v -> {
            Tool.hideKeyboard(this);

            dismissDialog();
        });

        AnimationDrawable mLionIvAd = (AnimationDrawable) mLionIv.getBackground();
        if (!mLionIvAd.isRunning()) {
            mLionIvAd.start();
        }
        AnimationDrawable mTreeIvAd = (AnimationDrawable) mTreeIv.getBackground();
        if (!mTreeIvAd.isRunning()) {
            mTreeIvAd.start();
        }

        showAlertDialog(builder);
    }

    /**
     * Password reset works in two steps inside one dialog. Step one takes the phone number and
     * sends a code with type 9000. The send click reveals the step two fields for the new password
     * and its repeat, whatever the request returns.
     */
    @Override
    public void showResetPwdDialog() {
        View view = View.inflate(this, R.layout.dialog_reset_password, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(view);

        ImageButton mCloseBtn = view.findViewById(R.id.close_dialog_btn);
        ImageView mLionIv = view.findViewById(R.id.dialog_reset_password_lion_iv);
        ImageView mTreeIv = view.findViewById(R.id.dialog_reset_password_tree_iv);
        LinearLayout mStep01Ll = view.findViewById(R.id.reset_password_step_01_ll);
        EditText mPhoneEt = view.findViewById(R.id.input_phone_et);
        EditText mVerificationEt = view.findViewById(R.id.input_verification_et);
        Button mSendCodeBtn = view.findViewById(R.id.send_verification_code_btn);
        LinearLayout mStep02Ll = view.findViewById(R.id.reset_password_step_02_ll);
        EditText mPasswordEt = view.findViewById(R.id.input_password_et);
        EditText mPasswordAgainEt = view.findViewById(R.id.input_password_again_et);
        Button mResetBtn = view.findViewById(R.id.reset_password_btn);

        mStep01Ll.setVisibility(View.VISIBLE);
        mStep02Ll.setVisibility(View.GONE);

        mSendCodeBtn.setOnClickListener(v -> {
            String phone = mPhoneEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.hint_login_account_text);
                mPhoneEt.requestFocus();
                return;
            }
            Tool.hideKeyboard(this);
            sendVerCode(phone, 9000);
            mStep02Ll.setVisibility(View.VISIBLE);
        });
        // The reset click checks the phone number again because it can be edited after the code
        // was sent. It then checks the code, both password fields and their equality, in that
        // order, and stops at the first failure.
        mResetBtn.setOnClickListener(v -> {
            String phone = mPhoneEt.getText().toString().trim();
            String verificationCode = mVerificationEt.getText().toString().trim();
            String password = mPasswordEt.getText().toString().trim();
            String passwordAgain = mPasswordAgainEt.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                showToast(R.string.hint_login_account_text);
                mPhoneEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(verificationCode)) {
                showToast(R.string.hint_register_verification_code_text);
                mVerificationEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(password)) {
                showToast(R.string.please_input_password);
                mPasswordEt.requestFocus();
                return;
            }
            if (TextUtils.isEmpty(passwordAgain)) {
                showToast(R.string.please_input_password);
                mPasswordAgainEt.requestFocus();
                return;
            }
            // The values were trimmed when read, so "abc " and "abc" count as equal here.
            if (!password.equals(passwordAgain)) {
                showToast(R.string.inconsistent_password);
                return;
            }
            resetPassword(phone, verificationCode, password);
        });
        mCloseBtn.setOnClickListener(v -> {

            dismissDialog();
            Tool.hideKeyboard(this);
        });

        AnimationDrawable mLionIvAd = (AnimationDrawable) mLionIv.getBackground();
        if (!mLionIvAd.isRunning()) {
            mLionIvAd.start();
        }
        AnimationDrawable mTreeIvAd = (AnimationDrawable) mTreeIv.getBackground();
        if (!mTreeIvAd.isRunning()) {
            mTreeIvAd.start();
        }

        showAlertDialog(builder);
    }

    /**
     * Opens the free experience page from a string resource in the main-page web activity, without
     * logging in; this activity stays on the back stack.
     */
    private void showExperienceNowWebActivity() {
        String url = getString(R.string.free_experience_url);
        Intent intent = new Intent(mContext, MainPageWebViewActivity.class);
        intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", url);
        startActivity(intent);
    }

    /**
     * The daily practice dialog has three class buttons that pass 2, 4 and 6 to
     * practiceDailyByGuest. Each button closes the dialog before starting the web activity, so the
     * dialog is gone when the user comes back.
     */
    private void showDailyPracticeDialog() {
        View view = View.inflate(this, R.layout.dialog_daily_practice, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(view);

        FrameLayout mDialogBgFl = view.findViewById(R.id.dialog_bg_fl);
        ImageView mXBBtn = view.findViewById(R.id.class_xb_btn);
        ImageView mZBBtn = view.findViewById(R.id.class_zb_btn);
        ImageView mDBBtn = view.findViewById(R.id.class_db_btn);
        ImageView mCloseBtn = view.findViewById(R.id.dialog_close_btn);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        double width, height;
        // The background is sized from the screen height: 80% of it, with width 1.5 times that
        // height. For example, a 1080 px tall screen gives 864 x 1296 px, cast down to ints.
        // LayoutParams of type ConstraintLayout expects the frame's parent to be a
        // ConstraintLayout.
        height = dm.heightPixels * 0.8;
        width = height * 1.5;
        mDialogBgFl.setLayoutParams(new ConstraintLayout.LayoutParams((int) width, (int) height));

        mXBBtn.setOnClickListener(v -> {

            dismissDialog();
            practiceDailyByGuest(2);
        });
        mZBBtn.setOnClickListener(v -> {

            dismissDialog();
            practiceDailyByGuest(4);
        });
        mDBBtn.setOnClickListener(v -> {

            dismissDialog();
            practiceDailyByGuest(6);
        });
        mCloseBtn.setOnClickListener(v -> {

            dismissDialog();
        });

        showAlertDialog(builder);
    }

    private void practiceDailyByGuest(int type) {
        // The type number is put into the formatted URL resource, so 2, 4 or 6 picks the guest
        // practice page for that class.
        String url = getString(R.string.daily_practice_from_guest_web_url_format, type);
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", url);
        startActivity(intent);
    }

    private void challengeByGuest() {
        String url = getString(R.string.challenge_from_guest_web_url);
        Intent intent = new Intent(mContext, WebViewActivity.class);
        intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", url);
        startActivity(intent);
    }

    /**
     * The keyboard is hidden even when a check fails. Both fields must be non-empty after trimming
     * before doLogin encrypts the password and calls the API.
     */
    private void loginBtnClicked(String account, String password, String loginType) {
        Tool.hideKeyboard(this);
        if (TextUtils.isEmpty(account)) {
            showToast(R.string.hint_login_account_text);
            return;
        }
        if (TextUtils.isEmpty(password)) {
            showToast(R.string.hint_login_password_text);
            return;
        }
        doLogin(account, password, loginType);
    }

    /**
     * Collects a child's avatar, sex, name, birthday and grade after a login that returned no
     * students. The avatar is picked from the gallery or camera and then cropped; onActivityResult
     * shows the crop in mUploadAvatarIv and sets mImgPath. The finish button needs mTmpUserPic, a
     * name and a birthday before it calls addChildren.
     */
    @Override
    public void showFilledBabyInfoDialog() {
        View view = View.inflate(this, R.layout.dialog_fill_student_info, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(view);

        ImageButton mCloseBtn = view.findViewById(R.id.close_dialog_btn);
        ImageView mLionIv = view.findViewById(R.id.dialog_fill_student_info_lion_iv);
        ImageView mTreeIv = view.findViewById(R.id.dialog_fill_student_info_tree_iv);
        LinearLayout mUploadAvatarLl = view.findViewById(R.id.upload_avatar_ll);
        mUploadAvatarIv = view.findViewById(R.id.upload_baby_avatar_iv);
        RadioGroup mPickSexRg = view.findViewById(R.id.pick_baby_sex_rg);
        EditText mBabyNameEt = view.findViewById(R.id.baby_name_et);
        TextView mBabyBirthdayTv = view.findViewById(R.id.baby_birthday_tv);
        Spinner mBabyGradeSp = view.findViewById(R.id.baby_grade_sp);
        Button mFinishBtn = view.findViewById(R.id.finish_btn);

        // One calendar is captured by both lambdas, so the date picker opens on today the first
        // time and on the last picked date after that.
        final Calendar mBirthdayCal = Calendar.getInstance();
        // Boy is checked by default, so the sex switch in the finish handler always has a checked
        // button unless the user clears it.
        mPickSexRg.check(R.id.boy_rb);
        mBabyBirthdayTv.setOnClickListener(v -> {
            DatePickerDialog.OnDateSetListener listener = (view1, year, month, dayOfMonth) -> {
                mBirthdayCal.set(Calendar.YEAR, year);
                mBirthdayCal.set(Calendar.MONTH, month);
                mBirthdayCal.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                mBabyBirthdayTv.setText(sdf.format(mBirthdayCal.getTime()));
            };
            DatePickerDialog datePickerDialog = new DatePickerDialog(this, listener,
                    mBirthdayCal.get(Calendar.YEAR), mBirthdayCal.get(Calendar.MONTH),
                    mBirthdayCal.get(Calendar.DAY_OF_MONTH));
            datePickerDialog.show();
        });

        // The three spinner entries are matched by position, not by text, to the grade codes in
        // the finish handler: position 0 gives XB, 1 gives ZB and 2 gives DB.
        String[] spinnerItems = {"幼儿园小班", "幼儿园中班", "幼儿园大班"};
        ArrayAdapter<String> mGradeSpAdapter = new ArrayAdapter<>(this, R.layout.common_spinner_item_01, R.id.common_spinner_item_tv, spinnerItems);
        mGradeSpAdapter.setDropDownViewResource(R.layout.common_spinner_item_01);
        mBabyGradeSp.setAdapter(mGradeSpAdapter);

        mUploadAvatarLl.setOnClickListener(v -> {

            String[] permissions = {
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA
            };
            // If any of the three permissions is missing, this click only requests them, and the
            // user has to tap again after granting. The reply goes to onRequestPermissionsResult
            // with PERMISSION_REQUEST_CODE.
            if (!hasPermissions(this, permissions)) {
                ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQUEST_CODE);
            } else {
                // Index 0 of the chooser is always the gallery. Index 1, the camera, is only
                // listed when the device reports a camera, so case 1 below can only be reached on
                // such devices.
                boolean isSupportedCamera = this.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA);
                // 没有相机时只能从相册选择
                String[] ways = isSupportedCamera ? new String[]{getString(R.string.pick_pic),
                        getString(R.string.take_pic)} : new String[]{getString(R.string.pick_pic)};
                AlertDialog.Builder pickWayBuilder = new AlertDialog.Builder(this);
                ArrayAdapter<String> mPickUserAvatarItemAdapter = new ArrayAdapter<>(this,
                        android.R.layout.select_dialog_item, ways);
                pickWayBuilder.setTitle(R.string.select_get_file_way).setAdapter(mPickUserAvatarItemAdapter,
                        (dialog, which) -> {

                            // dontDismissDialog is set to true before either picker activity
                            // starts, and onActivityResult sets it again before starting the crop.
                            dontDismissDialog = true;
                            switch (which) {
                                case 0: {

                                    Intent intent = new Intent(
                                            Intent.ACTION_PICK,
                                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                                    startActivityForResult(intent, REQUEST_CODE_PICK_IMAGE_FROM_GALLERY);
                                }
                                break;
                                case 1: {

                                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    // The camera writes into mTakeFile through a content URI from
                                    // the app's FileProvider. The authority must be the package
                                    // name plus .fileprovider and must match the manifest entry,
                                    // or getUriForFile throws.
                                    Uri uri = FileProvider.getUriForFile(this, this
                                            .getPackageName() + ".fileprovider", mTakeFile);
                                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    startActivityForResult(intent, REQUEST_CODE_TAKE_PIC);
                                }
                                break;
                            }
                        }).show();
            }
        });
        mFinishBtn.setOnClickListener(v -> {
            String babyName = mBabyNameEt.getText().toString().trim();
            String babyBirthday = mBabyBirthdayTv.getText().toString();
            int checkedId = mPickSexRg.getCheckedRadioButtonId();
            String babySex = null;
            // M or W is chosen from the checked radio id; babySex stays null only if neither
            // button is checked.
            switch (checkedId) {
                case R.id.boy_rb:
                    babySex = "M";
                    break;
                case R.id.girl_rb:
                    babySex = "W";
                    break;
            }
            String babyGrade = null;
            // Grade codes follow the spinner position; a position outside 0 to 2 would leave
            // babyGrade null.
            switch (mBabyGradeSp.getSelectedItemPosition()) {
                case 0: {
                    babyGrade = "XB";
                }
                break;
                case 1: {
                    babyGrade = "ZB";
                }
                break;
                case 2: {
                    babyGrade = "DB";
                }
                break;
            }
            // The checks run in order: avatar, then name, then birthday. The birthday text is
            // empty until a date is picked, because nothing else writes to it.
            if (mTmpUserPic == null) {
                showToast(R.string.please_select_upload_avatar);
            } else if (TextUtils.isEmpty(babyName)) {
                showToast(R.string.please_input_baby_nickname);
            } else if (TextUtils.isEmpty(babyBirthday)) {
                showToast(R.string.please_input_baby_birthday);
            } else {
                addChildren(babyName, babyBirthday, babySex, babyGrade);
            }
        });
        mCloseBtn.setOnClickListener(v -> {
            Tool.hideKeyboard(this);

            dismissDialog();
        });

        AnimationDrawable mLionIvAd = (AnimationDrawable) mLionIv.getBackground();
        if (!mLionIvAd.isRunning()) {
            mLionIvAd.start();
        }
        AnimationDrawable mTreeIvAd = (AnimationDrawable) mTreeIv.getBackground();
        if (!mTreeIvAd.isRunning()) {
            mTreeIvAd.start();
        }
        // On API 23 and later, runtime permissions are requested as soon as the dialog opens,
        // which is before the user taps the avatar area.
        if (Build.VERSION.SDK_INT >= 23) {
            askPermissions(PERMISSION_REQUEST_CODE);
        }

        showAlertDialog(builder);
    }

    /**
     * Uploads the child's details together with the cropped avatar at mImgPath as a multipart
     * part. On success, the returned model becomes the login model, the first student is selected,
     * and the main page opens with a token built from that student's uid and a timestamp. This
     * activity then finishes. A null model only closes the dialog.
     */
    @Override
    public void addChildren(String name, String dateOfbirth, String sex, String classType) {
        showProgressDialog(R.string.loading);

        MultipartBody.Part photo = Tool.createPartFromPart(new File(mImgPath));

        new ApiRequest<>(ApiHelper.getApiService().addChildren(
                name, dateOfbirth, sex, classType, photo), new BaseSubscriber<LoginModel>(this,
                true,
                true) {
            @Override
            public void onNext(LoginModel model) {
                LoginActivity.dismissDialog();
                if (model == null) return;

                BaseActivity.mLoginModel = model;

                ZyoSharePreference.saveLoginInfo(LoginActivity.this.mContext, BaseActivity.mLoginModel);
                // Index 0 and the first student's uid are saved together, so getSelectStudent on
                // the next line returns that same student. The reply is expected to contain at
                // least one student here.
                ZyoSharePreference.setValue(LoginActivity.this.mContext, "SP_KEY_SELECT_BABY_INDEX", 0);
                ZyoSharePreference.setValue(LoginActivity.this.mContext, "SP_KEY_SELECT_BABY_UID",
                        BaseActivity.mLoginModel.stud_list.get(0).uid);
                Intent intent = new Intent(LoginActivity.this.mContext, MainPageWebViewActivity.class);
                String uid = getSelectStudent().uid;
                // The pattern yyyyMMddHHmmss gives a 14-digit local time string. The same value
                // goes both into getToken and into the URL, so both carry one matching timestamp.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String timeStamp = sdf.format(new Date());
                String token = ApiHelper.getToken(uid, timeStamp);
                String url = getString(R.string.main_page_web_url_format, uid, token, timeStamp);
                intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", url);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The password is joined with a yyyyMMddHHmmss timestamp and passed through Crypto.encrypt;
     * only that result goes to the login call. Because the timestamp changes every second, the
     * same password gives a different input on each attempt.
     */
    private void doLogin(String account, String password, String loginType) {
        showProgressDialog(R.string.loading);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        final String newPassword = Crypto.encrypt(password + timeStamp);

        new ApiRequest<>(ApiHelper.getApiService().login(account,
                newPassword, loginType), new BaseSubscriber<LoginModel>(mContext, true, true) {
            @Override
            public void onNext(LoginModel model) {
                if (model == null) return;

                LoginActivity.dismissDialog();

                BaseActivity.mLoginModel = model;

                // The entered password is saved as typed, not the encrypted value, because
                // showLoginDialog puts these saved values back into its fields.
                ZyoSharePreference.setUserAccount(LoginActivity.this.mContext, account);
                ZyoSharePreference.setUserPassword(LoginActivity.this.mContext, password);
                ZyoSharePreference.setLoginType(LoginActivity.this.mContext, loginType);

                // Saving a non-zero LAST_OPEN_TIME stops onResume from opening the privacy dialog
                // by itself on later visits.
                ZyoSharePreference.setValue(LoginActivity.this.mContext, "LAST_OPEN_TIME", System.currentTimeMillis());
                // An account with at least one student goes straight to the main page with the
                // first student selected. A null or empty list opens the child-info dialog, which
                // leads to addChildren.
                if (model.stud_list != null && model.stud_list.size() > 0) {
                    ZyoSharePreference.saveLoginInfo(LoginActivity.this.mContext, BaseActivity.mLoginModel);
                    ZyoSharePreference.setValue(LoginActivity.this.mContext, "SP_KEY_SELECT_BABY_INDEX", 0);
                    ZyoSharePreference.setValue(LoginActivity.this.mContext, "SP_KEY_SELECT_BABY_UID",
                            BaseActivity.mLoginModel.stud_list.get(0).uid);

                    Intent intent = new Intent(LoginActivity.this.mContext, MainPageWebViewActivity.class);
                    String uid = getSelectStudent().uid;
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                    String timeStamp = sdf.format(new Date());
                    String token = ApiHelper.getToken(uid, timeStamp);
                    String url = getString(R.string.main_page_web_url_format, uid, token,
                            timeStamp);
                    intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", url);
                    startActivity(intent);
                    finish();

                } else {
                    showFilledBabyInfoDialog();
                }
            }
        });
    }

    /**
     * Registration encrypts the password the same way doLogin does and sends the mobile number,
     * code and password in one body. On a success flag, accept shows the server's message. onNext
     * only closes the dialog and does not log the user in.
     */
    private void doRegister(String account, String password, String verificationCode) {
        showProgressDialog(R.string.loading);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        final String newPassword = Crypto.encrypt(password + timeStamp);

        BodyParam.RegisterRequest body = new BodyParam.RegisterRequest();
        body.mobile = account;
        body.vcode = verificationCode;
        body.pswd = newPassword;
        new ApiRequest<>(ApiHelper.getApiService().register(body),
                new BaseSubscriber<LoginModel>(mContext, true, true) {
                    @Override
                    public void onNext(LoginModel model) {
                        if (model == null) return;

                        LoginActivity.dismissDialog();
                    }

                    @Override
                    public void accept(ApiResult<LoginModel> loginModelApiResult) {
                        // The base accept runs first so its own handling of the result happens
                        // before the toast.
                        super.accept(loginModelApiResult);
                        if (loginModelApiResult.success) {
                            LoginActivity.this.showToast(loginModelApiResult.message);
                        }
                    }
                });
    }

    /**
     * codeType marks which dialog asked for the code: 1000 for registration and 9000 for password
     * reset. The reply body is not used.
     */
    public void sendVerCode(String account, int codeType) {
        showProgressDialog(R.string.loading);

        BodyParam.SendVerCode body = new BodyParam.SendVerCode();
        body.mobile = account;
        body.type = codeType;
        new ApiRequest<>(ApiHelper.getApiService().sendVerificationCode(body),
                new BaseSubscriber<String>(mContext, true, true) {
                    @Override
                    public void onNext(String s) {
                    }
                });
    }

    /**
     * Builds the reset body with the mobile number, code and encrypted password in the field pwsd.
     * After a non-null reply, the new plain password replaces the saved one, so the next login
     * dialog is prefilled with it.
     */
    @Override
    public void resetPassword(String account, String verificationCode, String password) {
        showProgressDialog(R.string.loading);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
        String timeStamp = sdf.format(new Date());
        final String newPassword = Crypto.encrypt(password + timeStamp);

        BodyParam.ResetPasswordRequest body = new BodyParam.ResetPasswordRequest();
        body.mobile = account;
        body.vcode = verificationCode;
        body.pwsd = newPassword;

        new ApiRequest<>(ApiHelper.getApiService().resetPassword(body),
                new BaseSubscriber<LoginModel>(this, true, true) {
                    @Override
                    public void onNext(LoginModel model) {
                        if (model == null) return;

                        LoginActivity.dismissDialog();
                        ZyoSharePreference.setUserPassword(LoginActivity.this.mContext, password);
                    }

                    @Override
                    public void accept(ApiResult<LoginModel> loginModelApiResult) {
                        super.accept(loginModelApiResult);
                        if (loginModelApiResult.success) {
                            LoginActivity.this.showToast(loginModelApiResult.message);
                        }
                    }
                });
    }

    /**
     * Only pauses the video; onResume then calls playVideo, which sets the URI again and restarts
     * from the beginning.
     */
    private void stopVideo() {
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.pause();
            }
        }
    }

    /**
     * Stops and releases the player only while it is playing and clears the field. A player that
     * is not playing is kept, and the next playVoice releases it.
     */
    private void stopVoice() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored value of 0 means no successful login has saved LAST_OPEN_TIME yet, so the
        // privacy dialog opens on every resume until one does. Otherwise the consent box is
        // cleared on each return, unless this resume follows a re-login.
        long lastOpenTime = ZyoSharePreference.getLongValue(this, "LAST_OPEN_TIME");
        if (lastOpenTime == 0) {
            showPrivacyDialog();
        } else if (!fromLoginAgain) {
            mPrivacyCb.setChecked(false);
        }
        // The flag is cleared here so that only the first resume after a re-login keeps the box
        // ticked.
        fromLoginAgain = false;
        playVideo();
        playVoice();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopVideo();
        stopVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The video is stopped and its field cleared only if it is still playing at this point;
        // after onPause has paused it, this block does nothing.
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
                mVideoView = null;
            }
        }
    }

    /**
     * Passes 100 to the lottery config call; the show_btn flag in the reply shows or hides the
     * daily practice button. A null reply leaves the button as it was.
     */
    private void getLotteryConfig() {

        new ApiRequest<>(ApiHelper.getApiService().getLotteryConfig(100),
                new BaseSubscriber<LotteryConfig>(this, true, true) {
                    @Override
                    public void onNext(LotteryConfig lotteryConfig) {
                        if (lotteryConfig == null) return;

                        mDailyPracticeBtn.setVisibility(lotteryConfig.show_btn ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Passes 100 to the rank config call; show_btn shows or hides the challenge button, and a null
     * reply changes nothing.
     */
    private void getRankConfig() {

        new ApiRequest<>(ApiHelper.getApiService().getRankConfig(100),
                new BaseSubscriber<RankConfig>(this, true, true) {
                    @Override
                    public void onNext(RankConfig rankConfig) {
                        if (rankConfig == null) return;

                        mChallengeBtn.setVisibility(rankConfig.show_btn ? View.VISIBLE : View.GONE);
                    }
                });
    }

    /**
     * Returns true when all three permissions are already granted. Otherwise it starts a request
     * with the given code and returns false right away, and the user's answer arrives later in
     * onRequestPermissionsResult.
     */
    @Override
    protected boolean askPermissions(int requestType) {
        boolean isGranted = true;
        String[] permissions = {
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA
        };
        if (!hasPermissions(this, permissions)) {
            ActivityCompat.requestPermissions(this, permissions, requestType);
            isGranted = false;
        }
        return isGranted;
    }

    /**
     * Reports true unless some permission is not granted, and stops at the first missing one. A
     * null context or a null array also gives true, because the loop is skipped. For example,
     * camera denied alone gives false.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        boolean granted = true;
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
        }
        return granted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {

        // Download permission replies go to the base class. For PERMISSION_REQUEST_CODE, a toast
        // appears only when the result array is empty or its first entry is not granted; later
        // entries are not checked. Any other request code always shows the toast.
        if (requestCode == PERMISSION_DOWNLOAD_REQUEST_CODE) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else if (requestCode != PERMISSION_REQUEST_CODE || !(grantResults.length > 0 &&
                grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
            showToast(R.string.please_enable_permission);
        }
    }

    /**
     * Closes any dialog that is showing, so the new one becomes the only one held in mAlertDialog.
     * Each dialog's dismiss listener calls hideSystemUI on the activity window, whether the dialog
     * closes through dismissDialog or by itself. An exception from show is printed and not
     * rethrown.
     */
    @Override
    public void showAlertDialog(AlertDialog.Builder builder) {
        if (mAlertDialog != null && mAlertDialog.isShowing()) {
            dismissDialog();
        }
        try {
            mAlertDialog = builder.show();
            mAlertDialog.setOnDismissListener(dialog -> {

                hideSystemUI(getWindow());
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when no dialog is showing. After a dismiss the field is cleared, so a second
     * call is harmless.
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

    @Override
    public void onClick(View v) {
        // The base onClick runs first for every view, and then the id picks this screen's action;
        // ids not listed here do nothing more.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.login_btn:

                // Login stays blocked until the consent box is ticked. The box can be cleared by
                // the privacy dialog's disagree button or by onResume.
                if (!mPrivacyCb.isChecked()) {
                    showToast(R.string.please_agree_privacy_agreement);
                    return;
                }
                showLoginDialog();
                break;
            case R.id.privacy_btn:

                showPrivacyDialog();
                break;
            case R.id.experience_free_btn:

                showExperienceNowWebActivity();
                break;
            case R.id.daily_practice_btn:

                showDailyPracticeDialog();
                break;
            case R.id.challenge_btn:

                challengeByGuest();
                break;
        }
    }

    /**
     * Avatar results come back in two rounds. A gallery or camera result starts CropImage with a
     * 1:1 ratio and sets mTmpUserPic. The crop result then sets mImgPath, which addChildren
     * uploads, and loads a 300 x 300 preview into mUploadAvatarIv. A cancelled crop clears
     * mTmpUserPic, so the finish button asks for an avatar again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // crop result
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {

                if (resultCode == Activity.RESULT_OK) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri resultUri = result.getUri();
                    mImgPath = resultUri.getPath();
                    Glide.with(this).load(new File(resultUri.getPath()))
                            .error(R.drawable.ic_avatar)
                            .override(300, 300)
                            .into(mUploadAvatarIv);
                } else {
                    mTmpUserPic = null;
                }
                // The camera temp file is deleted after every crop result, successful or not. The
                // next capture writes into the same path.
                if (mTakeFile.exists()) {
                    mTakeFile.delete();
                }
            }
            break;
            // picked from gallery
            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY: {

                if (resultCode == Activity.RESULT_OK) {
                    // Uses the content URI of the picked image as the crop source.
                    Uri selectedImage = data.getData();
                    // mTmpUserPic is only given a cache path, milliseconds plus .jpg; the finish
                    // button checks that it is not null, and the upload uses mImgPath instead.
                    mTmpUserPic = new File(TextUtils.concat(
                            Tool.getCacheDir(this).getAbsolutePath(),
                            "/",
                            String.valueOf(System.currentTimeMillis()),
                            ".jpg").toString());
                    dontDismissDialog = true;
                    CropImage.activity(selectedImage)
                            .setAspectRatio(1, 1)
                            .start(this);
                }
            }
            break;
            // taken with camera
            case REQUEST_CODE_TAKE_PIC: {

                if (resultCode == Activity.RESULT_OK) {
                    // The crop reads the captured photo through the same FileProvider URI that was
                    // given to the camera, so both point at mTakeFile.
                    Uri tmp = FileProvider.getUriForFile(this,
                            this.getPackageName() + ".fileprovider",
                            mTakeFile);
                    mTmpUserPic = new File(TextUtils.concat(
                            Tool.getCacheDir(this).getAbsolutePath(),
                            "/",
                            String.valueOf(System.currentTimeMillis()),
                            ".jpg").toString());
                    dontDismissDialog = true;
                    CropImage.activity(tmp)
                            .setAspectRatio(1, 1)
                            .start(this);
                }
            }
            break;
        }
    }
}
