/*
 * Shows one student's record for a single lesson at a given level, loaded from the network and
 * laid out as practice and challenge sections plus an ability radar chart. onCreate binds the
 * views and passes the launching intent to onNewIntent, which reads the level and lesson numbers
 * and starts loadData when both are set. The request's onNext hands the GameLog to validView,
 * which fills the text, question rows and images and calls drawPieChart for each section and
 * drawRadarChart for the abilities. mLevelNo, set from the intent, is read again while rendering
 * to pick images, backgrounds and the completion text.
 */
package com.nordemex.bangbang.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.data.RadarData;
import com.github.mikephil.charting.data.RadarDataSet;
import com.github.mikephil.charting.data.RadarEntry;
import com.github.mikephil.charting.formatter.PercentFormatter;
import com.github.mikephil.charting.utils.MPPointF;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.network.ApiRequest;
import com.nordemex.bangbang.network.BaseSubscriber;
import com.nordemex.bangbang.vo.GameLog;

import java.util.ArrayList;
import java.util.List;

public class GameLogActivity extends BaseActivity {

    /**
     * Both extras are read as ints with a default of 0, and a load starts only when both are
     * nonzero.
     */
    public static final String EXTRA_NAME_LEVEL_NO = "EXTRA_NAME_LEVEL_NO";

    public static final String EXTRA_NAME_LESSON_ID = "EXTRA_NAME_LESSON_ID";

    private LinearLayout mBackBtn;

    private TextView mHeaderTitleTv;

    private TextView mLessonName01Tv;

    private ImageView mImg01Iv;

    private TextView mText01Tv;

    private LinearLayout mPListLl;

    private PieChart mPChart;

    private TextView mPCorrectCountTv;

    private TextView mPErrorCountTv;

    private TextView mPSuccessTv;

    private TextView mLessonName02Tv;

    private ImageView mImg02Iv;

    private TextView mText02Tv;

    private LinearLayout mCListLl;

    private PieChart mCChart;

    private TextView mCCorrectCountTv;

    private TextView mCErrorCountTv;

    private TextView mTotalTimeTv;

    private TextView mAvgTimeTv;

    private LinearLayout mRadarChartLl;

    private RadarChart mRadarChart;

    private TextView mAbility01Tv;

    private TextView mAbility02Tv;

    private TextView mAbility03Tv;

    private TextView mAbility04Tv;

    private TextView mAbility05Tv;

    /**
     * Level from the intent, 0 when absent; validView reads it after the request returns, so it
     * must still hold the value used for the request.
     */
    private int mLevelNo;

    private int mLesnId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initView must run after setContentView, because findViewById returns null before the
        // layout is inflated.
        setContentView(R.layout.activity_game_log);
        initView();

