/*
 * Lazily created singleton with one helper that runs an Observable on the io scheduler and
 * delivers its results on the Android main thread.
 */
package com.rennovia.collectscrap.retrofit.rx;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class RxManager {

    private static RxManager instance;

    public static synchronized RxManager getInstance() {
        if (instance == null) {
            instance = new RxManager();
        }
        return instance;
    }

    /**
     * 在 io 线程请求，在主线程回调
     */
    public <T> Subscription doSubscribe1(Observable<T> observable, Subscriber<T> subscriber) {
        // The returned Subscription lets the caller unsubscribe, e.g. when its screen closes.
        return observable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(subscriber);
    }
}
