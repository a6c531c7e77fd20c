/*
 * Records the HTTP status code of a response and then delegates body parsing to the subclass's
 * parseBody.
 */
package com.zalveren.miaolive.net;

import java.io.IOException;

import okhttp3.Response;

/**
 * Response Parser
 *
 * @param <T> Response Data Type
 */

public abstract class ResponseParser<T> {

    /**
     * Overwritten on each parse, so a parser reused across responses holds only the status of the
     * most recent one.
     */
    protected int statusCode;

    public T parse(Response response) throws IOException {
        statusCode = response.code();
        return parseBody(response);
    }

    public int getStatusCode() {
        return statusCode;
    }

    protected abstract T parseBody(Response response) throws IOException;

}
