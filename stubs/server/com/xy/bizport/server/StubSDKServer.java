/*
 * Stand-in for the SDK's server, which can't be had here: an HTTP server on 127.0.0.1 (a free
 * port) that answers the SDK's calls from a data folder, read anew on every request:
 *   keys.json        {md5: AES key}            POST /rcs/encryptKey {"md5"}
 *   resources.json   [UI resource rows]        POST /rcs/resources {"v"}, /rcs/resource/update
 *   publicinfo.json  {number: info}            POST /publicinfo/query {"phone_number"}
 *   files/...        what the rows' urls name  GET
 * A row's url that starts with "/" is answered as an absolute URL on this server. A missing data
 * file is answered with HTTP 500.
 */
package com.xy.bizport.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StubSDKServer implements Closeable {

    private final File dataDir;
    private final HttpServer server;

    private StubSDKServer(File dataDir) throws IOException {
        this.dataDir = dataDir;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static StubSDKServer start(File dataDir) throws IOException {
        return new StubSDKServer(dataDir);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod())) {
                File file = new File(dataDir, path);
                boolean inside = file.getCanonicalPath().startsWith(dataDir.getCanonicalPath() + File.separator);
                if (inside && file.isFile())
                    send(exchange, 200, Files.readAllBytes(file.toPath()));
                else
                    send(exchange, 404, new byte[0]);
                return;
            }
            JSONObject request = new JSONObject(readBody(exchange.getRequestBody()));
            Object data;
            switch (path) {
                case "/rcs/encryptKey":
                    data = keys(request.optString("md5"));
                    break;
                case "/rcs/resources":
                    data = resources(request.optString("v"), null, null);
                    break;
                case "/rcs/resource/update":
                    data = resources(null, request.optString("code"), request.optString("serviceType"));
                    break;
                case "/publicinfo/query":
                    JSONObject info = read("publicinfo.json").optJSONObject(request.optString("phone_number"));
                    data = info != null ? info : new JSONObject();
                    break;
                default:
                    send(exchange, 404, new byte[0]);
                    return;
            }
            JSONObject answer = new JSONObject().put("code", 0).put("data", data);
            send(exchange, 200, answer.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException exception) {
            send(exchange, 500, String.valueOf(exception).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JSONObject keys(String md5) throws IOException, JSONException {
        JSONObject keys = read("keys.json");
        if (md5.isEmpty())
            return keys;
        JSONObject found = new JSONObject();
        if (keys.has(md5))
            found.put(md5, keys.getString(md5));
        return found;
    }

    /**
     * Rows whose version is above the given one, or rows of the given code and service type.
     */
    private JSONArray resources(String version, String code, String serviceType) throws IOException, JSONException {
        JSONArray rows = new JSONArray(text("resources.json"));
        JSONArray found = new JSONArray();
        for (int i = 0; i < rows.length(); i++) {
            JSONObject row = rows.getJSONObject(i);
            boolean wanted = version != null
                    ? row.optString("v").compareTo(version) > 0
                    : row.optString("code").equals(code) && row.optString("serviceType").equals(serviceType);
            if (!wanted)
                continue;
            if (row.optString("url").startsWith("/"))
                row.put("url", url() + row.optString("url"));
            found.put(row);
        }
        return found;
    }

    private JSONObject read(String name) throws IOException, JSONException {
        return new JSONObject(text(name));
    }

    private String text(String name) throws IOException {
        return new String(Files.readAllBytes(new File(dataDir, name).toPath()), StandardCharsets.UTF_8);
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        String body = out.toString(StandardCharsets.UTF_8);
        return body.isEmpty() ? "{}" : body;
    }

    private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
