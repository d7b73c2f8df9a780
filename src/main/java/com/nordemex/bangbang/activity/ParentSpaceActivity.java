/*
 * Builds the parent-facing list of course levels. loadData asks getLevelList for the selected
 * student's levels, and on a non-null reply validView inflates one row per level into a
 * LinearLayout before the progress dialog is dismissed. Each row shows an "L<number> <name>" label
 * and a colored or gray icon and background, chosen from the level number and the active flag.
 * Tapping a row opens LevelUnitsActivity with that level, and the back button returns through
 * backToMainPage.
 */
package com.nordemex.bangbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.network.ApiRequest;
import com.nordemex.bangbang.network.BaseSubscriber;
import com.nordemex.bangbang.vo.LevelInfo;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * 家长空间
 */
public class ParentSpaceActivity extends BaseActivity {

    private ImageButton mBackBtn;

    private LinearLayout mListLl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_parent_space);

        initView();

        mBackBtn.setOnClickListener(v -> backToMainPage());

        loadData();
    }

    private void initView() {
        mBackBtn = findViewById(R.id.back_btn);
        mListLl = findViewById(R.id.level_list_ll);
    }

    private void loadData() {
        // The dialog is dismissed in onNext only after the rows are built; a null reply returns
        // before that call.
        showProgressDialog(R.string.loading);
        String uid = getSelectStudent().uid;
        new ApiRequest<>(ApiHelper.getApiService().getLevelList(uid), new BaseSubscriber<LevelInfo>(this, true, true) {
            @Override
            public void onNext(LevelInfo info) {
                if (info == null) return;
                validView(info.level_list);
                dismissDialog();
            }
        });
    }

    private void validView(List<LevelInfo.Level> levels) {
        // Clearing first lets a repeated load replace the rows instead of appending to them, and a
        // null or empty list leaves the container empty.
        mListLl.removeAllViews();
        if (levels == null || levels.size() <= 0) return;
        for (LevelInfo.Level level : levels) {
            // Inflating against mListLl without attaching gives the row the container's layout
            // params; the row is added by hand at the end of the loop.
            View view = LayoutInflater.from(this).inflate(R.layout.list_item_level, mListLl, false);

            ImageView levelBgImg = view.findViewById(R.id.level_bg_img_iv);
            CircleImageView levelImg = view.findViewById(R.id.level_img_iv);

            TextView levelNameTv = view.findViewById(R.id.level_name_tv);
            // For level_no 3 and level_name "A", the label reads "L3 A".
            levelNameTv.setText(TextUtils.concat("L", String.valueOf(level.level_no), " ", level.level_name));

            getSelectStudent();
            int imgRes = 0;
            int bgRes = 0;
            // Levels 1 to 6 each get their own icon and colored background when active. When
            // inactive they get a gray icon, the shared disabled background and a disabled view.
            // Any other level_no leaves both resource ids at 0 and the background view's enabled
            // state as inflated.
            switch (level.level_no) {
                case 1:
                    if (level.active) {
                        imgRes = R.drawable.ic_level_01;
                        bgRes = R.drawable.level_xb_bg;
                        levelBgImg.setEnabled(true);
                    } else {
                        levelBgImg.setEnabled(false);
                        imgRes = R.drawable.ic_level_01_gray;
                        bgRes = R.drawable.level_disable_bg;
                    }
                    break;
                case 2:
                    if (level.active) {
                        imgRes = R.drawable.ic_level_02;
                        bgRes = R.drawable.level_xb_2_bg;
                        levelBgImg.setEnabled(true);
                    } else {
                        levelBgImg.setEnabled(false);
                        imgRes = R.drawable.ic_level_02_gray;
                        bgRes = R.drawable.level_disable_bg;
                    }
                    break;
                case 3:
                    if (level.active) {
                        imgRes = R.drawable.ic_level_03;
                        bgRes = R.drawable.level_zb_bg;
                        levelBgImg.setEnabled(true);
                    } else {
                        levelBgImg.setEnabled(false);
                        imgRes = R.drawable.ic_level_03_gray;
                        bgRes = R.drawable.level_disable_bg;
                    }
                    break;
                case 4:
                    if (level.active) {
                        imgRes = R.drawable.ic_level_04;
                        bgRes = R.drawable.level_zb_2_bg;
                        levelBgImg.setEnabled(true);
                    } else {
                        levelBgImg.setEnabled(false);
                        imgRes = R.drawable.ic_level_04_gray;
                        bgRes = R.drawable.level_disable_bg;
                    }
                    break;
                case 5:
                    if (level.active) {
                        imgRes = R.drawable.ic_level_05;
                        bgRes = R.drawable.level_db_bg;
                        levelBgImg.setEnabled(true);
                    } else {
                        levelBgImg.setEnabled(false);
                        imgRes = R.drawable.ic_level_05_gray;
                        bgRes = R.drawable.level_disable_bg;
                    }
                    break;
                case 6:
                    if (level.active) {
                        imgRes = R.drawable.ic_level_06;
                        bgRes = R.drawable.level_db_2_bg;
                        levelBgImg.setEnabled(true);
                    } else {
                        levelBgImg.setEnabled(false);
                        imgRes = R.drawable.ic_level_06_gray;
                        bgRes = R.drawable.level_disable_bg;
                    }
                    break;
            }
            levelImg.setImageResource(imgRes);
            levelBgImg.setImageResource(bgRes);

            // The listener is attached to every row, but a background view disabled above does not
            // fire clicks on touch, so only active levels open their unit list.
            levelBgImg.setOnClickListener(v -> {
                Intent intent = new Intent(ParentSpaceActivity.this, LevelUnitsActivity.class);
                // Passing the Level object as an extra requires it to be Serializable or
                // Parcelable for this putExtra overload.
                intent.putExtra("EXTRA_NAME_LEVEL", level);
                startActivity(intent);
            });

            mListLl.addView(view);
        }
    }
}
