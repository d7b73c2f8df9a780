/*
 * Shows the selected student's course levels as a horizontal list, fetching them from getUserInfo
 * on every resume and passing them to MyCourseListAdapter. Tapping an inactive level plays a voice
 * clip through one MediaPlayer field, which is rebuilt for each clip and released in onStop.
 * Tapping an active level opens its h5_url in one of two web view screens, chosen by whether the
 * level number is odd or even.
 */
package com.nordemex.bangbang.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.adapter.MyCourseListAdapter;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.network.ApiRequest;
import com.nordemex.bangbang.network.BaseSubscriber;
import com.nordemex.bangbang.vo.UserInfo;

/**
 * 我的课程
 */
public class MyCourseActivity extends BaseActivity {
    private RecyclerView mListRv;

    private MyCourseListAdapter mMyCourseListAdapter;

    private MediaPlayer mMediaPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_course);
        initView();

        // Odd level_no values (1, 3, 5) open WebViewActivity and even ones (2, 4, 6) open
        // MainPageWebViewActivity, both with the same URL extra; a negative odd number gives -1
        // from % 2 and so takes the even branch.
        mMyCourseListAdapter = new MyCourseListAdapter(this, level -> {
            if (!level.active) {//未激活
                playMedia(R.raw.voice_course_disable);
                return;
            }
            Intent intent;
            if (level.level_no % 2 == 1) {//奇数
                intent = new Intent(MyCourseActivity.this, WebViewActivity.class);
                intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", level.h5_url);
            } else {//偶数
                intent = new Intent(MyCourseActivity.this, MainPageWebViewActivity.class);
                intent.putExtra("EXTRA_NAME_WEB_VIEW_URL", level.h5_url);
            }

            startActivity(intent);
        });
        mListRv.setHasFixedSize(true);
        mListRv.setLayoutManager(new LinearLayoutManager(this,
                RecyclerView.HORIZONTAL, false));
        mListRv.setAdapter(mMyCourseListAdapter);
    }

    private void initView() {
        super.initView(true);

        mListRv = findViewById(R.id.course_list_rv);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here rather than in onCreate means the list is fetched again each time the
        // user comes back from a level's web page.
        refreshList();
    }

    public void refreshList() {
        hideSystemUI(getWindow());

        showProgressDialog(R.string.loading);
        String uid = getSelectStudent().uid;
        new ApiRequest<>(ApiHelper.getApiService().getUserInfo(uid), new BaseSubscriber<UserInfo>(this, true, true) {
            @Override
            public void onNext(UserInfo info) {
                // A null reply leaves the adapter's current data unchanged.
                if (info == null) return;
                userInfo = info;
                mMyCourseListAdapter.setData(info.level_list);
            }
        });
    }

    private void playMedia(int resourceId) {
        // The previous player is released before the next one is created, so repeated taps on
        // inactive levels keep at most one player in the field.
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
        }
        mMediaPlayer = MediaPlayer.create(this, resourceId);
        mMediaPlayer.start();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The player is released whether its clip is still playing or already finished.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
