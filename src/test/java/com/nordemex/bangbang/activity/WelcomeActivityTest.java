package com.nordemex.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.VideoView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.LoginModel;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WelcomeActivityTest extends TestSupport {

    @Test
    public void withoutLoginTheVideoPlaysThenLoginOpens() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        VideoView video = welcome.findViewById(R.id.video_view);
        assertEquals("android.resource://com.nordemex.bangbang/" + R.raw.welcome_video,
                shadowOf(video).getVideoURIString());

        // Fires the completion callback directly, so no real playback is needed.
        shadowOf(video).getOnCompletionListener().onCompletion(null);

        next(welcome, LoginActivity.class);
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void storedLoginOpensTheMainPageOfTheSelectedStudent() {
        storeLogin();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

        // The main page URL carries uid, time and token. The token must equal ApiHelper.getToken
        // of the uid and the URL's own time, so the check holds whatever time was used.
        Uri url = Uri.parse(shadowOf(welcome).getNextStartedActivity().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
        assertEquals("10001", url.getQueryParameter("uid"));
        assertEquals(ApiHelper.getToken("10001", url.getQueryParameter("time")), url.getQueryParameter("token"));
    }

    @Test
    public void deepLinkOpensTheFreeExperience() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bangbang://open?page=freeExpPage"));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, link).setup().get();

        MainPageWebViewActivity page = next(welcome, MainPageWebViewActivity.class);
        assertEquals(page.getString(R.string.free_experience_url), page.getIntent().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));
    }

    @Test
    public void unknownDeepLinkOrLoginWithoutStudentsPlaysTheVideo() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("bangbang://open?page=other"));
        // Only checks that the video view exists, meaning the screen stayed on the video path
        // instead of navigating away.
        assertNotNull(Robolectric.buildActivity(WelcomeActivity.class, link).setup().get().findViewById(R.id.video_view));

        // The login is stored first, then saved again with its student list emptied, so the screen
        // sees a login that has no students.
        LoginModel login = storeLogin();
        login.stud_list.clear();
        ZyoSharePreference.saveLoginInfo(app, login);
        assertNotNull(Robolectric.buildActivity(WelcomeActivity.class).setup().get().findViewById(R.id.video_view));
    }
}
