/*
 * Holds app-wide switches in one lazily created instance, alongside three static int codes. The
 * boolean fields are public and set directly by other code; the getters only read them.
 */
package com.braderio.m9ikandian.common.search;

public class FeatureFlags {
    /**
     * codeStart has the same value that the visibility tracker passes to startReceiving.
     */
    public static int codeOpen = 26851, codeClose = 36377, codeStart = 21087;
    public boolean controlOpen;
    public boolean updateAvailable;
    public boolean debugMode;

    public static FeatureFlags instance;

    public static FeatureFlags getInstance() {
        if (instance == null) {
            instance = new FeatureFlags();
        }
        return instance;
    }

    private FeatureFlags() {

    }

    /**
     * 左右上下键是否可用
     */
    public boolean getControlOpen() {
        return controlOpen;
    }

    /**
     * 是否有新版可以升级
     */
    public boolean getUpdateAvailable() {
        return updateAvailable;
    }

}
