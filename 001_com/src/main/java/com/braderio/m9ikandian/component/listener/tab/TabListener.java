package com.braderio.m9ikandian.component.listener.tab;

/**
 * Told when a home tab's page has finished loading.
 */
public interface TabListener {
    void onPageLoaded();
}
