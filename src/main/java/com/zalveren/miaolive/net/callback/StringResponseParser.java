/*
 * Returns the response body unchanged as a String; the ResponseParser constructor fixes its type
 * to String.class.
 */
package com.zalveren.miaolive.net.callback;

import android.text.TextUtils;
import android.util.Log;

import com.app.http.HttpRequests;
import com.zalveren.miaolive.net.exception.ResponseException;

import java.io.IOException;

import okhttp3.Response;

/**
 * The parser which returns the response body as plain text.
 *
 */
public class StringResponseParser extends ResponseParser {

    /**
     * Because the class extends the raw ResponseParser, parse returns Object.
     */
    @Override
    public Object parse(String url, Response response) throws IOException {
        return parseString(url, response);
    }

    public String parseString(String url, Response response) throws IOException {
        String rpString = response.body().string();

        // Logging comes before the empty check, so an empty body is still logged before
        // ResponseException is thrown.
        if (HttpRequests.debugLogging) {
            String logTag = "StringParser";
            Log.i(logTag, "url===>" + url + "\nresponse===>" + rpString);
        }
        if (TextUtils.isEmpty(rpString))
            throw new ResponseException("response is null");
        return rpString;
    }
}
