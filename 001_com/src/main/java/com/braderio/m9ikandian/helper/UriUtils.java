package com.braderio.m9ikandian.helper;

import android.content.Context;
import android.net.Uri;

import com.braderio.m9ikandian.common.util.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Gives a picked image a file path when its provider has none: the content is copied into the
 * app's image folder.
 */
public class UriUtils {

    /**
     * Returns the copy's path, or null when the content can't be read.
     */
    public static String queryPathFromUri(Context context, Uri uri) {
        File out = new File(StoragePaths.getImageDir(context), "pick_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            if (in == null) {
                return null;
            }
            try (OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    os.write(buffer, 0, n);
                }
            }
            return out.getAbsolutePath();
        } catch (Exception e) {
            return null;
        }
    }
}
