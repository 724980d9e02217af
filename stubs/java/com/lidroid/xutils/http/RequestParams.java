/*
 * Stand-in for xUtils 2's RequestParams, written from its callers: body parameters sent as a
 * form-urlencoded UTF-8 body, or as multipart/form-data when a File was added.
 */
package com.lidroid.xutils.http;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * Body parameters of a POST, kept in the order they were added.
 */
public class RequestParams {
    /** Each entry is {name, String or File}. */
    private final List<Object[]> bodyParams = new ArrayList<>();
    private boolean hasFile;

    public void addBodyParameter(String name, String value) {
        bodyParams.add(new Object[]{name, value});
    }

    public void addBodyParameter(String name, File file) {
        bodyParams.add(new Object[]{name, file});
        hasFile = true;
    }

    /**
     * Writes the parameters as the request body of conn (used by HttpUtils). A null string value
     * is written as the bare name.
     */
    public void writeTo(HttpURLConnection conn) throws IOException {
        conn.setDoOutput(true);
        if (!hasFile) {
            StringBuilder sb = new StringBuilder();
            for (Object[] p : bodyParams) {
                if (sb.length() > 0) {
                    sb.append('&');
                }
                sb.append(URLEncoder.encode((String) p[0], "UTF-8"));
                if (p[1] != null) {
                    sb.append('=').append(URLEncoder.encode((String) p[1], "UTF-8"));
                }
            }
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            }
            return;
        }
        String boundary = UUID.randomUUID().toString().replace("-", "");
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = conn.getOutputStream()) {
            for (Object[] p : bodyParams) {
                StringBuilder head = new StringBuilder("--").append(boundary)
                        .append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"');
                if (p[1] instanceof File) {
                    File file = (File) p[1];
                    head.append("; filename=\"").append(file.getName())
                            .append("\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                    Files.copy(file.toPath(), out);
                } else {
                    head.append("\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n")
                            .append(p[1] == null ? "" : (String) p[1]);
                    out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                }
                out.write("\r\n".getBytes(StandardCharsets.UTF_8));
            }
            out.write(("--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
    }
}
