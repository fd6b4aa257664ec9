// Stand-in for the LiteHttp HTTP client (litesuits android-lite-http): the client, on HttpURLConnection.
package com.b.a;

import android.os.Handler;
import android.os.Looper;

import com.b.a.c.d;
import com.b.a.c.f;
import com.b.a.j.a_2;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Sends requests on a small shared pool of daemon threads and calls their listeners on the main
 * thread. A 2xx answer is a success; a connection error or any other status (304 included) is a
 * failure. Redirects are followed here (at most 5), each hop routed like the first.
 *
 * When the system property server.base (e.g. http://127.0.0.1:18080) is set, a request whose host
 * is not a loopback address goes to that base instead, keeping its path and query.
 */
public class c_2 {
    private static final int CONNECT_TIMEOUT_MS = 10000;
    private static final int READ_TIMEOUT_MS = 20000;
    private static final int MAX_REDIRECTS = 5;
    private static final long PROGRESS_STEP = 64 * 1024;
    private static final ExecutorService EXECUTOR = newExecutor();

    private static ExecutorService newExecutor() {
        final AtomicInteger count = new AtomicInteger();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(4, 4, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable task) {
                        Thread thread = new Thread(task, "lite-http-" + count.incrementAndGet());
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        pool.allowCoreThreadTimeOut(true);
        return pool;
    }

    public c_2() {
    }

    /** executeAsync: returns at once; the outcome goes to the request's listener. */
    public <T> void b(final a_2<T> request) {
        final Handler mainThread = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                execute(request, mainThread);
            }
        });
    }

    private <T> void execute(final a_2<T> request, Handler mainThread) {
        final com.b.a.f.b_2<T> listener = request.getHttpListener();
        final com.b.a.k.b_2<T> response = new com.b.a.k.b_2<T>(request);
        if (listener != null) {
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    listener.r(request);
                }
            });
        }
        com.b.a.d.c_2 error = null;
        try {
            response.setResult(send(request, response, mainThread));
        } catch (com.b.a.d.c_2 e) {
            error = e;
        } catch (Exception e) {
            error = new com.b.a.d.c_2(e.getClass().getSimpleName() + ": " + e.getMessage(), e);
        }
        response.finish(error);
        if (listener == null) {
            return;
        }
        final com.b.a.d.c_2 failure = error;
        mainThread.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (failure == null) {
                        listener.c(response.getResult(), response);
                    } else {
                        listener.b(failure, response);
                    }
                } finally {
                    listener.b(response);
                }
            }
        });
    }

    /** Sends the request and returns the parsed body of the 2xx answer. */
    private <T> T send(a_2<T> request, com.b.a.k.b_2<T> response, Handler mainThread) throws Exception {
        String url = request.buildUrl();
        String method = request.getMethod().name().toUpperCase(Locale.US);
        com.b.a.j.a.a_2 body = request.getHttpBody();
        boolean withBody = body != null && "POST".equals(method);
        for (int hop = 0; ; hop++) {
            URL target = route(new URL(url));
            response.setSentUrl(target.toString());
            HttpURLConnection connection = (HttpURLConnection) target.openConnection();
            try {
                connection.setConnectTimeout(CONNECT_TIMEOUT_MS);
                connection.setReadTimeout(READ_TIMEOUT_MS);
                connection.setInstanceFollowRedirects(false);
                connection.setUseCaches(false);
                connection.setRequestMethod(method);
                if (withBody) {
                    connection.setRequestProperty("Content-Type", body.getContentType());
                }
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    if (header.getKey() != null && header.getValue() != null) {
                        connection.setRequestProperty(header.getKey(), header.getValue());
                    }
                }
                if (withBody) {
                    writeBody(connection, request, body, mainThread);
                }
                int code = connection.getResponseCode();
                String location = connection.getHeaderField("Location");
                if (code >= 300 && code < 400 && code != 304 && location != null && hop < MAX_REDIRECTS) {
                    discard(connection.getErrorStream());
                    url = new URL(new URL(url), location).toString();
                    if (code != 307 && code != 308) {
                        method = "GET";
                        withBody = false;
                    }
                    continue;
                }
                response.setHttpStatus(new d(code, connection.getResponseMessage()));
                response.setHeaders(readHeaders(connection));
                if (code / 100 != 2) {
                    discard(connection.getErrorStream());
                    throw new com.b.a.d.c_2("HTTP " + code + " " + connection.getResponseMessage()
                            + " from " + target);
                }
                try (InputStream in = connection.getInputStream()) {
                    return request.parseBody(in, charsetOf(connection.getContentType()));
                }
            } finally {
                connection.disconnect();
            }
        }
    }

    /** Where a URL is sent: to server.base when that is set and the host is not a loopback one. */
    private static URL route(URL url) throws IOException {
        // When server.base is set, each request to a host that is not a loopback address,
        // redirects included, goes to that base's protocol, host and port, with the base's path
        // placed before the URL's path and query. LiteHttp itself sends a request to the host in
        // its URL and reads no such property.
        String base = System.getProperty("server.base");
        if (base == null || base.trim().isEmpty() || isLoopback(url.getHost())) {
            return url;
        }
        URL baseUrl = new URL(base.trim());
        String prefix = baseUrl.getPath();
        while (prefix.endsWith("/")) {
            prefix = prefix.substring(0, prefix.length() - 1);
        }
        return new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), prefix + url.getFile());
    }

    private static boolean isLoopback(String host) {
        String name = host.toLowerCase(Locale.US);
        if (name.startsWith("[") && name.endsWith("]")) {
            name = name.substring(1, name.length() - 1);
        }
        return name.equals("localhost") || name.startsWith("127.") || name.equals("::1")
                || name.equals("0:0:0:0:0:0:0:1");
    }

    /** Writes the body, reporting progress every 64 KiB and at the end (not for an empty body). */
    private static <T> void writeBody(HttpURLConnection connection, final a_2<T> request,
            com.b.a.j.a.a_2 body, Handler mainThread) throws IOException {
        final long total = body.getContentLength();
        final com.b.a.f.b_2<T> listener = request.getHttpListener();
        try (InputStream in = body.openStream()) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(total);
            try (OutputStream out = connection.getOutputStream()) {
                byte[] buffer = new byte[8192];
                long written = 0;
                long reported = 0;
                int count;
                while ((count = in.read(buffer)) != -1) {
                    out.write(buffer, 0, count);
                    written += count;
                    if (listener != null && (written == total || written - reported >= PROGRESS_STEP)) {
                        reported = written;
                        final long len = written;
                        mainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                listener.d(request, total, len);
                            }
                        });
                    }
                }
            }
        }
    }

    /** The answer's headers in order, names in the usual capitalisation (Last-Modified). */
    private static f[] readHeaders(HttpURLConnection connection) {
        List<f> headers = new ArrayList<f>();
        for (int i = 0; connection.getHeaderField(i) != null; i++) {
            String name = connection.getHeaderFieldKey(i);
            if (name != null) {
                headers.add(new f(canonicalName(name), connection.getHeaderField(i)));
            }
        }
        return headers.toArray(new f[0]);
    }

    private static String canonicalName(String name) {
        StringBuilder canonical = new StringBuilder(name.length());
        boolean upper = true;
        for (int i = 0; i < name.length(); i++) {
            char letter = name.charAt(i);
            canonical.append(upper ? Character.toUpperCase(letter) : Character.toLowerCase(letter));
            upper = letter == '-';
        }
        return canonical.toString();
    }

    private static Charset charsetOf(String contentType) {
        if (contentType != null) {
            for (String part : contentType.split(";")) {
                String parameter = part.trim();
                if (parameter.regionMatches(true, 0, "charset=", 0, 8)) {
                    try {
                        return Charset.forName(parameter.substring(8).replace("\"", "").trim());
                    } catch (RuntimeException unknownCharset) {
                        break;
                    }
                }
            }
        }
        return StandardCharsets.UTF_8;
    }

    /** Reads and drops what is left of an answer; a failure to do so changes nothing. */
    private static void discard(InputStream in) {
        if (in == null) {
            return;
        }
        try (InputStream stream = in) {
            byte[] buffer = new byte[8192];
            while (stream.read(buffer) != -1) {
                // drop it
            }
        } catch (IOException ignored) {
            // the answer is already known
        }
    }
}
