/*
 * Drives the update check that runs when LoginActivity opens, with the test server's version_no
 * changed from the 109 that TestSupport sets. A forced newer version must show a dialog without a
 * close button, ask for storage permission, download the APK with visible progress, start the
 * installer through the FileProvider and finish the screen. An older version shows no update
 * dialog, and an optional newer one can be closed.
 */
package com.nordemex.bangbang.activity;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static com.nordemex.bangbang.activity.LoginActivityTest.open;
import static com.nordemex.bangbang.activity.LoginActivityTest.tap;
import static com.nordemex.bangbang.activity.LoginActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;

import com.nordemex.bangbang.R;
import com.nordemex.bangbang.TestSupport;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.InputStream;
import java.lang.reflect.Field;

import stubserver.StubServer;

/** LoginActivity's checkAppVersion (BaseActivity): the update dialog, download and install. */
public class AppUpdateTest extends TestSupport {

    @Test
    public void forcedUpdateDownloadsAndInstallsThroughTheFileProvider() throws Exception {
        // 110 is above the default 109, so the dialog appears, titled with version 1.1.0.
        server.data.app_version.version_no = 110;
        server.data.app_version.is_force_update = true;
        // Storage is reported mounted before the screen opens, so the update flow sees writable
        // external storage.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginActivity a = open();
        AlertDialog d = updateDialog();
        assertEquals("发现新版本 1.1.0", text(d, R.id.dialog_app_update_title_tv));
        // A forced update hides the close button as INVISIBLE, which keeps its space in the
        // layout.
        assertEquals(View.INVISIBLE, d.findViewById(R.id.dialog_app_update_close_btn).getVisibility());

        tap(d, R.id.dialog_app_update_btn);
        // Tapping update first requests WRITE_EXTERNAL_STORAGE and nothing else.
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        assertArrayEquals(new String[]{WRITE_EXTERNAL_STORAGE}, asked.requestedPermissions);
        // The permission request is recorded as a started activity; taking it off here keeps it
        // from being read as the install intent later.
        shadowOf(a).getNextStartedActivity(); // the system's permission screen
        shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE);
        // The grant is delivered by hand, with the same request code and permissions that were
        // asked for.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // The progress bar belongs to the dialog shown after the grant, fetched before the
        // download ends.
        ProgressBar bar = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.alert_pb);
        // The download runs off the main thread; any newly started activity means the installer
        // was launched.
        waitUntil(() -> shadowOf(a).peekNextStartedActivity() != null);
        // Progress must have moved above 0 during the download.
        assertTrue(bar.getProgress() > 0);
        Intent install = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        // A content URI under the app's FileProvider authority shows the APK is shared through the
        // provider rather than as a file path.
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.nordemex.bangbang.fileprovider", install.getData().getAuthority());
        // Reading the URI back through the content resolver and comparing it with the server's
        // resource checks that the whole APK arrived byte for byte.
        try (InputStream got = app.getContentResolver().openInputStream(install.getData());
             InputStream served = StubServer.class.getResourceAsStream("/files/bangbang-1.1.0.apk")) {
            assertArrayEquals(served.readAllBytes(), got.readAllBytes());
        }
        // The screen finishes once the installer is launched.
        assertTrue(a.isFinishing());
    }

    @Test
    public void olderVersionShowsNoDialogAndNewerOneCanBeClosed() throws Exception {
        // Reflection lets the test wait on, and later reset, the static flag that marks the
        // version check as done in this process.
        Field checked = BaseActivity.class.getDeclaredField("appVersionChecked");
        checked.setAccessible(true);
        server.data.app_version.version_no = 108;
        open();
        // Waiting for the flag ensures the check has finished before asserting that no update
        // dialog exists.
        waitUntil(() -> get(checked));
        // A dialog may be showing, but it must not contain the update button.
        assertNull(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_app_update_btn));

        // Clearing the flag acts as a new start, so the second open checks the version again.
        checked.set(null, false); // a new start of the app
        server.data.app_version.version_no = 110;
        open();
        AlertDialog d = updateDialog();
        // The optional update's close button dismisses the dialog.
        tap(d, R.id.dialog_app_update_close_btn);
        assertFalse(d.isShowing());
    }

    /**
     * Reads a static boolean field, turning an access error into an assertion failure.
     */
    private static boolean get(Field f) {
        try {
            return f.getBoolean(null);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Polls until the latest dialog holds the update button, since the version request answers on
     * a background thread.
     */
    private static AlertDialog updateDialog() {
        waitUntil(() -> ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.dialog_app_update_btn) != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }
}