        // The listener and the intent handling come after initView because both use the bound
        // fields, and validView writes to every one of them.
        mBackBtn.setOnClickListener(v -> onBackPressed());
        // The first intent goes through the same path as later ones, so extras are parsed in one
        // place.
        onNewIntent(getIntent());
    }

    private void initView() {
        mBackBtn = findViewById(R.id.back_btn);
        mHeaderTitleTv = findViewById(R.id.header_title_tv);
        mLessonName01Tv = findViewById(R.id.lesson_name_tv);
        mImg01Iv = findViewById(R.id.practice_img_iv);
        mText01Tv = findViewById(R.id.practice_text_tv);
        mPListLl = findViewById(R.id.practice_list_ll);
        mPChart = findViewById(R.id.practice_pie_chart);
        mPCorrectCountTv = findViewById(R.id.practice_correct_count_tv);
        mPErrorCountTv = findViewById(R.id.practice_error_count_tv);
        mPSuccessTv = findViewById(R.id.practice_success_tv);
        mLessonName02Tv = findViewById(R.id.lesson_name_02_tv);
        mImg02Iv = findViewById(R.id.challenge_img_iv);
        mText02Tv = findViewById(R.id.challenge_text_tv);
        mCListLl = findViewById(R.id.challenge_list_ll);
        mCChart = findViewById(R.id.challenge_pie_chart);
        mCCorrectCountTv = findViewById(R.id.challenge_correct_count_tv);
        mCErrorCountTv = findViewById(R.id.challenge_error_count_tv);
        mTotalTimeTv = findViewById(R.id.total_time_tv);
        mAvgTimeTv = findViewById(R.id.average_time_tv);
        mRadarChartLl = findViewById(R.id.radar_chart_ll);
        mRadarChart = findViewById(R.id.game_log_radar_chart);
        mAbility01Tv = findViewById(R.id.radar_chart_ability_name_01_tv);
        mAbility02Tv = findViewById(R.id.radar_chart_ability_name_02_tv);
        mAbility03Tv = findViewById(R.id.radar_chart_ability_name_03_tv);
        mAbility04Tv = findViewById(R.id.radar_chart_ability_name_04_tv);
        mAbility05Tv = findViewById(R.id.radar_chart_ability_name_05_tv);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Android does not replace getIntent() here; it is replaced so a recreated screen reads the
        // latest lesson.
        super.onNewIntent(intent);
        setIntent(intent);
        // A missing extra becomes 0, which the check below treats as "nothing to load" and leaves
        // the screen as inflated.
        mLevelNo = intent.getIntExtra(EXTRA_NAME_LEVEL_NO, 0);
        mLesnId = intent.getIntExtra(EXTRA_NAME_LESSON_ID, 0);
        if (mLevelNo != 0 && mLesnId != 0) {
            loadData();
        }
    }

    private void loadData() {
        // The dialog is shown before the request is built; closing it is left to BaseSubscriber,
        // which is not overridden here.
        showProgressDialog(R.string.loading);

        // The student comes from BaseActivity's current selection, so the log is always fetched
        // for that student.
        String studentId = getSelectStudent().uid;
        new ApiRequest<>(ApiHelper.getApiService().getGameLog(studentId, mLevelNo, mLesnId), new BaseSubscriber<GameLog>(this, true, true) {
            @Override
            public void onNext(GameLog gameLog) {
                // A null body returns early, leaving any earlier content and defaults on screen.
                if (gameLog == null) {
                    return;
                }

                validView(gameLog);
            }
        });
    }

    private void validView(GameLog gameLog) {
        // Both lesson name views get the same formatted text, one heading each section.
        mHeaderTitleTv.setText(getString(R.string.title_game_log_format, gameLog.lesn_id));
        mLessonName01Tv.setText(getString(R.string.game_log_lesson_name_format, gameLog.lesn_id, gameLog.lesn_name));
        mLessonName02Tv.setText(getString(R.string.game_log_lesson_name_format, gameLog.lesn_id, gameLog.lesn_name));

        // Levels 5 and 6 use one completion string and all other levels use the second.
        if (mLevelNo == 5 || mLevelNo == 6) {
            mPSuccessTv.setText(R.string.game_log_mission_complete);
        } else {
            mPSuccessTv.setText(R.string.game_log_mission_complete_02);
        }
        mText01Tv.setText(gameLog.practice_text);
        mText02Tv.setText(gameLog.challenge_text);


        // 根据不同的等级显示不同的图片和背景
        switch (mLevelNo) {
            case 1:
                mImg01Iv.setImageResource(R.drawable.ic_game_log_practice_xb);
                mImg02Iv.setImageResource(R.drawable.ic_game_log_challenge_xb);
                mText01Tv.setBackgroundResource(R.drawable.ic_game_log_level1_text_bg);
                mText02Tv.setBackgroundResource(R.drawable.ic_game_log_level1_text_bg);
                break;
            case 2:
                mImg01Iv.setImageResource(R.drawable.ic_game_log_practice_xb);
                mImg02Iv.setImageResource(R.drawable.ic_game_log_challenge_xb);
                mText01Tv.setBackgroundResource(R.drawable.ic_game_log_level2_text_bg);
                mText02Tv.setBackgroundResource(R.drawable.ic_game_log_level2_text_bg);
                break;
            case 3:
                mImg01Iv.setImageResource(R.drawable.ic_game_log_practice_zb);
                mImg02Iv.setImageResource(R.drawable.ic_game_log_challenge_zb);
                mText01Tv.setBackgroundResource(R.drawable.ic_game_log_level3_text_bg);
                mText02Tv.setBackgroundResource(R.drawable.ic_game_log_level3_text_bg);
                break;
            case 4:
                mImg01Iv.setImageResource(R.drawable.ic_game_log_practice_zb);
                mImg02Iv.setImageResource(R.drawable.ic_game_log_challenge_zb);
                mText01Tv.setBackgroundResource(R.drawable.ic_game_log_level4_text_bg);
                mText02Tv.setBackgroundResource(R.drawable.ic_game_log_level4_text_bg);
                break;
            case 5:
                mImg01Iv.setImageResource(R.drawable.ic_game_log_practice_db);
                mImg02Iv.setImageResource(R.drawable.ic_game_log_challenge_db);
                mText01Tv.setBackgroundResource(R.drawable.ic_game_log_level5_text_bg);
                mText02Tv.setBackgroundResource(R.drawable.ic_game_log_level5_text_bg);
                break;
            case 6:
                mImg01Iv.setImageResource(R.drawable.ic_game_log_practice_db);
                mImg02Iv.setImageResource(R.drawable.ic_game_log_challenge_db);
                mText01Tv.setBackgroundResource(R.drawable.ic_game_log_level6_text_bg);
                mText02Tv.setBackgroundResource(R.drawable.ic_game_log_level6_text_bg);
                break;
        }

        // Rows are cleared first so a reload from onNewIntent replaces the list rather than
        // appending to it.
        mPListLl.removeAllViews();
        List<GameLog.Question> practiceList = gameLog.practice_list;
        if (practiceList != null) {
            // An empty or null list leaves the section with no rows, but the pie chart and counts
            // below are still drawn.
            if (practiceList.size() > 0) {
                for (GameLog.Question question : practiceList) {
                    // Inflating with attachToRoot false applies the parent's layout params to the
                    // row without adding it; addView adds it after its fields are set.
                    View itemView = LayoutInflater.from(this).inflate(R.layout.list_item_game_log_question, mPListLl, false);
                    TextView questionNoTv = itemView.findViewById(R.id.question_no_tv);
                    TextView errorCountTv = itemView.findViewById(R.id.error_count_tv);
                    TextView timeTv = itemView.findViewById(R.id.time_tv);

                    questionNoTv.setText(getString(R.string.game_log_question_no_format, question.question_no));
                    // The formatted string is parsed as HTML so markup in the resource can style
                    // the error count.
                    errorCountTv.setText(Html.fromHtml(getString(R.string.game_log_times, question.error_count)));
                    timeTv.setText(question.time);
                    mPListLl.addView(itemView);
                }
            }
        }

        drawPieChart(mPChart, gameLog.practice_rate);

        // The counts are ints shown as plain digits, so a 0 still displays as "0".
        mPCorrectCountTv.setText(String.valueOf(gameLog.practice_correct));
        mPErrorCountTv.setText(String.valueOf(gameLog.practice_error));

        mCListLl.removeAllViews();
        List<GameLog.Question> challengeList = gameLog.challenge_list;
        if (challengeList != null) {
            if (challengeList.size() > 0) {
                for (GameLog.Question question : challengeList) {
                    // Each challenge row is built the same way as a practice row and added to the
                    // challenge container.
                    View itemView = LayoutInflater.from(this).inflate(R.layout.list_item_game_log_question, mPListLl, false);
                    TextView questionNoTv = itemView.findViewById(R.id.question_no_tv);
                    TextView errorCountTv = itemView.findViewById(R.id.error_count_tv);
                    TextView timeTv = itemView.findViewById(R.id.time_tv);

                    questionNoTv.setText(getString(R.string.game_log_question_no_format, question.question_no));
                    errorCountTv.setText(Html.fromHtml(getString(R.string.game_log_times, question.error_count)));
                    timeTv.setText(question.time);
                    mCListLl.addView(itemView);
                }
            }
        }

        // The challenge chart uses the same drawing path as practice, with the rate string from
        // the challenge fields.
        drawPieChart(mCChart, gameLog.challenge_rate);
        mCCorrectCountTv.setText(String.valueOf(gameLog.challenge_correct));
        mCErrorCountTv.setText(String.valueOf(gameLog.challenge_error));
        mTotalTimeTv.setText(gameLog.total_time);
        mAvgTimeTv.setText(gameLog.avg_time);


        List<GameLog.Ability> abilityList = gameLog.ability_list;
        // The whole radar block is hidden when there are no abilities, so its name labels never
        // show stale or empty text.
        if (abilityList != null && abilityList.size() > 0) {
            mRadarChartLl.setVisibility(View.VISIBLE);
            drawRadarChart(abilityList);
        } else {
            mRadarChartLl.setVisibility(View.GONE);
        }
    }

    /**
     * Draws a two-slice donut for a rate string such as "85.5%" and puts the rate, with a caption,
     * in the hole.
     */
    private void drawPieChart(PieChart chart, String rate) {
        initPieChart(chart);

        // Null becomes empty so the length and span calls below work; an empty rate gives value 0
        // and spans of zero length.
        if (rate == null) {
            rate = "";
        }

        float value = 0;
        if (!TextUtils.isEmpty(rate)) {
            // The rate is expected to be a number with an optional percent sign; anything else
            // makes parseFloat throw NumberFormatException.
            String rateStr = rate.replace("%", "");
            value = Float.parseFloat(rateStr);
        }

        ArrayList<PieEntry> entries = new ArrayList<>();
        // The slices are the rate and its remainder out of 100, so "85.5%" gives entries 85.5 and
        // 14.5.
        entries.add(new PieEntry(value));
        entries.add(new PieEntry(100 - value));

        PieDataSet set = new PieDataSet(entries, "");
        set.setSliceSpace(3f);
        set.setIconsOffset(new MPPointF(0, 40));
        set.setSelectionShift(5f);
        // Colors follow entry order: green for the rate slice, gray for the remainder.
        ArrayList<Integer> colors = new ArrayList<>();
        colors.add(getResources().getColor(R.color.game_log_green_text_color));
        colors.add(getResources().getColor(R.color.game_log_pie_chart_gray_color));
        set.setColors(colors);

        PieData data = new PieData(set);
        // Slice values are not drawn, so the percent formatter only affects values if drawing is
        // turned back on.
        data.setDrawValues(false);
        data.setValueFormatter(new PercentFormatter());

        // The newline puts the caption on its own line under the rate inside the donut hole.
        String labelString = "\n" + getString(R.string.game_log_answer_correct_rate);

        SpannableStringBuilder builder = new SpannableStringBuilder(rate + labelString);

        ForegroundColorSpan rateColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.game_log_green_text_color));
        ForegroundColorSpan labelColorSpan = new ForegroundColorSpan(Color.BLACK);

        RelativeSizeSpan rateSizeSpan = new RelativeSizeSpan(2.5f);
        RelativeSizeSpan labelSizeSpan = new RelativeSizeSpan(1.5f);


        // The rate covers characters 0 to rate.length() and the caption starts right after it;
        // with "85.5%" the rate spans 0 to 5 at 2.5x size in green, and the caption spans from 5
        // to the end at 1.5x in black.
        builder.setSpan(rateSizeSpan, 0, rate.length(), 0);
        builder.setSpan(rateColorSpan, 0, rate.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        builder.setSpan(labelSizeSpan, rate.length(), rate.length() + labelString.length(), 0);
        builder.setSpan(labelColorSpan, rate.length(), rate.length() + labelString.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

        // The center text is set before setData; invalidate then redraws the chart with both.
        chart.setCenterText(builder);

        chart.setData(data);
        chart.invalidate();
    }

    private void initPieChart(PieChart chart) {

        // Shared settings for both donuts, applied on every draw before the data is set.
        chart.setUsePercentValues(true);
        chart.getDescription().setEnabled(false);
        chart.setDrawEntryLabels(true);

        chart.getLegend().setEnabled(false);

        chart.setExtraOffsets(10, 10, 10, 10);

        chart.setDrawHoleEnabled(true);
        chart.setHoleColor(Color.WHITE);

        // The transparent ring is 3 percent wider than the hole, so a thin translucent white band
        // shows between the hole and the slices.
        chart.setHoleRadius(58f);
        chart.setTransparentCircleRadius(61f);
        chart.setDrawCenterText(true);

        chart.setTransparentCircleColor(Color.WHITE);
        chart.setTransparentCircleAlpha(50);
        // The start angle is fixed at 270 degrees and rotation is off, so the rate slice keeps the
        // same place on every draw.
        chart.setRotationAngle(270);
        chart.setRotationEnabled(false);
        chart.setHighlightPerTapEnabled(true);

        // The animation is started here, before the data is set, so each call replays it.
        chart.animateY(1400, Easing.EaseInOutQuad);

        Legend l = chart.getLegend();
        l.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        l.setHorizontalAlignment(Legend.LegendHorizontalAlignment.RIGHT);
        l.setOrientation(Legend.LegendOrientation.VERTICAL);
        l.setDrawInside(false);
        l.setXEntrySpace(7f);
        l.setYEntrySpace(0f);
        l.setYOffset(0f);
    }

    /**
     * Plots one radar point per ability, in list order, and writes the names into five fixed label
     * views outside the chart.
     */
    private void drawRadarChart(List<GameLog.Ability> abilities) {
        if (abilities == null) {
            return;
        }

        if (abilities.size() == 0) {
            return;
        }

        ArrayList<RadarEntry> radarEntries = new ArrayList<>();
        ArrayList<String> abilityNames = new ArrayList<>();

        for (GameLog.Ability ability : abilities) {
            // Each ability adds one point and one name in the same order, so index i of both lists
            // describes the same ability.
            radarEntries.add(new RadarEntry(ability.ability_rate));
            abilityNames.add(ability.ability_name);
        }

        RadarDataSet set = new RadarDataSet(radarEntries, "");
        set.setColor(Color.BLACK);
        set.setLineWidth(0.5f);
        set.setDrawFilled(true);
        set.setFillColor(getResources().getColor(R.color.game_log_radar_chart_green_color));
        set.setDrawValues(false);
        set.setFillAlpha(100);
        set.setDrawHighlightCircleEnabled(false);
        set.setDrawHighlightIndicators(false);
        set.setValueFormatter((value, entry, dataSetIndex, viewPortHandler) -> {
            int val = (int) value;
            return val + "";
        });
        RadarData data = new RadarData(set);
        data.setValueTextSize(14f);
        // Axis labels are turned off because the names go into the separate TextViews.
        mRadarChart.getXAxis().setDrawLabels(false);

        for (int i = 0; i < abilityNames.size(); i++) {
            // Only the first five names get a label view; a sixth ability is still plotted but has
            // no name, and with fewer than five the extra views keep their old text.
            if (i == 0) {
                mAbility01Tv.setText(abilityNames.get(i));
            } else if (i == 1) {
                mAbility02Tv.setText(abilityNames.get(i));
            } else if (i == 2) {
                mAbility03Tv.setText(abilityNames.get(i));
            } else if (i == 3) {
                mAbility04Tv.setText(abilityNames.get(i));
            } else if (i == 4) {
                mAbility05Tv.setText(abilityNames.get(i));
            }
        }

        YAxis yAxis = mRadarChart.getYAxis();
        yAxis.setDrawLabels(false);
        yAxis.setDrawTopYLabelEntry(true);
        // The scale is fixed at 0 to 120 rather than fitted to the data, so a rate of 60 reaches
        // half the radius and 100 about five sixths of it.
        yAxis.setAxisMinimum(0f);
        yAxis.setAxisMaximum(120f);
        // The second argument forces exactly five evenly spaced levels over that range.
        yAxis.setLabelCount(5,true);
        yAxis.setEnabled(true);
        yAxis.setDrawLabels(false);

        mRadarChart.getLegend().setEnabled(false);
        mRadarChart.getDescription().setEnabled(false);

        mRadarChart.setDrawWeb(false);

        mRadarChart.setExtraOffsets(0, 10, 0, 0);

        mRadarChart.setRotationEnabled(false);

        mRadarChart.setData(data);
        // These are View scale properties, so the whole drawn chart is enlarged by 10 percent
        // around its pivot, not the data range.
        mRadarChart.setScaleX(1.1f);
        mRadarChart.setScaleY(1.1f);
        mRadarChart.invalidate();
    }
}
