/*
 * Replacement for xUtils 2's com.lidroid.xutils.http.ResponseStream (the library is served by no
 * package registry): the body of a reply to HttpUtils.sendSync.
 */
package com.lidroid.xutils.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

public class ResponseStream {

    private final HttpURLConnection connection;

    public ResponseStream(HttpURLConnection connection) {
        this.connection = connection;
    }

    /**
     * Reads the whole body in the charset named by the reply's Content-Type, UTF-8 if none, and
     * closes the connection.
     */
    public String readString() throws IOException {
        String charset = "UTF-8";
        String contentType = connection.getContentType();
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                part = part.trim();
                if (part.toLowerCase().startsWith("charset=")) {
                    charset = part.substring("charset=".length()).replace("\"", "").trim();
                }
            }
        }
        InputStream in = connection.getInputStream();
        try {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                body.write(buffer, 0, count);
            }
            return new String(body.toByteArray(), charset);
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
