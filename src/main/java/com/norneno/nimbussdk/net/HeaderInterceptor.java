package com.norneno.nimbussdk.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Names the client in every request: the service tells its clients apart by the user agent, as by
 * the _client_software field of the JSON requests.
 */
class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request().newBuilder()
                .header("User-Agent", ApiConst._CLIENT_SOFTWARE)
                .build();
        return chain.proceed(request);
    }
}
