/*
 * Runs the RequestHelper calls against a local HttpServer that records each request as "method uri
 * body" and echoes it back after "ok". The If-Modified-Since value is appended to the record when
 * present. Each call carries a request id, and its callback adds "id result" or "id failed status"
 * to results. awaitResults polls that list while pumping the main looper for posted callbacks. The
 * server.base property points the requests at this server whatever host the URL names. The tests
 * cover the echoed lines, a 304 for a matching date, a 404 and a closed port.
 */
package com.braderio.m9ikandian.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.HeaderManager;
import com.braderio.m9ikandian.entity.httpparam.PluginParam;
import com.braderio.m9ikandian.network.callback.HttpCallback;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {

    /**
     * Sent as Last-Modified on every response. A request whose If-Modified-Since equals it exactly
     * gets 304.
     */
    private static final String LAST_MODIFIED = "Tue, 15 Dec 2026 08:00:00 GMT";
    private HttpServer server;
    /**
     * received is filled on the server's thread, so it is guarded there; results is filled by the
     * callbacks.
     */
    private final List<String> received = new ArrayList<String>();
    private final List<String> results = new ArrayList<String>();

    /** Echoes each request; a request whose If-Modified-Since is current gets 304. */
    @Before
    public void startServer() throws IOException {
        // Port 0 picks a free port, and the backlog of 0 means the default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            String line = exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + read(exchange.getRequestBody());
            String header = exchange.getRequestHeaders().getFirst("If-Modified-Since");
            synchronized (received) {
                // The since= suffix lets a test see which header value the client sent.
                received.add(header == null ? line : line + " since=" + header);
            }
            exchange.getResponseHeaders().add("Last-Modified", LAST_MODIFIED);
            byte[] body = ("ok " + line).getBytes("UTF-8");
            // 304 takes precedence over 404: a matching date gets 304 even on a missing path.
            // Otherwise any path containing "missing" gets 404 and everything else gets 200.
            int status = LAST_MODIFIED.equals(header) ? 304 : exchange.getRequestURI().getPath().contains("missing") ? 404 : 200;
            // For a 304 the length is -1, meaning no body, so nothing is written.
            exchange.sendResponseHeaders(status, status == 304 ? -1 : body.length);
            if (status != 304) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        System.setProperty("server.base", "http://127.0.0.1:" + server.getAddress().getPort());
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Cleared so the base does not carry over into other tests.
        System.clearProperty("server.base");
    }

    /**
     * Reads until end of stream and decodes as UTF-8; an empty body gives "".
     */
    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toString("UTF-8");
    }

    /**
     * A failure records the status code, which is -1 when no HTTP status came back, as in the 304
     * and closed-port cases.
     */
    private final HttpCallback2 callback = new HttpCallback2() {
        @Override
        public void onSuccess(int requestId, String result) {
            results.add(requestId + " " + result);
        }

        @Override
        public void onFailure(int requestId, com.b.a.d.c_2 error, int statusCode) {
            assertNotNull(error);
            results.add(requestId + " failed " + statusCode);
        }
    };

    /** Runs the main looper until count results came in, for at most 10 s. */
    private void awaitResults(int count) throws InterruptedException {
        // Exactly count results are required once the loop ends, so an extra callback also fails.
        // The message shows the list so far.
        for (int i = 0; i < 1000 && results.size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(results.toString(), count, results.size());
    }

    @Test
    public void getsPostsAndUploadsReachTheServerWithTheCallersRequestId() throws Exception {
        com.b.a.c_2 client = M9iApp.getInstance().getLiteHttp();
        // The PluginParam fields become the sdk_name and cpu query parameters. A GET has no body,
        // so the echoed line ends in a space.
        RequestHelper.getWithParams(client, "https://www.tvhelper.example/jitvui/sdkfile/get.action",
                new PluginParam("msc", "armeabi"), 1, callback);
        awaitResults(1);
        assertEquals("1 ok GET /jitvui/sdkfile/get.action?sdk_name=msc&cpu=armeabi ", results.get(0));

        // The name/value pairs are posted form-encoded, so {"a":1} arrives as %7B%22a%22%3A1%7D.
        RequestHelper.uploadFiles(client, "https://www.tvhelper.example/getGame.action",
                new String[] {"data"}, new String[] {"{\"a\":1}"}, 2, callback);
        awaitResults(2);
        assertEquals("2 ok POST /getGame.action data=%7B%22a%22%3A1%7D", results.get(1));

        File file = File.createTempFile("upload", ".txt");
        Files.write(file.toPath(), "log line".getBytes("UTF-8"));
        // The file's bytes arrive as the raw request body.
        RequestHelper.uploadFile(client, "https://www.tvremote.example/upload.action", file.getPath(), 3, callback);
        awaitResults(3);
        assertEquals("3 ok POST /upload.action log line", results.get(2));

        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("If-Modified-Since", "x");
        // This call takes no client argument. The callback's c receives the echoed body, and the
        // caller's header reaches the server, as the received record with since=x shows.
        RequestHelper.postWithHeaders("https://www.tvremote.example/report.action", "{\"b\":2}",
                new com.b.a.f.b_2<String>() {
                    @Override
                    public void c(String s, com.b.a.k.b_2<String> response) {
                        results.add("4 " + s);
                    }
                }, headers);
        awaitResults(4);
        assertEquals("4 ok POST /report.action {\"b\":2}", results.get(3));
        assertEquals("POST /report.action {\"b\":2} since=x", received.get(3));

        // A path containing "missing" makes the server answer 404, which reaches onFailure as that
        // status.
        RequestHelper.getWithCallback(client, "https://www.tvremote.example/missing.action", 5, callback);
        awaitResults(5);
        assertEquals("5 failed 404", results.get(4));
    }

    @Test
    public void headerRequestsSendTheSavedDateAndHandTheHeadersOn() throws Exception {
        final List<String> outcomes = new ArrayList<String>();
        HttpCallback headerCallback = new HttpCallback() {
            @Override
            public void onSuccess(int requestId, String result, com.b.a.c.f[] headers, com.b.a.c.d status) {
                for (com.b.a.c.f header : headers) {
                    if (header.getName().equals("Last-Modified")) {
                        // Storing Last-Modified through HeaderManager is what lets the next
                        // getHomeTabHeaders call carry it.
                        HeaderManager.getInstance(M9iApp.getInstance()).saveHomeTabDate(header.getValue());
                    }
                }
                results.add(requestId + " " + status.getCode());
            }

            @Override
            public void onFailure(int requestId, com.b.a.d.c_2 error, int statusCode, com.b.a.c.f[] headers, com.b.a.c.d status) {
                results.add(requestId + " failed " + statusCode + " " + status.getCode());
            }
        };
        HeaderManager headerManager = HeaderManager.getInstance(M9iApp.getInstance());
        String url = "https://www.tvremote.example/jitvui/dic/menu/get.action";
        // The headers are fetched anew for each call, so the second call picks up the date saved
        // by the first.
        RequestHelper.getWithHeaders(M9iApp.getInstance().getLiteHttp(), url, null, 7, headerManager.getHomeTabHeaders(), headerCallback);
        awaitResults(1);
        RequestHelper.getWithHeaders(M9iApp.getInstance().getLiteHttp(), url, null, 8, headerManager.getHomeTabHeaders(), headerCallback);
        awaitResults(2);
        // The 304 arrives as a failure with statusCode -1 and a status object whose code is 304.
        assertEquals("[7 200, 8 failed -1 304]", results.toString());
        assertTrue(received.get(1).endsWith("since=" + LAST_MODIFIED));
    }

    @Test
    public void anUnreachableServerGivesTheFailure() throws Exception {
        // Binding and then closing yields a port nothing listens on, so the connect fails and
        // onFailure receives -1.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty("server.base", "http://127.0.0.1:" + closedPort);
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.tvremote.example/a.action",
                new PluginParam("msc", "x86"), 9, callback);
        awaitResults(1);
        assertEquals("9 failed -1", results.get(0));
    }
}
