/*
 * Shared, lazily created fan-out of int codes to IntObserver callbacks. notifyInt calls each
 * observer in registration order on the caller's thread while holding the list lock. register
 * skips an observer already present by equals, and unregister removes it only if it is present.
 * The public constructor allows separate instances, each with its own list.
 */
package com.braderio.m9ikandian.common.listener;

import java.util.ArrayList;
import java.util.List;

public class IntNotifier {
    public static final int TYPE_ONE = 1;
    private final List<IntObserver> listeners = new ArrayList();
    private static IntNotifier instance;

    public static IntNotifier getInstance() {
        if (instance == null) {
            instance = new IntNotifier();
        }
        return instance;
    }

    public IntNotifier() {
    }

    public void notifyInt(int code) {
        synchronized (this.listeners) {
            for (IntObserver l : listeners) {
                l.onIntValue(code);
            }
        }
    }

    public void register(IntObserver listener) {
        synchronized (this.listeners) {
            if (!this.listeners.contains(listener)) {
                this.listeners.add(listener);
            }
        }
    }

    public void unregister(IntObserver listener) {
        synchronized (this.listeners) {
            if (this.listeners.contains(listener)) {
                this.listeners.remove(listener);
            }
        }
    }
}
