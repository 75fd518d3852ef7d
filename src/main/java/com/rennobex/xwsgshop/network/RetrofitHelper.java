package com.rennobex.xwsgshop.network;

import java.util.HashMap;
import java.util.Map;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/**
 * Builds the Retrofit services: answers come back as rx.Observable, String bodies through the
 * scalars converter (the Des4 text) and other types (BaseModel) through Gson.
 * One Retrofit is kept per base URL.
 */
public class RetrofitHelper {

    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Map<String, Retrofit> RETROFITS = new HashMap<>();

    public static synchronized <T> T create(String baseUrl, Class<T> service) {
        Retrofit retrofit = RETROFITS.get(baseUrl);
        if (retrofit == null) {
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(CLIENT)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                    .build();
            RETROFITS.put(baseUrl, retrofit);
        }
        return retrofit.create(service);
    }
}
