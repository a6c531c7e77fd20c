package com.zalveren.miaolive.net.callback;

/**
 *  Wraps an API response: a result code and its data.
 *
 */
public class ApiResponse<T> {
    /**
     * These fields are set through JSON deserialization; the class has no setters.
     */
    private int code;
    private T data;

    public int getCode() {
        return code;
    }

    public T getData() {
        return data;
    }
}
