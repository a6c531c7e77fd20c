package com.zalveren.miaolive.util;

import com.app.http.HttpUtil;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Asks the IP lookup service where an address is located (the stream tool shows it beside the
 * anchor's IP). Blocking: called on an I/O thread.
 */
public class IpInfoFetcher {

    private static final String LOOKUP_URL = "https://iplookup.service.example/query";

    /**
     * query is the form text, e.g. "ip=198.51.100.7"; the reply body is decoded with charset.
     * Goes through the app's HTTP client, with shorter timeouts.
     */
    public static String queryIpInfo(String query, String charset) throws IOException {
        OkHttpClient client = HttpUtil.getClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder().url(LOOKUP_URL + "?" + query).build();
        try (Response response = client.newCall(request).execute()) {
            return new String(response.body().bytes(), charset).trim();
        }
    }
}
