/*
 * An IOException, so it travels through the parsers' IOException throws clauses.
 */
package com.zalveren.miaolive.net.exception;

import java.io.IOException;

public class ResponseException extends IOException {

    public ResponseException() {
    }

    public ResponseException(String s) {
        super(s);
    }
}
