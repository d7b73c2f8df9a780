/*
 * Runs a course-selection screen where a bear hops along six stepped slots, each with a plate,
 * star, light, course image and pointing finger. Tapping the level the bear stands on opens
 * CourseIntroDtlActivity with that course number. Tapping another level sends the bear hopping
 * there one slot at a time, using shorter jumps with no waving or fades, and it then waves and
 * opens the detail screen 1.5 s later. Each hop is two chained AnimatorSets, a rise to a peak and
 * a fall to the next slot, which share start, peak and end coordinates kept in fields. The fall's
 * end handler moves curCourse, restyles plates and stars, and schedules the next hop on the
 * Handler; onPause stops the running set, the pending Runnable and the voice player.
 */
package com.nordemex.bangbang.activity;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.nordemex.bangbang.R;

/**
 * Receives the six level-button clicks through onClick, because initView registers this activity
 * as their listener. Most state lives in fields so that animation callbacks and delayed runnables
 * can read what earlier steps wrote.
 */
public class CourseIntroActivity extends BaseActivity {

    /**
     * Light behind each slot. The one held in mTargetLightIv plays the light-on frames while the
     * bear waves and the light-off frames as it jumps away.
     */
    private ImageView mLight01Iv;
    private ImageView mLight02Iv;
    private ImageView mLight03Iv;
    private ImageView mLight04Iv;
    private ImageView mLight05Iv;
    private ImageView mLight06Iv;

    /**
     * Course image per slot. The current slot's image fades in, and it slides up and hides when
     * the bear leaves.
     */
    private ImageView mCourse01Iv;
    private ImageView mCourse02Iv;
    private ImageView mCourse03Iv;
    private ImageView mCourse04Iv;
    private ImageView mCourse05Iv;
    private ImageView mCourse06Iv;

    /**
     * Pointing finger per slot. It plays a tapping frame animation while its slot is current.
     */
    private ImageView mFinger01Iv;
    private ImageView mFinger02Iv;
    private ImageView mFinger03Iv;
    private ImageView mFinger04Iv;
    private ImageView mFinger05Iv;
    private ImageView mFinger06Iv;

    /**
     * Plate per slot. The end-of-hop handlers swap only two plates each time: the new slot gets
     * its yellow drawable and the slot just left gets its plain one.
     */
    private ImageView mPlate01Iv;
    private ImageView mPlate06Iv;
    private ImageView mPlate02Iv;
    private ImageView mPlate05Iv;
    private ImageView mPlate03Iv;
    private ImageView mPlate04Iv;

    /**
     * Star per slot. A star drops in at the slot the bear leaves, and the star at the slot it
     * lands on is set invisible.
     */
    private ImageView mStar01Iv;
    private ImageView mStar02Iv;
    private ImageView mStar03Iv;
    private ImageView mStar04Iv;
    private ImageView mStar05Iv;
    private ImageView mStar06Iv;

    /**
     * Level buttons. All six are disabled from the start of a rise until the end of the following
     * fall.
     */
    private View mLevel4Btn;
    private View mLevel2Btn;
    private View mLevel3Btn;
    private View mLevel1Btn;
    private View mLevel5Btn;
    private View mLevel6Btn;

    private ImageView mBearIv;

    private MediaPlayer mMediaPlayer;

    /**
     * Most recently started half-jump set, kept so that onPause can cancel it.
     */
    private AnimatorSet animatorSet;
    private Handler handler;
    /**
     * Last delayed task posted to handler. Each post replaces it, so removeCallbacks can only
     * remove the latest one.
     */
    private Runnable runnable;

