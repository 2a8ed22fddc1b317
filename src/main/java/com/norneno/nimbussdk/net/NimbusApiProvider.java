/*
 * Builds the networking stack and exposes the resulting service bundle. setup creates a Retrofit
 * instance bound to ApiConst.BASE_URL, with Gson for bodies and RxJava2 call adapters, over the
 * OkHttp client from provideHttpClient. It then asks Retrofit for an implementation of each of the
 * eight service interfaces and wraps them in one API object. The three static fields hold that
 * state, and getApi returns null until setup has run.
 */
package com.norneno.nimbussdk.net;

import com.facebook.stetho.okhttp3.StethoInterceptor;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NimbusApiProvider {
    private static API api;
    private static Retrofit retrofit;
    private static OkHttpClient okHttpClient;

    /**
     * Must run before getApi. Calling it again replaces the client, the Retrofit instance and the
     * API object, but NimbusSDK keeps whichever non-null API it cached first.
     */
    public static void setup() {
        retrofit = new Retrofit.Builder()
                .baseUrl(ApiConst.BASE_URL)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(provideHttpClient())
                .build();
        api = new API(
                retrofit.create(IAuthApi.class),
                retrofit.create(IUserApi.class),
                retrofit.create(IFilesApi.class),
                retrofit.create(INotesApi.class),
                retrofit.create(IEncryptionKeysApi.class),
                retrofit.create(ITrialsApi.class),
                retrofit.create(IWorkSpaceApi.class),
                retrofit.create(IOrganizationApi.class)
        );
    }

    static API getApi() {
        return api;
    }

    private static OkHttpClient provideHttpClient() {

        // All three timeouts are 60 seconds. Stetho is added as a network interceptor, so by
        // OkHttp's ordering it runs after both application interceptors (HeaderInterceptor, then
        // the logger) and sees the request as sent. The logger is set to BODY level, so full
        // request and response bodies pass through it.
        okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addNetworkInterceptor(new StethoInterceptor())
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor((new MyHttpLoggingInterceptor(new Logger()))
                        .setLevel(HttpLoggingInterceptor.Level.BODY))
                .build();

        return okHttpClient;

    }

}
