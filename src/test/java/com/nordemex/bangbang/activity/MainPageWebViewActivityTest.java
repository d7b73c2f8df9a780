/*
 * Tests the main web page activity, opened on HOME after a login has been stored. The tests cover
 * the JavaScript bridge, link routing, the loading dialog, orientation and exit driven by the
 * address, back through the history, the header buttons and the account dialog. The account dialog
 * is tested for switching student, logging out, resetting the password, adding a child and
 * following the public account. Dialogs are reached through tap, which clicks a view and returns
 * the most recently built alert dialog. Field input reuses LoginActivityTest.type.
 */
package com.nordemex.bangbang.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.nordemex.bangbang.activity.LoginActivityTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.VideoView;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;
import com.nordemex.bangbang.network.ApiHelper;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.view.LoadingDialog;
import com.nordemex.bangbang.vo.LoginModel;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import stubserver.Seed;

public class MainPageWebViewActivityTest extends TestSupport {
    /**
     * The page's own host is kc.learning.example, and uid 10001 is the first student of the stored
     * login.
     */
    static final String HOME = "http://kc.learning.example/h5/index.html?uid=10001";

    private MainPageWebViewActivity open() {
        storeLogin();
        Intent intent = new Intent(app, MainPageWebViewActivity.class).putExtra("EXTRA_NAME_WEB_VIEW_URL", HOME);
        return Robolectric.buildActivity(MainPageWebViewActivity.class, intent).setup().get();
    }

    /**
     * If the click opens no dialog, the helper still returns whichever alert dialog was built
     * last.
     */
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
        // The bridge's showHeader hides the header as GONE and shows it as VISIBLE.
        js.showHeader(false);
        assertEquals(View.GONE, page.findViewById(R.id.main_page_header).getVisibility());
        js.showHeader(true);
        assertEquals(View.VISIBLE, page.findViewById(R.id.main_page_header).getVisibility());

        // The lesson number goes into the report title, so lesson 3 gives 第3课学习报告.
        js.showReport(3, "http://report.example/lesson.html");
        GameLogWebViewActivity report = next(page, GameLogWebViewActivity.class);
        assertEquals("第3课学习报告", ((TextView) report.findViewById(R.id.header_title_tv)).getText().toString());
        assertEquals("http://report.example/lesson.html", shadowOf((WebView) report.findViewById(R.id.game_log_web_view)).getLastLoadedUrl());

        page.findViewById(R.id.clear_cache_btn).performClick();
        assertTrue(shadow.wasClearCacheCalled());

