/*
 * Shows one level's reports: a header with the level's artwork and name above a list of lesson
 * reports, plus, for even-numbered levels, tabs that switch the list to phase reports. onCreate
 * binds the views and passes the launch intent to onNewIntent, which rebuilds the header, both
 * adapters and the list from the LevelInfo.Level extra. Tapping a finished item opens
 * GameLogWebViewActivity with a formatted title and the item's report URL; tapping an unfinished
 * item only shows a toast.
 */
package com.nordemex.bangbang.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.adapter.LevelUnitListAdapter;
import com.nordemex.bangbang.adapter.PhaseRptListAdapter;
import com.nordemex.bangbang.util.Tool;
import com.nordemex.bangbang.vo.LevelInfo;

public class LevelUnitsActivity extends BaseActivity {
    public static final String EXTRA_NAME_LEVEL = "EXTRA_NAME_LEVEL";

    private ImageButton mBackBtn;
    private ImageView mLevelImgIv;
    private ImageView mLevelBgIv;
    private TextView mLevelNameTv;
    private RadioGroup mTabRg;
    private RadioButton mLesnReportRb;
    private RadioButton mPhaseReportRb;
    private RecyclerView mListRv;
    private LevelUnitListAdapter mLevelUnitListAdapter;
    private PhaseRptListAdapter mPhaseRptListAdapter;

    private LevelInfo.Level mLevel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_level_units);
        initView();

        mBackBtn.setOnClickListener(v -> super.onBackPressed());

        // First launch and any later re-delivered intent go through the same setup path.
        onNewIntent(getIntent());
    }

    private void initView() {
        mBackBtn = findViewById(R.id.back_btn);
        mLevelBgIv = findViewById(R.id.level_bg_img_iv);
        mLevelImgIv = findViewById(R.id.level_img_iv);
        mLevelNameTv = findViewById(R.id.level_name_tv);
        mListRv = findViewById(R.id.level_unit_list_rv);
        mTabRg = findViewById(R.id.report_rg);
        mLesnReportRb = findViewById(R.id.lesn_report_rb);
        mPhaseReportRb = findViewById(R.id.phase_report_rb);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        mLevel = (LevelInfo.Level) intent.getSerializableExtra(EXTRA_NAME_LEVEL);
        // Without a level extra the screen keeps whatever the layout shows.
        if (null == mLevel) {
            return;
        }

        // Only levels 2, 4 and 6 (any even number) get the tab group made visible; odd levels
        // leave it as the layout declares. The listener swaps which adapter the list shows.
        if (mLevel.level_no % 2 == 0) {
            mTabRg.setVisibility(View.VISIBLE);
            mTabRg.setOnCheckedChangeListener((group, checkedId) -> {
                if (checkedId == R.id.lesn_report_rb) {
                    mListRv.setAdapter(mLevelUnitListAdapter);
                } else if (checkedId == R.id.phase_report_rb) {
                    mListRv.setAdapter(mPhaseRptListAdapter);
                }
            });
            mLesnReportRb.setChecked(true);
            calculateBtnWidthAndHeight();
        }

        // Only level numbers 1 to 6 have artwork; any other number keeps the layout's images.
        switch (mLevel.level_no) {
            case 1:
                mLevelBgIv.setBackgroundResource(R.drawable.bg_level_unit_top_l1);
                mLevelImgIv.setImageResource(R.drawable.ic_level_01);
                break;
            case 2:
                mLevelBgIv.setBackgroundResource(R.drawable.bg_level_unit_top_l2);
                mLevelImgIv.setImageResource(R.drawable.ic_level_02);
                break;
            case 3:
                mLevelBgIv.setBackgroundResource(R.drawable.bg_level_unit_top_l3);
                mLevelImgIv.setImageResource(R.drawable.ic_level_03);
                break;
            case 4:
                mLevelBgIv.setBackgroundResource(R.drawable.bg_level_unit_top_l4);
                mLevelImgIv.setImageResource(R.drawable.ic_level_04);
                break;
            case 5:
                mLevelBgIv.setBackgroundResource(R.drawable.bg_level_unit_top_l5);
                mLevelImgIv.setImageResource(R.drawable.ic_level_05);
                break;
            case 6:
                mLevelBgIv.setBackgroundResource(R.drawable.bg_level_unit_top_l6);
                mLevelImgIv.setImageResource(R.drawable.ic_level_06);
                break;
        }

        // Both adapters are rebuilt on every intent, and each click callback receives the tapped
        // item.
        mLevelUnitListAdapter = new LevelUnitListAdapter(this, mLevel.level_no, lesn -> {
            if (lesn.is_finish) {
                Intent iWebView = new Intent(this, GameLogWebViewActivity.class);
                // Header title is formatted from the lesson id; the phase handler below uses the
                // phase name instead.
                iWebView.putExtra(GameLogWebViewActivity.EXTRA_NAME_HEADER_TITLE, TextUtils.concat(getString(R.string.title_game_log_format, lesn.lesn_id)).toString());
                iWebView.putExtra(GameLogWebViewActivity.EXTRA_NAME_WEB_VIEW_URL, lesn.report_url);
                startActivity(iWebView);
            } else {
                showToast(R.string.lesn_not_yet_finish);
            }
        });

        mPhaseRptListAdapter = new PhaseRptListAdapter(this, mLevel.level_no, report -> {
            if (report.is_finish) {
                Intent iWebView = new Intent(this, GameLogWebViewActivity.class);
                iWebView.putExtra(GameLogWebViewActivity.EXTRA_NAME_HEADER_TITLE, TextUtils.concat(getString(R.string.title_game_log_phase_report_format, report.phase_name)).toString());
                iWebView.putExtra(GameLogWebViewActivity.EXTRA_NAME_WEB_VIEW_URL, report.report_url);
                startActivity(iWebView);
            } else {
                showToast(R.string.lesn_not_yet_finish);
            }
        });

        mListRv.setHasFixedSize(true);
        mListRv.setLayoutManager(new LinearLayoutManager(this));
        mListRv.setAdapter(mLevelUnitListAdapter);

        // For level_no 3 and level_name "Intro" this reads "L3 Intro".
        mLevelNameTv.setText(TextUtils.concat("L", String.valueOf(mLevel.level_no), " ", mLevel.level_name));

        validView();
    }

    /**
     * Fills both adapters, including the phase adapter on odd levels, where its tab is never
     * shown.
     */
    private void validView() {
        mLevelUnitListAdapter.setData(mLevel.lesn_list);
        mPhaseRptListAdapter.setData(mLevel.phase_report_list);
    }

    private void calculateBtnWidthAndHeight() {
        DisplayMetrics dm = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;

        int marginStartPx = Tool.transDP2PX(this, 30);
        int marginEndPx = Tool.transDP2PX(this, 15);
        // Two buttons share the row after a 30dp margin counted twice and a 15dp gap. If the
        // screen is 1080px and the conversions give 90px and 45px, width is (1080 − 180 − 45) / 2
        // = 427 (integer division) and height is (int) (427 × 0.26) = 111.
        int width = (screenWidth - marginStartPx * 2 - marginEndPx) / 2;

        int height = (int) (width * 0.26d);

        RadioGroup.LayoutParams lesnParams = new RadioGroup.LayoutParams(width, height);
        // Only the first button carries the end margin, forming the gap between the two tabs.
        lesnParams.setMargins(0, 0, marginEndPx, 0);
        mLesnReportRb.setLayoutParams(lesnParams);

        RadioGroup.LayoutParams phaseParams = new RadioGroup.LayoutParams(width, height);
        mPhaseReportRb.setLayoutParams(phaseParams);
    }
}
