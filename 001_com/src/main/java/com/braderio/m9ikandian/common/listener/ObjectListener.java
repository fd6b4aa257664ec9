/*
 * Callback that ObjectNotifier calls with each value passed to notifyObservers.
 */
package com.braderio.m9ikandian.common.listener;

public interface ObjectListener {

    void onValue(Object value);

}
