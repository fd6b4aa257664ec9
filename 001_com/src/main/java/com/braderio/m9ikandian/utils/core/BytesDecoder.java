package com.braderio.m9ikandian.utils.core;

import android.util.Base64;

/**
 * Decodes the Base64 payload of a web page's message (e.g. "videoInfo") into its bytes; the bytes
 * are URL-encoded text, see TextDecoder. Throws IllegalArgumentException on bad Base64.
 */
public class BytesDecoder {

    public static byte[] decode(String data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
