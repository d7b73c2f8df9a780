/*
 * Checks the course map in CourseIntroActivity: tapping the course the bear already stands on
 * opens CourseIntroDtlActivity at once, while tapping another first animates the bear there and
 * only then opens that level's detail. The bear's horizontal shift is measured in steps equal to
 * the gap between neighbouring stars, and it must land on the tapped course in either direction.
 */
package com.nordemex.bangbang.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ImageView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class CourseIntroActivityTest extends TestSupport {

    private CourseIntroActivity open() {
        // A saved demo login is needed before the screen is created.
        storeLogin();
        return Robolectric.buildActivity(CourseIntroActivity.class, new Intent(app, CourseIntroActivity.class)).setup().get();
    }

    /** Taps a course and lets the bear hop there: the level of the detail that opens. */
    private int tap(CourseIntroActivity intro, int course) {
        intro.findViewById(course).performClick();
        // No detail screen may start while the hop is still running.
        assertNull(shadowOf(intro).getNextStartedActivity()); // not before the bear has landed
        // Five seconds of main-looper time lets the hop animation finish and the detail screen
        // start.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        CourseIntroDtlActivity dtl = next(intro, CourseIntroDtlActivity.class);
        return dtl.getIntent().getIntExtra("EXTRA_NAME_COURSE_LEVEL", 0);
    }

    @Test
    public void ownCourseOpensAtOnceAnotherAfterTheBearHopsThere() {
        CourseIntroActivity intro = open();
        // The bear starts on course 1, so this tap opens level 1 without any wait.
        intro.findViewById(R.id.level_01_btn).performClick();
        assertEquals(1, next(intro, CourseIntroDtlActivity.class).getIntent().getIntExtra("EXTRA_NAME_COURSE_LEVEL", 0));

        assertEquals(2, tap(intro, R.id.level_02_btn));
    }

    @Test
    public void bearHopsSeveralCoursesEitherWayAndOpensTheOneTapped() {
        CourseIntroActivity intro = open();
        ImageView bear = intro.findViewById(R.id.ic_bear_iv);
        // The distance between the first two stars is one course step; the next assertion rules
        // out zero, which would make the position checks pass trivially.
        float step = intro.findViewById(R.id.ic_star_02_iv).getLeft() - intro.findViewById(R.id.ic_star_01_iv).getLeft();
        assertNotEquals(0f, step, 0f);

        assertEquals(5, tap(intro, R.id.level_05_btn));
        // From course 1 to course 5 is four steps, checked to half a pixel.
        assertEquals(4 * step, bear.getTranslationX(), 0.5f);
        // The reached course's plate switches to its yellow image.
        assertEquals(R.drawable.ic_plate_yellow_05,
                shadowOf(((ImageView) intro.findViewById(R.id.ic_plate_05_iv)).getDrawable()).getCreatedFromResId());

        assertEquals(2, tap(intro, R.id.level_02_btn));
        // Going back to course 2 leaves one step of translation, so the shift is measured from
        // course 1 rather than added to the last hop.
        assertEquals(step, bear.getTranslationX(), 0.5f);
    }
}
