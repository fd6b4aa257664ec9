/*
 * Encodes strings into ByteBuffers as a 4-byte int length followed by UTF-8 bytes, and reads them
 * back. readString expects the caller to have already read the length and passes it in;
 * getByteLength gives a byte count for sizing buffers.
 */
package com.braderio.m9ikandian.common.command.codec;

import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;

public class StringCodec {

    public static int getByteLength(String text) {
        if (StringUtils.isNotEmpty(text)) {
            return text.getBytes().length;
        } else {
            return 0;
        }
    }

    public static void writeString(String text, ByteBuffer byteBuffer) {
        if (StringUtils.isNotEmpty(text)) {
            try {
                byte[] bytes = text.getBytes("UTF-8");
                byteBuffer.putInt(bytes.length);
                byteBuffer.put(bytes);
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException(e);
            }
        } else {
            // Null and empty strings are both written as length 0 with no bytes after it, so
            // readString returns "" for either.
            byteBuffer.putInt(0);
        }
    }

    public static String readString(ByteBuffer byteBuffer, int byteLen) {
        String strValue = null;
        if (byteLen >= 0) {
            if (byteLen == 0) {
                strValue = new String();
            } else {
                // If fewer than byteLen bytes remain, the position stays where it was and "" is
                // returned. A negative length also yields "".
                if (byteBuffer.remaining() >= byteLen) {
                    try {
                        strValue = new String(byteBuffer.array(), byteBuffer.position(), byteLen, "UTF-8");
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    byteBuffer.position(byteBuffer.position() + byteLen);
                }
            }
        }
        if (!StringUtils.isNotEmpty(strValue)) {
            strValue = "";
        }
        return strValue;
    }
}
