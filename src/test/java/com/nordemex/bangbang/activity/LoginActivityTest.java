/*
 * End-to-end tests of the login screen against the stub server. They cover the privacy agreement,
 * login with a saved account, registration, password reset, adding a child with a cropped avatar,
 * the guest entries shown per server config, local input checks, server refusals and network
 * failure. Every flow goes through loginDialog, which ticks the privacy box and opens the login
 * dialog. dialog() always returns the most recently built alert dialog, so after a tap that opens
 * a new dialog it must be called again to act on that one. Server answers arrive asynchronously,
 * so results are awaited with waitUntil. The static helpers at the end are also used by the main
 * page tests.
 */
package com.nordemex.bangbang.activity;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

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

import java.io.File;
import java.io.FileOutputStream;

public class LoginActivityTest extends TestSupport {

    @Test
    public void privacyAgreementMustBeTickedBeforeLogin() {
        // With a stored last-open time of 1 the agreement dialog does not appear on start. Putting
        // back 0 makes the next open show it.
        ZyoSharePreference.setValue(app, "LAST_OPEN_TIME", 1L);
        open();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        ZyoSharePreference.setValue(app, "LAST_OPEN_TIME", 0L);

        LoginActivity a = open();
        CheckBox box = a.findViewById(R.id.privacy_cb);
        AlertDialog d = dialog();
        assertEquals(a.getString(R.string.privacy_agreement), text(d, R.id.dialog_privacy_title_tv));
        // Ticking the box and then pressing disagree unticks it again and closes the agreement.
        box.performClick();
        tap(d, R.id.disagree_btn);
        assertFalse(box.isChecked());
        assertFalse(d.isShowing());
        // Login refuses with a toast while the box is unticked, and no login dialog is opened.
        a.findViewById(R.id.login_btn).performClick();
        assertEquals(a.getString(R.string.please_agree_privacy_agreement), toast());

        a.findViewById(R.id.privacy_btn).performClick();
        tap(dialog(), R.id.agree_btn);
        box.performClick();
        a.findViewById(R.id.login_btn).performClick();
        // Only once the box is ticked does the login button open the login dialog.
        assertTrue(dialog().findViewById(R.id.dialog_login_btn).isShown());
    }

    @Test
    public void loginWithStudentsOpensTheirMainPageAndSavesTheAccount() {
        // Login type "2" preselects the third type button, login_btn_03, and the saved account and
        // password are filled in.
        ZyoSharePreference.setUserAccount(app, ACCOUNT);
        ZyoSharePreference.setUserPassword(app, "000000");
        ZyoSharePreference.setLoginType(app, "2");
        LoginActivity a = open();
        AlertDialog d = loginDialog(a);
        assertEquals(ACCOUNT, text(d, R.id.input_account_et));
        assertEquals("000000", text(d, R.id.input_password_et));
        assertEquals(R.id.login_btn_03, ((RadioGroup) d.findViewById(R.id.login_rg)).getCheckedRadioButtonId());

        // Logging in with the first type button stores the login type "0" and the typed password
        // (checked below).
        logIn(d, ACCOUNT, PASSWORD, R.id.login_btn_01);

        Uri url = Uri.parse(opened(a, MainPageWebViewActivity.class));
        assertEquals("10001", url.getQueryParameter("uid"));
        // The main page URL carries uid, time and token, and the token must equal
        // ApiHelper.getToken on that uid and time.
        assertEquals(ApiHelper.getToken("10001", url.getQueryParameter("time")), url.getQueryParameter("token"));
        assertEquals(PASSWORD, ZyoSharePreference.getUserPassword(app));
        assertEquals("0", ZyoSharePreference.getLoginType(app));
        assertTrue(a.isFinishing());
    }

