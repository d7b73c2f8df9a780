/*
 * Shows the main menu with two animated buttons and several looping frame animations. On first
 * launch a bulletin dialog appears, and dismissing it starts the voice-guided tutorial; later
 * launches start the tutorial right away. The tutorial is a chain: the finger animation appears,
 * the course prompt plays, its completion slides the finger toward the experience button, and the
 * end of that slide plays a second prompt, after which the finger is hidden. A single MediaPlayer
 * is shared, released before each new clip and on pause. The course button opens MainActivity, and
 * the experience button opens MainPageWebViewActivity with a fixed URL.
 */
package com.nordemex.bangbang.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.util.ZyoSharePreference;

public class MenuActivity extends BaseActivity {

    public static final String EXPERIENCE_URL = "http://kc.learning.example/new_disk/siwei";
    private ImageButton mCourseBtn;
    private ImageButton mExperienceBtn;
    private ImageView mUfoIv;
    private ImageView mBookIv;
    private ImageView mBalloonIv;
    private ImageView mFingerIv;
    private MediaPlayer mMediaPlayer;
    private ObjectAnimator mObjectAnimator;
    /**
     * Static so the static dismissDialog can reach it. It holds only the most recently shown
     * dialog.
     */
    private static AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        initView();
        // When the stored flag is not true, the bulletin is shown. showAppBulletin stores true
        // right after showing it, so later launches take the else branch.
        if (!ZyoSharePreference.getBooleanValue(this, "SP_KEY_SHOW_APP_BULLETIN")) {
            showAppBulletin();
        } else {
            fingerAnim();
            playNowCourseSound();
        }
        menuExistCourseAnim();
        menuExperienceAnim();
        bookAnim();
        balloonAnim();
        ufoAnim();

    }

    private void initView() {
        mCourseBtn = findViewById(R.id.menu_exist_course_btn);
        mExperienceBtn = findViewById(R.id.menu_experience_btn);
        mBookIv = findViewById(R.id.book_iv);
        mBalloonIv = findViewById(R.id.balloon_iv);
        mUfoIv = findViewById(R.id.ufo_iv);
        mFingerIv = findViewById(R.id.finger_iv);
        mCourseBtn.setOnClickListener(this);
        mExperienceBtn.setOnClickListener(this);
    }

    private void showAppBulletin(){
        View bulletinView = View.inflate(this, R.layout.dialog_app_bulletin, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
        builder.setView(bulletinView);
        ImageButton closeBtn = bulletinView.findViewById(R.id.dialog_app_bulletin_close_btn);
        closeBtn.setOnClickListener(v -> dismissDialog());
        // The tutorial is deferred until the dialog is gone, whichever way it is dismissed.
        builder.setOnDismissListener(dialog -> {
            BaseActivity.hideSystemUI(getWindow());
            fingerAnim();
            playNowCourseSound();
        });
        showAlertDialog(builder);
        ZyoSharePreference.setValue(this, "SP_KEY_SHOW_APP_BULLETIN", true);
    }
    private void menuExistCourseAnim() {
        // Each animation helper installs a fresh drawable and then starts it; the isRunning check
        // keeps start from being called twice.
        mCourseBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.animation_menu_exist_course, null));
        AnimationDrawable ad = (AnimationDrawable) mCourseBtn.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }

    private void menuExperienceAnim() {
        mExperienceBtn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.animation_menu_experience, null));
        AnimationDrawable ad = (AnimationDrawable) mExperienceBtn.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }

    private void bookAnim() {
        mBookIv.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.animation_book, null));
        AnimationDrawable ad = (AnimationDrawable) mBookIv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }

    private void balloonAnim() {
        mBalloonIv.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.animation_balloon, null));
        AnimationDrawable ad = (AnimationDrawable) mBalloonIv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }

    private void ufoAnim() {
        mUfoIv.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.animation_ufo, null));
        AnimationDrawable ad = (AnimationDrawable) mUfoIv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }

    private void fingerAnim() {
        mFingerIv.setVisibility(View.VISIBLE);
        mFingerIv.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.animation_finger_click, null));
        AnimationDrawable ad = (AnimationDrawable) mFingerIv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }

    private void fingerMoveAnim() {
        // The finger's left edge travels to the horizontal centre of the experience button. A
        // button spanning 400 to 600 gives toX = 500.
        float fromX = mFingerIv.getLeft();
        float toX = (mExperienceBtn.getLeft() + mExperienceBtn.getRight()) / 2f;
        mObjectAnimator = new ObjectAnimator();
        mObjectAnimator.setDuration(1500);
        mObjectAnimator.setPropertyName("X");
        mObjectAnimator.setFloatValues(fromX, toX);
        mObjectAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // This is the link that continues the tutorial chain into the second voice prompt.
                playExperienceSound();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mObjectAnimator.setTarget(mFingerIv);
        mObjectAnimator.start();
    }

    private void playNowCourseSound() {
        // If a clip is still playing, the call does nothing so the clip is not cut off. Otherwise
        // any finished player is released before the new one is created.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return;
        }
        stopSound();
        mMediaPlayer = MediaPlayer.create(this, R.raw.voice_menu_course);
        // When the course prompt finishes, the finger slides toward the experience button.
        mMediaPlayer.setOnCompletionListener((mp) -> {
            fingerMoveAnim();
        });
        mMediaPlayer.setLooping(false);
        mMediaPlayer.start();
    }
    private void playExperienceSound() {
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            return;
        }
        stopSound();
        mMediaPlayer = MediaPlayer.create(this, R.raw.voice_menu_demo);
        mMediaPlayer.setOnCompletionListener((mp) -> {
            // When the experience prompt finishes, the finger is hidden and its animations are
            // stopped, ending the chain.
            stopFingerAnim();
        });
        mMediaPlayer.setLooping(false);
        mMediaPlayer.start();
    }

    private void stopFingerAnim() {
        mFingerIv.setVisibility(View.INVISIBLE);
        AnimationDrawable ad = (AnimationDrawable) mFingerIv.getBackground();
        if (ad.isRunning()) {
            ad.stop();
        }
        if (mObjectAnimator != null && mObjectAnimator.isRunning()) {
            // Listeners are removed before cancel because cancel also fires onAnimationEnd, which
            // would otherwise start the experience prompt.
            mObjectAnimator.removeAllListeners();
            mObjectAnimator.cancel();
        }
    }

    private void stopSound(){
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            // 已释放的播放器不能再调用isPlaying
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the tutorial visuals and sound whenever the menu leaves the foreground.
        stopFingerAnim();
        stopSound();
    }

    @Override
    public void showAlertDialog(AlertDialog.Builder builder) {
        // Any earlier dialog is closed first so the static field tracks a single dialog. A failure
        // in show() is printed, and the field is left null.
        dismissDialog();
        try {
            mAlertDialog = builder.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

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
        super.onClick(v);
        switch (v.getId()) {
            case R.id.menu_exist_course_btn: {
                Intent intent = new Intent(this, MainActivity.class);
                startActivity(intent);
                break;
            }
            case R.id.menu_experience_btn: {
                // Parsing and converting back leaves the constant as it is; that string is what
                // the web screen receives as its URL.
                String url = Uri.parse(EXPERIENCE_URL).toString();
                Intent intent = new Intent(this, MainPageWebViewActivity.class);
                intent.putExtra(MainPageWebViewActivity.EXTRA_NAME_WEB_VIEW_URL, url);
                startActivity(intent);
                break;
            }
        }
    }
}
