package com.qihoo360.videosdk.util.codec;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Turns any text (a url, an id) into a fixed-size store key: the 32 hex digits of its MD5.
 */
public class KeyEncoder {

    /** null is encoded as "". */
    public static String encode(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5")
                    .digest((text != null ? text : "").getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder(32);
            for (byte b : digest) {
                hex.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
