package com.braderio.m9ikandian.util.net;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class TextFileUtils {

    /**
     * Appends the text, UTF-8, to the end of the file, creating it when it is missing.
     */
    public static void writeText(String text, File file) throws IOException {
        OutputStream out = new FileOutputStream(file, true);
        try {
            out.write(text.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
