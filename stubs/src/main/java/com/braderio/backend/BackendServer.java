// Stand-in for the app's web back end (which can't be had here): the server, its registry and its record.
package com.braderio.backend;

import com.sun.net.httpserver.HttpExchange;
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
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;

/**
 * A small web server on 127.0.0.1 answering the back-end paths the app calls, one Endpoint per
 * path (Routes lists them), from the data files in resources/backend/. It records every request
 * it receives, answered or not; an unknown path gets 404.
 *
 * Tests: {@code BackendServer server = BackendServer.start(0);} then point the system property
 * server.base at {@code server.baseUrl()}, read {@code server.received(path)}, and
 * {@code server.stop()}. Run: {@code java com.braderio.backend.BackendServer [port]} (18080 by
 * default).
 */
public final class BackendServer {

    private final HttpServer server;
    private final Map<String, Endpoint> endpoints = new ConcurrentHashMap<String, Endpoint>();
    private final Map<String, Integer> failures = new ConcurrentHashMap<String, Integer>();
    private final List<Request> received = new CopyOnWriteArrayList<Request>();

    private BackendServer(HttpServer server) {
        this.server = server;
    }

    /** Starts on the port (0 for a free one) with every endpoint of Routes. */
    public static BackendServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        final BackendServer backend = new BackendServer(http);
        Routes.addAll(backend);
        http.createContext("/", exchange -> backend.serve(exchange));
        http.setExecutor(Executors.newCachedThreadPool(task -> {
            Thread thread = new Thread(task, "backend-stand-in");
            thread.setDaemon(true);
            return thread;
        }));
        http.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** "http://127.0.0.1:port", the value for server.base. */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers the handler of a path (the whole path, e.g. "/srv/list"); a later one replaces it. */
    public void handle(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** The next request to path is answered with this HTTP status and an empty body. */
    public void failNext(String path, int status) {
        failures.put(path, status);
    }

    /** Every request received so far, oldest first. */
    public List<Request> received() {
        return new ArrayList<Request>(received);
    }

    /** The requests received for one path, oldest first. */
    public List<Request> received(String path) {
        List<Request> list = new ArrayList<Request>();
        for (Request request : received) {
            if (request.path().equals(path)) {
                list.add(request);
            }
        }
        return list;
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getRawPath(),
                    exchange.getRequestURI().getRawQuery(), readBody(exchange.getRequestBody()));
            request.setHeaders(exchange.getRequestHeaders());
            received.add(request);
            Integer failure = failures.remove(request.path());
            Endpoint endpoint = endpoints.get(request.path());
            Reply reply;
            if (failure != null) {
                reply = Reply.status(failure);
            } else if (endpoint == null) {
                reply = Reply.status(404);
            } else {
                reply = endpoint.answer(request);
            }
            byte[] body = reply.body();
            exchange.getResponseHeaders().add("Content-Type", reply.contentType());
            for (Map.Entry<String, String> header : reply.headers().entrySet()) {
                exchange.getResponseHeaders().add(header.getKey(), header.getValue());
            }
            exchange.sendResponseHeaders(reply.status(), body.length == 0 ? -1 : body.length);
            if (body.length > 0) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(body);
                }
            }
        } catch (RuntimeException e) {
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString(StandardCharsets.UTF_8.name());
    }

    public static void main(String[] args) throws IOException {
        BackendServer backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("back-end stand-in on " + backend.baseUrl());
        System.out.println("run the app with -Dserver.base=" + backend.baseUrl());
    }
}