        // links on the page's own host stay in it; others open outside, away from the bridge
        WebViewClient client = shadow.getWebViewClient();
        // Both calls return true, so the client handles every link itself. A same-host link is
        // loaded into the WebView, and a foreign one leaves the WebView as it was and starts a
        // view intent.
        assertTrue(client.shouldOverrideUrlLoading(web, HOME + "&page=2"));
        assertEquals(HOME + "&page=2", shadow.getLastLoadedUrl());
        assertTrue(client.shouldOverrideUrlLoading(web, "http://elsewhere.example/page.html"));
        assertEquals(HOME + "&page=2", shadow.getLastLoadedUrl());
        Intent outside = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://elsewhere.example/page.html", outside.getDataString());
    }

    @Test
    public void inlineHtmlOrNoAddressEndsTheLoading() {
        // The loading dialog is reached through a static method, so it is cleared first so that
        // loadingShown reflects only the pages built here.
        MainPageWebViewActivity.dismissProgressDialog(); // one left by an earlier test's page
        // When the extra holds HTML rather than an address, the loading dialog stays up until
        // onPageFinished.
        Intent html = new Intent(app, MainPageWebViewActivity.class).putExtra("EXTRA_NAME_WEB_VIEW_URL", "<p>课程</p>");
        WebView web = Robolectric.buildActivity(MainPageWebViewActivity.class, html).setup().get().findViewById(R.id.web_view);
        assertTrue(loadingShown());
        shadowOf(web).getWebViewClient().onPageFinished(web, "about:blank");
        assertFalse(loadingShown());

        // An activity with no address extra at all shows no loading dialog.
        Robolectric.buildActivity(MainPageWebViewActivity.class).setup();
        assertFalse(loadingShown());
    }

    private static boolean loadingShown() {
        return ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof LoadingDialog && d.isShowing());
    }

    @Test
    public void addressesSteerOrientationAndExitAndBackWalksHistory() {
        MainPageWebViewActivity page = open();
        WebView web = page.findViewById(R.id.web_view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // The orientation is chosen in onPageStarted: an address with portrait=true gives
        // portrait, and any other address gives landscape.
        client.onPageStarted(web, HOME + "&portrait=true", null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.getRequestedOrientation());
        client.onPageStarted(web, HOME, null);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());

        // With two history entries, back returns true, goes to the earlier entry and keeps the
        // activity open.
        shadowOf(web).pushEntryToHistory(HOME);
        shadowOf(web).pushEntryToHistory(HOME + "&page=2");
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(HOME, web.getUrl());
        assertFalse(page.isFinishing());

        // An address with ExitGame=True finishes the activity as soon as it starts loading.
        client.onPageStarted(web, HOME + "&ExitGame=True", null);
        assertTrue(page.isFinishing());
    }

    @Test
    public void headerButtonsOpenTheirScreens() {
        MainPageWebViewActivity page = open();
        // The running task list reports this page as the top activity while the header buttons are
        // tapped.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = page.getComponentName();
        shadowOf(page.getSystemService(ActivityManager.class)).setTasks(Collections.singletonList(task));
        int[] buttons = {R.id.header_course_info_btn, R.id.header_my_course_btn, R.id.header_parent_space_btn,
                R.id.header_personal_center_btn, R.id.header_back_btn};
        Class<?>[] screens = {CourseIntroActivity.class, MyCourseActivity.class, ParentSpaceActivity.class,
                PersonalCenterActivity.class, MainPageWebViewActivity.class};
        Intent started = null;
        // Each button's started intent is taken in turn. The last one, header back, starts a new
        // main page for uid 10001 and finishes this one.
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
        // The stored login has two students. Row 1 is 王小雨, whose uid is 10002.
        assertEquals(2, students.getChildCount());
        View xiaoyu = students.getChildAt(1);
        assertEquals("王小雨", ((TextView) xiaoyu.findViewById(R.id.student_name_tv)).getText().toString());

        // The password line opens the reset dialog and add-children opens the child form. Each is
        // read as the latest dialog right after its tap.
        assertNotNull(tap(dialog.findViewById(R.id.password_tv)).findViewById(R.id.reset_password_btn));
        assertNotNull(tap(dialog.findViewById(R.id.add_children_btn)).findViewById(R.id.finish_btn));

        // Picking row 1 stores index 1, renames the header and reloads the page with uid 10002 and
        // a token built for it. The user info fetched afterwards has level URLs for 10002.
        xiaoyu.performClick();
        assertEquals(1, ZyoSharePreference.getIntValue(app, "SP_KEY_SELECT_BABY_INDEX"));
        assertEquals("王小雨", ((TextView) page.findViewById(R.id.header_student_name_tv)).getText().toString());
        Uri url = Uri.parse(shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals("10002", url.getQueryParameter("uid"));
        assertEquals(ApiHelper.getToken("10002", url.getQueryParameter("time")), url.getQueryParameter("token"));
        waitUntil(() -> BaseActivity.userInfo != null);
        assertTrue(BaseActivity.userInfo.level_list.get(0).h5_url.endsWith("uid=10002"));

        // Logout starts the login screen in a new, cleared task.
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
    public void accountDialogResetsThePassword() {
        MainPageWebViewActivity page = open();
        AlertDialog d = tap(tap(page.findViewById(R.id.header_student_avatar_iv)).findViewById(R.id.password_tv));
        type(d, R.id.input_phone_et, ACCOUNT);
        d.findViewById(R.id.send_verification_code_btn).performClick();
        Dialog loading = ShadowDialog.getLatestDialog();
        waitUntil(() -> !loading.isShowing()); // the send-code answer has been handled
        assertTrue(d.isShowing());
        type(d, R.id.input_verification_et, "wrong");
        type(d, R.id.input_password_et, "abc123");
        type(d, R.id.input_password_again_et, "abc124");
        ShadowToast.reset();
        d.findViewById(R.id.reset_password_btn).performClick();
        assertEquals(app.getString(R.string.inconsistent_password), toast());
        // The mismatch is refused on the device: the latest dialog is still the earlier loading
        // dialog, so no new request was made.
        assertSame(loading, ShadowDialog.getLatestDialog()); // no new loading: nothing was sent

        type(d, R.id.input_password_again_et, "abc123");
        d.findViewById(R.id.reset_password_btn).performClick();
        // A wrong code is refused by the server and the reset dialog stays open.
        waitUntil(() -> "验证码错误".equals(toast()));
        assertTrue(d.isShowing());
        type(d, R.id.input_verification_et, server.sentCode(ACCOUNT));
        d.findViewById(R.id.reset_password_btn).performClick();
        waitUntil(() -> "密码重置成功".equals(toast()));
        assertFalse(d.isShowing());
        // The new password is saved on the device and on the stub server.
        assertEquals("abc123", ZyoSharePreference.getUserPassword(app));
        assertEquals("abc123", server.data.accounts.get(0).password);
    }

    @Test
    public void accountDialogAddsAChild() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false); // gallery alone
        MainPageWebViewActivity page = open();
        AlertDialog d = tap(tap(page.findViewById(R.id.header_student_avatar_iv)).findViewById(R.id.add_children_btn));
        // With the camera absent, item 0 of the choice starts the gallery pick.
        shadowOf(tap(d.findViewById(R.id.upload_avatar_ll))).clickOnItem(0);
        Intent pick = shadowOf(page).getNextStartedActivity();
        File png = new File(page.getCacheDir(), "kid.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(page).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadowOf(page).getNextStartedActivity();
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        shadowOf(page).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        type(d, R.id.baby_name_et, "王小花");
        d.findViewById(R.id.baby_birthday_tv).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2018, 4, 6);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        d.findViewById(R.id.girl_rb).performClick();
        ((Spinner) d.findViewById(R.id.baby_grade_sp)).setSelection(2);
        d.findViewById(R.id.finish_btn).performClick();

        waitUntil(() -> "添加成功".equals(toast()));
        // The new child is the third student, after the two the account already had.
        Seed.Student kid = server.data.accounts.get(0).stud_list.get(2);
        assertEquals("王小花 W 2018-05-06 DB", kid.name + " " + kid.code_person_sex + " " + kid.birthday + " " + kid.code_class_t1);
        assertTrue(kid.avatar_url.endsWith(".jpg"));
        // The stored login is updated to list three students.
        assertEquals(3, ZyoSharePreference.getLoginInfo(app, LoginModel.class).stud_list.size());
    }

    @Test
    public void followWithoutWeChatTellsSo() {
        MainPageWebViewActivity page = open();
        AlertDialog account = tap(page.findViewById(R.id.header_student_avatar_iv));
        AlertDialog follow = tap(account.findViewById(R.id.bind_wx_btn));
        // With WeChat not installed, the follow button only shows a toast.
        follow.findViewById(R.id.dialog_follow_public_account_follow_btn).performClick();
        assertEquals(app.getString(R.string.does_not_install_wechat_app), toast());
    }
}
