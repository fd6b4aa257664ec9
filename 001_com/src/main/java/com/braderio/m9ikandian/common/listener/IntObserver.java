/*
 * Callback that IntNotifier invokes on the caller's thread with each code passed to notifyInt.
 */
package com.braderio.m9ikandian.common.listener;

public interface IntObserver {

    void onIntValue(int code);

}
