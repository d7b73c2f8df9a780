/*
 * Exercises the personal center's three tabs against the stub server. The account tab edits and
 * saves the student, the news tab loads, refreshes and opens items, and the about tab shows the
 * version and links out. All tab views are found through one frame view that open captures and
 * that is queried again after each tab switch. Saves are checked on the server's seed student and
 * uploads by counting server.uploads. The avatar flow is driven by hand through the picker dialog,
 * the gallery result and the cropper activity's result.
 */
package com.nordemex.bangbang.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.LoginModel;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;

import stubserver.Seed;

public class PersonalCenterActivityTest extends TestSupport {

    private PersonalCenterActivity center;
    private View tab;

    private void open() {
        storeLogin();
        center = Robolectric.buildActivity(PersonalCenterActivity.class).setup().get();
        tab = center.findViewById(R.id.personal_center_main_frame);
    }

    /**
     * Changes made here before open decide what the screen loads, and the assertions read saved
     * edits back from here.
     */
    private Seed.Student student() {
        return server.data.accounts.get(0).stud_list.get(0);
    }

    @Test
    public void accountTabSavesTheEditAndBackOpensTheMainPage() {
        student().code_class_t1 = null; // no grade yet: the grades are still offered
        open();
        // With no class code, the grade spinner offers three entries.
        assertEquals(3, ((Spinner) tab.findViewById(R.id.student_grade_sp)).getCount());
        assertEquals(ACCOUNT, ((TextView) center.findViewById(R.id.account_tv)).getText().toString());
        EditText name = tab.findViewById(R.id.student_name_et);
        assertEquals("王小明", name.getText().toString());

        name.setText("王大明");
        tab.findViewById(R.id.girl_rb).performClick();
        tab.findViewById(R.id.pick_birthday_ll).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are zero-based, so updateDate(2016, 0, 2) is saved as "2016-01-02".
        picker.updateDate(2016, 0, 2);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs pending main-thread work so the picked date is applied before the grade is chosen
        // and the save is sent.
        shadowOf(Looper.getMainLooper()).idle();
        ((Spinner) tab.findViewById(R.id.student_grade_sp)).setSelection(1);
        // Grade index 1 is saved as class code "ZB" and the girl button as sex "W". The save
        // finishes after the click, so the test polls for the edit_success toast.
        tab.findViewById(R.id.confirm_edit_btn).performClick();
        waitUntil(() -> center.getString(R.string.edit_success).equals(toast()));
        assertEquals("王大明", student().name);
        assertEquals("W", student().code_person_sex);
        assertEquals("2016-01-02", student().birthday);
        assertEquals("ZB", student().code_class_t1);

        center.findViewById(R.id.back_btn).performClick();
        next(center, MainPageWebViewActivity.class);
        assertTrue(center.isFinishing());
    }

    /**
     * Writes an 8x6 PNG into the cache directory to serve as the picked image, chooses the first
     * item of the avatar dialog and answers the pick intent with that file. It then runs the
     * cropper activity on the crop intent and hands the cropper's result back to the center.
     * Results only arrive because the test feeds them through receiveResult.
     */
    private void cropAvatar() throws Exception {
        File png = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        tab.findViewById(R.id.student_avatar_iv).performClick();
        // Camera support is turned off in the test that calls this, so item 0 of the dialog leads
        // to the gallery pick checked next.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        ShadowActivity.IntentForResult pick = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        shadowOf(center).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        ShadowActivity.IntentForResult crop = shadowOf(center).getNextStartedActivityForResult();
        assertEquals(203, crop.requestCode);
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
        // Forwards whatever result code and data the cropper set during its setup, so the center
        // handles it as an ordinary crop result.
        shadowOf(center).receiveResult(crop.intent, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    @Test
    public void pickedAvatarIsUploadedOnceAndACancelledOneNever() throws Exception {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false); // gallery alone
        open();
        cropAvatar();
        tab.findViewById(R.id.confirm_edit_btn).performClick();
        // Polls the stored login rather than the server, because the new avatar URL must also be
        // saved locally; the next assertions check that it matches the server's.
        waitUntil(() -> ZyoSharePreference.getLoginInfo(app, LoginModel.class).stud_list.get(0).avatar_url != null);
        assertEquals(1, server.uploads.size());
        LoginModel stored = ZyoSharePreference.getLoginInfo(app, LoginModel.class);
        assertEquals(student().avatar_url, stored.stud_list.get(0).avatar_url);

        // Saves twice more: once with only a name change, and once after cropping a new avatar and
        // pressing cancel. The upload count staying at one shows that neither a plain edit nor a
        // cancelled avatar uploads again.
        EditText name = tab.findViewById(R.id.student_name_et);
        name.setText("王大明");
        tab.findViewById(R.id.confirm_edit_btn).performClick();
        waitUntil(() -> "王大明".equals(student().name));
        cropAvatar();
        tab.findViewById(R.id.cancel_edit_btn).performClick();
        name.setText("王二明");
        tab.findViewById(R.id.confirm_edit_btn).performClick();
        waitUntil(() -> "王二明".equals(student().name));
        assertEquals(1, server.uploads.size());
    }

    @Test
    public void newsRefreshesAndOpensAnItemAboutUsLinksOut() {
        open();
        center.findViewById(R.id.news_rb).performClick();
        RecyclerView news = tab.findViewById(R.id.news_list_rv);
        waitUntil(() -> news.getAdapter().getItemCount() == 3);
        Seed.News added = new Seed.News();
        added.news_title = "新闻";
        server.data.news.add(added);
        // The refresh is triggered by calling the layout's private mListener field directly, which
        // makes the list reload and pick up the added fourth item.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(tab.findViewById(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
        waitUntil(() -> news.getAdapter().getItemCount() == 4);

        // Measures and lays out the list by hand so that findViewHolderForAdapterPosition finds a
        // bound row.
        news.measure(0, 0);
        news.layout(0, 0, 1000, 1000);
        // Position 1 is the second seeded item, whose title, date, picture and detail URL are
        // checked.
        View row = news.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("家长课堂：如何陪孩子玩数学", ((TextView) row.findViewById(R.id.list_item_news_title_tv)).getText().toString());
        assertEquals("2020-08-20", ((TextView) row.findViewById(R.id.list_item_news_issue_time_tv)).getText().toString());
        ImageView picture = row.findViewById(R.id.list_item_news_img_iv);
        waitUntil(() -> picture.getDrawable() != null); // the seed's picture is served
        row.performClick();
        assertEquals("http://kc.learning.example/news/2.html",
                next(center, NewsDtlActivity.class).getIntent().getStringExtra("EXTRA_NAME_WEB_VIEW_URL"));

        center.findViewById(R.id.about_us_rb).performClick();
        // The privacy button must start a VIEW intent for the privacy_url string, and the follow
        // button in the QR dialog ends in the not-installed toast in this environment.
        assertEquals("版本号：1.0.9", ((TextView) tab.findViewById(R.id.app_version_tv)).getText().toString());
        tab.findViewById(R.id.privacy_btn).performClick();
        Intent privacy = shadowOf(center).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(center.getString(R.string.privacy_url), privacy.getDataString());
        tab.findViewById(R.id.qr_code_iv).performClick();
        AlertDialog follow = ShadowAlertDialog.getLatestAlertDialog();
        follow.findViewById(R.id.dialog_follow_public_account_follow_btn).performClick();
        assertEquals(center.getString(R.string.does_not_install_wechat_app), toast());
    }
}
