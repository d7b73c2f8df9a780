/*
 * Opens the course list with the seeded student set so that two of the six levels are active, then
 * checks the layout, how clicks are routed and how rows look. Every MediaPlayer data source is
 * recorded in played through Robolectric's media info provider. That lets a click on an inactive
 * row be checked by the sound it asked for and by no activity being started. Clicks on active rows
 * are checked by the activity class started and by its URL extra, which is the level's h5_url with
 * the signed-in uid appended.
 */
package com.nordemex.bangbang.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

@Config(qualifiers = "w1280dp-h720dp-land") // a landscape tablet shows the whole row
public class MyCourseActivityTest extends TestSupport {

    /**
     * The test expects exactly one entry after the inactive click, so opening the screen must not
     * set any data source.
     */
    private final List<DataSource> played = new ArrayList<>();
    private MyCourseActivity courses;

    private RecyclerView open() {
        // Installed before the activity is built so that any player created during setup is
        // covered; each source reports a 1000 ms duration and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        server.data.accounts.get(0).stud_list.get(0).code_class_t1 = "XB"; // levels 1-2 active
        storeLogin();
        courses = Robolectric.buildActivity(MyCourseActivity.class, new Intent(app, MyCourseActivity.class)).setup().get();
        RecyclerView list = courses.findViewById(R.id.course_list_rv);
        // The adapter fills after setup returns, so the test polls until all six levels are
        // present. It then runs the pending main-thread work so the rows exist as children before
        // getChildAt is used.
        waitUntil(() -> list.getAdapter().getItemCount() == 6);
        shadowOf(getMainLooper()).idle();
        return list;
    }

    /**
     * Returns the resource id that the ImageView's current drawable was created from, so
     * backgrounds and icons are compared by id rather than by pixels.
     */
    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void levelsInOneRowInactivePlaysTheSoundActiveOpensItsPage() {
        RecyclerView list = open();
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) list.getLayoutManager()).getOrientation());

        // Child 2 is the third level, which is outside the two active ones.
        list.getChildAt(2).performClick();
        assertNull(shadowOf(courses).getNextStartedActivity());
        assertEquals(List.of(DataSource.toDataSource("android.resource://com.nordemex.bangbang/" + R.raw.voice_course_disable)),
                played);

        // The two active levels open different screens: level 1 opens WebViewActivity and level 2
        // opens MainPageWebViewActivity, both with the same uid suffix.
        list.getChildAt(0).performClick();
        assertEquals(server.data.levels.get(0).h5_url + "&uid=10001",
                next(courses, WebViewActivity.class).getIntent().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
        list.getChildAt(1).performClick();
        assertEquals(server.data.levels.get(1).h5_url + "&uid=10001",
                next(courses, MainPageWebViewActivity.class).getIntent().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
    }

    @Test
    public void activeAndInactiveRowsLookDifferent() {
        RecyclerView list = open();
        View active = list.getChildAt(0), inactive = list.getChildAt(2);
        // A row title is "L", the level number, a space and the seeded level name; the inactive
        // row uses the "_n" variants of both the background and the level icon.
        assertEquals("L1 " + server.data.levels.get(0).level_name, ((TextView) active.findViewById(R.id.course_name_tv)).getText().toString());
        assertEquals(R.drawable.list_item_my_course_bg, image(active, R.id.course_bg_iv));
        assertEquals(R.drawable.ic_course_level_1, image(active, R.id.course_level_icon_iv));
        assertEquals(R.drawable.list_item_my_course_bg_n, image(inactive, R.id.course_bg_iv));
        assertEquals(R.drawable.ic_course_level_3_n, image(inactive, R.id.course_level_icon_iv));
    }
}
