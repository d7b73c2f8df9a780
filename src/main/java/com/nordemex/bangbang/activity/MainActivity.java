/*
 * Runs the home screen: a looping background video and music, three apples with tap hints, and
 * lion and flag frame animations. Each onResume restarts media and asks the server for the
 * selected student's info, and validView then decides which apples accept taps. Tapping an apple
 * drops it and sends the lion to it and on to the castle, and when that run ends a web page for a
 * level picked from the semester and the tapped apple opens. mClickedId carries the tapped apple
 * from onClick to that final listener, and the static BaseActivity.userInfo carries the server
 * data. The avatar opens a dialog for switching students or logging out, and onActivityResult runs
 * the photo pick, capture and crop steps.
 */
package com.nordemex.bangbang.activity;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.ObjectAnimator;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.theartofdev.edmodo.cropper.CropImage;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.network.ApiRequest;
import com.nordemex.bangbang.network.BaseSubscriber;
import com.nordemex.bangbang.util.Tool;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.LoginModel;
import com.nordemex.bangbang.vo.UserInfo;

import java.io.File;

/**
 * Fields such as mStudAvatarIv, mLoginModel, mTakeFile, mTmpUserPic and dontDismissDialog are not
 * declared here and come from BaseActivity.
 */
public class MainActivity extends BaseActivity {
    /**
     * Hosts the background video; onDestroy nulls it after stopping playback.
     */
    private VideoView mVideoView;
    /**
     * The three apple views; validView decides which ones get this activity as click listener,
     * based on userInfo's enable flags.
     */
    private ImageView mDbAppleIv;
    private ImageView mZbAppleIv;
    private ImageView mXbAppleIv;
    /**
     * Tap hints that sit next to the apples; a tap on a hint counts as a tap on its apple.
     */
    private ImageView mDbFingerIv;
    private ImageView mZbFingerIv;
    private ImageView mXbFingerIv;
    /**
     * Target of both the exercise loop and the run animation set; onResume clears the run so the
     * lion returns to its layout position.
     */
    private ImageView mLionIv;
    private ImageView mFlagIv;
    /**
     * Left edge gives the run's end point; its image switches to open at the end of the run and
     * back to closed on the next resume.
     */
    private ImageView mCastleIv;

    /**
     * One-shot effect player (apple fall, lion run); each new effect resets and releases the
     * previous one first, and stopVoice nulls it.
     */
    private MediaPlayer mMediaPlayer;
    /**
     * Looping background music; recreated in every onResume and released in onPause when playing.
     */
    private MediaPlayer mBgMediaPlayer;

    /**
     * True from onCreate until the end of the first onResume, so the first resume skips resetting
     * apples, lion and castle.
     */
    private boolean mInit;
    /**
     * Set in onClick before lionRun starts (3 for db, 2 for zb, 1 for xb) and read when the castle
     * run ends to pick the level.
     */
    private int mClickedId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initView();
        // The avatar shares this activity's onClick, which opens the student switch dialog for
        // header_student_avatar_iv.
        mStudAvatarIv.setOnClickListener(this);
        // Set before onResume runs, so the first resume does not reset views that are already in
        // their start state.
        mInit = true;

