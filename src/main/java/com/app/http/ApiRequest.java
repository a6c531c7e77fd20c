/*
 * Collects a URL, JSON parameters, optional headers and optional files through chained calls, and
 * exposes them for HttpRequests and HttpUtil to turn into OkHttp requests. The params object is
 * created in the constructor. Headers and files stay null until the first addHeader or addFile,
 * and their getters pass that null through. appendParams renders the params as a URL-encoded query
 * string.
 */
package com.app.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;

import okhttp3.Headers;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 封装网络请求，链式设置请求参数
 */

public class ApiRequest {

    private String url;
    private JSONObject params;
    private Headers.Builder headers;

    private LinkedHashMap<String, File> files;

    public ApiRequest(String url) {
        this.url = url;
        params = new JSONObject();
    }

    /**
     * A put that throws JSONException is printed and skipped, and the chain still returns this;
     * putting an existing key replaces its value.
     */
    public ApiRequest putParam(String key, String value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ApiRequest putParam(String key, int value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ApiRequest putParam(String key, long value) {
        try {
            params.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return this;
    }

    public ApiRequest addHeader(String key, String value) {
        if (headers == null) {
            headers = new Headers.Builder();
        }
        headers.add(key, value);
        return this;
    }

    /**
     * Entries keep insertion order, and reusing a fileName replaces the earlier file in its
     * original position.
     */
    public ApiRequest addFile(String fileName, File file) {
        if (files == null) {
            files = new LinkedHashMap<>();
        }
        files.put(fileName, file);
        return this;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Builds a fresh Headers snapshot on every call.
     */
    public Headers getHeaders() {
        return headers == null ? null : headers.build();
    }

    public JSONObject getParams() {
        return params;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Leaves the stored url unchanged, as HttpRequests.buildRequest does.
     */
    public String getFullUrl() {
        return appendParams(url);
    }

    public boolean hasFiles() {
        return files != null && files.size() > 0;
    }

    public LinkedHashMap<String, File> getFiles() {
        return files;
    }

    /**
     * With no params this returns the url unchanged, with no '?' added.
     */
    public String appendParams(String url) {
        StringBuilder urlBuilder = new StringBuilder();
        urlBuilder.append(url);
        if (params != null && params.length() > 0) {
            urlBuilder.append("?");
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    urlBuilder.append(key);
                    urlBuilder.append("=");
                    // String.valueOf turns int and long values into decimal text before URL
                    // encoding.
                    urlBuilder.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                urlBuilder.append("&");
            }
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }

        return urlBuilder.toString();
    }

    @Override
    public String toString() {
        return params == null ? "{}" : params.toString();
    }
}
