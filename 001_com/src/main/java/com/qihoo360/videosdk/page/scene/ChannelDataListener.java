package com.qihoo360.videosdk.page.scene;

/**
 * A page part that hears which channel tab is selected (PageEventHub); it follows the lifecycle
 * too, as the cards register themselves with PageLifecycleDispatcher.
 */
public interface ChannelDataListener extends ChannelPage {

    void onTabSelected(int position, String channel);
}
