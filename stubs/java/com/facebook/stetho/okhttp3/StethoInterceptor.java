/*
 * Stand-in for Stetho's OkHttp 3 interceptor (com.facebook.stetho:stetho-okhttp3) written for this
 * build: Maven Central does not serve it here. Stetho only reports traffic to a desktop debugger,
 * so this passes every request through unchanged.
 */
package com.facebook.stetho.okhttp3;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

public class StethoInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        return chain.proceed(chain.request());
    }
}
