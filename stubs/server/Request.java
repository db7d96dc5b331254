// Stand-in for the app's backend server: one request as a handler sees it (method, path, the path
// segments after the route prefix, query + form parameters, raw body) and the app's token check.
package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Request {

    /** Thrown by checkToken; the server answers {"status":"-1","message":...}. */
    public static final class TokenError extends RuntimeException {
        TokenError(String message) {
            super(message);
        }
    }

    public final TianjiServer server;
    public final String method;
    /** Decoded path without the leading slash, e.g. "mobile/statistics/adStay/10001". */
    public final String path;
    /** The decoded path segments after the route prefix. */
    public final List<String> segments;
    /** Query and form parameters (form wins on a clash). */
    public final Map<String, String> params;
    public final byte[] body;
    public final String contentType;

    Request(TianjiServer server, HttpExchange ex, String path, String prefix) throws IOException {
        this.server = server;
        this.method = ex.getRequestMethod();
        this.path = path;
        List<String> segs = new ArrayList<>();
        for (String s : path.substring(prefix.length()).split("/")) {
            if (!s.isEmpty()) segs.add(s);
        }
        this.segments = Collections.unmodifiableList(segs);
        this.body = ex.getRequestBody().readAllBytes();
        this.contentType = ex.getRequestHeaders().getFirst("Content-Type");
        Map<String, String> p = new LinkedHashMap<>();
        parseForm(ex.getRequestURI().getRawQuery(), p);
        if (body.length > 0 && (contentType == null || contentType.contains("x-www-form-urlencoded"))) {
            parseForm(new String(body, StandardCharsets.UTF_8), p);
        }
        this.params = Collections.unmodifiableMap(p);
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null) return;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            if (k.isEmpty()) continue;
            into.put(URLDecoder.decode(k, StandardCharsets.UTF_8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
    }

    /** The parameter, or null. */
    public String param(String name) {
        return params.get(name);
    }

    public String param(String name, String def) {
        String v = params.get(name);
        return v == null ? def : v;
    }

    /** The i-th segment after the route prefix, or null. */
    public String segment(int i) {
        return i >= 0 && i < segments.size() ? segments.get(i) : null;
    }

    public Store store() {
        return server.store;
    }

    /** Token check with the uid from the "uid" parameter, else the last path segment; returns the uid. */
    public String checkToken() {
        String uid = param("uid");
        if (uid == null || uid.isEmpty()) {
            uid = segments.isEmpty() ? null : segments.get(segments.size() - 1);
        }
        return checkToken(uid);
    }

    /**
     * Checks that the "token" parameter is the app's StringUtils.getMD5Token(uid, rawToken) for the
     * raw token the store gave this uid at login; returns the uid, else throws TokenError.
     */
    public String checkToken(String uid) {
        if (!server.store.tokenValid(uid, param("token"))) {
            throw new TokenError("登录已失效，请重新登录");
        }
        return uid;
    }
}
