package com.braderio.m9ikandian.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * Uploads a stream to a box's HTTP server as the body of one POST (SofaProtocol sends the bundled
 * TV app this way). Blocks the calling thread.
 */
public class FileUploader {

    /**
     * The ints go to HttpURLConnection as they are, where 0 means its own default: no connect
     * timeout, no read timeout, the default chunk size. The stream is closed afterwards.
     *
     * @param headers extra request headers, or null
     * @return the HTTP status code
     */
    public static int upload(Map<String, String> headers, int connectTimeout, int readTimeout, int chunkLength,
                             InputStream in, String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(connectTimeout);
            connection.setReadTimeout(readTimeout);
            connection.setChunkedStreamingMode(chunkLength);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/vnd.android.package-archive");
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            OutputStream out = connection.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            out.close();
            return connection.getResponseCode();
        } finally {
            in.close();
            connection.disconnect();
        }
    }
}
