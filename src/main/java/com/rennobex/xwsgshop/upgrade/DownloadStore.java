/*
 * Retrofit endpoints for the update flow: a form POST returning the encoded version reply, and a
 * streamed GET of the apk from a full URL.
 */
package com.rennobex.xwsgshop.upgrade;

import okhttp3.ResponseBody;

import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 接口定义
 *
 */
public interface DownloadStore {
    @FormUrlEncoded
    @POST("/v1/public/version")
    Observable<String> getAppVersion(@Field("data") String data, @Field("user_key") String user_key);    //获取版本的更新

    @GET
    @Streaming
    Observable<ResponseBody> download(@Url String url);
}
