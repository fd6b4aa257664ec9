package com.braderio.m9ikandian.tools;

import java.io.File;

public class FileUtils {

    /**
     * True for an existing, non-empty file.
     */
    public static boolean isValidFile(String path) {
        File file = new File(path);
        return file.isFile() && file.length() > 0;
    }
}
