/*
 * Tests for the level units screen, which is reached through the parent space list the way a user
 * would reach it. Finished lessons are seeded as results in the stub server before the screen
 * opens. Rows are taken from the RecyclerView after a forced layout, and their images are compared
 * by the drawable resource they were created from. The tests cover three things: finished lessons
 * and phases open titled report pages while unfinished ones only toast, the report tabs show only
 * on level 6, and finished rows look different from unfinished ones, including after a row is
 * recycled.
 */
package com.nordemex.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.Seed;

public class LevelUnitsActivityTest extends TestSupport {

    /** Opens the level's units screen as the parent space does. */
    private LevelUnitsActivity open(int levelNo) {
        storeLogin();
        ParentSpaceActivity space = Robolectric.buildActivity(ParentSpaceActivity.class).setup().get();
        ViewGroup list = space.findViewById(R.id.level_list_ll);
        // The parent space fills its six level entries after its data arrives, so the tap waits
        // for all six. Level n is child n - 1, so open(6) taps child 5.
        waitUntil(() -> list.getChildCount() == 6);
        list.getChildAt(levelNo - 1).findViewById(R.id.level_bg_img_iv).performClick();
        return next(space, LevelUnitsActivity.class);
    }

    private static View row(LevelUnitsActivity units, int position, int id) {
        RecyclerView rv = units.findViewById(R.id.level_unit_list_rv);
        // Robolectric does not lay out views by itself. Measuring and then laying out into a
        // 1000x2000 area makes the RecyclerView bind its rows. findViewHolderForAdapterPosition
        // gives null for a row that is not bound, so a position outside that area would fail on
        // the next line.
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        return rv.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static int res(Drawable drawable) {
        // getCreatedFromResId gives the R.drawable id a drawable was inflated from, so the tests
        // can compare images as plain ints.
        return shadowOf(drawable).getCreatedFromResId();
    }

    /**
     * Adds one result row for user 10001 on level 6, which marks that lesson of level 6 as
     * finished.
     */
    private void finishLevel6Lesson(int lesnId) {
        Seed.Result r = new Seed.Result();
        r.uid = "10001";
        r.level_no = 6;
        r.lesn_id = lesnId;
        server.data.results.add(r);
    }

    @Test
    public void finishedLessonsAndPhasesOpenTheirReportsUnfinishedOnesToast() {
        finishLevel6Lesson(2);
        finishLevel6Lesson(3); // lessons 1-3: the first phase is finished
        LevelUnitsActivity units = open(6);
        // Level 6 shows the lesson/phase tab group, while level 5 hides it (checked at the end of
        // the test).
        assertEquals(View.VISIBLE, units.findViewById(R.id.report_rg).getVisibility());

        // Position p is lesson p + 1. Row 0 is lesson 1, and its report gets the title 第1课学习报告 and
        // a URL built from report_base with uid, level and lesn=1.
        row(units, 0, R.id.unit_bg_img_iv).performClick();
        GameLogWebViewActivity report = next(units, GameLogWebViewActivity.class);
        assertEquals("第1课学习报告", report.getIntent().getStringExtra("EXTRA_NAME_HEADER_TITLE"));
        assertEquals(server.data.report_base + "lesson.html?uid=10001&level=6&lesn=1",
                report.getIntent().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
        // Row 3 is lesson 4, which is unfinished, so the tap only shows a toast.
        row(units, 3, R.id.unit_bg_img_iv).performClick();
        assertEquals(units.getString(R.string.lesn_not_yet_finish), toast());

        // The phase tab reuses the same list: row 0 is the first, finished phase and row 1 is the
        // second, unfinished one.
        units.findViewById(R.id.phase_report_rb).performClick();
        row(units, 0, R.id.report_bg_img_iv).performClick();
        assertEquals("第一阶段报告",
                next(units, GameLogWebViewActivity.class).getIntent().getStringExtra("EXTRA_NAME_HEADER_TITLE"));
        row(units, 1, R.id.report_bg_img_iv).performClick();
        assertEquals(units.getString(R.string.lesn_not_yet_finish), toast());
        // The finished phase's page was already taken by next, so this null shows that the
        // unfinished phase tap started nothing.
        assertEquals(null, shadowOf(units).getNextStartedActivity());

        // open(5) stores the login again and builds a new parent space, then taps level 5.
        assertEquals(View.GONE, open(5).findViewById(R.id.report_rg).getVisibility());
    }

    @Test
    public void rowsShowFinishedAndUnfinishedLooks() {
        finishLevel6Lesson(2);
        finishLevel6Lesson(3);
        LevelUnitsActivity units = open(6); // lessons 1-3 and the first phase finished
        // A finished lesson row uses bg_lesn_c, the level 6 lesson icon and the level_db_2_bg
        // backdrop. Unfinished row 3 uses the _n label and icon and level_disable_bg.
        assertEquals(R.drawable.bg_lesn_c, res(row(units, 0, R.id.label_iv).getBackground()));
        assertEquals(R.drawable.ic_level_lesn_6_1, res(((ImageView) row(units, 0, R.id.unit_img_iv)).getDrawable()));
        assertEquals(R.drawable.level_db_2_bg, res(((ImageView) row(units, 0, R.id.unit_bg_img_iv)).getDrawable()));
        assertEquals(R.drawable.bg_lesn_n, res(row(units, 3, R.id.label_iv).getBackground()));
        assertEquals(R.drawable.unit_lesn_4_n, res(((ImageView) row(units, 3, R.id.unit_img_iv)).getDrawable()));
        assertEquals(R.drawable.level_disable_bg, res(((ImageView) row(units, 3, R.id.unit_bg_img_iv)).getDrawable()));

        units.findViewById(R.id.phase_report_rb).performClick();
        // On the phase tab the icon is set as the background of report_img_iv, not as its image.
        assertEquals(R.drawable.bg_lesn_c, res(row(units, 0, R.id.label_iv).getBackground()));
        assertEquals(R.drawable.ic_level_lesn_6_1, res(row(units, 0, R.id.report_img_iv).getBackground()));
        assertEquals(R.drawable.bg_lesn_n, res(row(units, 1, R.id.label_iv).getBackground()));
        assertEquals(R.drawable.ic_level_lesn_6_5_n, res(row(units, 1, R.id.report_img_iv).getBackground()));
        // a row recycled from row 1 keeps no icon of it
        RecyclerView.Adapter adapter = ((RecyclerView) units.findViewById(R.id.level_unit_list_rv)).getAdapter();
        // A holder of view type 0 is made by hand and bound first to row 1 and then to row 0, as
        // the RecyclerView would do when it reuses a row. The check is on the image (src) of
        // report_img_iv, which must be empty.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(units.findViewById(R.id.level_unit_list_rv), 0);
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertNull(((ImageView) holder.itemView.findViewById(R.id.report_img_iv)).getDrawable());
    }
}
