package com.zalveren.miaolive.net.exception;

import java.io.IOException;

/**
 * Thrown when the server answers with code 106.
 *
 */
public class SessionExpiredException extends IOException {

}
