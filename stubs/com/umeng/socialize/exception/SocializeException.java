/*
 * Stand-in for the Umeng social SDK's com.umeng.socialize.exception.SocializeException (the SDK is
 * served by no package registry): the error a failed sign-in reports.
 */
package com.umeng.socialize.exception;

public class SocializeException extends RuntimeException {

    public SocializeException(String message) {
        super(message);
    }
}
