/*
 * OkHttp callback that reads the response body as text, turns it into the subclass's type argument
 * T, and delivers onSuccess or onError on the main thread through a Handler. T is captured once,
 * in the constructor, from the generic superclass. StringCallback subclasses get the raw body with
 * code 100. Otherwise the body must be a JSON object: its "code" becomes the result code, and its
 * "data" field is passed on as a string or parsed by Gson into T. Transport failures, a missing
 * response and parse errors go to onError.
 */
package com.app.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.internal.$Gson$Types;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基于Json数据的请求回调.
 */

public abstract class HttpCallback<T> implements Callback {

    private final String TAG = "HttpCallback";
    /**
     * Bound to the main looper, so onSuccess and onError run on the UI thread rather than on the
     * OkHttp worker thread that calls onResponse.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Type responseType;

    public HttpCallback() {
        // Needs a subclass that fixes T, such as new HttpCallback<User>() {...}; getClass() then
        // has HttpCallback<User> as its generic superclass.
        responseType = resolveResponseType(getClass());
    }

    @Override
    public void onFailure(Call call, final IOException e) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                onError("call failed!", e);
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) throws IOException {
        String errorMessage = "";
        boolean error = false;
        String responseBody;

        if (response != null) {
            // OkHttp response bodies are one-shot, so the text is read once here and reused by
            // every branch below.
            responseBody = response.body().string();
            if (responseBody == null) {
                // 未得到服务器响应数据
                errorMessage = "response is empty!";
                error = true;
            } else {
                HttpUrl requestUrl = call.request().url();

                if (HttpRequests.debugLogging) {
                    Log.i(TAG, "url=======>" + requestUrl.toString() + "\nresponse==>" + responseBody);
                }

                // StringCallback subclasses skip JSON parsing entirely, so even a non-JSON body
                // reaches onSuccess.
                if (this instanceof StringCallback) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // code set to 100
                            onSuccess(100, (T) responseBody);
                        }
                    });
                } else {
                    try {
                        // 对服务器返回的数据进行解析
                        JSONObject json = new JSONObject(responseBody);
                        final int resCode = json.optInt("code");
                        json.optString("msg");
                        // optString returns a nested object or array as its JSON text, which is
                        // what Gson parses below.
                        String resData = json.optString("data");

                        Type type = this.responseType;
                        // The raw class of T (for example, List for List<User>) is used only to
                        // spot String.
                        Class<?> dataType = TypeToken.get(type).getRawType();

                        if (dataType == String.class) {
                            // 已知返回类型为字符串，直接反馈
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    onSuccess(resCode, (T) resData);
                                }
                            });
                        } else {
                            // 其他情况，尝试解析成JavaBean
                            Gson gson = new Gson();
                            // Gson parses with the full generic type, so List<User> keeps its
                            // element type.
                            final T data = gson.fromJson(resData, type);

                            // When Gson yields null, neither onSuccess nor onError is posted.
                            if (data != null) {
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        onSuccess(resCode, data);
                                    }
                                });
                            }
                        }
                    } catch (final JSONException | JsonSyntaxException e) {
                        // A body that is not a JSON object, or data that does not match T, ends
                        // here and is reported to onError.
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onError("response parse failed!", e);
                            }
                        });
                    }
                }
            }
        } else {
            errorMessage = "response is null!";
            error = true;
        }

        // Only the null-response and null-body paths set error; parse failures above are posted
        // to onError directly.
        if (error) {
            final String message = errorMessage;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    onError(message, null);
                }
            });
        }
    }

    /**
     * Called when the request fails or no usable response was received.
     */
    protected void onError(String errorMsg, Exception e) {
        e.printStackTrace();
    }

    /**
     * Called when request success.
     *
     * @param code    业务处理错误码
     * @param results 响应数据
     */
    protected abstract void onSuccess(int code, T results);

    /**
     * Reads the first type argument of the direct superclass. For class X extends
     * StringCallback<String>, that superclass is StringCallback<String>, giving String. A raw
     * subclass fails here with RuntimeException. canonicalize converts the reflected type into
     * Gson's own type representation.
     */
    private Type resolveResponseType(Class<?> clazz) {
        Type type = clazz.getGenericSuperclass();
        if (type instanceof Class) {
            throw new RuntimeException("Missing type parameter.");
        }

        ParameterizedType cpt = (ParameterizedType) type;
        return $Gson$Types.canonicalize(cpt.getActualTypeArguments()[0]);
    }
}
