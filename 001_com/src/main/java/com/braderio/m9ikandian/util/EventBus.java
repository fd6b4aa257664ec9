package com.braderio.m9ikandian.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Hands an object to every registered listener: the capture screens tell each other which page to
 * show ("screen_capture_refresh" or a page index).
 */
public class EventBus {
    private static EventBus instance;
    private final List<EventListener> listeners = new ArrayList<>();

    public static synchronized EventBus getInstance() {
        if (instance == null) {
            instance = new EventBus();
        }
        return instance;
    }

    public synchronized void addListener(EventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized void removeListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void notifyObservers(Object data) {
        List<EventListener> copy;
        synchronized (this) {
            copy = new ArrayList<>(listeners);
        }
        for (EventListener listener : copy) {
            listener.update(this, data);
        }
    }
}
