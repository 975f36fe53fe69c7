/*
 * Replacement for xUtils 2's com.lidroid.xutils.http.client.HttpRequest (the library is served by no
 * package registry): only its HttpMethod enum, with the methods the app uses.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
