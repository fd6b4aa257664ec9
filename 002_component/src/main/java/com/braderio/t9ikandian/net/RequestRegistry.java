package com.braderio.t9ikandian.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.braderio.t9ikandian.application.TvServiceApp;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * The app's one Volley queue: every request goes through add(request, id), which tags it with id.
 *
 * When the system property server.base (e.g. http://127.0.0.1:18080) is set, a request whose host
 * is not a loopback address is sent to that base instead, keeping its path and query.
 */
public class RequestRegistry {

    private static RequestQueue queue;

    public static void add(Request<?> request, int id) {
        request.setTag(id);
        queue().add(request);
    }

    private static synchronized RequestQueue queue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(TvServiceApp.appContext, new HurlStack(new HurlStack.UrlRewriter() {
                @Override
                public String rewriteUrl(String originalUrl) {
                    return route(originalUrl);
                }
            }));
        }
        return queue;
    }

    /** Where a url is sent: to server.base when that is set and the host is not a loopback one. */
    private static String route(String url) {
        String base = System.getProperty("server.base");
        if (base == null || base.trim().isEmpty()) {
            return url;
        }
        try {
            URL target = new URL(url);
            String host = target.getHost().toLowerCase(Locale.US);
            if (host.equals("localhost") || host.startsWith("127.") || host.equals("[::1]")) {
                return url;
            }
            URL baseUrl = new URL(base.trim());
            String prefix = baseUrl.getPath();
            while (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            return new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), prefix + target.getFile()).toString();
        } catch (MalformedURLException e) {
            return url;
        }
    }
}
