// Stand-in for the LiteHttp HTTP client: a request whose result is the body as text (StringRequest).
package com.b.a.j;

import com.b.a.j.b.e;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.LinkedHashMap;

/** Overrides the setters only to return g, for the callers' chains. */
public class g extends a_2<String> {

    public g(String url) {
        super(url);
    }

    public g(String url, e paramModel) {
        super(url, paramModel);
    }

    @Override
    public g c(com.b.a.f.b_2<String> listener) {
        super.c(listener);
        return this;
    }

    @Override
    public g b(com.b.a.j.b.c_2 method) {
        super.b(method);
        return this;
    }

    @Override
    public g a(com.b.a.j.a.a_2 body) {
        super.a(body);
        return this;
    }

    @Override
    public g b(LinkedHashMap<String, String> headers) {
        super.b(headers);
        return this;
    }

    @Override
    public g h(HashMap<String, String> headers) {
        super.h(headers);
        return this;
    }

    @Override
    public String parseBody(InputStream in, Charset charset) throws IOException {
        return new String(readAll(in), charset);
    }
}
