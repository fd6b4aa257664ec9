// Stand-in for the LiteHttp HTTP client: a text body (StringBody).
package com.b.a.j.a;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class g extends a_2 {
    private final byte[] bytes;

    public g(String text) {
        bytes = (text == null ? "" : text).getBytes(StandardCharsets.UTF_8);
    }

    @Override
    public String getContentType() {
        return "text/plain; charset=UTF-8";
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
