// Stand-in for the app's web back end (which can't be had here): reads its data files.
package com.braderio.backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * The data files of the back-end stand-in, in resources/backend/. Each starts with comment lines
 * ("//") saying what it stands in for; they are dropped.
 */
public final class DataFiles {

    private DataFiles() {
    }

    public static String read(String name) throws IOException {
        StringBuilder text = new StringBuilder();
        for (String line : new String(bytes(name), StandardCharsets.UTF_8).split("\n")) {
            if (!line.trim().startsWith("//")) {
                text.append(line).append('\n');
            }
        }
        return text.toString();
    }

    /** A data file as it is, e.g. a binary one. */
    public static byte[] bytes(String name) throws IOException {
        try (InputStream in = DataFiles.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new IOException("no data file backend/" + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
