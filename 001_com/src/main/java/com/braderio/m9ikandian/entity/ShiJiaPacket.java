package com.braderio.m9ikandian.entity;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

/**
 * A frame of the ShiJia (box 11) discovery protocol, laid out as the search managers build their
 * probe: int 0xABCDEFFF, int version, int 0, int 0xFFFEDCBA, then the sender class name, the
 * receiver class name and the body, each preceded by its int length, then int 0xFFFEDCBA.
 */
public class ShiJiaPacket {

    private static final int HEAD = 0xABCDEFFF;
    private static final int MARK = 0xFFFEDCBA;

    private byte[] body;

    /**
     * Whether data starts with a whole frame; if so its body is kept for getBody. Bytes after the
     * frame's end (the rest of a receive buffer) are ignored.
     */
    public boolean check(byte[] data) {
        try {
            ByteBuffer buffer = ByteBuffer.wrap(data);
            if (buffer.getInt() != HEAD) return false;
            buffer.getInt();
            buffer.getInt();
            if (buffer.getInt() != MARK) return false;
            skipString(buffer);
            skipString(buffer);
            byte[] frameBody = new byte[buffer.getInt()];
            buffer.get(frameBody);
            if (buffer.getInt() != MARK) return false;
            body = frameBody;
            return true;
        } catch (BufferUnderflowException | IllegalArgumentException | NegativeArraySizeException e) {
            return false;
        }
    }

    /**
     * Skips a length-prefixed class name.
     */
    private static void skipString(ByteBuffer buffer) {
        int length = buffer.getInt();
        buffer.position(buffer.position() + length);
    }

    public byte[] getBody() {
        return body;
    }
}
