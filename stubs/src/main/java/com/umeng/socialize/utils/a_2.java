// Stand-in for the Umeng share SDK: its bitmap helper, under the shrunk name the app calls.
package com.umeng.socialize.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class a_2 {

    /**
     * The bitmap as JPEG, its quality lowered in steps of 10 until it fits in maxBytes (or 10 is
     * reached).
     */
    public static byte[] d(Bitmap bitmap, int maxBytes) {
        int quality = 100;
        byte[] bytes;
        do {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
            bytes = out.toByteArray();
            quality -= 10;
        } while (bytes.length > maxBytes && quality > 0);
        return bytes;
    }
}
