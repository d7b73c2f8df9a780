// Small stand-in for Android-Image-Cropper written for this project (only the members the app calls).
package com.theartofdev.edmodo.cropper;

/** Only a holder for the guideline setting; the stand-in has no crop widget. */
public class CropImageView {

    /** When crop guidelines would be shown. */
    public enum Guidelines {
        OFF,
        ON
    }

    private CropImageView() {
    }
}
