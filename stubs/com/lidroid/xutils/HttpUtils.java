/*
 * Replacement for xUtils 2's com.lidroid.xutils.HttpUtils (the library is served by no package
 * registry): synchronous requests over HttpURLConnection, which honours the JVM's http.proxyHost /
 * http.proxyPort settings.
 */
package com.lidroid.xutils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseStream;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {

    private final int timeout;

    /**
     * @param timeout connect and read timeout in milliseconds
     */
    public HttpUtils(int timeout) {
        this.timeout = timeout;
    }

    /**
     * This replacement keeps no reply cache, which is what an expiry of 0 asks for.
     */
    public HttpUtils configDefaultHttpCacheExpiry(long expiry) {
        // Any expiry, not only 0, leaves replies uncached here, while xUtils caches GET replies
        // for the given time.
        return this;
    }

    /**
     * This replacement keeps no reply cache, which is what an expiry of 0 asks for.
     */
    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        return this;
    }

    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url) throws HttpException {
        return sendSync(method, url, null);
    }

    /**
     * Sends the request on the calling thread. Body parameters go with every method but GET.
     *
     * @throws HttpException when the connection fails or the status is not 2xx
     */
    public ResponseStream sendSync(HttpRequest.HttpMethod method, String url, RequestParams params)
            throws HttpException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setRequestMethod(method.name());
            if (params != null && method != HttpRequest.HttpMethod.GET) {
                params.writeTo(connection);
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                String message = connection.getResponseMessage();
                connection.disconnect();
                throw new HttpException(status, message);
            }
            return new ResponseStream(connection);
        } catch (IOException e) {
            throw new HttpException(e);
        }
    }
}
