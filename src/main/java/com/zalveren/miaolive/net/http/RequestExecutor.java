package com.zalveren.miaolive.net.http;

import com.app.http.ApiRequest;
import com.app.http.HttpExecutor;
import com.zalveren.miaolive.net.HttpUtil;
import com.zalveren.miaolive.net.callback.ResponseParser;
import com.zalveren.miaolive.net.exception.ResponseException;

import okhttp3.MediaType;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

public class RequestExecutor {
    private static MediaType formMediaType;

    static {
        formMediaType = MediaType.parse("application/x-www-form-urlencoded");
    }

    @SuppressWarnings("unchecked")
    public static <T> Observable<T> executeRequest(final ApiRequest request, final ResponseParser<T> parser) {
        // Form parameters are added here. The network call itself is deferred until subscription.
        HttpUtil.addFormParams(request);

        return Observable.fromCallable(() -> (T) parseResponse(parser, request))
                .subscribeOn(Schedulers.io());
    }

    private static Object parseResponse(ResponseParser parser, ApiRequest request) throws Exception {
        // A null from the parser, such as the encrypted parser's result when its data does not
        // decrypt, becomes a ResponseException. Subscribers then get an error rather than null.
        Object responseObj = parser.parse(request.getUrl(), HttpExecutor.execute(request));
        if (responseObj == null) {
            throw new ResponseException("empty response");
        }

        return responseObj;
    }
}
