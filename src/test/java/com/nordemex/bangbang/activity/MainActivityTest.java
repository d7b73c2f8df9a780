/*
 * Tests the apple scene on the main screen. With a stored login, the scene is ready once the first
 * grade's finger hint shows. Tapping a grade's apple hides it and runs the lion. Five seconds of
 * main-looper time let the fall, the run and the castle opening finish, and then the level page
 * starts. A level's expected URL is its h5_url from the stub server plus &uid=10001. The semester
 * decides odd or even levels and which page class opens them, and the student's grade decides
 * which apples respond.
 */
package com.nordemex.bangbang.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

public class MainActivityTest extends TestSupport {

    private MainActivity scene() {
        storeLogin();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
        // No tap is tried before the finger hint is visible.
        waitUntil(() -> main.findViewById(R.id.xb_finger_iv).getVisibility() == View.VISIBLE);
        return main;
    }

    /** Taps an apple and lets the fall, the lion's run and the castle play out. */
    private Intent tap(MainActivity main, int apple) {
        main.findViewById(apple).performClick();
        // idleFor moves the main looper's clock ahead by five seconds, so the delayed steps and
        // animations run at once.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        return shadowOf(main).getNextStartedActivity();
    }

    private static int image(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private String level(int no) {
        // Levels are numbered from 1, so level no sits at index no - 1.
        return server.data.levels.get(no - 1).h5_url + "&uid=10001";
    }

    @Test
    public void tappedAppleRunsTheLionToTheOpenCastleThenTheLevelOpens() {
        MainActivity main = scene();
        ImageView castle = main.findViewById(R.id.castle_iv);
        // Before the tap, the DB grade's finger shows and the castle is closed.
        assertEquals(View.VISIBLE, main.findViewById(R.id.db_finger_iv).getVisibility());
        assertEquals(R.drawable.ic_castle_close, image(castle));

        ImageView lion = main.findViewById(R.id.lion_iv);
        main.findViewById(R.id.db_apple_iv).performClick();
        // The apple hides and the lion's animation starts at the tap itself, before any time
        // passes.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.db_apple_iv).getVisibility());
        assertNotNull(lion.getAnimation());
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));

        assertEquals(R.drawable.animation_lion_run_to_castle_db, shadowOf(lion.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.ic_castle_open, image(castle));
        WebViewActivity page = next(main, WebViewActivity.class);
        // In the default semester the DB apple opens level 5 in WebViewActivity. The XB apple
        // opens level 1 (see the last test).
        assertEquals(level(5), page.getIntent().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
    }

    @Test
    public void secondSemesterApplesOpenTheEvenLevelsOnTheMainPage() {
        server.data.semester_type = 2;
        MainActivity main = scene();
        int[] apples = {R.id.xb_apple_iv, R.id.zb_apple_iv, R.id.db_apple_iv};
        for (int i = 0; i < 3; i++) {
            Intent page = tap(main, apples[i]);
            assertEquals(MainPageWebViewActivity.class.getName(), page.getComponent().getClassName());
            // In semester 2 the XB, ZB and DB apples open levels 2, 4 and 6 (2 * i + 2) in
            // MainPageWebViewActivity.
            assertEquals(level(2 * i + 2), page.getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
        }
    }

    @Test
    public void onlyTheStudentsGradesApplesCanBeTapped() {
        // The first student of the first account is put in grade XB before the scene opens.
        server.data.accounts.get(0).stud_list.get(0).code_class_t1 = "XB";
        MainActivity main = scene();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.zb_finger_iv).getVisibility());
        assertEquals(View.INVISIBLE, main.findViewById(R.id.db_finger_iv).getVisibility());
        // An apple outside the student's grade gets no click listener at all, besides its hidden
        // finger.
        assertFalse(main.findViewById(R.id.db_apple_iv).hasOnClickListeners());

        assertEquals(level(1), tap(main, R.id.xb_apple_iv).getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
    }
}
