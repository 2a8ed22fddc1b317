/*
 * Sends each request through one of two okhttp logging interceptors that share one logger, chosen
 * per request by the body's media type. Both start at okhttp's default level NONE, so nothing is
 * logged until setLevel is called.
 */
package com.norneno.nimbussdk.net;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * okhttp's logging interceptor at the set level, except for file uploads (multipart bodies): their
 * bytes are not logged, only their headers.
 */
public class MyHttpLoggingInterceptor implements Interceptor {

    private final HttpLoggingInterceptor logging;
    /**
     * Keeps the level of logging, except that BODY is lowered to HEADERS, so upload bytes never
     * reach the log.
     */
    private final HttpLoggingInterceptor headersOnly;

    public MyHttpLoggingInterceptor(HttpLoggingInterceptor.Logger logger) {
        logging = new HttpLoggingInterceptor(logger);
        headersOnly = new HttpLoggingInterceptor(logger);
    }

    public MyHttpLoggingInterceptor setLevel(HttpLoggingInterceptor.Level level) {
        logging.setLevel(level);
        headersOnly.setLevel(level == HttpLoggingInterceptor.Level.BODY ? HttpLoggingInterceptor.Level.HEADERS : level);
        return this;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        RequestBody body = chain.request().body();
        // A GET has no body, so it gets a null type and goes to the full logger, as does a JSON
        // post.
        MediaType type = body != null ? body.contentType() : null;
        // Any multipart subtype, e.g. multipart/form-data, counts as an upload.
        boolean upload = type != null && "multipart".equals(type.type());
        return (upload ? headersOnly : logging).intercept(chain);
    }
}
