// Stand-in for the app's web back end (which can't be had here): a request as it was received.
package com.braderio.backend;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request the back-end stand-in received: method, path, raw query and body. Parameters are
 * read from the query, and from the body of a form POST.
 */
public final class Request {

    private final String method;
    private final String path;
    private final String query;
    private final String body;
    private com.sun.net.httpserver.Headers headers = new com.sun.net.httpserver.Headers();

    Request(String method, String path, String query, String body) {
        this.method = method;
        this.path = path;
        this.query = query != null ? query : "";
        this.body = body;
    }

    public String method() {
        return method;
    }

    public String path() {
        return path;
    }

    /** The raw query, without "?"; "" for none. */
    public String query() {
        return query;
    }

    public String body() {
        return body;
    }

    void setHeaders(com.sun.net.httpserver.Headers headers) {
        this.headers = headers;
    }

    /** A request header (any case of its name), null when absent. */
    public String header(String name) {
        return headers.getFirst(name);
    }

    /** The decoded parameters; the first value of a repeated name wins. */
    public Map<String, String> params() {
        Map<String, String> params = new LinkedHashMap<String, String>();
        addParams(params, query);
        if ("POST".equals(method) && !body.startsWith("{")) {
            addParams(params, body);
        }
        return params;
    }

    /** A decoded parameter, null when absent. */
    public String param(String name) {
        return params().get(name);
    }

    /** The parameter as a number, def when absent or not a number. */
    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name));
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static void addParams(Map<String, String> params, String text) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = decode(eq < 0 ? pair : pair.substring(0, eq));
            if (!params.containsKey(name)) {
                params.put(name, eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
        }
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }

    @Override
    public String toString() {
        return method + " " + path + (query.isEmpty() ? "" : "?" + query);
    }
}