        // Runtime permission requests only exist from API 23 on; older devices grant at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            askPermissions(PERMISSION_REQUEST_CODE);
        }

        checkAppVersion();
    }

    /**
     * down picks animator 01, otherwise 02; validView passes true for db and xb and false for zb,
     * so neighbouring apples move out of step.
     */
    private void appleMove(View v, boolean down) {
        Animator animator;
        if (down) {
            animator = AnimatorInflater.loadAnimator(this, R.animator.animator_apple_move_01);
        } else {
            animator = AnimatorInflater.loadAnimator(this, R.animator.animator_apple_move_02);
        }
        animator.setTarget(v);
        animator.start();
    }

    private void fingerClick(View v) {
        // The background is swapped for a fresh frame animation each call; the cast requires the
        // drawable to be an AnimationDrawable, and the isRunning check avoids restarting one
        // already playing.
        v.setBackground(getResources().getDrawable(R.drawable.animation_finger_click));
        AnimationDrawable fingerClickAnimation = (AnimationDrawable) v.getBackground();
        if (!fingerClickAnimation.isRunning()) {
            fingerClickAnimation.start();
        }
    }

    /**
     * onResume calls this again after a level, which replaces any run or catch frames left on the
     * lion with the exercise loop.
     */
    private void lionDoExercise() {
        mLionIv.setBackground(getResources().getDrawable(R.drawable.animation_lion_exercise));
        AnimationDrawable lionExerciseAnimation = (AnimationDrawable) mLionIv.getBackground();
        if (!lionExerciseAnimation.isRunning()) {
            lionExerciseAnimation.start();
        }
    }

    private void flagWave() {
        mFlagIv.setBackground(getResources().getDrawable(R.drawable.animation_flag_wave));
        AnimationDrawable flagWaveAnimation = (AnimationDrawable) mFlagIv.getBackground();
        if (!flagWaveAnimation.isRunning()) {
            flagWaveAnimation.start();
        }
    }

    /**
     * grade sets how far the apple falls: 1 gives 100 dp, 2 gives 70 dp, anything else 140 dp. It
     * falls for 1 s, then fades over 100 ms starting at 1 s.
     */
    private void appleFalling(View v, int grade) {
        // true makes both parts share one interpolator.
        AnimationSet animationSet = new AnimationSet(true);
        float toY;
        switch (grade) {
            case 1:
                toY = Tool.transDP2PX(this, 100.0F);
                break;
            case 2:
                toY = Tool.transDP2PX(this, 70.0F);
                break;
            default:
                toY = Tool.transDP2PX(this, 140.0F);
                break;
        }

        // Moves only the drawn image down by toY pixels; the view's layout position stays where it
        // was.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, toY);
        translateAnimation.setDuration(1 * 1000);
        animationSet.addAnimation(translateAnimation);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(100);
        alphaAnimation.setStartOffset(1 * 1000);
        // The fade ends at 1.1 s; hiding the view then keeps the apple gone once the animation set
        // finishes and drawing falls back to the layout position.
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(alphaAnimation);
        v.startAnimation(animationSet);

        // The fall sound plays on the effect player while the background music is muted; the music
        // comes back at full volume only when playBackgroundVoice recreates it on the next resume.
        appleFallVoice();

        changeVoiceVolume(mBgMediaPlayer, 0);
    }

    /**
     * Reset and release before create keeps at most one effect player alive.
     */
    private void appleFallVoice() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(this, R.raw.voice_apple_fall);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mMediaPlayer.start();
    }

    /**
     * Loops until stopVoice runs, either when the castle run ends or in onPause.
     */
    private void lionRunVoice() {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(this, R.raw.voice_lion_run);
        mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });
        mMediaPlayer.setLooping(true);
        mMediaPlayer.start();
    }

    /**
     * Plays the lion's whole run to the chosen apple and on to the castle. grade picks the drawables
     * (1 zb, 2 xb, anything else db) and must match the apple passed as v.
     */
    private void lionRun(View v, int grade) {
        mLionIv.setBackground(getResources().getDrawable(R.drawable.animation_lion_run_to_tree));
        AnimationDrawable animationDrawable = (AnimationDrawable) mLionIv.getBackground();
        if (!animationDrawable.isRunning()) {
            animationDrawable.start();
        }

        // Positions are layout left edges in parent pixels, so the three translations are relative
        // distances. Example: lion 100, apple 400, castle 900 gives +300 over 0 to 1 s, a hold
        // from 1 to 2 s, then +500 over 2 to 5 s.
        float start = mLionIv.getLeft();
        float tree = v.getLeft();
        float end = mCastleIv.getLeft();

        AnimationSet animationSet = new AnimationSet(true);
        // (start - tree) * -1 is tree - start, the distance from the lion to the apple.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, (start - tree) * -1, 0, 0);
        translateAnimation.setDuration(1 * 1000);
        // On reaching the apple, the running frames are replaced with a still image of the lion
        // holding the matching apple.
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (grade) {
                    case 1: {
                        mLionIv.setBackground(getResources().getDrawable(R.drawable.lion_catch_apple_zb));
                        break;
                    }
                    case 2: {
                        mLionIv.setBackground(getResources().getDrawable(R.drawable.lion_catch_apple_xb));
                        break;
                    }
                    default: {
                        mLionIv.setBackground(getResources().getDrawable(R.drawable.lion_catch_apple_db));
                        break;
                    }
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(translateAnimation);

        // A zero-distance translation used as a 1 s timer; the lion holds the apple from 1 to 2 s,
        // then its end listener starts the castle run frames and the looping run sound.
        TranslateAnimation pauseAnimation = new TranslateAnimation(0, 0, 0, 0);
        pauseAnimation.setDuration(1 * 1000);
        pauseAnimation.setStartOffset(1 * 1000);
        pauseAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                switch (grade) {
                    case 1: {
                        mLionIv.setBackground(getResources().getDrawable(R.drawable.animation_lion_run_to_castle_zb));
                        break;
                    }
                    case 2: {
                        mLionIv.setBackground(getResources().getDrawable(R.drawable.animation_lion_run_to_castle_xb));
                        break;
                    }
                    default: {
                        mLionIv.setBackground(getResources().getDrawable(R.drawable.animation_lion_run_to_castle_db));
                        break;
                    }
                }

                AnimationDrawable ad = (AnimationDrawable) mLionIv.getBackground();
                if (!ad.isRunning()) {
                    ad.start();
                }
                lionRunVoice();

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(pauseAnimation);

        // Starts at 2 s, right when the hold ends, and covers the apple-to-castle distance.
        TranslateAnimation runToCastleAnimation = new TranslateAnimation(0, end - tree, 0, 0);
        runToCastleAnimation.setDuration(3 * 1000);
        runToCastleAnimation.setStartOffset(2 * 1000);
        runToCastleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Ends the looping run sound and opens the castle before deciding which page to
                // show.
                stopVoice();
                mCastleIv.setImageResource(R.drawable.ic_castle_open);


                // With no user info the lion just stays at the open castle until the next onResume
                // resets the scene.
                if (userInfo == null) {
                    return;
                }

                // semester 1 maps the clicked apple to levels 1/3/5, semester 2 to levels 2/4/6
                int semesterType = userInfo.semester_type;
                UserInfo.Level currentLevel = null;
                // Example: semester_type 2 and the xb apple (mClickedId 1) matches level_no 2. A
                // semester_type other than 1 or 2 never matches.
                for (UserInfo.Level level : userInfo.level_list) {

                    if (semesterType == 1) {

                        if (mClickedId == 1 && level.level_no == 1) {
                            currentLevel = level;
                            break;
                        } else if (mClickedId == 2 && level.level_no == 3) {
                            currentLevel = level;
                            break;
                        } else if (mClickedId == 3 && level.level_no == 5) {
                            currentLevel = level;
                            break;
                        }

                    } else if (semesterType == 2) {
                        if (mClickedId == 1 && level.level_no == 2) {
                            currentLevel = level;
                            break;
                        } else if (mClickedId == 2 && level.level_no == 4) {
                            currentLevel = level;
                            break;
                        } else if (mClickedId == 3 && level.level_no == 6) {
                            currentLevel = level;
                            break;
                        }
                    }


                }

                // No matching level (for instance the list lacks that level_no) leaves the screen
                // at the castle with nothing opened.
                if (currentLevel == null) {
                    return;
                }

                Intent intent;
                // Odd levels (the semester 1 set) open WebViewActivity and even ones open
                // MainPageWebViewActivity; both get h5_url under the same extra key.
                if (currentLevel.level_no % 2 == 1) {
                    intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", currentLevel.h5_url);
                } else {
                    intent = new Intent(MainActivity.this, MainPageWebViewActivity.class);
                    intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", currentLevel.h5_url);
                }
                startActivity(intent);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(runToCastleAnimation);

        // Set on the whole set, fillAfter passes to each step, so every finished step keeps its
        // offset; the offsets add up and the lion stays at the castle instead of snapping back.
        animationSet.setFillAfter(true);


        mLionIv.startAnimation(animationSet);
    }

    /**
     * Does not use a view animation: an ObjectAnimator moves the lion's real X from the apple's
     * left to the castle's left over 3 s. Its destination is userInfo.current_level, not the
     * tapped apple.
     */
    private void lionRunToCastle(View v, int grade) {
        switch (grade) {
            case 1: {
                mLionIv.setBackground(getResources().getDrawable(R.drawable.animation_lion_run_to_castle_zb));
                break;
            }
            case 2: {
                mLionIv.setBackground(getResources().getDrawable(R.drawable.animation_lion_run_to_castle_xb));
                break;
            }
            default: {
                mLionIv.setBackground(getResources().getDrawable(R.drawable.animation_lion_run_to_castle_db));
                break;
            }
        }
        AnimationDrawable ad = (AnimationDrawable) mLionIv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }


        ObjectAnimator animator = new ObjectAnimator();
        animator.setDuration(3 * 1000);
        // "X" makes the animator call setX on the target, so the view's actual position changes.
        animator.setPropertyName("X");
        animator.setFloatValues(v.getLeft(), mCastleIv.getLeft());
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                stopVoice();
                mCastleIv.setImageResource(R.drawable.ic_castle_open);


                if (userInfo == null) {
                    return;
                }

                UserInfo.Level currentLevel = userInfo.current_level;

                Intent intent;
                // Same odd/even split as in lionRun: odd levels go to WebViewActivity, even ones
                // to MainPageWebViewActivity.
                if (currentLevel.level_no % 2 == 1) {
                    intent = new Intent(MainActivity.this, WebViewActivity.class);
                    intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", currentLevel.h5_url);
                } else {
                    intent = new Intent(MainActivity.this, MainPageWebViewActivity.class);
                    intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", currentLevel.h5_url);
                }

                startActivity(intent);

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animator.setTarget(mLionIv);
        animator.start();
    }


    private void initView() {
        // The base setup runs first so header views such as mStudAvatarIv exist before onCreate
        // attaches a listener.
        super.initView(true);
        mVideoView = findViewById(R.id.video_view);

        mDbAppleIv = findViewById(R.id.db_apple_iv);
        mZbAppleIv = findViewById(R.id.zb_apple_iv);
        mXbAppleIv = findViewById(R.id.xb_apple_iv);

        mDbFingerIv = findViewById(R.id.db_finger_iv);
        mZbFingerIv = findViewById(R.id.zb_finger_iv);
        mXbFingerIv = findViewById(R.id.xb_finger_iv);

        mLionIv = findViewById(R.id.lion_iv);
        mFlagIv = findViewById(R.id.flag_iv);
        mCastleIv = findViewById(R.id.castle_iv);


        // Playback starts only after the video is prepared, and then loops.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mp.setOnInfoListener(new MediaPlayer.OnInfoListener() {
                    public boolean onInfo(MediaPlayer player, int what, int extra) {
                        // The view keeps its background colour until the first video frame
                        // renders, then turns transparent so the video shows through.
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            mVideoView.setBackgroundColor(Color.TRANSPARENT);
                        }
                        return true;
                    }
                });

                mp.start();
                mp.setLooping(true);
            }
        });
    }

    private void playVideo() {
        // Builds an android.resource URI from the raw resource id so VideoView can load the
        // packaged video.
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.main_bg_video;
        mVideoView.setVideoURI(Uri.parse(uri));
        // A null controller keeps playback controls off the screen.
        mVideoView.setMediaController(null);
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(mVideoView);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    /**
     * Only pauses; onResume's playVideo sets the URI again and restarts.
     */
    private void stopVideo() {
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    /**
     * Nulling the field lets the next effect skip the reset and release on an already released
     * player.
     */
    private void stopVoice() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }

    /**
     * Recreated on each resume, which also undoes the mute applied in appleFalling.
     */
    private void playBackgroundVoice() {
        if (mBgMediaPlayer != null) {
            mBgMediaPlayer.reset();
            mBgMediaPlayer.release();
        }
        mBgMediaPlayer = MediaPlayer.create(this, R.raw.voice_main);
        mBgMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {

            }
        });
        mBgMediaPlayer.setLooping(true);
        mBgMediaPlayer.start();
    }

    /**
     * Only a playing player is stopped and released here; one that is not playing is left for
     * playBackgroundVoice to release.
     */
    private void stopBackgroundVoice() {
        if (mBgMediaPlayer != null && mBgMediaPlayer.isPlaying()) {
            mBgMediaPlayer.stop();
            mBgMediaPlayer.release();
            mBgMediaPlayer = null;
        }
    }

    /**
     * The same level goes to both channels, 0 for silent up to 1 for full; a null player is
     * ignored.
     */
    private void changeVoiceVolume(MediaPlayer player, float volume) {
        if (player == null) {
            return;
        }
        player.setVolume(volume, volume);
    }

    /**
     * Needs BaseActivity.userInfo set, so it runs from updateUserInfo's onNext after the
     * assignment. All hints are hidden first, then each enabled apple gets listeners and a
     * visible, animated hint. Disabled apples lose their listeners but still sway.
     */
    public void validView() {
        mDbFingerIv.setVisibility(View.INVISIBLE);
        mZbFingerIv.setVisibility(View.INVISIBLE);
        mXbFingerIv.setVisibility(View.INVISIBLE);

        if (userInfo.enable_db) {
            mDbAppleIv.setOnClickListener(this);
            mDbFingerIv.setOnClickListener(this);
            mDbFingerIv.setVisibility(View.VISIBLE);
            fingerClick(mDbFingerIv);
        } else {
            mDbAppleIv.setOnClickListener(null);
            mDbFingerIv.setOnClickListener(null);
        }

        if (userInfo.enable_zb) {
            mZbAppleIv.setOnClickListener(this);
            mZbFingerIv.setOnClickListener(this);
            mZbFingerIv.setVisibility(View.VISIBLE);
            fingerClick(mZbFingerIv);
        } else {
            mZbAppleIv.setOnClickListener(null);
            mZbFingerIv.setOnClickListener(null);
        }

        if (userInfo.enable_xb) {
            mXbAppleIv.setOnClickListener(this);
            mXbFingerIv.setOnClickListener(this);
            mXbFingerIv.setVisibility(View.VISIBLE);
            fingerClick(mXbFingerIv);
        } else {
            mXbAppleIv.setOnClickListener(null);
            mXbFingerIv.setOnClickListener(null);
        }

        appleMove(mDbAppleIv, true);
        appleMove(mZbAppleIv, false);
        appleMove(mXbAppleIv, true);

        lionDoExercise();
        flagWave();
    }

    @Override
    protected void onResume() {
        super.onResume();


        // updateUserInfo is asynchronous; apples become tappable only when its response reaches
        // validView.
        refreshHeader();
        updateUserInfo();

        playBackgroundVoice();
        playVideo();

        // On later resumes, usually after a level page closes, the tapped apple is shown again,
        // the lion is brought back and the castle closes.
        if (!mInit) {
            mDbAppleIv.setVisibility(View.VISIBLE);
            mZbAppleIv.setVisibility(View.VISIBLE);
            mXbAppleIv.setVisibility(View.VISIBLE);

            // Removes the fillAfter run set so the lion is drawn at its layout position again.
            mLionIv.clearAnimation();
            lionDoExercise();
            mCastleIv.setImageResource(R.drawable.ic_castle_close);

        }

        mInit = false;


    }

    /**
     * Releases both players and pauses the video so nothing plays while another screen, such as a
     * level page, is in front.
     */
    @Override
    public void onPause() {
        super.onPause();
        stopBackgroundVoice();
        stopVideo();
        stopVoice();


    }

    /**
     * Stops playback and drops the view reference only if the video is still playing at this
     * point.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.stopPlayback();
            mVideoView = null;
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {

            case R.id.db_apple_iv:
            case R.id.db_finger_iv: {
                // Must be set before lionRun, whose final listener reads it to pick the level.
                mClickedId = 3;
                appleFalling(mDbAppleIv, 0);
                lionRun(mDbAppleIv, 0);
                mDbAppleIv.setVisibility(View.INVISIBLE);
                mDbFingerIv.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.zb_apple_iv:
            case R.id.zb_finger_iv: {
                mClickedId = 2;
                appleFalling(mZbAppleIv, 1);
                lionRun(mZbAppleIv, 1);
                mZbAppleIv.setVisibility(View.INVISIBLE);
                mZbFingerIv.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.xb_apple_iv:
            case R.id.xb_finger_iv: {
                mClickedId = 1;
                appleFalling(mXbAppleIv, 2);
                lionRun(mXbAppleIv, 2);
                mXbAppleIv.setVisibility(View.INVISIBLE);
                mXbFingerIv.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.header_student_avatar_iv: {
                //切换学生

                final View dialogView = View.inflate(this, R.layout.dialog_switch_baby, null);
                // The dialog layout comes from dialog_switch_baby; account and password are filled
                // from stored preferences.
                AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.CommonDialogStyle);
                builder.setView(dialogView);

                ImageView blueLionImageView = dialogView.findViewById(R.id.dialog_switch_baby_lion_iv);
                ImageView treeImageView = dialogView.findViewById(R.id.dialog_switch_baby_tree_iv);

                LinearLayout studentLinearLayout = dialogView.findViewById(R.id.student_list_ll);
                RadioButton addChildrenBtn = dialogView.findViewById(R.id.add_children_btn);
                TextView accountTv = dialogView.findViewById(R.id.account_tv);
                TextView passwordTv = dialogView.findViewById(R.id.password_tv);

                TextView bindWxBtn = dialogView.findViewById(R.id.bind_wx_btn);
                ImageButton closeDialogBtn = dialogView.findViewById(R.id.close_dialog_btn);

                Button logoutBtn = dialogView.findViewById(R.id.dialog_switch_baby_logout_btn);

                accountTv.setText(ZyoSharePreference.getUserAccount(this));
                passwordTv.setText(ZyoSharePreference.getUserPassword(this));


                // The cast requires the layout to give these image views AnimationDrawable
                // backgrounds.
                AnimationDrawable blueLionAnimation = (AnimationDrawable) blueLionImageView.getBackground();
                if (!blueLionAnimation.isRunning()) {
                    blueLionAnimation.start();
                }
                AnimationDrawable treeAnimation = (AnimationDrawable) treeImageView.getBackground();
                if (!treeAnimation.isRunning()) {
                    treeAnimation.start();
                }

                passwordTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showResetPwdDialog();
                    }
                });

                bindWxBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        followAccount();
                    }
                });

                //宝贝列表
                if (mLoginModel != null && mLoginModel.stud_list != null && mLoginModel.stud_list.size() > 0) {
                    // Each row carries its Student as the view tag. A tap closes the dialog,
                    // selects that student and reloads user info, which runs validView again for
                    // the new student.
                    for (final LoginModel.Student student : mLoginModel.stud_list) {
                        View childView = View.inflate(this, R.layout.list_item_switch_baby, null);
                        ImageView avatar = childView.findViewById(R.id.student_avatar_iv);
                        TextView nameTxt = childView.findViewById(R.id.student_name_tv);
                        childView.setTag(student);
                        Glide.with(this).load(student.avatar_url).override(300, 300).error(R.drawable.ic_avatar).into(avatar);
                        nameTxt.setText(student.name);
                        childView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                                dismissDialog();

                                LoginModel.Student stu = (LoginModel.Student) view.getTag();
                                setSelectStudent(stu);

                                updateUserInfo();

                            }
                        });
                        studentLinearLayout.addView(childView);
                    }
                }

                addChildrenBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showFilledBabyInfoDialog();
                    }
                });

                closeDialogBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismissDialog();
                    }
                });

                // Clears stored user info and starts login with NEW_TASK and CLEAR_TASK, which
                // removes every activity in the task, this one included.
                logoutBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ZyoSharePreference.clearUserInfo(MainActivity.this);
                        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                    }
                });

                showAlertDialog(builder);

                break;
            }
        }
    }

    /**
     * Gallery and camera results each make a cache file named with the current milliseconds plus
     * ".jpg", set dontDismissDialog and start a 1:1 crop; the crop result then comes back here
     * under the crop request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // On success the cropped path is kept in mImgPath and shown in the upload avatar view;
            // on cancel the temporary file reference is cleared. Either way the camera capture
            // file is deleted if it exists.
            case CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE: {
                if (resultCode == RESULT_OK) {
                    CropImage.ActivityResult result = CropImage.getActivityResult(data);
                    Uri resultUri = result.getUri();

                    mImgPath = resultUri.getPath();

                    Glide.with(this).load(new File(resultUri.getPath())).error(R.drawable.ic_avatar).override(300, 300).into(mUploadAvatarIv);

                } else {
                    mTmpUserPic = null;
                }
                if (mTakeFile.exists()) {
                    mTakeFile.delete();
                }
            }
            break;

            case REQUEST_CODE_PICK_IMAGE_FROM_GALLERY: {
                if (resultCode == RESULT_OK) {
                    Uri uri = data.getData();
                    mTmpUserPic = new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(), "/",
                            String.valueOf(System.currentTimeMillis()), ".jpg").toString());
                    dontDismissDialog = true;

                    CropImage.activity(uri).setAspectRatio(1, 1).start(this);
                }
            }
            break;
            case REQUEST_CODE_TAKE_PIC: {
                if (resultCode == RESULT_OK) {
                    // The authority must match the FileProvider declared for this package, or
                    // getUriForFile throws.
                    String authority = getPackageName() + ".fileprovider";
                    Uri uri = FileProvider.getUriForFile(this, authority, mTakeFile);
                    mTmpUserPic = new File(TextUtils.concat(Tool.getCacheDir(this).getAbsolutePath(), "/",
                            String.valueOf(System.currentTimeMillis()), ".jpg").toString());
                    dontDismissDialog = true;
                    CropImage.activity(uri).setAspectRatio(1, 1).start(this);
                }
            }
            break;
        }


    }

    /**
     * Hides the system bars, shows a loading dialog and requests info for the selected student's
     * uid. A null response leaves the earlier user info and apple state unchanged.
     */
    @Override
    public void updateUserInfo() {
        hideSystemUI(getWindow());
        showProgressDialog(R.string.loading);
        String uid = getSelectStudent().uid;
        new ApiRequest<UserInfo>(ApiHelper.getApiService().getUserInfo(uid), new BaseSubscriber<UserInfo>(MainActivity.this, true, true) {
            @Override
            public void onNext(UserInfo userInfo) {
                if (userInfo == null) {
                    return;
                }

                // Stores into the static field that lionRun's level lookup and validView read, so
                // it is assigned before validView runs.
                BaseActivity.userInfo = userInfo;
                validView();
            }
        });

    }
}
