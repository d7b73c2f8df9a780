/*
 * Base callback for ApiRequest: it unwraps the ApiResult envelope, passes data to onNext only on
 * success and otherwise toasts the server message. Transport failures are logged and toasted with
 * a fixed text, and both paths close the loading dialog through BaseActivity's static method.
 */
package com.nordemex.bangbang.network;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.nordemex.bangbang.activity.BaseActivity;
import com.nordemex.bangbang.vo.ApiResult;

public abstract class BaseSubscriber<T> {
    private final Context mContext;
    private final boolean mShowError;
    /**
     * When false, accept leaves the loading dialog up; onError always dismisses it regardless.
     */
    private final boolean mDismissLoading;

    public BaseSubscriber(Context context, boolean showError) {
        this(context, showError, true);
    }

    public BaseSubscriber(Context context, boolean showError, boolean dismissLoading) {
        mContext = context;
        mShowError = showError;
        mDismissLoading = dismissLoading;
    }

    public abstract void onNext(T t);

    public void accept(ApiResult<T> apiResult) {
        if (mDismissLoading) {
            dismissLoading();
        }
        // A failed result never reaches onNext, so subclasses see only successful responses,
        // though data itself may still be null.
        if (apiResult.success) {
            onNext(apiResult.data);
        } else {
            showError(apiResult.message);
        }
    }

    public void onError(Throwable e) {
        Log.e("BaseSubscriber", "request failed", e);
        dismissLoading();
        showError("网络请求失败，请稍后再试");
    }

    private void dismissLoading() {
        BaseActivity.dismissProgressDialog();
    }

    private void showError(String message) {
        // Toasts only when showError was requested and the message is non-empty, so an empty
        // server message fails silently.
        if (mShowError && !TextUtils.isEmpty(message)) {
            Toast.makeText(mContext, message, Toast.LENGTH_SHORT).show();
        }
    }
}
