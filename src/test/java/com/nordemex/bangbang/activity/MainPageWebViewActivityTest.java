package com.nordemex.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.LoginModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.Collections;

public class MainPageWebViewActivityTest extends TestSupport {
    static final String HOME = "http://kc.learning.example/h5/index.html?uid=10001";

    private MainPageWebViewActivity open() {
        storeLogin();
        Intent intent = new Intent(app, MainPageWebViewActivity.class).putExtra("EXTRA_NAME_WEB_VIEW_URL", HOME);
        return Robolectric.buildActivity(MainPageWebViewActivity.class, intent).setup().get();
    }

    private static AlertDialog tap(View view) {
        view.performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void urlOpensThePageWithItsBridge() {
        MainPageWebViewActivity page = open();
        WebView web = page.findViewById(R.id.web_view);
        ShadowWebView shadow = shadowOf(web);
        assertEquals(HOME, shadow.getLastLoadedUrl());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        MainPageWebViewActivity.JSInterface js = (MainPageWebViewActivity.JSInterface) shadow.getJavascriptInterface("JSInterface");
        js.showHeader(false);
        assertEquals(View.GONE, page.findViewById(R.id.main_page_header).getVisibility());
        js.showHeader(true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_page_header).getVisibility());

        js.showReport(3, "http://report.example/lesson.html");
        GameLogWebViewActivity report = next(page, GameLogWebViewActivity.class);
        assertEquals("第3课学习报告", ((TextView) report.findViewById(R.id.header_title_tv)).getText().toString());
        assertEquals("http://report.example/lesson.html", shadowOf((WebView) report.findViewById(R.id.game_log_web_view)).getLastLoadedUrl());

        page.findViewById(R.id.clear_cache_btn).performClick();
        assertTrue(shadow.wasClearCacheCalled());
    }

    @Test
    public void addressesSteerOrientationAndExitAndBackWalksHistory() {
        MainPageWebViewActivity page = open();
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, HOME + "&portrait=true", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        client.onPageStarted(web, HOME, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(HOME + "&page=2");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(HOME, web.getUrl());
        assertFalse(page.isFinishing());

        client.onPageStarted(web, HOME + "&ExitGame=True", null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void headerButtonsOpenTheirScreens() {
        MainPageWebViewActivity page = open();
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = page.getComponentName();
        shadowOf(page.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        int[] buttons = {R.id.header_course_info_btn, R.id.header_my_course_btn, R.id.header_parent_space_btn,
                R.id.header_personal_center_btn, R.id.header_back_btn};
        Class<?>[] screens = {CourseIntroActivity.class, MyCourseActivity.class, ParentSpaceActivity.class,
                PersonalCenterActivity.class, MainPageWebViewActivity.class};
        Intent started = null;
        for (int i = 0; i < buttons.length; i++) {
            page.findViewById(buttons[i]).performClick();
            started = shadowOf(page).getNextStartedActivity();
            assertEquals(screens[i].getName(), started.getComponent().getClassName());
        }
        assertEquals("10001", Uri.parse(started.getStringExtra("EXTRA_NAME_WEB_VIEW_URL")).getQueryParameter("uid"));
        assertTrue(page.isFinishing());
    }

    @Test
    public void accountDialogSwitchesStudentAndLogsOut() {
        MainPageWebViewActivity page = open();
        AlertDialog dialog = tap(page.findViewById(R.id.header_student_avatar_iv));
        assertEquals(ACCOUNT, ((TextView) dialog.findViewById(R.id.account_tv)).getText().toString());
        assertEquals(PASSWORD, ((TextView) dialog.findViewById(R.id.password_tv)).getText().toString());
        LinearLayout students = dialog.findViewById(R.id.student_list_ll);
        assertEquals(2, students.getChildCount());
        View xiaoyu = students.getChildAt(1);
        assertEquals("王小雨", ((TextView) xiaoyu.findViewById(R.id.student_name_tv)).getText().toString());

        assertNotNull(tap(dialog.findViewById(R.id.password_tv)).findViewById(R.id.reset_password_btn));
        assertNotNull(tap(dialog.findViewById(R.id.add_children_btn)).findViewById(R.id.finish_btn));

        xiaoyu.performClick();
        assertEquals(1, ZyoSharePreference.getIntValue(app, "SP_KEY_SELECT_BABY_INDEX"));
        assertEquals("王小雨", ((TextView) page.findViewById(R.id.header_student_name_tv)).getText().toString());
        Uri url = Uri.parse(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("10002", url.getQueryParameter("uid"));
        assertEquals(ApiHelper.getToken("10002", url.getQueryParameter("time")), url.getQueryParameter("token"));
        waitUntil(() -> BaseActivity.userInfo != null);
        assertTrue(BaseActivity.userInfo.level_list.get(0).h5_url.endsWith("uid=10002"));

        dialog.findViewById(R.id.dialog_switch_baby_logout_btn).performClick();
        Intent login = shadowOf(page).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, login.getFlags());
        // the login is gone but the account stays for the next login; the start plays the video again
        assertNull(ZyoSharePreference.getLoginInfo(app, LoginModel.class));
        assertEquals(ACCOUNT, ZyoSharePreference.getUserAccount(app));
        assertEquals(PASSWORD, ZyoSharePreference.getUserPassword(app));
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        assertNotNull(shadowOf((VideoView) welcome.findViewById(R.id.video_view)).getVideoURIString());
    }

    @Test
    public void followWithoutWeChatTellsSo() {
        MainPageWebViewActivity page = open();
        AlertDialog account = tap(page.findViewById(R.id.header_student_avatar_iv));
        AlertDialog follow = tap(account.findViewById(R.id.bind_wx_btn));
        follow.findViewById(R.id.dialog_follow_public_account_follow_btn).performClick();
        assertEquals(app.getString(R.string.does_not_install_wechat_app), toast());
    }
}
