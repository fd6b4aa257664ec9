// Stand-in for the LiteHttp HTTP client: a body holding a file's bytes (FileBody).
package com.b.a.j.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class b_2 extends a_2 {
    private final File file;

    /** The file is read only when the request is sent; a missing file makes the request fail. */
    public b_2(File file) {
        this.file = file;
    }

    @Override
    public String getContentType() {
        return "application/octet-stream";
    }

    @Override
    public long getContentLength() {
        return file.length();
    }

    @Override
    public InputStream openStream() throws IOException {
        return new FileInputStream(file);
    }
}
