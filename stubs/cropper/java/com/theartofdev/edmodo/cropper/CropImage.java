// Small stand-in for Android-Image-Cropper written for this project (only the members the app calls).
package com.theartofdev.edmodo.cropper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/** Entry point: builds the Intent for {@link CropImageActivity} and reads its result back. */
public final class CropImage {

    public static final int CROP_IMAGE_ACTIVITY_REQUEST_CODE = 203;

    static final String EXTRA_SOURCE = "CROP_IMAGE_EXTRA_SOURCE";
    static final String EXTRA_ASPECT_X = "CROP_IMAGE_EXTRA_ASPECT_X";
    static final String EXTRA_ASPECT_Y = "CROP_IMAGE_EXTRA_ASPECT_Y";
    static final String EXTRA_GUIDELINES = "CROP_IMAGE_EXTRA_GUIDELINES";
    static final String EXTRA_RESULT_URI = "CROP_IMAGE_EXTRA_RESULT_URI";

    private CropImage() {
    }

    /** The user picks the image on the crop screen. */
    public static ActivityBuilder activity() { return new ActivityBuilder(null); }

    /** Crops the image at a content:// or file:// Uri. */
    public static ActivityBuilder activity(Uri source) { return new ActivityBuilder(source); }

    /** The result in the crop activity's result Intent, or null if there is none. */
    @SuppressWarnings("deprecation")
    public static ActivityResult getActivityResult(Intent data) {
        if (data == null) {
            return null;
        }
        Uri uri = data.getParcelableExtra(EXTRA_RESULT_URI);
        return uri == null ? null : new ActivityResult(uri);
    }

    /** Settings for one crop; chainable. */
    public static final class ActivityBuilder {

        private final Uri mSource;
        private int mAspectX = 1;
        private int mAspectY = 1;
        private CropImageView.Guidelines mGuidelines = CropImageView.Guidelines.ON;

        private ActivityBuilder(Uri source) {
            mSource = source;
        }

        public ActivityBuilder setAspectRatio(int aspectRatioX, int aspectRatioY) {
            mAspectX = aspectRatioX;
            mAspectY = aspectRatioY;
            return this;
        }

        public ActivityBuilder setGuidelines(CropImageView.Guidelines guidelines) {
            mGuidelines = guidelines;
            return this;
        }

        public Intent getIntent(Context context) {
            Intent intent = new Intent(context, CropImageActivity.class);
            if (mSource != null) {
                intent.putExtra(EXTRA_SOURCE, mSource);
            }
            intent.putExtra(EXTRA_ASPECT_X, mAspectX);
            intent.putExtra(EXTRA_ASPECT_Y, mAspectY);
            if (mGuidelines != null) {
                intent.putExtra(EXTRA_GUIDELINES, mGuidelines.name());
            }
            return intent;
        }

        /** Starts the crop; the result arrives with {@link #CROP_IMAGE_ACTIVITY_REQUEST_CODE}. */
        public void start(Activity activity) {
            activity.startActivityForResult(getIntent(activity), CROP_IMAGE_ACTIVITY_REQUEST_CODE);
        }
    }

    /** The outcome of a successful crop. */
    public static final class ActivityResult {

        private final Uri mUri;

        ActivityResult(Uri uri) {
            mUri = uri;
        }

        /** A file:// Uri of the cropped JPEG. */
        public Uri getUri() {
            return mUri;
        }
    }
}
