/*
 * Holds one shared OkHttpClient and offers synchronous and asynchronous GET and POST helpers over
 * it. The client has 30-second timeouts, TLS verified by the platform's default trust manager, and
 * an interceptor that can redirect every request. The GET helpers build their Request with
 * HttpRequests.buildRequest. postAsync builds a form or multipart body with HttpRequests.buildBody
 * and sends it through execute. A callback that also implements ProgressListener changes the path:
 * GETs use a derived client that wraps response bodies, and execute wraps the request body.
 * postJson sends a raw JSON string taken from RequestData.
 */
package com.app.http;

import android.util.Log;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 这里对OkHttpClient做一次简单的封装，外部可以直接 client.newCall(request)发起请求.
 */

public class HttpUtil {

    private static final X509TrustManager TRUST_MANAGER = defaultTrustManager();

    /**
     * Built over the same trust manager that is passed alongside it to sslSocketFactory below.
     */
    private static final SSLSocketFactory socketFactory =
            new TrustManagerSocketFactory(TRUST_MANAGER);

    private static OkHttpClient client =
            new OkHttpClient.Builder()
                    .connectTimeout(30L, TimeUnit.SECONDS)
                    .readTimeout(30L, TimeUnit.SECONDS)
                    .writeTimeout(30L, TimeUnit.SECONDS)
                    .sslSocketFactory(socketFactory, TRUST_MANAGER)
                    // With the system property app.server (e.g. "http://127.0.0.1:8080") every
                    // request goes to that server: scheme, host and port replaced, path and query kept.
                    .addInterceptor(chain -> {
                        Request request = chain.request();
                        // Parsed on every request, so setting or clearing the property takes
                        // effect at run time. A value HttpUrl.parse cannot read gives null and
                        // leaves the request unchanged.
                        HttpUrl server = HttpUrl.parse(System.getProperty("app.server", ""));
                        return chain.proceed(server == null ? request : request.newBuilder().url(request.url().newBuilder()
                                .scheme(server.scheme()).host(server.host()).port(server.port()).build()).build());
                    })
                    .build();

    // The platform's default trust manager, so server certificates are verified.
    private static X509TrustManager defaultTrustManager() {
        try {
            // Passing a null KeyStore loads the system's default CA certificates. The first
            // X509TrustManager is used, and a security failure or the lack of such a manager
            // aborts HttpUtil's static initialization.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException("No X509TrustManager available");
    }

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * Blocks the calling thread and returns null if the call throws IOException. Per OkHttp's
     * rules, the caller must close a returned Response.
     */
    public static Response get(ApiRequest request) {
        return doRequest(request, false, null);
    }

    public static void getAsync(ApiRequest request, Callback callback) {
        doRequest(request, true, callback);
    }

    public static void postAsync(ApiRequest request, Callback callback) {
        RequestBody requestBody = HttpRequests.buildBody(request);
        if (HttpRequests.debugLogging) {
            Log.i("HttpUtil", "doPost url==>" + request.getUrl() + "  params==>" + request.toString());
        }
        execute(request.getUrl(), requestBody, request.getHeaders(), true, callback);
    }

    private static Response doRequest(ApiRequest request, boolean async, Callback callback) {
        OkHttpClient client;
        // A callback that is also a ProgressListener gets a new client per call that wraps
        // response bodies in ProgressResponseBody; plain callbacks, and the null callback from
        // get(), use the shared client.
        if (callback instanceof ProgressListener) {
            client = buildProgressClient((ProgressListener) callback);
        } else {
            client = HttpUtil.client;
        }

        Request httpRequest = HttpRequests.buildRequest(request);
        if (HttpRequests.debugLogging) {
            Log.i("HttpUtil", "doGet url==>" + httpRequest.url());
        }
        if (async) {
            client.newCall(httpRequest).enqueue(callback);
            return null;
        } else {
            try {
                return client.newCall(httpRequest).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Unlike doRequest, this always uses the shared client and tracks upload progress by wrapping
     * the request body. It returns null in async mode, and also when a synchronous call throws
     * IOException.
     */
    public static Response execute(String url, RequestBody body, Headers headers, boolean async, Callback callback) {
        if (callback instanceof ProgressListener) {
            body = new ProgressRequestBody(body, (ProgressListener) callback);
        }

        Request httpRequest = HttpRequests.buildRequestWithBody(url, body, headers);

        if (async) {
            client.newCall(httpRequest).enqueue(callback);
            return null;
        } else {
            try {
                return client.newCall(httpRequest).execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    // for asynchronously transfer data and output progress data.
    private static OkHttpClient buildProgressClient(final ProgressListener listener) {
        // newBuilder shares the original client's connection pool and dispatcher. The network
        // interceptor wraps each network response body, so progress follows the bytes as the
        // callback reads them.
        return client.newBuilder()
                .addNetworkInterceptor(new Interceptor() {
                    @Override
                    public Response intercept(Interceptor.Chain chain) throws IOException {
                        Response response = chain.proceed(chain.request());
                        return response.newBuilder()
                                .body(new ProgressResponseBody(response.body(), listener))
                                .build();
                    }
                })
                .build();
    }

    /**
     * Sends the body text unchanged as application/json; exceptions while building the call are
     * printed and passed to the callback's onFailure with a null call.
     */
    public static void postJson(RequestData requestData, Callback callback) {
        try {
            OkHttpClient client = getClient();
            String postUrl = requestData.getUrl();
            MediaType JSON = MediaType.parse("application/json");
            // Called through FormBody, this resolves to RequestBody's static create, so the body
            // is the JSON text as given, not form-encoded.
            RequestBody body = FormBody.create(JSON, requestData.getBody());
            Request request = new Request.Builder().url(postUrl).post(body).build();
            client.newCall(request).enqueue(callback);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(null, new IOException(e));
            }
        }
    }
}
