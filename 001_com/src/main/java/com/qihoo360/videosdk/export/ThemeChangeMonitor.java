package com.qihoo360.videosdk.export;

/**
 * Told by ThemeManager after a scene's theme id changed.
 */
public interface ThemeChangeMonitor {

    void onSceneThemeChanged(int scene, int subScene, int theme);
}
