/*
 * Callback that decides, by clicked view id, whether a click proceeds.
 */
package com.braderio.m9ikandian.component.View.titlebar;

public interface ClickFilter {

    boolean allowClick(int id);
}
