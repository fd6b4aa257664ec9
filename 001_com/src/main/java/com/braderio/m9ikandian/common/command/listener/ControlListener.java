package com.braderio.m9ikandian.common.command.listener;

import com.braderio.m9ikandian.common.command.model.BasePacket;

/**
 * Receives each packet that comes from the TV, on the connection's handler thread.
 */
public interface ControlListener {

    void onMessage(BasePacket packet);
}
