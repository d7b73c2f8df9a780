/*
 * Static helpers shared by screens: choosing a cache directory, checking connectivity, hiding the
 * keyboard, converting dp to px, building image upload parts and showing short toasts.
 */
package com.nordemex.bangbang.util;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class Tool {

    public static File getCacheDir(Context context) {
        File dir = context.getExternalCacheDir();
        // External cache is null when shared storage isn't available, so internal cache is used
        // instead.
        return dir != null ? dir : context.getCacheDir();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing ConnectivityManager and no active network both count as offline.
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // With nothing focused there is no window token to hide the keyboard from, so nothing
        // happens.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static int transDP2PX(Context context, float dp) {
        // For example, 10dp on a screen with density 2.0 gives 20px; the int cast drops any
        // fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
    }

    public static MultipartBody.Part createPartFromPart(File file) {
        RequestBody body = RequestBody.create(MediaType.parse("image/*"), file);
        // Named "photo", the file part name the multipart endpoints use; the file's own name
        // becomes the upload filename.
        return MultipartBody.Part.createFormData("photo", file.getName(), body);
    }

    public static void toastMsg(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
