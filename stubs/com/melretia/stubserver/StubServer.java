/*
 * Stand-in for the app's backend (which can't be had): a small working HTTP server on 127.0.0.1 that
 * answers the calls the app makes under /controllers/consumer/ (V1) and /controllers/consumerV2/ (V2),
 * and the geocode lookup, computing each answer from what it stores (StubStore, seeded from
 * stubs/server-data.json). Start it with StubServer.start(port) (0 = a free port) or from the command
 * line (see README); point the app at it with the system property app.server.url.
 */
package com.melretia.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    public static final String SERVER_URL_PROPERTY = "app.server.url";
    private static final String PORT_DIR_V1 = "/controllers/consumer/";
    private static final String PORT_DIR_V2 = "/controllers/consumerV2/";
    private static final String GEOCODE_PATH = "/maps/api/geocode/json";

    /** One endpoint: returns an object to send as JSON, or a String to send as it is. */
    public interface Endpoint {
        Object handle(Call call) throws Exception;
    }

    /** What the app sent: form fields (url-encoded or multipart), query parameters and uploaded files. */
    public static class Call {
        public final String method;
        public final boolean v2;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, byte[]> files = new LinkedHashMap<>();
        public final Map<String, String> fileNames = new LinkedHashMap<>();

        Call(String method, boolean v2) {
            this.method = method;
            this.v2 = v2;
        }

        public String get(String name) {
            String value = params.get(name);
            if (value == null) {
                for (Map.Entry<String, String> e : params.entrySet()) {
                    if (e.getKey().equalsIgnoreCase(name)) {
                        return e.getValue();
                    }
                }
            }
            return value;
        }

        public String get(String name, String fallback) {
            String value = get(name);
            return value == null ? fallback : value;
        }
    }

    private final HttpServer mServer;
    private final Map<String, Endpoint> mEndpoints = new HashMap<>();
    private final Gson mGson = new GsonBuilder().serializeNulls().create();
    public final StubStore store;

    private StubServer(HttpServer server, StubStore store) {
        this.mServer = server;
        this.store = store;
        StubEndpoints.registerAll(this);
        mServer.createContext("/", this::serve);
        mServer.setExecutor(Executors.newFixedThreadPool(4));
        mServer.start();
    }

    public static StubServer start(int port) throws IOException {
        return start(port, new File(System.getProperty("stubserver.data", "stubs/server-data.json")));
    }

    public static StubServer start(int port, File dataFile) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        return new StubServer(server, StubStore.load(dataFile));
    }

    /** Registers an endpoint path such as "user/login" (served under V1 and V2 alike). */
    public void register(String path, Endpoint endpoint) {
        mEndpoints.put(path.toLowerCase(), endpoint);
    }

    public String getBaseUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        boolean v2 = path.startsWith(PORT_DIR_V2);
        String endpointPath;
        if (v2) {
            endpointPath = path.substring(PORT_DIR_V2.length());
        } else if (path.startsWith(PORT_DIR_V1)) {
            endpointPath = path.substring(PORT_DIR_V1.length());
        } else if (path.equals(GEOCODE_PATH)) {
            endpointPath = "geocode";
        } else {
            endpointPath = path.startsWith("/") ? path.substring(1) : path;
        }
        Call call = new Call(exchange.getRequestMethod(), v2);
        try {
            parseQuery(exchange.getRequestURI().getRawQuery(), call.params);
            byte[] body = exchange.getRequestBody().readAllBytes();
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.toLowerCase().startsWith("multipart/")) {
                parseMultipart(body, contentType, call);
            } else if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
                parseQuery(new String(body, StandardCharsets.UTF_8), call.params);
            }
            Endpoint endpoint = mEndpoints.get(endpointPath.toLowerCase());
            if (endpoint == null) {
                send(exchange, 404, "Not found: " + endpointPath, "text/plain");
                return;
            }
            Object result;
            synchronized (store) {
                result = endpoint.handle(call);
            }
            if (result instanceof String) {
                send(exchange, 200, (String) result, "text/plain");
            } else if (result instanceof byte[]) {
                exchange.getResponseHeaders().set("Content-Type", "image/png");
                exchange.sendResponseHeaders(200, ((byte[]) result).length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write((byte[]) result);
                }
            } else {
                send(exchange, 200, mGson.toJson(result), "application/json");
            }
        } catch (Exception e) {
            send(exchange, 500, String.valueOf(e), "text/plain");
        }
    }

    private static void send(HttpExchange exchange, int status, String text, String type) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseQuery(String query, Map<String, String> into) {
        if (query == null || query.isEmpty()) {
            return;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void parseMultipart(byte[] body, String contentType, Call call) {
        String boundary = null;
        for (String part : contentType.split(";")) {
            part = part.trim();
            if (part.startsWith("boundary=")) {
                boundary = part.substring("boundary=".length()).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String delimiter = "--" + boundary;
        int pos = text.indexOf(delimiter);
        while (pos >= 0) {
            int start = pos + delimiter.length();
            if (text.startsWith("--", start)) {
                break;
            }
            int headersEnd = text.indexOf("\r\n\r\n", start);
            int next = text.indexOf(delimiter, start);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = text.substring(start, headersEnd);
            int contentEnd = next - 2; // the CRLF before the delimiter
            byte[] content = new byte[Math.max(0, contentEnd - (headersEnd + 4))];
            System.arraycopy(body, headersEnd + 4, content, 0, content.length);
            String name = headerParam(headers, "name");
            String fileName = headerParam(headers, "filename");
            if (name != null) {
                if (fileName != null) {
                    call.files.put(name, content);
                    call.fileNames.put(name, fileName);
                } else {
                    call.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String headers, String param) {
        String key = " " + param + "=\"";
        int i = headers.indexOf(key);
        if (i < 0) {
            key = ";" + param + "=\"";
            i = headers.indexOf(key);
        }
        if (i < 0) {
            return null;
        }
        int end = headers.indexOf('"', i + key.length());
        return end < 0 ? null : headers.substring(i + key.length(), end);
    }

    /** Runs the server from the command line: java ... com.melretia.stubserver.StubServer [port] */
    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        StubServer server = start(port);
        System.out.println("Stand-in server at " + server.getBaseUrl() + " (set -D" + SERVER_URL_PROPERTY + "=" + server.getBaseUrl() + ")");
    }
}
