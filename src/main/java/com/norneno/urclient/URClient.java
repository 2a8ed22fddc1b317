package com.norneno.urclient;

import android.os.Handler;
import android.os.Looper;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okio.BufferedSource;
import okio.Okio;

/**
 * One HTTP request, built with {@link #create()} and sent with {@link Builder#send}. The body is
 * a JSON string, or an object that Gson writes; the answer is read into the class given to send
 * (a String stays the raw text). Requests run on a pool of four threads; every listener is called
 * on the main thread. A server answer goes to the error handler when one is set (it decides
 * between success and failure), else straight to the response listener as a success. A failed
 * request (no connection, timeout, an HTTP error status, an unreadable answer) goes to the error
 * handler's handleVolleyError, else to the listener's onResponseFailed with the failure's text.
 * Timeouts are retried as the retry policy says (by default: 2500 ms, one retry). A cancelled
 * request calls no listener.
 */
public class URClient {

    public enum METHOD {
        GET(RequestMethod.Method_GET),
        POST(RequestMethod.Method_POST),
        PUT(RequestMethod.Method_PUT),
        DELETE(RequestMethod.Method_DELETE),
        HEAD(RequestMethod.Method_HEAD),
        OPTIONS(RequestMethod.Method_OPTIONS),
        TRACE(RequestMethod.Method_TRACE),
        PATCH(RequestMethod.Method_PATCH);

        private final int code;

        METHOD(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The status handed to the error handler when the failure has no HTTP status (no connection,
     * timeout, unreadable answer).
     */
    private static final int NO_STATUS = 188;

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4);
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final Gson GSON = new Gson();

    public static Builder create() {
        return new Builder();
    }

    public static class Builder {
        private OnStartListener startListener;
        private OnResponseListener responseListener;
        private ErrorHandlerImpl errorHandler;
        private Object body;
        private final Map<String, String> headers = new HashMap<>();
        private String tag;
        private int timeoutMs = 2500;
        private int maxRetries = 1;
        private float backoffMultiplier = 1.0F;
        private volatile boolean canceled;
        private volatile Call call;

        @SuppressWarnings("unchecked")
        Builder() {
            headers.putAll(DefaultClientHelper.getDefaultHeaders());
        }

        public Builder startListener(OnStartListener startListener) {
            this.startListener = startListener;
            return this;
        }

