/*
 * Provides one shared client object whose methods each build an ApiRequest for a single endpoint,
 * fill in that endpoint's own parameters, and hand it to HttpUtil. Methods that call postForm send
 * the request with device headers added, and those that call postEncrypted send a signed,
 * AES-encrypted form body. getOnlineUserInfoObservable returns an RxJava Observable through
 * RequestExecutor instead of taking a callback. sendRawRequest and fetchUrl skip the common
 * parameters entirely. The methods keep no state between calls besides the singleton instance, so
 * they can be called in any order.
 */
package com.zalveren.miaolive.net;

import android.text.TextUtils;

import com.app.http.ApiRequest;
import com.app.http.HttpCallback;
import com.app.http.RequestData;
import com.zalveren.miaolive.AppHolder;
import com.zalveren.miaolive.crypto.Md5Util;
import com.zalveren.miaolive.model.Online;
import com.zalveren.miaolive.net.callback.EncryptedResponseParser;
import com.zalveren.miaolive.net.http.RequestExecutor;
import com.zalveren.miaolive.util.DeviceInfo;
import com.zalveren.miaolive.util.DeviceUtils;
import com.zalveren.miaolive.util.NetworkHelper;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.Request;
import io.reactivex.Observable;

public class ApiClient {

    /**
     * Created lazily by the first getInstance call and reused after that.
     */
    private static ApiClient instance;

    private ApiClient() {
    }

    /**
     * The second null check inside the lock stops a thread that waited for the lock from creating
     * another instance after the first thread has already set it.
     */
    public static ApiClient getInstance() {
        if (instance == null) {
            synchronized (ApiClient.class) {
                if (instance == null) {
                    instance = new ApiClient();
                }
            }
        }
        return instance;
    }

    /**
     * The stype parameter is sent only when stk is non-null. A null stk leaves it out of the
     * request rather than sending an empty value.
     */
    public void getPayAdviceRoom(String stk, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/room/GetPayAdviceRoom");
        if (stk != null) {
            apiRequest.putParam("stype", stk);
        }
        HttpUtil.postForm(apiRequest, callback);
    }

    public void getGiftList(String type, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/living/getGiftList");
        apiRequest.putParam("type", type);
        HttpUtil.postForm(apiRequest, callback);
    }

    public void getAppConfig(Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/about/AppConfig");
        HttpUtil.postForm(apiRequest, callback);
    }

    /**
     * The same userIdx value goes out under both userIdx and operid. postEncrypted then adds the
     * token, the timestamp and the session user before encrypting.
     */
    public void getAllFriendsList(int userIdx, int page, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Fans/getMyAllFriendsList");
        apiRequest.putParam("userIdx", userIdx);
        apiRequest.putParam("operid", userIdx);
        apiRequest.putParam("page", page);
        HttpUtil.postEncrypted(apiRequest, callback);
    }

    /**
     * anchorIdx fills useridx, so HttpUtil.addFormParams will not replace it with the logged-in
     * user; only idx is filled from the session.
     */
    public void getOnlineUserInfo(int anchorIdx, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Room/GetOnlineUserInfo");
        apiRequest.putParam("useridx", anchorIdx);
        apiRequest.putParam("version", "1.2.3");
        HttpUtil.postForm(apiRequest, callback);
    }

