/*
 * Keeps one process-wide observer list, free of duplicates by equals, and hands each event to
 * every registered observer; register, unregister and notifyObservers all lock the same instance.
 */
package com.braderio.m9ikandian.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide list of EventObservers; an event is handed to each, in registration order.
 */
public class EventNotifier {
    private static final EventNotifier instance = new EventNotifier();

    private final List<EventObserver> observers = new ArrayList<EventObserver>();

    public static EventNotifier getInstance() {
        return instance;
    }

    public synchronized void register(EventObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public synchronized void unregister(EventObserver observer) {
        observers.remove(observer);
    }

    public synchronized void notifyObservers(Object event) {
        // Loops over a copy, so an onEvent call may unregister or register observers without
        // breaking the loop; such changes take effect from the next event.
        for (EventObserver observer : new ArrayList<EventObserver>(observers)) {
            observer.onEvent(this, event);
        }
    }
}