        public Builder responseListener(OnResponseListener responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public Builder errorHandler(ErrorHandlerImpl errorHandler) {
            this.errorHandler = errorHandler;
            return this;
        }

        /**
         * A String is sent as it is; any other object as Gson's JSON of it.
         */
        public Builder body(Object body) {
            this.body = body;
            return this;
        }

        /**
         * Added over the defaults (Accept: application/json); a later value for a name wins.
         */
        @SuppressWarnings("unchecked")
        public Builder headers(Map headers) {
            if (headers != null) {
                for (Map.Entry<Object, Object> entry : ((Map<Object, Object>) headers).entrySet()) {
                    if (entry.getKey() != null && entry.getValue() != null) {
                        this.headers.put(entry.getKey().toString(), entry.getValue().toString());
                    }
                }
            }
            return this;
        }

        /**
         * Keeps a tag with the request. The client never shows it (a caller may pass a secret).
         */
        public Builder save(String tag) {
            this.tag = tag;
            return this;
        }

        /**
         * Each try waits timeoutMs (for connecting and for each read); a timed-out try is made
         * again up to maxRetries times, each time with the wait grown by backoffMultiplier times
         * itself.
         */
        public Builder retryPolice(int timeoutMs, int maxRetries, float backoffMultiplier) {
            this.timeoutMs = timeoutMs;
            this.maxRetries = maxRetries;
            this.backoffMultiplier = backoffMultiplier;
            return this;
        }

        /**
         * Stops the request; no listener is called for it afterwards.
         */
        public void cancel() {
            canceled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }

        public void send(final String url, final METHOD method, final Class responseClass) {
            canceled = false;
            final Request request;
            try {
                request = buildRequest(url, method);
            } catch (IllegalArgumentException e) {
                deliverFailure(NO_STATUS, new NetworkError(e), e.toString());
                return;
            }
            if (startListener != null) {
                onMainThread(startListener::onRequestStart);
            }
            EXECUTOR.execute(new Runnable() {
                @Override
                public void run() {
                    execute(request, responseClass);
                }
            });
        }

        private Request buildRequest(String url, METHOD method) {
            Request.Builder builder = new Request.Builder().url(url);
            for (Map.Entry<String, String> header : headers.entrySet()) {
                builder.header(header.getKey(), header.getValue());
            }
            RequestBody requestBody = null;
            if (method != METHOD.GET && method != METHOD.HEAD) {
                String text = body == null ? "" : body instanceof String ? (String) body : GSON.toJson(body);
                requestBody = RequestBody.create(JSON, text);
            }
            builder.method(method.name(), requestBody);
            return builder.build();
        }

        private void execute(Request request, Class responseClass) {
            int timeout = timeoutMs;
            for (int attempt = 0; ; attempt++) {
                if (canceled) {
                    return;
                }
                OkHttpClient client = CLIENT.newBuilder()
                        .connectTimeout(timeout, TimeUnit.MILLISECONDS)
                        .readTimeout(timeout, TimeUnit.MILLISECONDS)
                        .writeTimeout(timeout, TimeUnit.MILLISECONDS)
                        .build();
                call = client.newCall(request);
                try (okhttp3.Response httpResponse = call.execute()) {
                    byte[] data = readBody(httpResponse);
                    int status = httpResponse.code();
                    if (status < 200 || status > 299) {
                        Map<String, String> responseHeaders = new HashMap<>();
                        for (String name : httpResponse.headers().names()) {
                            responseHeaders.put(name, httpResponse.header(name));
                        }
                        NetworkResponse networkResponse = new NetworkResponse(status, data, responseHeaders, false);
                        VolleyError error = status == 401 || status == 403
                                ? new AuthFailureError(networkResponse) : new ServerError(networkResponse);
                        deliverFailure(status, error, "HTTP " + status);
                        return;
                    }
                    Object parsed;
                    String text = new String(data, "UTF-8");
                    try {
                        parsed = responseClass == null || responseClass == String.class
                                ? text : GSON.fromJson(text, responseClass);
                    } catch (JsonParseException e) {
                        deliverFailure(NO_STATUS, new ParseError(e), e.toString());
                        return;
                    }
                    deliverResponse(new Response(parsed));
                    return;
                } catch (SocketTimeoutException e) {
                    if (attempt >= maxRetries) {
                        deliverFailure(NO_STATUS, new TimeoutError(), e.toString());
                        return;
                    }
                    timeout += (int) (timeout * backoffMultiplier);
                    Logger.log("URClient", "retry " + (attempt + 1) + " of " + request.url(), false, "timeout");
                } catch (UnknownHostException | ConnectException e) {
                    deliverFailure(NO_STATUS, new NoConnectionError(e), e.toString());
                    return;
                } catch (IOException e) {
                    deliverFailure(NO_STATUS, new NetworkError(e), e.toString());
                    return;
                }
            }
        }

        /**
         * The callers may ask for a compressed answer themselves (Accept-Encoding), so the body is
         * unpacked here as its Content-Encoding says.
         */
        private static byte[] readBody(okhttp3.Response httpResponse) throws IOException {
            if (httpResponse.body() == null) {
                return new byte[0];
            }
            byte[] raw = httpResponse.body().bytes();
            String encoding = httpResponse.header("Content-Encoding");
            if (encoding == null || raw.length == 0) {
                return raw;
            }
            InputStream in;
            if (encoding.equalsIgnoreCase("gzip")) {
                in = new GZIPInputStream(new java.io.ByteArrayInputStream(raw));
            } else if (encoding.equalsIgnoreCase("deflate")) {
                in = new InflaterInputStream(new java.io.ByteArrayInputStream(raw));
            } else {
                return raw;
            }
            try (BufferedSource unpacked = Okio.buffer(Okio.source(in))) {
                return unpacked.readByteArray();
            }
        }

        private void deliverResponse(final Response response) {
            final OnResponseListener listener = responseListener;
            final ErrorHandlerImpl handler = errorHandler;
            if (listener != null) {
                onMainThread(() -> {
                    if (handler != null) {
                        handler.handleClientError(response, listener);
                    } else {
                        listener.onResponseSuccessful(response);
                    }
                });
            }
        }

        private void deliverFailure(final int status, final VolleyError error, final String message) {
            Logger.log("URClient", "request failed: " + message, true, "failure");
            final OnResponseListener listener = responseListener;
            final ErrorHandlerImpl handler = errorHandler;
            if (listener != null) {
                onMainThread(() -> {
                    if (handler != null) {
                        handler.handleVolleyError(status, error, listener);
                    } else {
                        listener.onResponseFailed(status, message);
                    }
                });
            }
        }

        /**
         * Runs the call on the main thread unless the request is cancelled by then.
         */
        private void onMainThread(final Runnable call) {
            MAIN.post(() -> {
                if (!canceled) {
                    call.run();
                }
            });
        }
    }
}
