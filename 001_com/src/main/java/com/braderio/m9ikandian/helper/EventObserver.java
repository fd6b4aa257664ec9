package com.braderio.m9ikandian.helper;

/**
 * Told of each event its notifier passes on.
 */
public interface EventObserver {
    void onEvent(EventNotifier eventNotifier, Object obj);
}
