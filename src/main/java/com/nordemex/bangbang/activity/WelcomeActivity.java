/*
 * Routes the app's launch. A link whose "page" query parameter is "freeExpPage" opens the
 * free-experience web page. A stored login with at least one student goes straight to the main web
 * page. Anyone else sees a bundled welcome video, which hands over to LoginActivity when it ends.
 * Each branch that leaves calls finish(), and onCreate checks isFinishing() so that a link which
 * already redirected skips the login routing.
 */
package com.nordemex.bangbang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.LoginModel;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class WelcomeActivity extends AppCompatActivity {

    private VideoView mVideoView;
    private LoginModel mLoginModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BaseActivity.hideSystemUI(getWindow());

        // Read once here; both the login check and the uid lookup below use this copy.
        mLoginModel = ZyoSharePreference.getLoginInfo(this, LoginModel.class);

        Uri data = getIntent().getData();
        if (data != null) {
            String page = data.getQueryParameter("page");
            if (!TextUtils.isEmpty(page)) {

                // Only "freeExpPage" is handled. Any other value takes the usual route below.
                switch (page) {
                    case "freeExpPage":
                        // 跳转到 H5 页，体验页面
                        String webUrl = getString(R.string.free_experience_url);
                        Intent intent = new Intent(this, MainPageWebViewActivity.class);
                        intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", webUrl);
                        startActivity(intent);
                        finish();

                        break;
                }
            }
        }
        // True only after the "freeExpPage" branch has called finish(), so that case starts
        // exactly one web page.
        if (!isFinishing()) {

            // A missing login or a null or empty student list counts as logged out.
            if (mLoginModel == null || mLoginModel.getStudentList() == null || mLoginModel.getStudentList().isEmpty()) {
                setContentView(R.layout.activity_welcome);

                initView();

                playVideo();
            } else {
                // 记录最后一次打开首页时间
                ZyoSharePreference.setValue(this, "LAST_OPEN_TIME", System.currentTimeMillis());
                Intent intent = new Intent(this, MainPageWebViewActivity.class);
                // The stored index picks which student's uid goes into the URL, so it must fall
                // within the student list.
                int selectBabyIndex = ZyoSharePreference.getIntValue(this, "SP_KEY_SELECT_BABY_INDEX");
                String uid = mLoginModel.getStudentList().get(selectBabyIndex).uid;
                // Fourteen digits of local time, from year down to seconds. This one string is
                // passed to ApiHelper.getToken and also placed in the URL, so both use the same
                // value.
                String curTime = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(new Date());
                // The format resource takes three arguments in this order: uid, token, time.
                intent.putExtra("EXTRA_NAME_WEB_VIEW_URL",
                        getString(R.string.main_page_web_url_format, uid, ApiHelper.getToken(uid, curTime), curTime));
                startActivity(intent);
                finish();
            }

        }
    }

    private void initView() {
        mVideoView = findViewById(R.id.video_view);
        // Reaching the end of the video is the only path from this screen to LoginActivity.
        mVideoView.setOnCompletionListener(mp -> {
            startActivity(new Intent(WelcomeActivity.this, LoginActivity.class));
            finish();
        });
        // The info listener goes on the MediaPlayer, which is only available here once the video
        // is prepared.
        mVideoView.setOnPreparedListener(mp -> mp.setOnInfoListener((mp1, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                // 视频开始渲染时去掉背景色
                mVideoView.setBackgroundColor(Color.TRANSPARENT);
            }
            return true;
        }));
    }

    private void playVideo() {
        // Points at the raw resource inside this app's own package.
        String path = "android.resource://" + getPackageName() + "/" + R.raw.welcome_video;
        mVideoView.setVideoURI(Uri.parse(path));
        mVideoView.setMediaController(null);
        MediaController mediaController = new MediaController(this);
        mediaController.setMediaPlayer(mVideoView);
        mVideoView.requestFocus();
        mVideoView.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Playback is stopped and the field cleared only if the video is still running when the
        // activity is destroyed.
        if (mVideoView != null) {
            if (mVideoView.isPlaying()) {
                mVideoView.stopPlayback();
                mVideoView = null;
            }
        }
    }

}
