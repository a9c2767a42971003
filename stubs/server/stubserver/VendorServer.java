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
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A stand-in for the vendor's HTTP backend, which cannot be had; used by the tests and the start command.
 * It listens on 127.0.0.1 at the ports the app's URLs name; stubs/hosts points the app's host names here.
 * Endpoints are found by the last segment of the request path and answer in the envelope
 * JsonRequestCallback reads: {"result": 0, "message": "", ...data fields}.
 */
public class VendorServer {
    private static final int[] PORTS = {80, 8080, 8090};
    private static final String LISTENING = "stubserver.listening";
    private static final String OWNER = "stubserver.owner";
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
        /** The file parts of a multipart body, by name. */
        public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();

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

    /**
     * Starts the server once per JVM and returns the running instance. Robolectric loads this class
     * once per sandbox, so the sockets are kept JVM-wide (in the system properties, as JDK types)
     * and the instance of the sandbox that last called start answers on them.
     */
    @SuppressWarnings("unchecked")
    public static synchronized VendorServer start() {
        if (instance == null) {
            instance = new VendorServer();
        }
        Properties jvm = System.getProperties();
        synchronized (jvm) {
            List<HttpServer> listening = (List<HttpServer>) jvm.get(LISTENING);
            if (listening == null) {
                listening = instance.listen();
                jvm.put(LISTENING, listening);
            }
            if (jvm.get(OWNER) != instance) {
                for (HttpServer server : listening) {
                    if (jvm.get(OWNER) != null) {
                        server.removeContext("/");
                    }
                    server.createContext("/", instance::handle);
                }
                jvm.put(OWNER, instance);
            }
            instance.servers.clear();
            instance.servers.addAll(listening);
        }
        return instance;
    }

    private VendorServer() {
        SportEndpoints.register(this);
        FirewallEndpoints.register(this);
        WeatherEndpoints.register(this);
        SyncEndpoints.register(this);
        SourceDataEndpoints.register(this);
        ModelEndpoints.register(this);
        LoginEndpoints.register(this);
        FirmwareEndpoints.register(this);
        AccountInfoEndpoints.register(this);
    }

    private List<HttpServer> listen() {
        List<HttpServer> listening = new ArrayList<HttpServer>();
        try {
            for (int port : PORTS) {
                HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
                server.setExecutor(executor);
                // HttpServer's dispatcher thread takes its daemon flag from the thread that starts it.
                executor.submit(server::start).get();
                listening.add(server);
            }
        } catch (Exception e) {
            for (HttpServer server : listening) {
                server.stop(0);
            }
            throw new IllegalStateException("cannot listen on 127.0.0.1 at " + Arrays.toString(PORTS), e);
        }
        return listening;
    }

    public synchronized void stop() {
        for (HttpServer server : servers) {
            server.stop(0);
        }
        servers.clear();
        executor.shutdownNow();
        System.getProperties().remove(LISTENING);
        System.getProperties().remove(OWNER);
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

    /** A file answer (e.g. a captcha image): sent as its bytes, its name in Content-Disposition. */
    public static final class FileAnswer {
        public final String fileName;
        public final String contentType;
        public final byte[] bytes;

        public FileAnswer(String fileName, String contentType, byte[] bytes) {
            this.fileName = fileName;
            this.contentType = contentType;
            this.bytes = bytes;
        }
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
            if ("POST".equals(exchange.getRequestMethod()) && contentType != null
                    && contentType.startsWith("multipart/form-data")) {
                parseMultipart(readAll(exchange.getRequestBody()),
                        contentType.replaceAll(".*boundary=\"?([^\";]+).*", "$1"), params, request.files);
            }
            Endpoint endpoint = endpoints.get(path.substring(path.lastIndexOf('/') + 1));
            Object answer = endpoint == null ? fail(404, "no such endpoint: " + path) : endpoint.answer(request);
            if (answer instanceof FileAnswer) {
                FileAnswer file = (FileAnswer) answer;
                exchange.getResponseHeaders().set("Content-Type", file.contentType);
                exchange.getResponseHeaders().set("Content-Disposition", "attachment; filename=\"" + file.fileName + "\"");
                exchange.sendResponseHeaders(200, file.bytes.length);
                exchange.getResponseBody().write(file.bytes);
                exchange.close();
                return;
            }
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

    /** Splits a multipart/form-data body: text parts into params, file parts (with a filename) into files. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        for (String part : new String(body, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int start = part.indexOf("\r\n\r\n");
            Matcher name = Pattern.compile("[; ]name=\"([^\"]*)\"").matcher(start < 0 ? "" : part.substring(0, start));
            if (name.find() && part.endsWith("\r\n")) {
                byte[] value = part.substring(start + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
                if (part.substring(0, start).contains("filename=")) {
                    files.put(name.group(1), value);
                } else {
                    params.put(name.group(1), new String(value, StandardCharsets.UTF_8));
                }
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
