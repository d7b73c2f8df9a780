/*
 * Checks the three web screens, each built from an intent that carries EXTRA_NAME_WEB_VIEW_URL.
 * The level page is driven by calling its WebViewClient's onPageStarted directly with crafted
 * URLs. A portrait=true query asks for portrait, any other level URL asks for landscape, and
 * ExitGame=True finishes the activity. The back key walks the WebView history before leaving, and
 * when the extra holds HTML instead of an address every screen loads it as data.
 */
package com.nordemex.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

public class WebViewActivityTest extends TestSupport {
    static final String LEVEL = "http://kc.learning.example/h5/level1.html?uid=10001";
    static final String HTML = "<p>欢迎</p>";

    /**
     * Builds and sets up the activity with the given extra and returns the shadow of its web_view,
     * so callers can read what was loaded.
     */
    private static <T extends Activity> ShadowWebView open(Class<T> type, String url) {
        Intent intent = new Intent().putExtra("EXTRA_NAME_WEB_VIEW_URL", url);
        return shadowOf((WebView) Robolectric.buildActivity(type, intent).setup().get().findViewById(R.id.web_view));
    }

    @Test
    public void levelPageFollowsOrientationExitsAndWalksBack() {
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class,
                new Intent().putExtra("EXTRA_NAME_WEB_VIEW_URL", LEVEL)).setup().get();
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(LEVEL, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, LEVEL + "&portrait=true", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        // Orientation is decided again at each page start, so dropping the portrait flag switches
        // back to landscape.
        client.onPageStarted(web, LEVEL, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        shadowOf(web).pushEntryToHistory(LEVEL);
        shadowOf(web).pushEntryToHistory(LEVEL + "&game=2");
        // With two history entries, the activity takes the back key (true), steps back one page
        // and keeps running.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(LEVEL, web.getUrl());
        assertFalse(page.isFinishing());

        client.onPageStarted(web, LEVEL + "&ExitGame=True", null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void newsDetailLoadsItsAddress() {
        assertEquals("http://news.example/1.html", open(NewsDtlActivity.class, "http://news.example/1.html").getLastLoadedUrl());
    }

    @Test
    public void textIsShownInlineOnEveryWebScreen() {
        for (Class<? extends Activity> type : new Class[]{NewsDtlActivity.class, WebViewActivity.class, MainPageWebViewActivity.class}) {
            ShadowWebView web = open(type, HTML);
            // A null last URL shows the text was not treated as an address.
            assertNull(web.getLastLoadedUrl());
            assertEquals(HTML, web.getLastLoadData().data);
            assertEquals("text/html; charset=UTF-8", web.getLastLoadData().mimeType);
        }
    }
}
