/*
 * Subscriber base that forwards each item to _onNext and reduces errors to their message for
 * _onError; completion is ignored.
 */
package com.rennovia.collectscrap.retrofit.rx;

import android.content.Context;
import android.util.Log;

import rx.Subscriber;

public abstract class RxSubscriber<T> extends Subscriber<T> {

    public RxSubscriber(Context context) {
    }

    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        // String.valueOf logs a missing message as "null"; _onError still receives the raw
        // message, which may be null.
        Log.e("Jun", String.valueOf(e.getMessage()));
        _onError(e.getMessage());
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    protected abstract void _onNext(T t);

    protected abstract void _onError(String message);
}
