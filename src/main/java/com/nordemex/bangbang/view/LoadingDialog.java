/*
 * Non-cancelable dialog in the common dialog style showing the loading layout; neither back nor
 * outside taps dismiss it.
 */
package com.nordemex.bangbang.view;

import android.app.Dialog;
import android.content.Context;

import com.nordemex.bangbang.R;

public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.CommonDialogStyle);
        setContentView(R.layout.dialog_loading);
        setCancelable(false);
    }
}
