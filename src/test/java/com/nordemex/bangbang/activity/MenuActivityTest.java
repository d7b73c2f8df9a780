/*
 * Drives the menu screen under Robolectric with a stored login. The first open shows a bulletin
 * dialog that has to be closed, and a second open in the same test no longer shows it, so whether
 * the bulletin has been seen carries over between activity instances. Button clicks are checked
 * through next, which returns the activity started by the click along with its intent. The finger
 * test advances the main looper's clock so the timed hint sequence can finish.
 */
package com.nordemex.bangbang.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

public class MenuActivityTest extends TestSupport {

    /**
     * Builds the activity with an explicit intent and runs setup, so its create, start and resume
     * steps have run before any view is looked up.
     */
    private MenuActivity open() {
        return Robolectric.buildActivity(MenuActivity.class, new Intent(app, MenuActivity.class)).setup().get();
    }

    @Test
    public void bulletinOnFirstOpenThenCoursesOrExperience() {
        storeLogin();
        MenuActivity menu = open();
        AlertDialog bulletin = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(bulletin.isShowing());
        bulletin.findViewById(R.id.dialog_app_bulletin_close_btn).performClick();
        assertFalse(bulletin.isShowing());

        // Each click is followed by next before the following click, so every check is paired with
        // the activity that its own click started.
        menu.findViewById(R.id.menu_exist_course_btn).performClick();
        next(menu, MainActivity.class);
        menu.findViewById(R.id.menu_experience_btn).performClick();
        MainPageWebViewActivity page = next(menu, MainPageWebViewActivity.class);
        assertEquals(MenuActivity.EXPERIENCE_URL, page.getIntent().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
    }

    @Test
    public void laterOpensSkipTheBulletinAndTheFingerPointsUntilBothSoundsEnd() {
        storeLogin();
        open();
        // This first open exists only to show the bulletin once and dismiss it; the second open is
        // the one under test.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        MenuActivity menu = open();
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        View finger = menu.findViewById(R.id.finger_iv);
        assertEquals(View.VISIBLE, finger.getVisibility());

        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(4)); // course sound, finger move, experience sound
        assertEquals(View.INVISIBLE, finger.getVisibility());
    }
}
