// Stand-in for the LiteHttp HTTP client: the base of all requests (AbstractRequest).
package com.b.a.j;

import com.b.a.j.b.d;
import com.b.a.j.b.e;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URLEncoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The setters return this request, so calls can be chained. */
public abstract class a_2<T> {
    private final String url;
    private final e paramModel;
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    private com.b.a.j.b.c_2 method = com.b.a.j.b.c_2.Get;
    private com.b.a.j.a.a_2 httpBody;
    private com.b.a.f.b_2<T> httpListener;

    protected a_2(String url) {
        this(url, null);
    }

    /** paramModel may be null; its fields become query parameters (see buildUrl). */
    protected a_2(String url, e paramModel) {
        this.url = url;
        this.paramModel = paramModel;
    }

    /** setHttpListener */
    public a_2<T> c(com.b.a.f.b_2<T> listener) {
        httpListener = listener;
        return this;
    }

    /** setMethod; null means Get. */
    public a_2<T> b(com.b.a.j.b.c_2 method) {
        this.method = method == null ? com.b.a.j.b.c_2.Get : method;
        return this;
    }

    /** setHttpBody: sent with Post and Put. */
    public a_2<T> a(com.b.a.j.a.a_2 body) {
        httpBody = body;
        return this;
    }

    /** Adds these request headers; null adds none. */
    public a_2<T> b(LinkedHashMap<String, String> headers) {
        return addHeaders(headers);
    }

    /** Adds these request headers; null adds none. */
    public a_2<T> h(HashMap<String, String> headers) {
        return addHeaders(headers);
    }

    private a_2<T> addHeaders(Map<String, String> more) {
        if (more != null) {
            headers.putAll(more);
        }
        return this;
    }

    public String getUrl() {
        return url;
    }

    public com.b.a.j.b.c_2 getMethod() {
        return method;
    }

    public com.b.a.j.a.a_2 getHttpBody() {
        return httpBody;
    }

    public Map<String, String> getHeaders() {
        return Collections.unmodifiableMap(headers);
    }

    public com.b.a.f.b_2<T> getHttpListener() {
        return httpListener;
    }

    /**
     * The URL with the param model's fields appended as query parameters: every non-static,
     * non-transient field of its class and superclasses, named by its d annotation or else by
     * itself, skipping null values, URL-encoded as UTF-8.
     */
    public String buildUrl() {
        if (paramModel == null) {
            return url;
        }
        List<Class<?>> classes = new ArrayList<Class<?>>();
        for (Class<?> type = paramModel.getClass(); type != null && type != Object.class; type = type.getSuperclass()) {
            classes.add(0, type);
        }
        StringBuilder query = new StringBuilder();
        for (Class<?> type : classes) {
            for (Field field : type.getDeclaredFields()) {
                int modifiers = field.getModifiers();
                if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()) {
                    continue;
                }
                Object value = readField(field);
                if (value == null) {
                    continue;
                }
                d param = field.getAnnotation(d.class);
                String name = param != null && !param.value().isEmpty() ? param.value() : field.getName();
                if (query.length() > 0) {
                    query.append('&');
                }
                query.append(encode(name)).append('=').append(encode(String.valueOf(value)));
            }
        }
        if (query.length() == 0) {
            return url;
        }
        String separator = url.indexOf('?') < 0 ? "?" : url.endsWith("?") || url.endsWith("&") ? "" : "&";
        return url + separator + query;
    }

    private Object readField(Field field) {
        try {
            field.setAccessible(true);
            return field.get(paramModel);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException("cannot read parameter " + field.getName(), e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Turns the body of a 2xx answer into the result; called on the client's worker thread. */
    public abstract T parseBody(InputStream in, Charset charset) throws IOException;

    protected static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int count;
        while ((count = in.read(buffer)) != -1) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
