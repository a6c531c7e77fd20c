/*
 * OkHttp callback like HttpCallback, except that Gson turns the whole response body into T rather
 * than a "data" field, and a String T receives the raw body. The body must first parse as a
 * JSONObject, whose "code" is passed to onSuccess. If it does not parse, String callbacks still
 * succeed with code 200 and other types go to onError. All results are posted to the main thread,
 * and T is read once from the subclass's generic superclass.
 */
package com.app.http;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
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

public abstract class JsonCallback<T> implements Callback {

    private final String TAG = "JsonCallback";
    /**
     * Main-looper handler: onSuccess and onError run on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private Type responseType;

    public JsonCallback() {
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
        final String responseBody;

        if (response != null) {
            // OkHttp response bodies are one-shot, so the text is read once and reused by every
            // branch below.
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

                Type type = this.responseType;
                // The raw class of T (for example, List for List<User>) is computed before the try
                // so that the JSONException handler can check it too.
                Class<?> dataType = TypeToken.get(type).getRawType();

                // 解析服务器返回的数据
                try {
                    JSONObject json = new JSONObject(responseBody);
                    // optInt gives 0 when "code" is absent.
                    final int resCode = json.optInt("code");

                    if (dataType == String.class) {
                        // 已知返回类型为字符串，直接反馈
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(resCode, (T) responseBody);
                            }
                        });
                    } else {
                        // 其他情况，尝试解析成JavaBean
                        Gson gson = new Gson();
                        // The whole body maps to T. For {"code":0,"user":{...}}, T must model both
                        // code and user, unlike HttpCallback, which reads only data.
                        final T data = gson.fromJson(responseBody, type);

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
                } catch (JSONException e) {
                    // A String callback still succeeds on a non-JSON body, with a fixed code of
                    // 200; other types are reported through onError.
                    if (dataType == String.class) {
                        // if callback for string and has not been done(json pharse error!)
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onSuccess(200, (T) responseBody);
                            }
                        });
                    } else {
                        e.printStackTrace();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onError("response parse failed!", e);
                            }
                        });
                    }
                } catch (JsonParseException e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            onError("response parse failed!", e);
                        }
                    });
                }
            }
        } else {
            errorMessage = "response is null!";
            error = true;
        }

        // Only the null-response and null-body paths set the error flag.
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
     * Same lookup as in HttpCallback: the first type argument of the direct superclass, with a raw
     * subclass rejected by RuntimeException.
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
