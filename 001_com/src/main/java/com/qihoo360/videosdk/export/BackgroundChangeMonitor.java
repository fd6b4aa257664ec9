package com.qihoo360.videosdk.export;

/**
 * Told when a scene's background changes: its type and the path of the picture.
 */
public interface BackgroundChangeMonitor {

    void onBackgroundChanged(int scene, int subScene, int category, String bgPath);
}
