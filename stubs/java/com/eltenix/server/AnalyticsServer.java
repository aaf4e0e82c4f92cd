// Stand-in for the analytics SDK's server (the settings endpoint and the worker), for local runs
// and tests. Serves HTTPS on 127.0.0.1, on the port the SDK names (8090), with the key of the JVM's
// javax.net.ssl.keyStore; test runs resolve the SDK's host name to it (jdk.net.hosts.file) and
// trust that key. Names itself as the worker. Checks the request signature as the SDK's Request
// makes it: MD5 hex of the sorted name=value pairs (without "sig") joined by '&', plus the secret.
package com.eltenix.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.net.ssl.SSLContext;

import org.json.JSONObject;

public class AnalyticsServer {
    private final String appKey;
    private final String secretKey;
    private final int countForRequest;
    private final long timeForRequestSeconds;
    private final int eventParamsCount;
    private final List<String> batches = new ArrayList<String>();
    private int failPosts;
    private HttpsServer server;

    public AnalyticsServer(String appKey, String secretKey, int countForRequest, long timeForRequestSeconds, int eventParamsCount) {
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.countForRequest = countForRequest;
        this.timeForRequestSeconds = timeForRequestSeconds;
        this.eventParamsCount = eventParamsCount;
    }

    public void start() throws IOException {
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 8090), 0);
        try {
            server.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        server.createContext("/", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized List<String> batches() {
        return new ArrayList<String>(batches);
    }

    // The next count posts to /core answer 500
    public synchronized void failPosts(int count) {
        failPosts = count;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            List<String[]> params = parseQuery(exchange.getRequestURI().getRawQuery());
            if (!path.endsWith("/web") && !path.endsWith("/core")) {
                answer(exchange, 404, "");
            } else if (!appKey.equals(param(params, "id")) || !signature(params).equals(param(params, "sig"))) {
                answer(exchange, 403, "");
            } else if (path.endsWith("/web")) {
                if (!"get_worker_server_url_v2".equals(param(params, "f"))) {
                    answer(exchange, 404, "");
                    return;
                }
                JSONObject settings = new JSONObject();
                settings.put("worker", "https://" + exchange.getRequestHeaders().getFirst("Host"));
                settings.put("countForRequest", countForRequest);
                settings.put("timeForRequest", timeForRequestSeconds);
                settings.put("eventParamsCount", eventParamsCount);
                answer(exchange, 200, settings.toString());
            } else {
                String body = read(exchange.getRequestBody());
                synchronized (this) {
                    if (failPosts > 0) {
                        failPosts--;
                        answer(exchange, 500, "");
                        return;
                    }
                    batches.add(body);
                }
                System.out.println("analytics server received: " + body);
                answer(exchange, 200, "ok");
            }
        } catch (Exception e) {
            answer(exchange, 500, "");
        }
    }

    private static List<String[]> parseQuery(String rawQuery) {
        List<String[]> params = new ArrayList<String[]>();
        if (rawQuery == null)
            return params;
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.add(new String[]{URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8)});
        }
        return params;
    }

    private static String param(List<String[]> params, String name) {
        for (String[] p : params) {
            if (p[0].equals(name))
                return p[1];
        }
        return null;
    }

    private String signature(List<String[]> params) throws Exception {
        List<String[]> signed = new ArrayList<String[]>();
        for (String[] p : params) {
            if (!p[0].equals("sig"))
                signed.add(p);
        }
        signed.sort(Comparator.<String[], String>comparing(p -> p[0]).thenComparing(p -> p[1]));
        StringBuilder text = new StringBuilder();
        for (String[] p : signed)
            text.append(text.length() == 0 ? "" : "&").append(p[0]).append('=').append(p[1]);
        text.append(secretKey);
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8)))
            hex.append(String.format("%02x", b & 0xff));
        return hex.toString();
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        in.transferTo(bytes);
        return bytes.toString(StandardCharsets.UTF_8);
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        if (bytes.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        }
        exchange.close();
    }
}
