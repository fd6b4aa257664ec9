package com.braderio.m9ikandian.common.push;

import android.os.Handler;
import android.os.Looper;

/**
 * Push strategy that neither connects nor pushes.
 */
public class NoOpPush extends PushStrategy {
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * checkAndConnect still records the shared push time before calling this.
     */
    @Override
    void startConnection() {

    }

    @Override
    public void pushToDevice() {

    }
}
