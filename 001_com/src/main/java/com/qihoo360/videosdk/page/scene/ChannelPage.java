package com.qihoo360.videosdk.page.scene;

/**
 * A page (or a part of one) that follows its scene's lifecycle, registered with
 * PageLifecycleDispatcher.
 */
public interface ChannelPage {

    void onPause();

    void onResume();

    void onDestroy();

    boolean onBackPressed();

    void onFocus(boolean focus);

    void onTimer();
}
