package com.qihoo360.videosdk.control.display;

/**
 * A page registered with ThemeManager: told the scene's new theme id and its theme resource (an
 * array of the NewsSDKTheme_* values).
 */
public interface PageCallback {

    void onThemeChanged(int themeId, int themeRes);
}
