package licenseserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;

/**
 * Stand-in for the voice license server that LicenseServerClient calls. It always refuses: no key is
 * valid, no trial is granted, no license or trial is recovered. Each answer is built from the request's
 * device id and key. Binds 127.0.0.1 only; point LicenseServerClient.serverUrl at {@link #url()}.
 */
public final class LicenseServerStub {
    private final HttpServer server;

    public LicenseServerStub(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public LicenseServerStub start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        JSONObject answer;
        int status = 200;
        try {
            JSONObject request = new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            String deviceId = request.optString("deviceId");
            String shortId = request.optString("shortDeviceId", deviceId.length() > 8 ? deviceId.substring(0, 8).toUpperCase() : deviceId.toUpperCase());
            if (deviceId.isEmpty()) {
                status = 400;
                answer = refusal("missing_device_id", "Device id required");
            } else {
                switch (exchange.getRequestURI().getPath()) {
                    case "/license/validate" -> answer = refusal("invalid_key",
                            "License key " + request.optString("licenseKey").toUpperCase() + " is not valid for device " + shortId);
                    case "/license/recover" -> answer = new JSONObject().put("success", true).put("hasLicense", false)
                            .put("licenseKey", JSONObject.NULL).put("message", "No license found for device " + shortId);
                    case "/trial/recover" -> answer = refusal("no_trial", "No trial found for device " + shortId);
                    case "/trial/start" -> answer = refusal("trial_unavailable", "No trial available for device " + shortId
                            + (request.isNull("email") ? "" : " (" + request.optString("email") + ")"));
                    default -> {
                        status = 404;
                        answer = refusal("not_found", "Unknown call " + exchange.getRequestURI().getPath());
                    }
                }
            }
        } catch (Exception e) {
            status = 400;
            answer = refusal("bad_request", String.valueOf(e.getMessage()));
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JSONObject refusal(String error, String message) {
        try {
            return new JSONObject().put("success", false).put("error", error).put("message", message);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
