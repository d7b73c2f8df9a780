/*
 * Subscribes as soon as it is constructed: the request runs on the IO scheduler and its result or
 * error is delivered on the main thread to the subscriber's accept or onError.
 */
package com.nordemex.bangbang.network;

import com.nordemex.bangbang.vo.ApiResult;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class ApiRequest<T> {

    public ApiRequest(Observable<ApiResult<T>> observable, BaseSubscriber<T> subscriber) {
        observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber::accept, subscriber::onError);
    }
}
