/*
 * Broadcasts int codes to registered IntListener objects through a lazily created shared instance.
 * Listeners are called in registration order. The constructor is public, so other instances, each
 * with its own list, can exist beside the shared one.
 */
package com.braderio.m9ikandian.common.listener;

import java.util.ArrayList;
import java.util.List;

public class IntDispatcher {
    private final List<IntListener> listeners = new ArrayList();
    private static IntDispatcher instance ;
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    public static IntDispatcher getInstance() {
        if (instance == null) {
            instance = new IntDispatcher();
        }
        return instance;
    }

    public IntDispatcher() {
    }

    /**
     * Calls each listener on the caller's thread while holding the list lock. A slow listener
     * therefore delays register and unregister calls made from other threads.
     */
    public void notifyInt(int code) {
        synchronized (this.listeners) {
            for (IntListener l : listeners) {
                l.onIntValue(code);
            }

        }
    }

    /**
     * A listener already in the list, judged by equals, is not added again, so each listener is
     * called once per code.
     */
    public void register(IntListener listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }

        }
    }

    public void unregister(IntListener listener) {
        synchronized (this.listeners) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }

        }
    }
}
