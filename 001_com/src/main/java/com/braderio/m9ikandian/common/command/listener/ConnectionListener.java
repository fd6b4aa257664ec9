package com.braderio.m9ikandian.common.command.listener;

/**
 * Receives the state changes of the connection to the TV, on the connection's handler thread.
 */
public interface ConnectionListener {

    void onStateChanged(ConnectionManager.ConnectionState state);
}
