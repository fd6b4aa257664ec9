package com.qihoo360.videosdk.net;

import java.net.URL;
import java.util.Locale;

/**
 * Where the SDK's HTTP clients send a request. When the system property server.base (e.g.
 * http://127.0.0.1:18080) is set, a url whose host is not a loopback address goes to that base
 * instead, keeping its path and query; otherwise, and for urls that can't be parsed, the url is
 * used as it is. The pool-thread clients read the setting when their request is made (current()),
 * so a request goes where the setting pointed at that moment.
 */
public class ServerBase {

    public static String current() {
        return System.getProperty("server.base");
    }

    public static String route(String url) {
        return route(url, current());
    }

    /** url sent to base, as described above; base null or empty leaves it as it is. */
    public static String route(String url, String base) {
        if (base == null || base.trim().isEmpty() || url == null) {
            return url;
        }
        try {
            URL target = new URL(url);
            if (isLoopback(target.getHost())) {
                return url;
            }
            URL baseUrl = new URL(base.trim());
            String prefix = baseUrl.getPath();
            while (prefix.endsWith("/")) {
                prefix = prefix.substring(0, prefix.length() - 1);
            }
            return new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), prefix + target.getFile()).toString();
        } catch (Exception e) {
            return url;
        }
    }

    private static boolean isLoopback(String host) {
        String name = host.toLowerCase(Locale.US);
        if (name.startsWith("[") && name.endsWith("]")) {
            name = name.substring(1, name.length() - 1);
        }
        return name.equals("localhost") || name.startsWith("127.") || name.equals("::1")
                || name.equals("0:0:0:0:0:0:0:1");
    }
}