    @Test
    public void registeredPhoneCanLogIn() {
        LoginActivity a = open();
        tap(loginDialog(a), R.id.register_btn);
        AlertDialog d = dialog();
        type(d, R.id.input_account_et, "13900000001");
        tap(d, R.id.send_verification_code_btn);
        // The stub server keeps each code it sends, so the test reads it back the way a user would
        // read a text message.
        waitUntil(() -> server.sentCode("13900000001") != null);
        type(d, R.id.input_verification_et, server.sentCode("13900000001"));
        type(d, R.id.input_password_et, "abc123");
        tap(d, R.id.register_btn);
        waitUntil(() -> "注册成功".equals(toast()));
        assertFalse(d.isShowing());

        logIn(loginDialog(a), "13900000001", "abc123", R.id.login_btn_01);
        // This new account leads to the add-child dialog, not to the main page.
        waitUntil(() -> dialog().findViewById(R.id.baby_name_et) != null);
    }

    @Test
    public void resetPasswordNeedsMatchingPasswordsThenTheNewOneLogsIn() {
        LoginActivity a = open();
        tap(loginDialog(a), R.id.forget_password_btn);
        AlertDialog d = dialog();
        type(d, R.id.input_phone_et, ACCOUNT);
        tap(d, R.id.send_verification_code_btn);
        // The second step of the form appears at the tap itself, before the server has answered.
        assertTrue(d.findViewById(R.id.reset_password_step_02_ll).isShown());
        waitUntil(() -> server.sentCode(ACCOUNT) != null);
        type(d, R.id.input_verification_et, server.sentCode(ACCOUNT));
        type(d, R.id.input_password_et, "abc123");
        type(d, R.id.input_password_again_et, "abc124");
        // The mismatch is caught on the device and shown as a toast.
        expectToast(d, R.id.reset_password_btn, R.string.inconsistent_password);
        type(d, R.id.input_password_again_et, "abc123");
        tap(d, R.id.reset_password_btn);
        waitUntil(() -> "密码重置成功".equals(toast()));

        logIn(loginDialog(a), ACCOUNT, "abc123", R.id.login_btn_01);
        opened(a, MainPageWebViewActivity.class);
    }

