/*
 * Lazily built singleton holding one Retrofit instance for the app's server; getInstance is
 * synchronized so concurrent first calls build it only once, and createJunApis1 turns JunApis into
 * a callable service.
 */
package com.rennovia.collectscrap.retrofit.net;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class RetrofitHelper {

    private static final String BASE_URL = "http://203.0.113.1:8030/";

    private static RetrofitHelper instance;

    private Retrofit retrofit;

    private RetrofitHelper() {
        // The scalars converter keeps response bodies as plain Strings, matching
        // Observable<String> in JunApis.
        retrofit = new Retrofit.Builder()
                .baseUrl(BASE_URL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
    }

    public static synchronized RetrofitHelper getInstance() {
        if (instance == null) {
            instance = new RetrofitHelper();
        }
        return instance;
    }

    public JunApis createJunApis1() {
        return retrofit.create(JunApis.class);
    }
}
