/*
 * Drives the account-info and about-us fragments inside a ParentSpaceActivity under Robolectric,
 * checking what reaches the test server and what is saved in the stored login. Every test attaches
 * its fragment through attach, which stores a login before building the host and commits the
 * fragment synchronously, so its views can be queried at once. The avatar test runs the cropper by
 * hand: the host's crop intent builds a CropImageActivity, whose own pick request is answered with
 * a file Uri, and the cropper's result is passed back to the host.
 */
package com.nordemex.bangbang.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;
import com.nordemex.bangbang.activity.ParentSpaceActivity;
import com.nordemex.bangbang.util.ZyoSharePreference;
import com.nordemex.bangbang.vo.LoginModel;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

public class FragmentsTest extends TestSupport {

    /**
     * The activity of the current test, set by attach; cropAvatar and the privacy check read the
     * activities it started.
     */
    private ParentSpaceActivity host;

    /**
     * storeLogin runs before the activity is built, so the host starts with a login already saved;
     * commitNow, unlike commit, has the fragment's view in place when this returns.
     */
    private Fragment attach(Fragment fragment) {
        storeLogin();
        host = Robolectric.buildActivity(ParentSpaceActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return fragment;
    }

    @Test
    public void accountInfoSavesAnEditOnTheServer() {
        Fragment form = attach(AccountInfoFragment.newInstance());
        EditText name = form.requireView().findViewById(R.id.student_name_et);
        assertEquals("王小明", name.getText().toString());

        // A name of only a space is expected to be refused with the nickname toast.
        name.setText(" ");
        form.requireView().findViewById(R.id.confirm_edit_btn).performClick();
        assertEquals(host.getString(R.string.please_input_baby_nickname), toast());
        name.setText("王大明");
        form.requireView().findViewById(R.id.confirm_edit_btn).performClick();
        // The save finishes asynchronously, so the test waits for the stored login to carry the
        // new name before reading the server's copy.
        waitUntil(() -> "王大明".equals(ZyoSharePreference.getLoginInfo(app, LoginModel.class).stud_list.get(0).name));
        assertEquals("王大明", server.data.accounts.get(0).stud_list.get(0).name);
    }

    /** Picks and crops an avatar in the form, as the user does through the cropper. */
    private void cropAvatar(View form) throws Exception {
        // Writes a small 8x6 PNG to the cache directory; it later answers the cropper's pick
        // request.
        File png = new File(app.getCacheDir(), "pick.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        form.findViewById(R.id.student_avatar_iv).performClick();
        // Chooses the first item of the dialog the avatar click opened, which makes the host start
        // the crop for a result.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent crop = shadowOf(host).getNextStartedActivityForResult().intent;
        // The crop intent carries no source here, so the built cropper starts its own pick
        // request, answered next with the PNG.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        Intent pick = shadowOf(cropper).getNextStartedActivityForResult().intent;
        shadowOf(cropper).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        // Handing the cropper's result code and intent to the host completes the round trip that
        // startActivityForResult would.
        shadowOf(host).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    private String storedName() {
        return ZyoSharePreference.getLoginInfo(app, LoginModel.class).stud_list.get(0).name;
    }

    @Test
    public void accountInfoOffersGradesUploadsAnAvatarOnceAndNotACancelledOne() throws Exception {
        server.data.accounts.get(0).stud_list.get(0).code_class_t1 = null; // no grade yet
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, false); // gallery alone
        View form = attach(AccountInfoFragment.newInstance()).requireView();
        assertEquals(3, ((Spinner) form.findViewById(R.id.student_grade_sp)).getCount());

        cropAvatar(form);
        // The first confirm must upload the cropped avatar; a non-null stored avatar_url shows
        // that this save has finished.
        form.findViewById(R.id.confirm_edit_btn).performClick();
        waitUntil(() -> ZyoSharePreference.getLoginInfo(app, LoginModel.class).stud_list.get(0).avatar_url != null);
        ((EditText) form.findViewById(R.id.student_name_et)).setText("王大明");
        // A later name-only edit must not send the same avatar again.
        form.findViewById(R.id.confirm_edit_btn).performClick();
        waitUntil(() -> "王大明".equals(storedName()));

        cropAvatar(form);
        // Cancelling after the second crop must discard it, so the next name save sends no image.
        form.findViewById(R.id.cancel_edit_btn).performClick();
        ((EditText) form.findViewById(R.id.student_name_et)).setText("王二明");
        form.findViewById(R.id.confirm_edit_btn).performClick();
        waitUntil(() -> "王二明".equals(storedName()));
        // Only the first crop reached the server: it was not resent with the name edit, and the
        // cancelled one was never sent.
        assertEquals(1, server.uploads.size());
    }

    @Test
    public void aboutUsShowsTheVersionAndOpensThePrivacyPage() {
        Fragment about = attach(AboutUsFragment.newInstance());
        assertEquals("版本号：1.0.9", ((TextView) about.requireView().findViewById(R.id.app_version_tv)).getText().toString());

        about.requireView().findViewById(R.id.privacy_btn).performClick();
        // The privacy button is expected to open the privacy URL in another app through an
        // ACTION_VIEW intent.
        Intent privacy = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertEquals(host.getString(R.string.privacy_url), privacy.getDataString());
    }
}
