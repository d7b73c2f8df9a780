/*
 * Opens GameLogActivity for a level and lesson of the demo login and checks the report against the
 * server's seed data: titles, comment texts, per-question rows, pie charts, counts, times and the
 * ability radar. Further cases cover empty or null rates with no abilities, and a screen recreated
 * after receiving a new lesson through onNewIntent.
 */
package com.nordemex.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.charts.RadarChart;
import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import stubserver.Seed;

public class GameLogActivityTest extends TestSupport {
    /**
     * Decor view of the screen opened last, used to look up its text views.
     */
    private View page;

    /**
     * Level number and lesson id extras select the report that the screen requests.
     */
    private Intent lesson(int levelNo, int lessonId) {
        return new Intent(app, GameLogActivity.class)
                .putExtra("EXTRA_NAME_LEVEL_NO", levelNo).putExtra("EXTRA_NAME_LESSON_ID", lessonId);
    }

    private GameLogActivity open(int levelNo, int lessonId) {
        storeLogin();
        GameLogActivity log = Robolectric.buildActivity(GameLogActivity.class, lesson(levelNo, lessonId)).setup().get();
        // The challenge pie chart getting data signals that the background report request has been
        // applied.
        waitUntil(() -> ((PieChart) log.findViewById(R.id.challenge_pie_chart)).getData() != null);
        page = log.getWindow().getDecorView();
        return log;
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Value of the chart's first entry, which these tests compare with the rate.
     */
    private static float slice(GameLogActivity log, int chartId) {
        return ((PieChart) log.findViewById(chartId)).getData().getDataSet().getEntryForIndex(0).getValue();
    }

    @Test
    public void showsTheLessonsReport() {
        // Level 5, lesson 1 is a seeded report with full data.
        GameLogActivity log = open(5, 1);

        assertEquals("第1课学习报告", text(page, R.id.header_title_tv));
        assertEquals("第1课 十以内加法", text(page, R.id.lesson_name_tv));
        assertEquals("第1课 十以内加法", text(page, R.id.lesson_name_02_tv));
        assertEquals("练习做得很认真，加法已经很熟练了！", text(page, R.id.practice_text_tv));
        assertEquals("挑战全部完成，继续加油！", text(page, R.id.challenge_text_tv));
        ViewGroup practice = log.findViewById(R.id.practice_list_ll);
        // One row per practice question; the second row is question 2, with its error count and
        // time.
        assertEquals(3, practice.getChildCount());
        assertEquals("第2题", text(practice.getChildAt(1), R.id.question_no_tv));
        assertEquals("错误 2 次", text(practice.getChildAt(1), R.id.error_count_tv));
        assertEquals("45秒", text(practice.getChildAt(1), R.id.time_tv));
        assertEquals(2, ((ViewGroup) log.findViewById(R.id.challenge_list_ll)).getChildCount());
        // An 85 practice rate fills the first slice and starts the center text as "85%".
        assertEquals(85f, slice(log, R.id.practice_pie_chart), 0);
        assertTrue(((PieChart) log.findViewById(R.id.practice_pie_chart)).getCenterText().toString().startsWith("85%"));
        assertEquals(90f, slice(log, R.id.challenge_pie_chart), 0);
        assertEquals("17", text(page, R.id.practice_correct_count_tv));
        assertEquals("3", text(page, R.id.practice_error_count_tv));
        assertEquals("9", text(page, R.id.challenge_correct_count_tv));
        assertEquals("1", text(page, R.id.challenge_error_count_tv));
        // Total and average times are shown as their formatted texts.
        assertEquals("12分30秒", text(page, R.id.total_time_tv));
        assertEquals("25秒", text(page, R.id.average_time_tv));
        assertEquals(View.VISIBLE, log.findViewById(R.id.radar_chart_ll).getVisibility());
        // Five abilities give five radar entries, and the fifth label shows the fifth name.
        assertEquals(5, ((RadarChart) log.findViewById(R.id.game_log_radar_chart)).getData().getDataSet().getEntryCount());
        assertEquals("专注力", text(page, R.id.radar_chart_ability_name_05_tv));
    }

    @Test
    public void emptyOrAbsentRatesShowNoneAndNoAbilitiesHideTheRadar() {
        // Editing the seed before the screen opens changes what the server returns for that
        // lesson.
        Seed.Result result = server.data.results.get(3); // level 6 lesson 1, empty ability_list
        result.practice_rate = "";
        result.challenge_rate = null;
        GameLogActivity log = open(6, 1);

        // An empty string and a null rate both chart as 0.
        assertEquals(0f, slice(log, R.id.practice_pie_chart), 0);
        assertEquals(0f, slice(log, R.id.challenge_pie_chart), 0);
        // With no rate the center text holds only a newline and the caption, no percentage.
        assertEquals("\n答题正确率", ((PieChart) log.findViewById(R.id.challenge_pie_chart)).getCenterText().toString());
        // An empty ability list removes the radar section entirely with GONE.
        assertEquals(View.GONE, log.findViewById(R.id.radar_chart_ll).getVisibility());
    }

    @Test
    public void aScreenRecreatedAfterANewLessonShowsThatLesson() {
        storeLogin();
        ActivityController<GameLogActivity> screen = Robolectric.buildActivity(GameLogActivity.class, lesson(5, 1)).setup();
        // The running screen receives lesson 2; the relaunch below uses its getIntent, so the wait
        // passes only if the new intent became the screen's current one.
        screen.newIntent(lesson(5, 2));
        // a configuration change relaunches the screen with its current intent
        GameLogActivity again = Robolectric.buildActivity(GameLogActivity.class, screen.get().getIntent()).setup().get();
        // The relaunched screen must show lesson 2's header, not lesson 1's.
        waitUntil(() -> "第2课学习报告".equals(text(again.getWindow().getDecorView(), R.id.header_title_tv)));
    }
}
