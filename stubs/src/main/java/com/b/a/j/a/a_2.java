// Stand-in for the LiteHttp HTTP client: the base of request bodies (HttpBody).
package com.b.a.j.a;

import java.io.IOException;
import java.io.InputStream;

public abstract class a_2 {

    public abstract String getContentType();

    /** The body's size in bytes. */
    public abstract long getContentLength();

    /** A fresh stream of the body's bytes; the caller closes it. */
    public abstract InputStream openStream() throws IOException;
}
