package homeassistant;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for a Home Assistant server: its login flow and token endpoints (/auth/login_flow,
 * /auth/token), a token check (/api/) and the dashboard page. Users are given by the caller;
 * flows, codes and tokens are made per request and kept in memory. Binds 127.0.0.1 only.
 * Other areas add endpoints with {@link #handle(String, Handler)} (longest path prefix wins).
 */
public final class HomeAssistantStub {
    /** One endpoint: answers a request from its method, path, headers and body. */
    public interface Handler {
        Response handle(String method, String path, Map<String, String> headers, String body) throws Exception;
    }

    public record Response(int status, String contentType, String body) {
        public static Response json(int status, String body) {
            return new Response(status, "application/json", body);
        }
    }

    public final Map<String, String> users = new ConcurrentHashMap<>();
    /** access token -> expiry (ms) */
    public final Map<String, Long> accessTokens = new ConcurrentHashMap<>();
    final Map<String, String> refreshTokens = new ConcurrentHashMap<>();
    final Map<String, String> flows = new ConcurrentHashMap<>();
    final Map<String, String> codes = new ConcurrentHashMap<>();
    public long tokenLifetimeSeconds = 1800;
    private final Map<String, Handler> handlers = new LinkedHashMap<>();
    private final HttpServer server;

    public HomeAssistantStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::dispatch);
        handle("/auth/login_flow", this::loginFlow);
        handle("/auth/token", this::token);
        handle("/api/", (m, p, h, b) -> authorized(h)
                ? Response.json(200, "{\"message\":\"API running.\"}")
                : Response.json(401, "{\"message\":\"Unauthorized\"}"));
        // Every other path, /auth/authorize included, gets this page; Home Assistant serves its
        // login page at /auth/authorize.
        handle("/", (m, p, h, b) -> new Response(200, "text/html", dashboardPage(p)));
    }

    public HomeAssistantStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public HomeAssistantStub addUser(String username, String password) {
        users.put(username, password);
        return this;
    }

    public void handle(String pathPrefix, Handler handler) {
        handlers.put(pathPrefix, handler);
    }

    /** True when the request carries a current access token. */
    public boolean authorized(Map<String, String> headers) {
        String auth = headers.getOrDefault("authorization", "");
        Long expiry = auth.startsWith("Bearer ") ? accessTokens.get(auth.substring(7)) : null;
        return expiry != null && expiry > System.currentTimeMillis();
    }

    private void dispatch(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getRawPath();
        if (ex.getRequestURI().getRawQuery() != null) path += "?" + ex.getRequestURI().getRawQuery();
        String best = null;
        for (String prefix : handlers.keySet()) {
            if (path.startsWith(prefix) && (best == null || prefix.length() > best.length())) best = prefix;
        }
        Map<String, String> headers = new HashMap<>();
        ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
        Response r;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            r = handlers.get(best).handle(ex.getRequestMethod(), path, headers, body);
        } catch (Exception e) {
            r = Response.json(500, "{\"message\":\"" + e + "\"}");
        }
        // Image bodies carry their bytes one per char (ISO-8859-1)
        byte[] out = r.body().getBytes(r.contentType().startsWith("image/") ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", r.contentType());
        ex.sendResponseHeaders(r.status(), out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** POST /auth/login_flow starts a flow; POST /auth/login_flow/{id} checks username and password. */
    private Response loginFlow(String method, String path, Map<String, String> headers, String body) {
        String[] parts = path.split("/");
        if (parts.length == 3) {
            String flowId = UUID.randomUUID().toString().replace("-", "");
            // The handler and redirect_uri fields are not read or checked, unlike Home Assistant's
            // login flow.
            flows.put(flowId, field(body, "client_id"));
            return Response.json(200, "{\"type\":\"form\",\"flow_id\":\"" + flowId + "\",\"step_id\":\"init\",\"errors\":{}}");
        }
        String flowId = parts[3];
        if (!flows.containsKey(flowId)) return Response.json(404, "{\"message\":\"Invalid flow specified\"}");
        String password = users.get(field(body, "username"));
        if (password == null || !password.equals(field(body, "password"))) {
            return Response.json(200, "{\"type\":\"form\",\"flow_id\":\"" + flowId + "\",\"step_id\":\"init\",\"errors\":{\"base\":\"invalid_auth\"}}");
        }
        String clientId = flows.remove(flowId);
        String code = UUID.randomUUID().toString().replace("-", "");
        codes.put(code, clientId);
        return Response.json(200, "{\"type\":\"create_entry\",\"flow_id\":\"" + flowId + "\",\"result\":\"" + code + "\"}");
    }

    /** POST /auth/token (form): authorization_code gives access + refresh tokens, refresh_token a new access token. */
    private Response token(String method, String path, Map<String, String> headers, String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        String grant = form.getOrDefault("grant_type", "");
        String refresh = null;
        // The request's client_id is never matched to the code's or refresh token's client, unlike
        // Home Assistant, which refuses a mismatch.
        if (grant.equals("authorization_code") && codes.remove(form.getOrDefault("code", "")) != null) {
            refresh = UUID.randomUUID().toString().replace("-", "");
            refreshTokens.put(refresh, form.getOrDefault("client_id", ""));
        } else if (!grant.equals("refresh_token") || !refreshTokens.containsKey(form.getOrDefault("refresh_token", ""))) {
            return Response.json(400, "{\"error\":\"invalid_grant\"}");
        }
        // Access tokens are random hex strings here; Home Assistant issues signed JWTs.
        String access = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(access, System.currentTimeMillis() + tokenLifetimeSeconds * 1000);
        return Response.json(200, "{\"access_token\":\"" + access + "\",\"token_type\":\"Bearer\",\"expires_in\":" + tokenLifetimeSeconds
                + (refresh != null ? ",\"refresh_token\":\"" + refresh + "\"" : "") + "}");
    }

    /** The frontend: without stored tokens it goes to the login page, else it shows the dashboard named by the path. */
    private static String dashboardPage(String path) {
        return "<!DOCTYPE html><html><head><title>Home Assistant</title></head><body><h1>" + path.replace("<", "&lt;") + "</h1>"
                + "<script>if (!localStorage.getItem('hassTokens') && !location.pathname.startsWith('/auth/')) "
                + "location.href = '/auth/authorize?response_type=code&client_id=' + encodeURIComponent(location.origin + '/')"
                + " + '&redirect_uri=' + encodeURIComponent(location.href);</script></body></html>";
    }

    /** A string field of a flat JSON object. */
    static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1).replace("\\\"", "\"").replace("\\\\", "\\") : null;
    }

    /** Runs the stand-in on its own: {@code HomeAssistantStub [port] [user:password ...]}. */
    public static void main(String[] args) throws IOException {
        HomeAssistantStub stub = new HomeAssistantStub(args.length > 0 ? Integer.parseInt(args[0]) : 8123);
        for (int i = 1; i < args.length; i++) {
            String[] up = args[i].split(":", 2);
            stub.addUser(up[0], up[1]);
        }
        stub.start();
        System.out.println("Home Assistant stand-in on 127.0.0.1:" + stub.port());
    }
}
