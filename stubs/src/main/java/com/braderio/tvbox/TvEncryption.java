// Stand-in for the TV-side app (the real one can't be had here): its side of the body encoding.
package com.braderio.tvbox;

import java.nio.charset.Charset;
import java.util.Base64;

/**
 * The TV-side counterpart of the phone's com.braderio.encryption.Encryption, used on bodies of
 * frames with the 28-byte header: UTF-8 bytes XORed with the repeating key "tvremote", then Base64
 * without line breaks.
 */
final class TvEncryption {
    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "tvremote".getBytes(UTF_8);

    private TvEncryption() {
    }

    static String encode(String text) {
        return Base64.getEncoder().encodeToString(xor(text.getBytes(UTF_8)));
    }

    /** Text that is not Base64 decodes to "", as on the phone. */
    static String decode(String text) {
        try {
            return new String(xor(Base64.getDecoder().decode(text.trim())), UTF_8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data) {
        byte[] out = new byte[data.length];
        for (int i = 0; i < data.length; i++) {
            out[i] = (byte) (data[i] ^ KEY[i % KEY.length]);
        }
        return out;
    }
}
