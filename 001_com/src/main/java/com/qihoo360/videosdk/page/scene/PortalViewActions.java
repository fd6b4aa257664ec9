/*
 * Declares the calls only: each addOnTop form takes its items either as a String or in a Bundle,
 * and the channel forms aim them at one channel's list.
 */
package com.qihoo360.videosdk.page.scene;

import android.os.Bundle;

import java.util.List;

/**
 * What the host may do to an embedded feed view once it runs.
 */
public interface PortalViewActions {

    void addOnTop(String templateList);

    void addOnTop(Bundle args);

    void addOnChannelTop(String channel, String templateList);

    void addOnChannelTop(String channel, Bundle args);

    List<String> getViewDatas();

    void changeSceneTitlePos(int sceneTitlePos);

    void changeSceneTheme(int theme);

    void forceHideIgnoreButton(boolean force);

    void forceJumpVideoDetail(boolean force);

    void forceShowOnTop(boolean force);

    void forceShowFullscreen(boolean force);

    void enableNoImageMode(boolean enable);

    void changeStype(String stype);
}
