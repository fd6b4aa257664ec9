package com.braderio.t9ikandian.tv.common.gl;

/**
 * Hears what the GL probe found out: the device's graphics renderer.
 */
public interface NetworkListener {

    void onMessage(String message);
}