    public Observable<Online> getOnlineUserInfoObservable(int anchorIdx) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Room/GetOnlineUserInfo");
        apiRequest.putParam("useridx", anchorIdx);
        apiRequest.putParam("version", "1.2.3");
        // The empty braces create an anonymous subclass, so the type argument Online is kept in
        // that subclass's generic superclass at runtime.
        return RequestExecutor.executeRequest(apiRequest, new EncryptedResponseParser<Online>() {
        });
    }

    /**
     * A null or empty nn is sent as an empty string. The other values are passed through exactly
     * as given, including null.
     */
    public void checkMLiveToken(String idx, String nn, String pic, String key, String accountType, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Account/CheckMLiveToken");
        apiRequest.putParam("MLiveID", idx);
        apiRequest.putParam("name", TextUtils.isEmpty(nn) ? "" : nn);
        apiRequest.putParam("picprofile", pic);
        apiRequest.putParam("SKey", key);
        apiRequest.putParam("account_type", accountType);
        HttpUtil.postEncrypted(apiRequest, callback);
    }

    /**
     * Calls checkMLiveToken with a fixed default avatar URL as pic.
     */
    public void checkMLiveTokenDefaultAvatar(String idx, String nn, String key, String accountType, Callback callback) {
        checkMLiveToken(idx, nn, "https://cdn.example/default.png", key, accountType, callback);
    }

    /**
     * Fire-and-forget: the callback's onSuccess ignores the result. Because anchorId fills
     * useridx, the session user is used only for idx.
     */
    public void reportOnlineTime(int onlineTime, int anchorId) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Statistic/Newuseronlinetime");
        apiRequest.putParam("type", "1");
        apiRequest.putParam("useridx", anchorId);
        apiRequest.putParam("onlinetime", onlineTime);
        HttpUtil.postEncrypted(apiRequest, new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String msg) {

            }
        });
    }

    public void getVideoWatchList(int idx, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Activity/videoWatchList");
        apiRequest.putParam("useridx", String.valueOf(idx));
        HttpUtil.postForm(apiRequest, callback);
    }

    /**
     * A null httpCallback is replaced with a no-op callback, so postEncrypted always receives a
     * non-null callback. taskId fills idx, so the session user does not override it.
     */
    public void reportClick(String type, String taskId, String idx, HttpCallback httpCallback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Statistic/click_Statis");
        apiRequest.putParam("idx", taskId);
        apiRequest.putParam("type", type);
        apiRequest.putParam("useridx", idx);
        HttpUtil.postEncrypted(apiRequest, httpCallback == null ? new HttpCallback<String>() {
            @Override
            protected void onSuccess(int code, String msg) {

            }
        } : httpCallback);
    }

    public void getMyWard(String idx, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/UserInfo/MyWard");
        apiRequest.putParam("useridx", idx);
        HttpUtil.postForm(apiRequest, callback);
    }

    /**
     * The signature is the MD5 of the path, the current time in seconds, idx and a fixed string
     * concatenated. For example, curTime "1000" and idx 42 give "/userinfo/getuserinfo100042"
     * followed by that string. The same idx is sent as both curuseridx and touseridx.
     */
    public void getUserInfo(int idx, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/UserInfo/GetUserInfo");
        String curTime = String.valueOf(System.currentTimeMillis() / 1000);
        String sign = "/userinfo/getuserinfo" + curTime + idx + "SIGN_SALT_PLACEHOLDER";
        String signature = Md5Util.md5(sign);
        apiRequest.putParam("curuseridx", idx);
        apiRequest.putParam("touseridx", idx);
        apiRequest.putParam("token", BaseSocket.getInstance().getToken());
        apiRequest.putParam("signature", signature);
        apiRequest.setUrl(apiRequest.getUrl());
        HttpUtil.postForm(apiRequest, callback);
    }

    /**
     * idx is sent as fuserIdx and targetIdx as userIdx. type is passed through unchanged.
     */
    public void setFollowing(int idx, int targetIdx, int type, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Fans/SetFollowing");
        apiRequest.putParam("fuserIdx", idx);
        apiRequest.putParam("userIdx", targetIdx);
        apiRequest.putParam("type", type);
        HttpUtil.postEncrypted(apiRequest, callback);
    }

    /**
     * Combines the storage, memory and DPI strings the caller measured with device values read
     * from DeviceInfo. hasLiveLag is sent as liveLagType 1 or 0.
     */
    public void reportFrameRate(String idx, String phoneDPi, String SDTotalSize, String SDAvailableSize, String ramTotalSize, String ramAvailableSize, boolean hasLiveLag, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/Statistic/frameRate");
        apiRequest.putParam("useridx", idx);

        apiRequest.putParam("phoneBrand", DeviceInfo.getBrand());
        apiRequest.putParam("phoneModel", DeviceInfo.getModel());
        apiRequest.putParam("display", DeviceInfo.getBuildDisplay());
        apiRequest.putParam("phoneBoard", DeviceInfo.getBoard());
        apiRequest.putParam("phoneRelease", DeviceInfo.getOsVersion());
        apiRequest.putParam("cpuInfo", DeviceInfo.getCpuInfo());
        apiRequest.putParam("phoneDPI", phoneDPi);
        apiRequest.putParam("SDTotalSize", SDTotalSize);
        apiRequest.putParam("SDAvailableSize", SDAvailableSize);
        apiRequest.putParam("ramTotalSize", ramTotalSize);
        apiRequest.putParam("ramAvailableSize", ramAvailableSize);
        apiRequest.putParam("deviceId", DeviceUtils.getEncodedAppInfo());
        apiRequest.putParam("liveLagType", hasLiveLag ? 1 : 0);

        HttpUtil.postEncrypted(apiRequest, callback);
    }

    /**
     * data is used as the body exactly as given, and RequestData goes through HttpUtil.send. No
     * channel, device or session parameters are added.
     */
    public void sendRawRequest(String data, String url, ResponseCallback callback) {
        RequestData requestData = new RequestData();
        requestData.setUrl(url);
        requestData.setBody(data);
        HttpUtil.send(requestData, callback);
    }

    /**
     * When no network is available, the callback gets onFailure with a null Call and an
     * IOException, and no request is made. Otherwise a GET is sent on a client derived from the
     * shared one with a 1 s connect, 3 s read and 1 s write timeout. newBuilder leaves the shared
     * client's own timeouts unchanged.
     */
    public void fetchUrl(String url, Callback responseCallback) {
        if (!NetworkHelper.isNetworkAvailable(AppHolder.getInstance())) {
            responseCallback.onFailure(null, new IOException("network error"));
            return;
        }

        Request.Builder builder = new Request.Builder();
        Request request = builder.url(url).get().build();
        com.app.http.HttpUtil.getClient().newBuilder()
                .connectTimeout(1000, TimeUnit.MILLISECONDS)
                .readTimeout(3000, TimeUnit.MILLISECONDS)
                .writeTimeout(1000, TimeUnit.MILLISECONDS).build()
                .newCall(request).enqueue(responseCallback);
    }

    /**
     * anchorId is sent as useridx and fuserIdx as fuseridx, so the session user fills only idx.
     */
    public void shareLive(int rid, int fuserIdx, int anchorId, Callback callback) {
        ApiRequest apiRequest = new ApiRequest("https://api.example/statistic/shareLive");
        apiRequest.putParam("roomid", rid);
        apiRequest.putParam("useridx", anchorId);
        apiRequest.putParam("fuseridx", fuserIdx);
        HttpUtil.postEncrypted(apiRequest, callback);
    }

}
