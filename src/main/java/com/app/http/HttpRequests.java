/*
 * Turns an ApiRequest into OkHttp Request objects. buildRequest makes a bodiless request with a
 * query string, which is a GET by OkHttp's default. buildRequestWithBody makes a POST when a body
 * is given. buildBody chooses a multipart body when files are attached and a form body otherwise.
 * In each case the params come from the request's JSONObject. debugLogging is a process-wide
 * switch.
 */
package com.app.http;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求构建器.
 */

public class HttpRequests {

    private static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json");
    private static final MediaType OCTET_STREAM_TYPE = MediaType.parse("application/octet-stream");

    /**
     * Read by HttpUtil, HttpCallback and JsonCallback to decide whether to log URLs, params and
     * response bodies.
     */
    public static boolean debugLogging = false;

    /**
     * Params become a query string appended to the request URL; the request's stored url is left
     * unchanged, so a second call on the same request builds the same URL.
     */
    public static Request buildRequest(ApiRequest request) {
        Request.Builder builder = new Request.Builder();
        // 拼接路径参数到url中
        StringBuilder urlBuilder = new StringBuilder(request.getUrl());
        Headers headers = request.getHeaders();
        if (headers != null) {
            builder.headers(headers);
        }
        JSONObject params = request.getParams();
        if (params != null && params.length() > 0) {
            urlBuilder.append("?");
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    urlBuilder.append(key);
                    urlBuilder.append("=");
                    urlBuilder.append(URLEncoder.encode(String.valueOf(params.get(key)), "UTF-8"));
                    urlBuilder.append("&");
                } catch (JSONException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            // Removes the trailing '&' left by the last pair.
            urlBuilder.deleteCharAt(urlBuilder.length() - 1);
        }
        builder.url(urlBuilder.toString());
        return builder.build();
    }

    public static Request buildRequestWithBody(String url, RequestBody requestBody, Headers headers) {
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        if (requestBody != null) {
            // With no body, the builder keeps OkHttp's default GET method.
            builder.post(requestBody);
        }

        if (headers != null) {
            builder.headers(headers);
        }

        return builder.build();
    }

    // build request body
    static RequestBody buildBody(ApiRequest request) {
        // Attached files force multipart/form-data; otherwise the params are sent as
        // application/x-www-form-urlencoded.
        if (request.hasFiles()) {
            return buildMultipartBody(request, request.getFiles());
        } else {
            return buildFormBody(request.getParams());
        }
    }

    // build form body from request params
    private static RequestBody buildFormBody(JSONObject params) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null && params.length() > 0) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // Values are converted to text, so an int 5 is sent as "5".
                    builder.add(key, String.valueOf(params.get(key)));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return builder.build();
    }

    private static RequestBody buildMultipartBody(ApiRequest request, LinkedHashMap<String, File> files) {
        MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
        multipartBodyBuilder.setType(MultipartBody.FORM);

        JSONObject params = request.getParams();

        // Unlike buildFormBody, there is no emptiness check; the params become form parts ahead of
        // the file parts.
        if (params != null) {
            Iterator<String> keys = params.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    multipartBodyBuilder.addFormDataPart(key,
                            params.getString(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        if (files.size() > 0) {
            for (Map.Entry<String, File> fileEntry : files.entrySet()) {
                File file = fileEntry.getValue();
                // A missing file or a directory is skipped without notice. Each kept file is sent
                // under its map key, with its own name as the filename and an octet-stream type.
                if (file.exists() && file.isFile()) {
                    multipartBodyBuilder.addFormDataPart(fileEntry.getKey(),
                            file.getName(),
                            RequestBody.create(OCTET_STREAM_TYPE, file));
                }
            }
        }

        return multipartBodyBuilder.build();
    }
}
