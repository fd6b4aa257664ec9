package com.qihoo360.videosdk.video.net;

import com.qihoo360.videosdk.net.ServerBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The video pages' plain GET, run on the caller's (background) thread; the request goes where
 * ServerBase routes it.
 */
public class HttpClient {

    /**
     * The body of url, or null when the request fails or doesn't answer 200. useCaches: whether a
     * cached answer may be used (the callers pass false).
     */
    public static String get(String url, boolean useCaches) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(ServerBase.route(url)).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            conn.setUseCaches(useCaches);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } catch (IOException e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
