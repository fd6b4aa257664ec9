/*
 * Callback that IntDispatcher invokes with each code passed to notifyInt.
 */
package com.braderio.m9ikandian.common.listener;

public interface IntListener {

    void onIntValue(int code);

}
