package com.braderio.m9ikandian.tools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file on the calling thread (never the main one). The setting server.base, when set,
 * receives a URL whose host is not a loopback one, keeping its path and query.
 */
public class DownloadUtils {

    /** Returns whether the file was saved; a partial file is removed. */
    public static boolean downloadFile(String url, File file) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) route(new URL(url)).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            if (connection.getResponseCode() / 100 != 2) {
                return false;
            }
            File dir = file.getParentFile();
            if (dir != null && !dir.exists()) {
                dir.mkdirs();
            }
            saveStream(connection.getInputStream(), file);
            return true;
        } catch (IOException e) {
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** Writes the stream into the file; both are closed however the copy ends. */
    public static void saveStream(InputStream in, File file) throws IOException {
        try (InputStream input = in; OutputStream out = new FileOutputStream(file)) {
            byte[] buffer = new byte[8192];
            int n;
            while ((n = input.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
    }

    private static URL route(URL url) throws IOException {
        String base = System.getProperty("server.base");
        String host = url.getHost();
        if (base == null || base.trim().isEmpty() || "localhost".equals(host) || host.startsWith("127.")) {
            return url;
        }
        URL baseUrl = new URL(base.trim());
        return new URL(baseUrl.getProtocol(), baseUrl.getHost(), baseUrl.getPort(), url.getFile());
    }
}
