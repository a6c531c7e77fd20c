package com.app.http;

import java.io.IOException;

import okhttp3.Response;

/**
 * Runs a request on the calling thread with the shared client, built as HttpUtil's GET requests
 * are (params in the query). Unlike HttpUtil.get it lets the IOException through, so an Rx source
 * around it ends with that error.
 */
public class HttpExecutor {

    public static Response execute(ApiRequest request) throws IOException {
        return HttpUtil.getClient().newCall(HttpRequests.buildRequest(request)).execute();
    }
}
