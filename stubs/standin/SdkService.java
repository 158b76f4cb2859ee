/*
 * Stand-in for the SDK's own ad service (settings, device stat, event log, RTB ads, in-house
 * settings and files): a small HTTP server on 127.0.0.1. It answers each path with the body it was
 * handed for that path (a path it was handed nothing for, such as a tracking hit, gets an empty
 * 200) and keeps every request it received. It computes nothing.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class SdkService implements HttpHandler {

    /** One request as the service received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final String query;
        public final String authorization;
        public final String body;

        Request(String method, String path, String query, String authorization, String body) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.authorization = authorization;
            this.body = body;
        }
    }

    private final HttpServer server;
    private final Map<String, byte[]> bodies = new ConcurrentHashMap<>();
    private final Map<String, Integer> codes = new ConcurrentHashMap<>();
    private final List<Request> received = new ArrayList<>();

    public SdkService() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /** "127.0.0.1:port", the value of the app's welvito.sdk.host meta-data. */
    public String host() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    /** Answers requests whose path ends with {@code pathSuffix} with {@code body} and HTTP 200. */
    public SdkService answer(String pathSuffix, String body) {
        return answer(pathSuffix, body.getBytes(StandardCharsets.UTF_8), 200);
    }

    public SdkService answer(String pathSuffix, byte[] body, int code) {
        bodies.put(pathSuffix, body);
        codes.put(pathSuffix, code);
        return this;
    }

    /** The requests received so far whose path ends with {@code pathSuffix}. */
    public synchronized List<Request> received(String pathSuffix) {
        List<Request> out = new ArrayList<>();
        for (Request r : received) {
            if (r.path.endsWith(pathSuffix)) {
                out.add(r);
            }
        }
        return out;
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        ByteArrayOutputStream in = new ByteArrayOutputStream();
        InputStream is = exchange.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = is.read(buf)) > 0; ) {
            in.write(buf, 0, n);
        }
        synchronized (this) {
            received.add(new Request(exchange.getRequestMethod(), path, exchange.getRequestURI().getRawQuery(),
                    exchange.getRequestHeaders().getFirst("Authorization"), in.toString("UTF-8")));
        }
        String key = null;
        for (String suffix : bodies.keySet()) {
            if (path.endsWith(suffix) && (key == null || suffix.length() > key.length())) {
                key = suffix;
            }
        }
        byte[] body = key == null ? new byte[0] : bodies.get(key);
        int code = key == null ? 200 : codes.get(key);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }
}
