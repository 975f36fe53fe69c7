/*
 * Replacement for xUtils 2's com.lidroid.xutils.exception.HttpException (the library is served by no
 * package registry): thrown by HttpUtils.sendSync for a failed connection or a reply outside 2xx.
 */
package com.lidroid.xutils.exception;

public class HttpException extends Exception {

    /**
     * The status survives only inside the message text.
     */
    public HttpException(int statusCode, String message) {
        super(statusCode + " " + message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