    /**
     * True only between onCreate and the first onResume.
     */
    private boolean mInit;
    /**
     * Slot the bear currently stands on, from 1 to 6. It changes only when a fall finishes.
     */
    private int curCourse;
    /**
     * Bear's translation at its current slot. Both values start at 0 for slot 1 and move by one
     * xOffset/yOffset step after each hop.
     */
    private float mStartXPosition;
    private float mStartYPosition;
    /**
     * Horizontal and vertical step between neighbouring slots, read from the positions of stars 1
     * and 2 at the first rightward rise and cached afterwards.
     */
    private float xOffset;
    private float yOffset;
    /**
     * Start, peak and end of the current hop. The rise writes them and the fall reads them, so a
     * fall must follow its own rise.
     */
    private float startX;
    private float endX;
    private float topX;
    private float startY;
    private float endY;
    private float topY;
    /**
     * Views of the current slot that the wave, light and appear animations act on.
     */
    private ImageView mTargetLightIv;
    private ImageView mTargetCourseIv;
    private ImageView mTargetFingerIv;
    /**
     * True while the bear travels to a tapped level. It skips waving, lights and appear/disappear
     * animations, removes the 4 s pauses, and halves each half-jump to 250 ms.
     */
    private boolean goToCourseDirectly;
    /**
     * Slot the direct travel ends at.
     */
    private int goToCourse;
    /**
     * Current hop direction. It also picks which wave drawable bearWaveHand plays.
     */
    private boolean jumpToRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_course_intro);
        initView();
        mInit = true;
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here, so posted hops run on the UI thread.
        handler = new Handler();
        jumpToRight = true;
        curCourse = 1;
        // Slot 1 starts as the target. onCreate schedules no hop, so the bear waits at slot 1
        // until a level is tapped.
        mTargetLightIv = mLight01Iv;
        mTargetCourseIv = mCourse01Iv;
        mTargetFingerIv = mFinger01Iv;
        bearWaveHand();
        courseAppearAnim(mTargetCourseIv);
        fingerAppearAnim(mTargetFingerIv);
    }

    private void initView() {
        super.initView(true);
        mBearIv = findViewById(R.id.ic_bear_iv);
        mLevel1Btn = findViewById(R.id.level_01_btn);
        mLevel2Btn = findViewById(R.id.level_02_btn);
        mLevel3Btn = findViewById(R.id.level_03_btn);
        mLevel4Btn = findViewById(R.id.level_04_btn);
        mLevel5Btn = findViewById(R.id.level_05_btn);
        mLevel6Btn = findViewById(R.id.level_06_btn);
        // Registers this activity as the click listener, so taps arrive in onClick below.
        mLevel1Btn.setOnClickListener(this);
        mLevel2Btn.setOnClickListener(this);
        mLevel3Btn.setOnClickListener(this);
        mLevel4Btn.setOnClickListener(this);
        mLevel5Btn.setOnClickListener(this);
        mLevel6Btn.setOnClickListener(this);
        mStar01Iv = findViewById(R.id.ic_star_01_iv);
        mStar02Iv = findViewById(R.id.ic_star_02_iv);
        mStar03Iv = findViewById(R.id.ic_star_03_iv);
        mStar04Iv = findViewById(R.id.ic_star_04_iv);
        mStar05Iv = findViewById(R.id.ic_star_05_iv);
        mStar06Iv = findViewById(R.id.ic_star_06_iv);
        mPlate01Iv = findViewById(R.id.ic_plate_01_iv);
        mPlate02Iv = findViewById(R.id.ic_plate_02_iv);
        mPlate03Iv = findViewById(R.id.ic_plate_03_iv);
        mPlate04Iv = findViewById(R.id.ic_plate_04_iv);
        mPlate05Iv = findViewById(R.id.ic_plate_05_iv);
        mPlate06Iv = findViewById(R.id.ic_plate_06_iv);
        mLight01Iv = findViewById(R.id.ic_light_01_iv);
        mLight02Iv = findViewById(R.id.ic_light_02_iv);
        mLight03Iv = findViewById(R.id.ic_light_03_iv);
        mLight04Iv = findViewById(R.id.ic_light_04_iv);
        mLight05Iv = findViewById(R.id.ic_light_05_iv);
        mLight06Iv = findViewById(R.id.ic_light_06_iv);
        mCourse01Iv = findViewById(R.id.ic_course_01_iv);
        mCourse02Iv = findViewById(R.id.ic_course_02_iv);
        mCourse03Iv = findViewById(R.id.ic_course_03_iv);
        mCourse04Iv = findViewById(R.id.ic_course_04_iv);
        mCourse05Iv = findViewById(R.id.ic_course_05_iv);
        mCourse06Iv = findViewById(R.id.ic_course_06_iv);
        mFinger01Iv = findViewById(R.id.ic_finger_01_iv);
        mFinger02Iv = findViewById(R.id.ic_finger_02_iv);
        mFinger03Iv = findViewById(R.id.ic_finger_03_iv);
        mFinger04Iv = findViewById(R.id.ic_finger_04_iv);
        mFinger05Iv = findViewById(R.id.ic_finger_05_iv);
        mFinger06Iv = findViewById(R.id.ic_finger_06_iv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Flips mInit to false on the first resume only; later resumes leave it unchanged.
        if (mInit) {
            mInit = !mInit;
        }
    }


    @Override
    public void onPause() {
        super.onPause();
        // Cancels and ends the latest half-jump set so the bear stops while the screen is paused.
        if (animatorSet != null) {
            animatorSet.cancel();
            animatorSet.end();
        }
        // Drops any pending hop or detail-screen launch, and any queued message with code 0, so
        // nothing fires after the pause.
        handler.removeCallbacks(runnable);
        handler.removeMessages(0);
        // Stops and releases the jump sound player.
        stopVoice();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.level_01_btn:
                //等于点击当前关卡，进入关卡详情
                if (curCourse == 1) {
                    goNextIntent();
                } else {
                    // These two calls run before goToCourseDirectly is set, so the current slot's
                    // course image and finger really slide away. The flag is set next, and the
                    // pending auto-hop is removed so it cannot run alongside the direct hops.
                    courseDisappearAnim(mTargetCourseIv);
                    fingerDisappearAnim(mTargetFingerIv);
                    goToCourseDirectly = true;
                    goToCourse = 1;
                    handler.removeCallbacks(runnable);
                    // curCourse is above 1 in this branch, so reaching level 1 always means
                    // hopping left.
                    jumpToRight = false;
                    doBearLeftJumpAnim();
                }
                break;
            case R.id.level_02_btn:
                //等于点击当前关卡，进入关卡详情
                if (curCourse == 2) {
                    goNextIntent();
                } else {
                    //取消当前动画
                    courseDisappearAnim(mTargetCourseIv);
                    fingerDisappearAnim(mTargetFingerIv);
                    goToCourseDirectly = true;
                    goToCourse = 2;
                    handler.removeCallbacks(runnable);
                    // The direction comes from comparing curCourse with the tapped level. For
                    // example, if curCourse is 5 and level 2 is tapped, the bear hops left
                    // 5→4→3→2, each hop posted with no delay.
                    if (curCourse > 2) {
                        jumpToRight = false;
                        doBearLeftJumpAnim();
                    } else {
                        jumpToRight = true;
                        doBearRightJumpAnim();
                    }
                }
                break;
            case R.id.level_03_btn:
                //等于点击当前关卡，进入关卡详情
                if (curCourse == 3) {
                    goNextIntent();
                } else {
                    //取消当前动画
                    courseDisappearAnim(mTargetCourseIv);
                    fingerDisappearAnim(mTargetFingerIv);
                    goToCourseDirectly = true;
                    goToCourse = 3;
                    handler.removeCallbacks(runnable);
                    if (curCourse > 3) {
                        jumpToRight = false;
                        doBearLeftJumpAnim();
                    } else {
                        jumpToRight = true;
                        doBearRightJumpAnim();
                    }
                }
                break;
            case R.id.level_04_btn:
                //等于点击当前关卡，进入关卡详情
                if (curCourse == 4) {
                    goNextIntent();
                } else {
                    //取消当前动画
                    courseDisappearAnim(mTargetCourseIv);
                    fingerDisappearAnim(mTargetFingerIv);
                    goToCourseDirectly = true;
                    goToCourse = 4;
                    handler.removeCallbacks(runnable);
                    if (curCourse > 4) {
                        jumpToRight = false;
                        doBearLeftJumpAnim();
                    } else {
                        jumpToRight = true;
                        doBearRightJumpAnim();
                    }
                }
                break;
            case R.id.level_05_btn:
                //等于点击当前关卡，进入关卡详情
                if (curCourse == 5) {
                    goNextIntent();
                } else {
                    //取消当前动画
                    courseDisappearAnim(mTargetCourseIv);
                    fingerDisappearAnim(mTargetFingerIv);
                    goToCourseDirectly = true;
                    goToCourse = 5;
                    handler.removeCallbacks(runnable);
                    if (curCourse > 5) {
                        jumpToRight = false;
                        doBearLeftJumpAnim();
                    } else {
                        jumpToRight = true;
                        doBearRightJumpAnim();
                    }
                }
                break;
            case R.id.level_06_btn:
                //等于点击当前关卡，进入关卡详情
                if (curCourse == 6) {
                    goNextIntent();
                } else {
                    //取消当前动画
                    courseDisappearAnim(mTargetCourseIv);
                    fingerDisappearAnim(mTargetFingerIv);
                    goToCourseDirectly = true;
                    goToCourse = 6;
                    handler.removeCallbacks(runnable);
                    // curCourse is below 6 here, so level 6 is always reached by hopping right.
                    jumpToRight = true;
                    doBearRightJumpAnim();
                }
                break;
            default:
                break;
        }
    }

    private void doBearRightJumpAnim() {
        // The wave does nothing during direct travel. The rise then starts at once, or 4 s after
        // the wave otherwise.
        bearWaveHand();
        runnable = () -> bearJumpToRightAndTop();
        handler.postDelayed(runnable, goToCourseDirectly ? 0 : 4 * 1000);
    }
    private void doBearLeftJumpAnim() {
        // At slot 6 the wave has already played during the 4 s wait that the right-fall handler
        // posted, so it is not repeated here and the rise starts without further delay.
        if(curCourse!=6){
            bearWaveHand();
        }
        runnable = () -> bearJumpToLeftAndTop();
        handler.postDelayed(runnable, curCourse == 6 || goToCourseDirectly ? 0 : 4 * 1000);
    }

    private void bearWaveHand() {
        // During direct travel there is no wave and no light-on, so slots passed on the way stay
        // dark.
        if (goToCourseDirectly) {
            return;
        }
        // Facing right plays the left-hand wave frames; facing left plays the right-hand ones. The
        // cast below assumes both resources are frame animations.
        Drawable mDrawable = jumpToRight ? getResources().getDrawable(R.drawable.animation_bear_wave_left_hand)
                : getResources().getDrawable(R.drawable.animation_bear_wave_right_hand);
        mBearIv.setBackground(mDrawable);
        AnimationDrawable ad = (AnimationDrawable) mBearIv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
        // Lights up the slot the bear is waving from.
        lightOnAnim(mTargetLightIv);
    }

    private void lightOnAnim(final ImageView iv) {
        // Sets a new frame-animation background on the view and starts it.
        Drawable mDrawable = getResources().getDrawable(R.drawable.animation_light_on);
        iv.setBackground(mDrawable);
        AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }

    private void lightOffAnim(final ImageView iv) {
        // During direct travel the light is removed at once instead of playing the light-off
        // frames.
        if (goToCourseDirectly) {
            iv.setBackground(null);
            return;
        }
        Drawable mDrawable = getResources().getDrawable(R.drawable.animation_light_off);
        iv.setBackground(mDrawable);
        AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }

    private void starAppearAnim(final ImageView iv) {
        // The star drops 50 px from above into place while fading from transparent to opaque, over
        // 500 ms.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -50, 0);
        translateAnimation.setDuration(500);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // View animations do not change visibility, so the star is made VISIBLE when the
                // animation ends to keep it shown afterwards.
                iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        // Passing true makes both child animations share the set's interpolator.
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        iv.startAnimation(set);
    }

    private void courseDisappearAnim(final ImageView iv) {
        // Returns early during direct travel, which also turns the calls made from the hop
        // handlers into no-ops while the bear is on its way.
        if (goToCourseDirectly) {
            return;
        }
        // Slides the image up 100 px over 500 ms. The 1→1 alpha keeps it fully opaque while it
        // moves.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
        translateAnimation.setDuration(500);
        translateAnimation.setFillBefore(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
        alphaAnimation.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // The view returns to its place once the animation ends, so it is hidden with
                // INVISIBLE, which keeps its layout space.
                iv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        iv.startAnimation(set);
    }

    private void fingerDisappearAnim(final ImageView iv) {
        if (goToCourseDirectly) {
            return;
        }
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, -100);
        translateAnimation.setDuration(500);
        translateAnimation.setFillBefore(true);
        // Unlike the course image, the finger fades to transparent while it slides up.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(500);
        AnimationSet set = new AnimationSet(true);
        set.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                iv.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        iv.startAnimation(set);
    }

    private void courseAppearAnim(final ImageView iv) {
        if (goToCourseDirectly) {
            return;
        }
        // Zero translation, so only the 0→1 fade has a visible effect.
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillBefore(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Visibility is set when the fade ends, so a previously hidden image stays shown
                // afterwards.
                iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        iv.startAnimation(set);
    }

    private void fingerAppearAnim(final ImageView iv) {
        if (goToCourseDirectly) {
            return;
        }
        // Starts the tapping frames before the fade-in begins.
        fingerAnim(iv);
        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setFillBefore(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
        alphaAnimation.setDuration(500);
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // Unlike the course image, the finger is made VISIBLE when its fade starts.
                iv.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        AnimationSet set = new AnimationSet(true);
        set.addAnimation(translateAnimation);
        set.addAnimation(alphaAnimation);
        iv.startAnimation(set);
    }

    private void fingerAnim(final ImageView iv) {
        // Replaces the background with a new frame animation each time and starts it.
        Drawable mDrawable = getResources().getDrawable(R.drawable.animation_finger_click);
        iv.setBackground(mDrawable);
        AnimationDrawable ad = (AnimationDrawable) iv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
    }


    @SuppressWarnings("deprecation")
    private void bearJumpToRightAndTop() {
        // Distance between two neighbouring stars, measured once the layout is done
        if (xOffset == 0) {
            // Once non-zero, xOffset and yOffset are reused for every later hop, including
            // leftward ones. A zero difference is measured again on the next rightward rise.
            xOffset = mStar02Iv.getLeft() - mStar01Iv.getLeft();
        }
        if (yOffset == 0) {
            yOffset = mStar01Iv.getTop() - mStar02Iv.getTop();
        }
        Drawable mDrawable = getResources().getDrawable(R.drawable.animation_bear_jump_to_right);
        mBearIv.setBackground(mDrawable);
        AnimationDrawable ad = (AnimationDrawable) mBearIv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
        // Worked example with translation (0, 0), xOffset 150 and yOffset 60: topX is 75, endX is
        // 150, topY is -200 and endY is -60. The rise goes (0,0)→(75,-200) and the fall goes
        // (75,-200)→(150,-60). Negative Y is upward, so the bear ends higher, as star 2 sits above
        // star 1.
        startX = mStartXPosition;
        endX = startX + xOffset;
        topX = (startX + endX) / 2;
        startY = mStartYPosition;
        endY = startY - yOffset;
        // The peak is always 200 px above the start, whatever the step height.
        topY = startY - 200;
        ObjectAnimator oaX = ObjectAnimator.ofFloat(mBearIv, "translationX", startX, topX);
        // Each half lasts 250 ms during direct travel and 500 ms otherwise, so a whole hop takes
        // 0.5 s or 1 s.
        oaX.setDuration(goToCourseDirectly ? 250 : 500);
        // X accelerates while Y rises linearly, which bends the path into an arc.
        oaX.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator oaY = ObjectAnimator.ofFloat(mBearIv, "translationY", startY, topY);
        oaY.setDuration(goToCourseDirectly ? 250 : 500);
        // The listener sits only on oaY. Both animators have the same duration, so its start and
        // end mark the whole set's.
        oaY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Disabling every button for the whole hop keeps taps from reaching onClick and
                // starting another hop chain.
                mLevel1Btn.setEnabled(false);
                mLevel2Btn.setEnabled(false);
                mLevel3Btn.setEnabled(false);
                mLevel4Btn.setEnabled(false);
                mLevel5Btn.setEnabled(false);
                mLevel6Btn.setEnabled(false);
                // Hides the course image and finger of the slot being left. curCourse has not
                // changed yet, so it still names that slot.
                switch (curCourse) {
                    case 1:
                        courseDisappearAnim(mCourse01Iv);
                        fingerDisappearAnim(mFinger01Iv);
                        break;
                    case 2:
                        courseDisappearAnim(mCourse02Iv);
                        fingerDisappearAnim(mFinger02Iv);
                        break;
                    case 3:
                        courseDisappearAnim(mCourse03Iv);
                        fingerDisappearAnim(mFinger03Iv);
                        break;
                    case 4:
                        courseDisappearAnim(mCourse04Iv);
                        fingerDisappearAnim(mFinger04Iv);
                        break;
                    case 5:
                        courseDisappearAnim(mCourse05Iv);
                        fingerDisappearAnim(mFinger05Iv);
                        break;
                    case 6:
                        courseDisappearAnim(mCourse06Iv);
                        fingerDisappearAnim(mFinger06Iv);
                        break;
                    default:
                        break;
                }
                lightOffAnim(mTargetLightIv);
                // playVoice releases any earlier player before starting a new one.
                playVoice();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Chains the fall, which reads the topX/topY/endX/endY written above.
                bearJumpToRightAndBottom();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oaY.setInterpolator(new LinearInterpolator());
        // A new set is created for each half, and the field always holds the latest one.
        animatorSet = new AnimatorSet();
        animatorSet.play(oaX).with(oaY);
        animatorSet.start();
    }

    @SuppressWarnings("deprecation")
    private void bearJumpToLeftAndTop() {
        // Mirror of the rightward rise, using the leftward frame animation.
        Drawable mDrawable = getResources().getDrawable(R.drawable.animation_bear_jump_to_left);
        mBearIv.setBackground(mDrawable);
        AnimationDrawable ad = (AnimationDrawable) mBearIv.getBackground();
        if (!ad.isRunning()) {
            ad.start();
        }
        // Relies on offsets measured by an earlier right rise: curCourse is above 1 only after
        // one. For example, from (150,-60) the bear rises to (75,-260) and falls to (0,0).
        startX = mStartXPosition;
        endX = startX - xOffset;
        topX = (startX + endX) / 2;
        startY = mStartYPosition;
        endY = startY + yOffset;
        topY = startY - 200;
        ObjectAnimator oaX = ObjectAnimator.ofFloat(mBearIv, "translationX", startX, topX);
        oaX.setDuration(goToCourseDirectly ? 250 : 500);
        oaX.setInterpolator(new AccelerateInterpolator());
        ObjectAnimator oaY = ObjectAnimator.ofFloat(mBearIv, "translationY", startY, topY);
        oaY.setDuration(goToCourseDirectly ? 250 : 500);
        oaY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                mLevel1Btn.setEnabled(false);
                mLevel2Btn.setEnabled(false);
                mLevel3Btn.setEnabled(false);
                mLevel4Btn.setEnabled(false);
                mLevel5Btn.setEnabled(false);
                mLevel6Btn.setEnabled(false);
                switch (curCourse) {
                    case 1:
                        courseDisappearAnim(mCourse01Iv);
                        fingerDisappearAnim(mFinger01Iv);
                        break;
                    case 2:
                        courseDisappearAnim(mCourse02Iv);
                        fingerDisappearAnim(mFinger02Iv);
                        break;
                    case 3:
                        courseDisappearAnim(mCourse03Iv);
                        fingerDisappearAnim(mFinger03Iv);
                        break;
                    case 4:
                        courseDisappearAnim(mCourse04Iv);
                        fingerDisappearAnim(mFinger04Iv);
                        break;
                    case 5:
                        courseDisappearAnim(mCourse05Iv);
                        fingerDisappearAnim(mFinger05Iv);
                        break;
                    case 6:
                        courseDisappearAnim(mCourse06Iv);
                        fingerDisappearAnim(mFinger06Iv);
                        break;
                    default:
                        break;
                }
                lightOffAnim(mTargetLightIv);
                playVoice();
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                bearJumpToLeftAndBottom();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        oaY.setInterpolator(new LinearInterpolator());
        animatorSet = new AnimatorSet();
        animatorSet.play(oaX).with(oaY);
        animatorSet.start();
    }

    @SuppressWarnings("deprecation")
    private void bearJumpToRightAndBottom() {
        // Continues from the peak stored by bearJumpToRightAndTop, so it must run only as that
        // rise's end step.
        ObjectAnimator oaX = ObjectAnimator.ofFloat(mBearIv, "translationX", topX, endX);
        oaX.setDuration(goToCourseDirectly ? 250 : 500);
        oaX.setInterpolator(new LinearInterpolator());
        ObjectAnimator oaY = ObjectAnimator.ofFloat(mBearIv, "translationY", topY, endY);
        oaY.setDuration(goToCourseDirectly ? 250 : 500);
        // Y accelerates on the way down, the reverse of the rise's curves.
        oaY.setInterpolator(new AccelerateInterpolator());
        oaY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Drops in the star of the slot being left, since curCourse is still that slot
                // here.
                switch (curCourse) {
                    case 1:
                        starAppearAnim(mStar01Iv);
                        break;
                    case 2:
                        starAppearAnim(mStar02Iv);
                        break;
                    case 3:
                        starAppearAnim(mStar03Iv);
                        break;
                    case 4:
                        starAppearAnim(mStar04Iv);
                        break;
                    case 5:
                        starAppearAnim(mStar05Iv);
                        break;
                    case 6:
                        starAppearAnim(mStar06Iv);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bear now stands on the next slot to the right.
                curCourse++;
                mLevel1Btn.setEnabled(true);
                mLevel2Btn.setEnabled(true);
                mLevel3Btn.setEnabled(true);
                mLevel4Btn.setEnabled(true);
                mLevel5Btn.setEnabled(true);
                mLevel6Btn.setEnabled(true);
                // Restyles the new slot's plate to yellow and the previous one to plain, hides the
                // new slot's star and shows the previous one, then retargets light, course and
                // finger. During direct travel the appear calls here return early.
                switch (curCourse) {
                    case 1:
                        mTargetCourseIv = mCourse01Iv;
                        mTargetFingerIv = mFinger01Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 2:
                        mPlate02Iv.setImageResource(R.drawable.ic_plate_yellow_02);
                        mPlate01Iv.setImageResource(R.drawable.ic_plate_01);
                        mStar02Iv.setVisibility(View.INVISIBLE);
                        mStar01Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight02Iv;
                        mTargetCourseIv = mCourse02Iv;
                        mTargetFingerIv = mFinger02Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 3:
                        mPlate03Iv.setImageResource(R.drawable.ic_plate_yellow_03);
                        mPlate02Iv.setImageResource(R.drawable.ic_plate_02);
                        mStar03Iv.setVisibility(View.INVISIBLE);
                        mStar02Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight03Iv;
                        mTargetCourseIv = mCourse03Iv;
                        mTargetFingerIv = mFinger03Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 4:
                        mPlate04Iv.setImageResource(R.drawable.ic_plate_yellow_04);
                        mPlate03Iv.setImageResource(R.drawable.ic_plate_03);
                        mStar04Iv.setVisibility(View.INVISIBLE);
                        mStar03Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight04Iv;
                        mTargetCourseIv = mCourse04Iv;
                        mTargetFingerIv = mFinger04Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 5:
                        mPlate05Iv.setImageResource(R.drawable.ic_plate_yellow_05);
                        mPlate04Iv.setImageResource(R.drawable.ic_plate_04);
                        mStar05Iv.setVisibility(View.INVISIBLE);
                        mStar04Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight05Iv;
                        mTargetCourseIv = mCourse05Iv;
                        mTargetFingerIv = mFinger05Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 6:
                        mPlate06Iv.setImageResource(R.drawable.ic_plate_yellow_06);
                        mPlate05Iv.setImageResource(R.drawable.ic_plate_05);
                        mStar06Iv.setVisibility(View.INVISIBLE);
                        mStar05Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight06Iv;
                        mTargetCourseIv = mCourse06Iv;
                        mTargetFingerIv = mFinger06Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    default:
                        break;
                }
                // Moves the stored position one step so the next rise starts where this fall
                // ended; for example (0,0) becomes (150,-60).
                mStartXPosition += xOffset;
                mStartYPosition -= yOffset;
                // Arrival at the tapped slot. Clearing the flag first lets bearWaveHand and the
                // appear animations below actually run, since the ones in the switch were skipped.
                if (goToCourseDirectly && goToCourse == curCourse) {
                    goToCourseDirectly = false;
                    bearWaveHand();
                    courseAppearAnim(mTargetCourseIv);
                    fingerAppearAnim(mTargetFingerIv);
                    runnable = () -> {
                        // After 1.5 s, records the direction (left only at slot 6) and opens the
                        // detail screen for this slot.
                        jumpToRight = curCourse != 6;
                        Intent mIntent = new Intent(CourseIntroActivity.this, CourseIntroDtlActivity.class);
                        mIntent.putExtra("EXTRA_NAME_COURSE_LEVEL", curCourse);
                        startActivity(mIntent);
                    };
                    handler.postDelayed(runnable, 1500);
                    // Returning here skips the auto-hop scheduling below.
                    return;
                }
                // At the last slot the bear waves now and turns back left after 4 s.
                // doBearLeftJumpAnim then adds neither a second wave nor a delay.
                if (curCourse == 6) {
                    bearWaveHand();
                    runnable = () -> {
                        jumpToRight = false;
                        doBearLeftJumpAnim();
                    };
                    handler.postDelayed(runnable, 4 * 1000);
                } else {
                    // Next hop right: immediate while still travelling directly, or after a wave
                    // and 4 s otherwise.
                    doBearRightJumpAnim();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.play(oaX).with(oaY);
        animatorSet.start();
    }

    @SuppressWarnings("deprecation")
    private void bearJumpToLeftAndBottom() {
        // Mirror of the rightward fall, from the stored peak down to endX/endY.
        ObjectAnimator oaX = ObjectAnimator.ofFloat(mBearIv, "translationX", topX, endX);
        oaX.setDuration(goToCourseDirectly ? 250 : 500);
        oaX.setInterpolator(new LinearInterpolator());
        ObjectAnimator oaY = ObjectAnimator.ofFloat(mBearIv, "translationY", topY, endY);
        oaY.setDuration(goToCourseDirectly ? 250 : 500);
        oaY.setInterpolator(new AccelerateInterpolator());
        oaY.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // Drops in the star of the slot being left, before curCourse changes.
                switch (curCourse) {
                    case 1:
                        starAppearAnim(mStar01Iv);
                        break;
                    case 2:
                        starAppearAnim(mStar02Iv);
                        break;
                    case 3:
                        starAppearAnim(mStar03Iv);
                        break;
                    case 4:
                        starAppearAnim(mStar04Iv);
                        break;
                    case 5:
                        starAppearAnim(mStar05Iv);
                        break;
                    case 6:
                        starAppearAnim(mStar06Iv);
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The bear now stands on the next slot to the left.
                curCourse--;
                mLevel1Btn.setEnabled(true);
                mLevel2Btn.setEnabled(true);
                mLevel3Btn.setEnabled(true);
                mLevel4Btn.setEnabled(true);
                mLevel5Btn.setEnabled(true);
                mLevel6Btn.setEnabled(true);
                // Makes the new slot's plate yellow and its right neighbour's plate plain, hides
                // the new slot's star and shows the right neighbour's, and retargets the slot
                // views.
                switch (curCourse) {
                    case 1:
                        mPlate01Iv.setImageResource(R.drawable.ic_plate_yellow_01);
                        mPlate02Iv.setImageResource(R.drawable.ic_plate_02);
                        mStar01Iv.setVisibility(View.INVISIBLE);
                        mStar02Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight01Iv;
                        mTargetCourseIv = mCourse01Iv;
                        mTargetFingerIv = mFinger01Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 2:
                        mPlate02Iv.setImageResource(R.drawable.ic_plate_yellow_02);
                        mPlate03Iv.setImageResource(R.drawable.ic_plate_03);
                        mStar02Iv.setVisibility(View.INVISIBLE);
                        mStar03Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight02Iv;
                        mTargetCourseIv = mCourse02Iv;
                        mTargetFingerIv = mFinger02Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 3:
                        mPlate03Iv.setImageResource(R.drawable.ic_plate_yellow_03);
                        mPlate04Iv.setImageResource(R.drawable.ic_plate_04);
                        mStar03Iv.setVisibility(View.INVISIBLE);
                        mStar04Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight03Iv;
                        mTargetCourseIv = mCourse03Iv;
                        mTargetFingerIv = mFinger03Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 4:
                        mPlate04Iv.setImageResource(R.drawable.ic_plate_yellow_04);
                        mPlate05Iv.setImageResource(R.drawable.ic_plate_05);
                        mStar04Iv.setVisibility(View.INVISIBLE);
                        mStar05Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight04Iv;
                        mTargetCourseIv = mCourse04Iv;
                        mTargetFingerIv = mFinger04Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 5:
                        mPlate05Iv.setImageResource(R.drawable.ic_plate_yellow_05);
                        mPlate06Iv.setImageResource(R.drawable.ic_plate_06);
                        mStar05Iv.setVisibility(View.INVISIBLE);
                        mStar06Iv.setVisibility(View.VISIBLE);

                        mTargetLightIv = mLight05Iv;
                        mTargetCourseIv = mCourse05Iv;
                        mTargetFingerIv = mFinger05Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    case 6:
                        mTargetCourseIv = mCourse06Iv;
                        mTargetFingerIv = mFinger06Iv;
                        courseAppearAnim(mTargetCourseIv);
                        fingerAppearAnim(mTargetFingerIv);
                        break;
                    default:
                        break;
                }
                // Steps the stored position back; for example (150,-60) becomes (0,0).
                mStartXPosition -= xOffset;
                mStartYPosition += yOffset;
                if (goToCourseDirectly && goToCourse == curCourse) {
                    goToCourseDirectly = false;
                    bearWaveHand();
                    courseAppearAnim(mTargetCourseIv);
                    fingerAppearAnim(mTargetFingerIv);
                    runnable = () -> {
                        // Before opening the detail screen, sets the direction to right only at
                        // slot 1.
                        jumpToRight = curCourse == 1;
                        Intent mIntent = new Intent(CourseIntroActivity.this, CourseIntroDtlActivity.class);
                        mIntent.putExtra("EXTRA_NAME_COURSE_LEVEL", curCourse);
                        startActivity(mIntent);
                    };
                    handler.postDelayed(runnable, 1500);
                    return;
                }
                // At the first slot the bear turns and hops right again. Elsewhere it keeps
                // hopping left.
                if (curCourse == 1) {
                    jumpToRight = true;
                    doBearRightJumpAnim();
                } else {
                    doBearLeftJumpAnim();
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        animatorSet = new AnimatorSet();
        animatorSet.play(oaX).with(oaY);
        animatorSet.start();
    }

    private void playVoice() {
        // Releases any earlier player, so at most one player is held at a time.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        // Plays the jump sound once, with no looping.
        mMediaPlayer = MediaPlayer.create(this, R.raw.voice_bear_jump);
        mMediaPlayer.setOnCompletionListener(mp -> {
        });
        mMediaPlayer.setLooping(false);
        mMediaPlayer.start();
    }

    /**
     * Stops a playing player and releases it, finished or not.
     */
    private void stopVoice() {
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
            // Nulling the field lets playVoice and later stopVoice calls skip the released player.
            mMediaPlayer = null;
        }
    }

    private void goNextIntent(){
        // Opens the detail screen for curCourse under "EXTRA_NAME_COURSE_LEVEL", the same key the
        // direct-arrival runnables use.
        Intent mIntent = new Intent(this, CourseIntroDtlActivity.class);
        mIntent.putExtra("EXTRA_NAME_COURSE_LEVEL", curCourse);
        startActivity(mIntent);
    }

}
