/*
 * Stand-in for the SDK's servers (game/API server, pay server, log server, data hub, report and crash
 * endpoints): not the real services. One plain HTTP (port 80) and HTTPS (port 443) server on 127.0.0.1,
 * reached through the hosts file of the run (stubs/hosts), answering each endpoint the code calls with
 * data computed from the request. Endpoints are keyed by host and path ("host/path").
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Each request on either port goes through dispatch, which reads the body, wraps it in a Call,
 * appends it to RECEIVED and hands it to the endpoint registered for host plus path. An unmatched
 * key gets an empty 404, and a RuntimeException from an endpoint becomes a 500 carrying the
 * exception text. Call strips the port from Host and merges query parameters with a form body; the
 * body is parsed second, so it wins on a duplicate name. The static block registers the endpoint
 * classes, and a later route call for the same key replaces the earlier one. start does nothing
 * once it has succeeded, and HTTPS needs the standin.keystore property to name a PKCS12 store.
 */
public final class SdkServers {

    /** What an endpoint does with one call. */
    public interface Endpoint {
        void handle(Call call) throws IOException;
    }

    /** One request as received, with the ways to answer it. */
    public static final class Call {
        public final HttpExchange exchange;
        public final String host;
        public final String path;
        public final String method;
        public final String body;
        public final Map<String, String> params;

        Call(HttpExchange exchange, String body) {
            this.exchange = exchange;
            String h = exchange.getRequestHeaders().getFirst("Host");
            this.host = h == null ? "" : h.replaceAll(":\\d+$", "");
            this.path = exchange.getRequestURI().getPath();
            this.method = exchange.getRequestMethod();
            this.body = body;
            this.params = new LinkedHashMap<>();
            parseForm(exchange.getRequestURI().getRawQuery(), params);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type == null || type.contains("x-www-form-urlencoded")) {
                parseForm(body, params);
            }
        }

        public String param(String name) {
            return params.get(name);
        }

        public void reply(String text) throws IOException {
            reply(200, text);
        }

        public void reply(int status, String text) throws IOException {
            byte[] data = text.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
            exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }

        public void replyBytes(String contentType, byte[] data) throws IOException {
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(200, data.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(data);
            }
        }
    }

    /** Every call received, oldest first, as "host/path" with its parameters and body. */
    public static final List<Call> RECEIVED = new CopyOnWriteArrayList<>();

    private static final Map<String, Endpoint> ENDPOINTS = new ConcurrentHashMap<>();
    private static boolean started;

    static {
        ApiEndpoints.register();
        LogServerEndpoints.register();
        DataHubEndpoints.register();
        ReportEndpoints.register();
        CrashEndpoints.register();
    }

    private SdkServers() {
    }

    /** Sets the endpoint that answers host + path, e.g. "api.logserver.example/api/log/check". */
    public static void route(String hostAndPath, Endpoint endpoint) {
        ENDPOINTS.put(hostAndPath, endpoint);
    }

    public static synchronized void start() {
        if (started) {
            return;
        }
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", SdkServers::dispatch);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", SdkServers::dispatch);
            https.setExecutor(Executors.newCachedThreadPool());
            https.start();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stand-in servers did not start", e);
        }
    }

    /** Calls received by host + path, oldest first. */
    public static List<Call> received(String hostAndPath) {
        List<Call> calls = new CopyOnWriteArrayList<>();
        for (Call call : RECEIVED) {
            if ((call.host + call.path).equals(hostAndPath)) {
                calls.add(call);
            }
        }
        return calls;
    }

    private static SSLContext sslContext() throws Exception {
        KeyStore store = KeyStore.getInstance("PKCS12");
        char[] password = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            store.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        exchange.getRequestBody().transferTo(body);
        Call call = new Call(exchange, body.toString(StandardCharsets.UTF_8));
        RECEIVED.add(call);
        Endpoint endpoint = ENDPOINTS.get(call.host + call.path);
        try {
            if (endpoint == null) {
                call.reply(404, "");
            } else {
                endpoint.handle(call);
            }
        } catch (RuntimeException e) {
            call.reply(500, String.valueOf(e));
        } finally {
            exchange.close();
        }
    }

    private static void parseForm(String text, Map<String, String> into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException notAForm) {
                // a body that is not a form (e.g. Boom's JSON): endpoints read call.body
            }
        }
    }
}
