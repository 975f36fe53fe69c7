/*
 * Replacement for xUtils 2's com.lidroid.xutils.http.RequestParams (the library is served by no
 * package registry): string and file body parameters, written to an HttpURLConnection as an
 * application/x-www-form-urlencoded body, or as multipart/form-data when a file is present.
 */
package com.lidroid.xutils.http;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

public class RequestParams {

    private static final String CHARSET = "UTF-8";

    /**
     * A repeated name replaces the earlier value here, whereas xUtils keeps string body parameters
     * in a list and sends each one.
     */
    private final Map<String, String> stringParams = new LinkedHashMap<String, String>();
    private final Map<String, File> fileParams = new LinkedHashMap<String, File>();

    /**
     * A null value is kept as an empty string.
     */
    public void addBodyParameter(String name, String value) {
        stringParams.put(name, value == null ? "" : value);
    }

    /**
     * Sent as a file part named name, with the file's own name as filename.
     */
    public void addBodyParameter(String name, File file) {
        if (file == null) {
            throw new IllegalArgumentException("File may not be null");
        }
        fileParams.put(name, file);
    }

    /**
     * The string parameters in the order added (values never null).
     */
    public Map<String, String> getStringParams() {
        return stringParams;
    }

    /**
     * The file parameters in the order added.
     */
    public Map<String, File> getFileParams() {
        return fileParams;
    }

    /**
     * Sets the connection's Content-Type and writes the body. Call before the connection is
     * connected, after its request method is set.
     */
    public void writeTo(HttpURLConnection connection) throws IOException {
        connection.setDoOutput(true);
        if (fileParams.isEmpty()) {
            connection.setRequestProperty("Content-Type",
                    "application/x-www-form-urlencoded; charset=" + CHARSET);
            StringBuilder body = new StringBuilder();
            for (Map.Entry<String, String> param : stringParams.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                body.append(URLEncoder.encode(param.getKey(), CHARSET)).append('=')
                        .append(URLEncoder.encode(param.getValue(), CHARSET));
            }
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body.toString().getBytes(CHARSET));
            } finally {
                out.close();
            }
            return;
        }

        String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        OutputStream out = new BufferedOutputStream(connection.getOutputStream());
        try {
            for (Map.Entry<String, String> param : stringParams.entrySet()) {
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + param.getKey() + "\"\r\n"
                        + "Content-Type: text/plain; charset=" + CHARSET + "\r\n\r\n").getBytes(CHARSET));
                out.write(param.getValue().getBytes(CHARSET));
                out.write("\r\n".getBytes(CHARSET));
            }
            for (Map.Entry<String, File> param : fileParams.entrySet()) {
                File file = param.getValue();
                out.write(("--" + boundary + "\r\n"
                        + "Content-Disposition: form-data; name=\"" + param.getKey()
                        + "\"; filename=\"" + file.getName() + "\"\r\n"
                        + "Content-Type: application/octet-stream\r\n\r\n").getBytes(CHARSET));
                InputStream in = new FileInputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = in.read(buffer)) != -1) {
                        out.write(buffer, 0, count);
                    }
                } finally {
                    in.close();
                }
                out.write("\r\n".getBytes(CHARSET));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(CHARSET));
        } finally {
            out.close();
        }
    }
}
