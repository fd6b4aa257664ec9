// Stand-in for the LiteHttp HTTP client: a URL-encoded form body (UrlEncodedFormBody).
package com.b.a.j.a;

import com.b.a.c.f;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

public class h extends a_2 {
    private final byte[] bytes;

    /** A null value is sent as an empty one. */
    public h(List<f> fields) {
        StringBuilder form = new StringBuilder();
        if (fields != null) {
            for (f field : fields) {
                if (form.length() > 0) {
                    form.append('&');
                }
                form.append(encode(field.getName())).append('=').append(encode(field.getValue()));
            }
        }
        bytes = form.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text == null ? "" : text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String getContentType() {
        return "application/x-www-form-urlencoded";
    }

    @Override
    public long getContentLength() {
        return bytes.length;
    }

    @Override
    public InputStream openStream() {
        return new ByteArrayInputStream(bytes);
    }
}
