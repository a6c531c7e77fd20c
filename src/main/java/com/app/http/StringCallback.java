package com.app.http;

/**
 * 返回字符串的请求回调.
 */

public abstract class StringCallback<T extends String> extends HttpCallback<T> {
}
