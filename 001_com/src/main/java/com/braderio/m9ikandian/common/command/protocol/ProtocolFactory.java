/*
 * Maps a type constant to a new protocol instance that carries that same type.
 */
package com.braderio.m9ikandian.common.command.protocol;

public class ProtocolFactory {
    public static final int TYPE_SOFA = 1;
    public static final int TYPE_ADB = 2;

    public static ProtocolBase create(int type) {
        ProtocolBase protocol = null;
        switch (type) {
            case TYPE_SOFA:
                protocol = new SofaProtocol(type);
                break;
            case TYPE_ADB:
                protocol = new AdbProtocol(type);
                break;
        }
        // Null for any type other than TYPE_SOFA or TYPE_ADB.
        return protocol;
    }
}
