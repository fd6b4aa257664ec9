// Stand-in for the LiteHttp HTTP client: a request that saves the body to a file (FileRequest).
package com.b.a.j;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class d extends a_2<File> {
    private final File saveTo;

    public d(String url, String savePath) {
        super(url);
        saveTo = new File(savePath);
    }

    /** Writes the body to the save path, making its folder when missing; the result is that file. */
    @Override
    public File parseBody(InputStream in, Charset charset) throws IOException {
        File folder = saveTo.getAbsoluteFile().getParentFile();
        if (folder != null && !folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot make folder " + folder);
        }
        try (OutputStream out = new FileOutputStream(saveTo)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return saveTo;
    }
}
