package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A stand-in for the vendor's HTTP backend, which cannot be had; used by the tests and the start command.
 * It listens on 127.0.0.1 at the ports the app's URLs name; stubs/hosts points the app's host names here.
 * Endpoints are found by the last segment of the request path and answer in the envelope
 * JsonRequestCallback reads: {"result": 0, "message": "", ...data fields}.
 */
public class VendorServer {
    private static final int[] PORTS = {80, 8080, 8090};
    private static VendorServer instance;

    /** One endpoint: returns a Map, JsonObject or other object (sent as the envelope), or a String (sent as-is). */
    public interface Endpoint {
        Object answer(Request request) throws Exception;
    }

    /** One request: the method, the path with runs of '/' collapsed, the parameters and the headers. */
    public static class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Headers headers;

        public Request(String method, String path, Map<String, String> params, Headers headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final List<HttpServer> servers = new ArrayList<HttpServer>();
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "vendor-server");
        thread.setDaemon(true);
        return thread;
    });

    /** Starts the server once per JVM and returns the running instance. */
    public static synchronized VendorServer start() {
        if (instance == null) {
            instance = new VendorServer();
        }
        return instance;
    }

    private VendorServer() {
        try {
            for (int port : PORTS) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.createContext("/", this::handle);
                server.setExecutor(executor);
                // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
                executor.submit(server::start).get();
                servers.add(server);
            }
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("cannot listen on 127.0.0.1 at " + Arrays.toString(PORTS), e);
        }
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
        synchronized (VendorServer.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    /** Registers the endpoint for a path's last segment, e.g. "loginAction!login.do", replacing any earlier one. */
    public VendorServer on(String lastSegment, Endpoint endpoint) {
        endpoints.put(lastSegment, endpoint);
        return this;
    }

    public static Map<String, Object> ok() {
        return new LinkedHashMap<String, Object>();
    }

    public static Map<String, Object> fail(int code, String message) {
        Map<String, Object> answer = new LinkedHashMap<String, Object>();
        answer.put("result", code);
        answer.put("message", message);
        return answer;
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String body;
        try {
            URI uri = exchange.getRequestURI();
            // A path that starts with "//" parses as an authority; put it back before collapsing.
            String authority = uri.getScheme() == null && uri.getAuthority() != null ? "/" + uri.getAuthority() : "";
            String path = (authority + uri.getPath()).replaceAll("/+", "/");
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(uri.getRawQuery(), params);
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            if ("POST".equals(exchange.getRequestMethod()) && contentType != null
                    && contentType.startsWith("application/x-www-form-urlencoded")) {
                parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8), params);
            }
            Request request = new Request(exchange.getRequestMethod(), path, params, exchange.getRequestHeaders());
            Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
            Object answer = endpoint == null ? fail(404, "no such endpoint: " + path) : endpoint.answer(request);
            body = answer instanceof String ? (String) answer : envelope(answer);
        } catch (Exception e) {
            status = 500;
            body = e.toString();
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }

    private String envelope(Object answer) {
        JsonObject json = gson.toJsonTree(answer == null ? ok() : answer).getAsJsonObject();
        if (!json.has("result")) {
            json.addProperty("result", 0);
        }
        if (!json.has("message")) {
            json.addProperty("message", "");
        }
        return gson.toJson(json);
    }

    private static void parseForm(String form, Map<String, String> params) throws IOException {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            if (!name.isEmpty()) {
                params.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("VendorServer listening on 127.0.0.1 ports " + Arrays.toString(PORTS));
        Thread.currentThread().join();
    }
}
