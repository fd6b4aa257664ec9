package com.braderio.m9ikandian.util;

/**
 * Receives what is posted on the EventBus.
 */
public interface EventListener {
    void update(EventBus observable, Object data);
}
