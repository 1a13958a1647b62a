/*
 * Retrofit service interface; its single call posts a multipart body and emits the reply as a
 * String Observable.
 */
package com.rennovia.collectscrap.retrofit.net;

import okhttp3.MultipartBody;
import retrofit2.http.Body;
import retrofit2.http.POST;
import rx.Observable;

public interface JunApis {

    /**
     * 上传图片（imgBelong、file 两部分），返回存放路径
     */
    @POST("api/rpImgInfo/uploadImg")
    Observable<String> uploadFile(@Body MultipartBody body);
}
