/*
 * Events a push strategy reports; InstallPush fires onInstallSent after sending its install
 * command.
 */
package com.braderio.m9ikandian.common.push;

public interface PushCallback {
    void onInstallSent();

    void onConnectionChanged(boolean connected);

    void onPushResult(boolean success);
}
