package com.braderio.encryption;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The body encoding of the TV protocol from TV version BasePacket.versionThreshold on: the UTF-8
 * bytes are XORed with a repeating key and sent as Base64 text. The TV-side app must use the same
 * key and steps, so that decode(encode(s)) is s on both ends.
 */
public class Encryption {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final byte[] KEY = "tvremote".getBytes(UTF_8);

    public static String encode(String text) {
        return new String(Base64.encode(xor(text.getBytes(UTF_8)), Base64.NO_WRAP), UTF_8);
    }

    /**
     * Text that is not Base64 decodes to "".
     */
    public static String decode(String text) {
        try {
            return new String(xor(Base64.decode(text, Base64.NO_WRAP)), UTF_8);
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
