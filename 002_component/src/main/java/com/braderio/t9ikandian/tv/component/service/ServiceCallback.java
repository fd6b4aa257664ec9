package com.braderio.t9ikandian.tv.component.service;

/**
 * Hears the TV service's reports: the network state (a Boolean, connected or not).
 */
public interface ServiceCallback {

    void onNetworkChanged(Object state);
}
