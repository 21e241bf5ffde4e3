package standin;

import com.sun.net.httpserver.HttpServer;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the wake-word sample-upload server, on 127.0.0.1: POST /upload takes a multipart
 * body whose "audio" part is a RIFF/WAVE file and a device id header; it answers 200 with the
 * device's counts {"success":true,"today":N,"total":N}, 400 for a body without a WAV file, and
 * 429 once a device has sent dailyLimit samples.
 */
public final class SampleUploadStandIn implements Closeable {
    private final HttpServer server;
    private final Map<String, Integer> counts = new ConcurrentHashMap<>();

    public SampleUploadStandIn(int dailyLimit) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 8);
        server.createContext("/upload", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String device = String.valueOf(exchange.getRequestHeaders().getFirst("X-Device-Id"));
            int code;
            String reply;
            if (!"POST".equals(exchange.getRequestMethod()) || !containsWav(body)) {
                code = 400;
                reply = "{\"success\":false,\"error\":\"No WAV audio in request\"}";
            } else if (counts.getOrDefault(device, 0) >= dailyLimit) {
                code = 429;
                reply = "{\"success\":false,\"error\":\"Daily sample limit reached\"}";
            } else {
                int n = counts.merge(device, 1, Integer::sum);
                code = 200;
                reply = "{\"success\":true,\"today\":" + n + ",\"total\":" + n + "}";
            }
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "application/json");
            exchange.sendResponseHeaders(code, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    /** Samples taken from all devices. */
    public int total() {
        return counts.values().stream().mapToInt(Integer::intValue).sum();
    }

    private static boolean containsWav(byte[] b) {
        for (int i = 0; i + 12 <= b.length; i++) {
            if (b[i] == 'R' && b[i + 1] == 'I' && b[i + 2] == 'F' && b[i + 3] == 'F'
                    && b[i + 8] == 'W' && b[i + 9] == 'A' && b[i + 10] == 'V' && b[i + 11] == 'E') return true;
        }
        return false;
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
