/*
 * Robolectric tests for the report page activity, which is built with a report URL and a header
 * title in its intent extras. Each test reads the page's WebView through its shadow: the last
 * loaded URL, the installed WebViewClient and the JavaScript bridge. The first test checks that
 * links on the report host load in place, that other hosts go out as a view intent, and that the
 * back button finishes the page. The second test calls the bridge as page script would: an error
 * review opens the main web page, and a share offers WeChat friends or moments.
 */
package com.nordemex.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class GameLogWebViewActivityTest extends TestSupport {
    /**
     * The first test relies on this host, report.example: links to the same host stay in the page
     * whatever their scheme, while other.example opens outside.
     */
    static final String REPORT = "http://report.example/lesson.html?uid=10001&lesn=3";

    private GameLogWebViewActivity open() {
        Intent intent = new Intent(app, GameLogWebViewActivity.class)
                .putExtra("EXTRA_NAME_WEB_VIEW_URL", REPORT).putExtra("EXTRA_NAME_HEADER_TITLE", "第3课学习报告");
        // setup() runs create, start and resume, so the URL is already loaded and the title
        // already set when the test looks.
        return Robolectric.buildActivity(GameLogWebViewActivity.class, intent).setup().get();
    }

    @Test
    public void reportKeepsItsOwnLinksAndOpensOthersOutside() {
        GameLogWebViewActivity page = open();
        assertEquals("第3课学习报告", ((TextView) page.findViewById(R.id.header_title_tv)).getText().toString());
        WebView web = page.findViewById(R.id.game_log_web_view);
        assertEquals(REPORT, shadowOf(web).getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The client is called directly, as the WebView would call it for a tapped link. An https
        // link to the same host still loads in place and starts no activity.
        client.shouldOverrideUrlLoading(web, "https://report.example/phase.html");
        assertEquals("https://report.example/phase.html", shadowOf(web).getLastLoadedUrl());
        assertNull(shadowOf(page).getNextStartedActivity());

        // A foreign host becomes an ACTION_VIEW intent, and the WebView keeps the phase page as
        // its last loaded URL.
        client.shouldOverrideUrlLoading(web, "https://other.example/a");
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://other.example/a"), outside.getData());
        assertEquals("https://report.example/phase.html", shadowOf(web).getLastLoadedUrl());

        shadowOf(page).setIsTaskRoot(false); // opened from the main page
        page.findViewById(R.id.back_btn).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void pageOpensErrorReviewAndSharesToWeChat() {
        GameLogWebViewActivity page = open();
        // The bridge is registered under the name "JSInterface", and its methods are called here
        // without any page script.
        GameLogWebViewActivity.JSInterface js = (GameLogWebViewActivity.JSInterface)
                shadowOf((WebView) page.findViewById(R.id.game_log_web_view)).getJavascriptInterface("JSInterface");
        js.showErrorReview("http://kc.learning.example/h5/review.html");
        // next, from TestSupport, yields the activity the page started, so its own WebView can be
        // read.
        MainPageWebViewActivity review = next(page, MainPageWebViewActivity.class);
        assertEquals("http://kc.learning.example/h5/review.html",
                shadowOf((WebView) review.findViewById(R.id.web_view)).getLastLoadedUrl());

        // The same share runs twice, once for each dialog button. The positive button is WeChat
        // friends and the negative one is WeChat moments.
        for (int button : new int[]{DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            js.shareReport(REPORT, "第3课学习报告");
            // Queued main-thread work is run so that the choice dialog exists before the latest
            // dialog is read.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.please_select_a_sharing_way), shadowOf(choice).getTitle().toString());
            assertEquals(app.getString(button == DialogInterface.BUTTON_POSITIVE ? R.string.share_to_wechat_friends
                    : R.string.share_to_wechat_moments), choice.getButton(button).getText().toString());
            choice.getButton(button).performClick(); // WeChat is absent: nothing is sent, nothing breaks
            shadowOf(Looper.getMainLooper()).idle();
            // Either choice closes the dialog, even though nothing was handed to WeChat.
            assertFalse(choice.isShowing());
        }
    }
}