    @Test
    public void addChildWithCroppedAvatarStoresTheNewLogin() throws Exception {
        shadowOf(app).grantPermissions(CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false); // gallery alone
        LoginActivity a = open();
        // Logging in with the second type button and this account leads to the add-child dialog.
        logIn(loginDialog(a), "sy2020001", "654321", R.id.login_btn_02);
        waitUntil(() -> dialog().findViewById(R.id.baby_name_et) != null);
        AlertDialog d = dialog();

        tap(d, R.id.upload_avatar_ll);
        // With the camera reported absent, item 0 of the avatar choice starts an ACTION_PICK
        // intent.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // A 40x20 PNG in the cache directory serves as the picked picture, and returning it starts
        // the crop screen.
        File png = new File(a.getCacheDir(), "kid.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Intent cropIntent = shadowOf(a).getNextStartedActivity();
        // The crop activity is built from the intent the login screen sent, and its result code
        // and data are fed back as the answer.
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        shadowOf(a).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        type(d, R.id.baby_name_et, "王小花");
        tap(d, R.id.baby_birthday_tv);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so (2018, 4, 6) is stored as 2018-05-06.
        picker.updateDate(2018, 4, 6);
        picker.getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        tap(d, R.id.girl_rb);
        ((Spinner) d.findViewById(R.id.baby_grade_sp)).setSelection(2);
        tap(d, R.id.finish_btn);

        String url = opened(a, MainPageWebViewActivity.class);
        LoginModel.Student kid = ZyoSharePreference.getLoginInfo(app, LoginModel.class).stud_list.get(0);
        assertEquals(kid.uid, Uri.parse(url).getQueryParameter("uid"));
        assertEquals("王小花 W 2018-05-06 DB", kid.name + " " + kid.code_person_sex + " " + kid.birthday + " " + kid.code_class_t1);
        // The 40x20 picture reaches the server as 20x20, so the crop step did its work before the
        // upload.
        byte[] avatar = server.uploads.values().iterator().next();
        Bitmap uploaded = BitmapFactory.decodeByteArray(avatar, 0, avatar.length);
        assertEquals("20x20", uploaded.getWidth() + "x" + uploaded.getHeight());
    }

    @Test
    public void guestEntriesOpenTheirPagesAndShowPerConfig() {
        LoginActivity a = open();
        View daily = a.findViewById(R.id.daily_practice_btn);
        View challenge = a.findViewById(R.id.challenge_btn);
        // Both guest buttons appear only after their config answers have come back.
        waitUntil(() -> daily.isShown() && challenge.isShown());

        a.findViewById(R.id.experience_free_btn).performClick();
        assertEquals(a.getString(R.string.free_experience_url), opened(a, MainPageWebViewActivity.class));
        int[] classes = {R.id.class_xb_btn, R.id.class_zb_btn, R.id.class_db_btn};
        for (int i = 0; i < 3; i++) {
            daily.performClick();
            tap(dialog(), classes[i]);
            // The class buttons pass 2, 4 and 6 (2 * i + 2) into the daily-practice URL format.
            assertEquals(a.getString(R.string.daily_practice_from_guest_web_url_format, 2 * i + 2),
                    opened(a, WebViewActivity.class));
        }
        challenge.performClick();
        assertEquals(a.getString(R.string.challenge_from_guest_web_url), opened(a, WebViewActivity.class));

        // each button hides when its config says so; the other one's answer arriving marks the wait
        server.data.lottery.show_btn = false;
        LoginActivity b = open();
        waitUntil(() -> b.findViewById(R.id.challenge_btn).isShown());
        assertFalse(b.findViewById(R.id.daily_practice_btn).isShown());
        server.data.lottery.show_btn = true;
        server.data.rank.show_btn = false;
        LoginActivity c = open();
        waitUntil(() -> c.findViewById(R.id.daily_practice_btn).isShown());
        assertFalse(c.findViewById(R.id.challenge_btn).isShown());
    }

    // ---- rules ----

    @Test
    public void emptyFieldsAreRefusedBeforeAnyRequest() {
        LoginActivity a = open();
        AlertDialog d = loginDialog(a);
        // The account is checked before the password, so an empty account shows its hint first.
        expectToast(d, R.id.dialog_login_btn, R.string.hint_login_account_text);
        type(d, R.id.input_account_et, ACCOUNT);
        expectToast(d, R.id.dialog_login_btn, R.string.hint_login_password_text);

        tap(d, R.id.register_btn);
        d = dialog();
        // Sending a code needs the account. Registering checks the account, then the verification
        // code, then the password, in that order.
        expectToast(d, R.id.send_verification_code_btn, R.string.hint_login_account_text);
        expectToast(d, R.id.register_btn, R.string.hint_login_account_text);
        type(d, R.id.input_account_et, "13900000001");
        expectToast(d, R.id.register_btn, R.string.hint_register_verification_code_text);
        type(d, R.id.input_verification_et, "123456");
        expectToast(d, R.id.register_btn, R.string.hint_login_password_text);

        tap(loginDialog(a), R.id.forget_password_btn);
        d = dialog();
        expectToast(d, R.id.send_verification_code_btn, R.string.hint_login_account_text);
        expectToast(d, R.id.reset_password_btn, R.string.hint_login_account_text);
        type(d, R.id.input_phone_et, ACCOUNT);
        expectToast(d, R.id.reset_password_btn, R.string.hint_register_verification_code_text);
        type(d, R.id.input_verification_et, "123456");
        // While either password field is empty, reset asks for a password.
        expectToast(d, R.id.reset_password_btn, R.string.please_input_password);
        type(d, R.id.input_password_et, "abc123");
        expectToast(d, R.id.reset_password_btn, R.string.please_input_password);

        // No loading dialog was ever shown, so none of the refused taps sent a request.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(LoadingDialog.class::isInstance));
    }

    @Test
    public void serverRefusalsAreToastedAndEndTheLoading() {
        LoginActivity a = open();
        AlertDialog d = loginDialog(a);
        // The stub server refuses 000000 as the password for this account.
        logIn(d, ACCOUNT, "000000", R.id.login_btn_01);
        Dialog loading = ShadowDialog.getLatestDialog();
        // The loading dialog is shown while the request runs and is closed by the refusal. The
        // login dialog stays open so the user can try again.
        assertTrue(loading instanceof LoadingDialog && loading.isShowing());
        waitUntil(() -> "密码错误".equals(toast()));
        assertFalse(loading.isShowing());
        assertTrue(d.isShowing());

        tap(d, R.id.register_btn);
        d = dialog();
        type(d, R.id.input_account_et, "13900000001");
        type(d, R.id.input_verification_et, "000000");
        type(d, R.id.input_password_et, "abc123");
        tap(d, R.id.register_btn);
        waitUntil(() -> "验证码错误".equals(toast()));

        // Register just showed the same 验证码错误 text, so the toasts are cleared first and the wait
        // can only end on the reset's own toast.
        ShadowToast.reset();
        tap(loginDialog(a), R.id.forget_password_btn);
        d = dialog();
        type(d, R.id.input_phone_et, ACCOUNT);
        type(d, R.id.input_verification_et, "000000");
        type(d, R.id.input_password_et, "abc123");
        type(d, R.id.input_password_again_et, "abc123");
        tap(d, R.id.reset_password_btn);
        waitUntil(() -> "验证码错误".equals(toast()));
    }

    @Test
    public void failedRequestIsToastedAndEndsTheLoading() {
        server.stop();
        LoginActivity a = open();
        // With the server stopped, each startup request fails with its own toast, so the count is
        // used to tell the login failure apart as the fourth toast.
        waitUntil(() -> ShadowToast.shownToastCount() == 3); // version check and both configs failed
        logIn(loginDialog(a), ACCOUNT, PASSWORD, R.id.login_btn_01);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        waitUntil(() -> ShadowToast.shownToastCount() == 4);
        assertEquals("网络请求失败，请稍后再试", toast());
        assertFalse(loading.isShowing());
    }

    // ---- helpers ----

    static LoginActivity open() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    static AlertDialog dialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * setChecked sets the box directly, so the helper works whatever state the box was in before,
     * unlike a click that would toggle it.
     */
    static AlertDialog loginDialog(LoginActivity a) {
        CheckBox box = a.findViewById(R.id.privacy_cb);
        box.setChecked(true);
        a.findViewById(R.id.login_btn).performClick();
        return dialog();
    }

    static void logIn(AlertDialog d, String account, String password, int type) {
        // The type button is tapped before the fields are filled.
        tap(d, type);
        type(d, R.id.input_account_et, account);
        type(d, R.id.input_password_et, password);
        tap(d, R.id.dialog_login_btn);
    }

    static void tap(Dialog d, int id) {
        d.findViewById(id).performClick();
    }

    static void type(Dialog d, int id, String text) {
        ((TextView) d.findViewById(id)).setText(text);
    }

    static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    void expectToast(Dialog d, int button, int message) {
        // Clearing the toasts first means an older toast with the same text cannot make the check
        // pass.
        ShadowToast.reset();
        tap(d, button);
        assertEquals(app.getString(message), toast());
    }

    /** The web page URL of the activity that {@code a} started last, once it has started one. */
    static String opened(Activity a, Class<? extends Activity> type) {
        // The start may follow an asynchronous answer, so the helper waits for it.
        // getNextStartedActivity then takes that intent off the queue, so the next call sees a
        // later start.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("EXTRA_NAME_WEB_VIEW_URL");
    }
}
