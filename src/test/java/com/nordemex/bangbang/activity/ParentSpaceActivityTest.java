/*
 * Checks the parent space screen with a stored login whose student has the first four of six
 * levels active. It waits for the level rows, opens an active level and checks the level object
 * passed along, then presses back. Back starts the main page with the student's uid in the URL
 * query and finishes the screen.
 */
package com.nordemex.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;
import com.nordemex.bangbang.vo.LevelInfo;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ParentSpaceActivityTest extends TestSupport {

    @Test
    public void listsLevelsOpensAnActiveOneAndGoesBackToTheMainPage() {
        storeLogin();
        server.data.accounts.get(0).stud_list.get(0).code_class_t1 = "ZB"; // levels 1-4 active
        ParentSpaceActivity space = Robolectric.buildActivity(ParentSpaceActivity.class).setup().get();
        ViewGroup list = space.findViewById(R.id.level_list_ll);
        waitUntil(() -> list.getChildCount() == 6);

        assertEquals("L4 " + server.data.levels.get(3).level_name,
                ((TextView) list.getChildAt(3).findViewById(R.id.level_name_tv)).getText().toString());
        // The fifth row, level 5, is past the active range, so its image is disabled rather than
        // clickable.
        assertFalse(list.getChildAt(4).findViewById(R.id.level_bg_img_iv).isEnabled());
        list.getChildAt(3).findViewById(R.id.level_bg_img_iv).performClick();
        LevelUnitsActivity units = next(space, LevelUnitsActivity.class);
        // The level travels as a Serializable extra; the seed gives level 4 six lessons.
        LevelInfo.Level level = (LevelInfo.Level) units.getIntent().getSerializableExtra("EXTRA_NAME_LEVEL");
        assertEquals(4, level.level_no);
        assertEquals(6, level.lesn_list.size());

        space.findViewById(R.id.back_btn).performClick();
        Uri url = Uri.parse(next(space, MainPageWebViewActivity.class).getIntent().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
        assertEquals("10001", url.getQueryParameter("uid"));
        assertTrue(space.isFinishing());
    }
}
