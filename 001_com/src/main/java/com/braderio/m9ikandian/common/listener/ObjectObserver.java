/*
 * Callback that IntegerNotifier calls with each value given to its notifyObservers; that method
 * only accepts an Integer there.
 */
package com.braderio.m9ikandian.common.listener;

public interface ObjectObserver {

    void onValue(Object value);

}
