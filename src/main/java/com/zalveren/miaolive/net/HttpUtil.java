/*
 * Prepares ApiRequest objects and passes them to the com.app.http HttpUtil to be sent. postForm
 * adds device headers plus a few parameters and posts them as a form. postEncrypted adds
 * parameters including the socket token and a millisecond timestamp, AES-encrypts the request's
 * string form with the web token as key, and sends the bytes as the body. postJson sends the
 * parameters as plain JSON. Both add-parameter methods read UserSession and fill useridx and idx
 * only when the caller has not set them, so values set explicitly by ApiClient take precedence.
 */
package com.zalveren.miaolive.net;

import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.app.http.ApiRequest;
import com.app.http.HttpRequests;
import com.app.http.RequestData;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.AesCipher;
import com.zalveren.miaolive.manager.UserSession;
import com.zalveren.miaolive.model.User;
import com.zalveren.miaolive.util.ChannelUtils;
import com.zalveren.miaolive.util.DeviceUtils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.RequestBody;

public class HttpUtil {

    /**
     * Parsed once and reused for every request body this class builds.
     */
    private static MediaType formMediaType = MediaType.parse("application/x-www-form-urlencoded");
    private static MediaType jsonMediaType = MediaType.parse("application/json");

    /**
     * Adds the common headers and params, then sends the request.
     *
     * @param apiRequest request data
     * @param callback   response callback
     */
    public static void postForm(@NonNull ApiRequest apiRequest, Callback callback) {
        // The headers and defaults must be added before postAsync, because the library sends
        // whatever the request holds at that moment.
        addFormParams(apiRequest);
        com.app.http.HttpUtil.postAsync(apiRequest, callback);

    }

    /**
     * Adds the signed params and sends them encrypted as a form body.
     *
     * @param apiRequest request data
     * @param callback   response callback
     */
    public static void postEncrypted(@NonNull ApiRequest apiRequest, Callback callback) {
        // addSignedParams must run before encryptParams: encryption serializes
        // apiRequest.toString() at that point, so parameters added afterwards would not reach the
        // body.
        addSignedParams(apiRequest);
        byte[] bytes = encryptParams(apiRequest);
        // The encrypted bytes are labelled as a form body, but they are not url-encoded fields.
        RequestBody requestBody = RequestBody.create(formMediaType, bytes);
        // When debug logging is on, the parameters are logged in plain text before being sent.
        if (HttpRequests.debugLogging) {
            Log.i("HttpUtil", "doPost url==>" + apiRequest.getUrl() + "  params==>" + apiRequest.toString());
        }
        com.app.http.HttpUtil.execute(apiRequest.getUrl(), requestBody, apiRequest.getHeaders(), true, callback);

    }

    /**
     * Adds the same identity parameters as addSignedParams except the token, and does not fill
     * useridx or idx from the session. The parameter object's string form becomes the JSON body
     * unencrypted.
     */
    public static void postJson(@NonNull ApiRequest apiRequest, Callback callback) {
        apiRequest.putParam("channelId", ChannelUtils.getChannelName());
        apiRequest.putParam("version", "1.2.3");
        apiRequest.putParam("deviceType", "android");
        apiRequest.putParam("deviceId", DeviceUtils.getUniqueId(AppHolder.getInstance()));
        apiRequest.putParam("time", System.currentTimeMillis());
        apiRequest.putParam("bundleid", "41");
        apiRequest.addHeader("User-Agent", DeviceUtils.getUserAgent(AppHolder.getInstance()));
        RequestBody requestBody = RequestBody.create(jsonMediaType, apiRequest.getParams().toString());
        if (HttpRequests.debugLogging) {
            Log.i("HttpUtil", "doPost url==>" + apiRequest.getUrl() + "  params==>" + apiRequest.toString());
        }
        com.app.http.HttpUtil.execute(apiRequest.getUrl(), requestBody, apiRequest.getHeaders(), true, callback);
    }

    /**
     * The RequestData is passed to the library's postJson unchanged.
     */
    public static void send(RequestData requestData, Callback callback) {
        com.app.http.HttpUtil.postJson(requestData, callback);
    }

    public static void send(ApiRequest apiRequest, Callback callback) {
        postForm(apiRequest, callback);
    }

    /**
     * Passes the request to postAsync without adding any common headers or parameters.
     */
    public static void get(ApiRequest apiRequest, Callback callback) {
        com.app.http.HttpUtil.postAsync(apiRequest, callback);
    }

    /**
     * Channel, version, device type and device id go into headers, while only channelId and
     * bundleid go into the parameters. When no user is logged in, useridx and idx stay absent
     * unless the caller set them.
     */
    public static void addFormParams(@NonNull ApiRequest apiRequest) {
        apiRequest.addHeader("channelId", ChannelUtils.getChannelName());
        apiRequest.addHeader("version", "1.2.3");
        apiRequest.addHeader("deviceType", "android");
        apiRequest.addHeader("deviceId", DeviceUtils.getUniqueId(AppHolder.getInstance()));
        apiRequest.putParam("channelId", ChannelUtils.getChannelName());
        apiRequest.putParam("bundleid", "41");
        User user = UserSession.getInstance().getUser();
        if (!apiRequest.getParams().has("useridx") && user != null) {
            apiRequest.putParam("useridx", user.getIdx());
        }
        if (!apiRequest.getParams().has("idx") && user != null) {
            apiRequest.putParam("idx", user.getIdx());
        }
    }

    /**
     * Unlike addFormParams, the identity values here are parameters, not headers, so they end up
     * inside the encrypted body. time is in milliseconds, whereas getUserInfo uses seconds.
     */
    public static void addSignedParams(@NonNull ApiRequest apiRequest) {
        apiRequest.putParam("channelId", ChannelUtils.getChannelName());
        apiRequest.putParam("version", "1.2.3");
        apiRequest.putParam("deviceType", "android");
        apiRequest.putParam("deviceId", DeviceUtils.getUniqueId(AppHolder.getInstance()));
        String token = BaseSocket.getInstance().getToken();
        apiRequest.putParam("token", token);
        apiRequest.putParam("time", System.currentTimeMillis());
        apiRequest.putParam("bundleid", "41");
        apiRequest.addHeader("User-Agent", DeviceUtils.getUserAgent(AppHolder.getInstance()));
        User user = UserSession.getInstance().getUser();
        if (!apiRequest.getParams().has("useridx") && user != null) {
            apiRequest.putParam("useridx", user.getIdx());
        }
        if (!apiRequest.getParams().has("idx") && user != null) {
            apiRequest.putParam("idx", user.getIdx());
        }

    }

    /**
     * The key is the bytes of the socket's web token. When that token is null or empty, a fixed
     * fallback key is used so encryption can still proceed.
     */
    private static byte[] encryptParams(ApiRequest apiRequest) {
        String key = BaseSocket.getInstance().getWebToken();
        if (TextUtils.isEmpty(key)) {
            key = "DEFAULT_ENCRYPTION_KEY_PLACEHOLD";
        }
        return AesCipher.getInstance().encryptText(key.getBytes(), apiRequest.toString());
    }

}
