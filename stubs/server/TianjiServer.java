// Stand-in for the app's backend server: an in-memory HTTP server on 127.0.0.1 (JDK httpserver +
// fastjson) that answers the app's API calls. TianjiURLCreator.SERVER_URL = server.url() points the
// app at it. Handlers are registered per path prefix by the four *Routes classes; the longest
// matching prefix wins. A handler's result is sent the way BaseModel.parseData reads it:
// JSON -> URLEncoder (UTF-8) -> gzip, unless it is a Raw response (plain text, files, plain JSON).
package server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.GZIPOutputStream;

public final class TianjiServer {

    /** Answers one request: a Map/List/JSONObject/bean (sent encoded), a Raw, or null (empty body). */
    public interface Handler {
        Object handle(Request r) throws Exception;
    }

    /** A response sent as it is: status, body bytes and content type. */
    public static final class Raw {
        public final int status;
        public final byte[] body;
        public final String contentType;

        public Raw(int status, byte[] body, String contentType) {
            this.status = status;
            this.body = body;
            this.contentType = contentType;
        }

        public static Raw of(byte[] body, String contentType) {
            return new Raw(200, body, contentType);
        }

        public static Raw text(String text) {
            return of(text.getBytes(StandardCharsets.UTF_8), "text/plain; charset=UTF-8");
        }

        /** Plain (not encoded) JSON, e.g. the push host's answers. */
        public static Raw json(Object value) {
            return of(toJson(value).getBytes(StandardCharsets.UTF_8), "application/json; charset=UTF-8");
        }
    }

    /** All in-memory state; an operator or test may read and change it. */
    public final Store store;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Handler> routes = new ConcurrentHashMap<>();

    private TianjiServer(Store store) throws IOException {
        this.store = store;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "tianji-server");
            t.setDaemon(true);
            return t;
        });
        server.setExecutor(executor);
        server.createContext("/", this::serve);
    }

    /** Loads server/data.json from the classpath, registers every area's routes and starts. */
    public static TianjiServer start() throws IOException {
        InputStream in = TianjiServer.class.getClassLoader().getResourceAsStream("server/data.json");
        if (in == null) {
            throw new IOException("server/data.json is not on the classpath");
        }
        JSONObject data;
        try (in) {
            data = JSON.parseObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        TianjiServer s = new TianjiServer(new Store(data));
        StartRoutes.register(s);
        NewsRoutes.register(s);
        StrategyRoutes.register(s);
        AccountRoutes.register(s);
        BackgroundRoutes.register(s);
        SettingRoutes.register(s);
        OldRoutes.register(s);
        s.server.start();
        return s;
    }

    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** A server-relative path (data.json keeps them so) made absolute on this server; http(s) URLs and null stay. */
    public String abs(String path) {
        return path == null || path.startsWith("http") ? path : url() + path;
    }

    /** A copy of a piece of data.json with every server-relative "wap/..." string in it made absolute. */
    public Object absAll(Object json) {
        return JSON.parse(JSON.toJSONString(json).replace("\"wap/", "\"" + url() + "wap/"));
    }

    /** The plain answer {"status":..., "message":...} the app's result beans read. */
    public static Map<String, Object> status(String status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Registers h for the path prefix (no leading slash needed), e.g. "mobile/loginnew". */
    public void route(String pathPrefix, Handler h) {
        routes.put(trim(pathPrefix), h);
    }

    /** The body the app's BaseModel.parseData reads: JSON, URL-encoded as UTF-8, gzipped. */
    public static byte[] encode(Object value) throws IOException {
        String text = URLEncoder.encode(toJson(value), StandardCharsets.UTF_8);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(bytes)) {
            gz.write(text.getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static String toJson(Object value) {
        return JSON.toJSONString(value, SerializerFeature.DisableCircularReferenceDetect);
    }

    private static String trim(String path) {
        int a = 0, b = path.length();
        while (a < b && path.charAt(a) == '/') a++;
        while (b > a && path.charAt(b - 1) == '/') b--;
        return path.substring(a, b);
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = trim(ex.getRequestURI().getPath());
            String prefix = null;
            for (String p : routes.keySet()) {
                boolean match = p.isEmpty() || path.equals(p) || path.startsWith(p + "/");
                if (match && (prefix == null || p.length() > prefix.length())) {
                    prefix = p;
                }
            }
            Raw raw;
            if (prefix == null) {
                raw = new Raw(404, ("no route: " + path).getBytes(StandardCharsets.UTF_8), "text/plain");
            } else {
                Request r = new Request(this, ex, path, prefix);
                raw = answer(routes.get(prefix), r);
            }
            ex.getResponseHeaders().set("Content-Type", raw.contentType);
            ex.sendResponseHeaders(raw.status, raw.body.length == 0 ? -1 : raw.body.length);
            if (raw.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(raw.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Raw answer(Handler h, Request r) {
        Object result;
        try {
            result = h.handle(r);
        } catch (Request.TokenError e) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("status", "-1");
            m.put("message", e.getMessage());
            result = m;
        } catch (Exception e) {
            e.printStackTrace();
            return new Raw(500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
        }
        if (result instanceof Raw) {
            return (Raw) result;
        }
        if (result == null) {
            return Raw.of(new byte[0], "application/octet-stream");
        }
        try {
            return Raw.of(encode(result), "application/octet-stream");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
