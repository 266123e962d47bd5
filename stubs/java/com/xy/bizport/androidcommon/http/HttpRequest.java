/*
 * Stand-in for the maker's common Android library (com.xy.bizport.androidcommon), written for this
 * SDK from its callers: an HTTP request over HttpURLConnection. A JSON
 * body is posted as application/json; with a download path, a 200 body is written to that file.
 * execute() never throws.
 */
package com.xy.bizport.androidcommon.http;

import com.xy.bizport.androidcommon.http.body.JSONBody;
import com.xy.bizport.androidcommon.util.IOUtils;
import com.xy.bizport.androidcommon.util.LogManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequest {

    private static final int TIMEOUT = 15000;

    private final String url;
    private final RequestMethod method;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private JSONBody body;
    private File downloadPath;

    public HttpRequest(String url, RequestMethod method) {
        this.url = url;
        this.method = method;
    }

    public void setHeader(String name, String value) {
        headers.put(name, value);
    }

    public void setBody(JSONBody body) {
        this.body = body;
    }

    public void setDownloadPath(File downloadPath) {
        this.downloadPath = downloadPath;
    }

    public HttpResponse execute() {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(method.name());
            for (Map.Entry<String, String> header : headers.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = connection.getResponseCode();
            InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
            byte[] bytes = in == null ? new byte[0] : IOUtils.readAll(in);
            if (code == 200 && downloadPath != null) {
                downloadPath.getParentFile().mkdirs();
                try (OutputStream out = new FileOutputStream(downloadPath)) {
                    out.write(bytes);
                }
                return new HttpResponse(code, "");
            }
            return new HttpResponse(code, new String(bytes, StandardCharsets.UTF_8));
        } catch (IOException | RuntimeException exception) {
            LogManager.e("HttpRequest", "%s %s failed: %s", method, url, exception);
            return new HttpResponse(-1, "");
        } finally {
            if (connection != null)
                connection.disconnect();
        }
    }
}
