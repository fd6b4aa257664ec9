package com.qihoo360.videosdk.export;

/**
 * Set by a host that starts the SDK's pages itself; the SDK only keeps it.
 */
public interface StartActivityInterface {
}
