package com.qihoo360.videosdk.control;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.scene.ActionReporter;

/**
 * Reports that a page of a scene is shown (page 0 the portal, 3 the video page), and how long it
 * stays: the pages call report with the seconds of each period they stay shown.
 */
public class SceneReporter {

    public static void report(SceneCommData comm, int page) {
        ActionReporter.report(VideoSDK.getContext(), comm, "scene_show", "&page=" + page);
    }

    public static void report(SceneCommData comm, int page, int seconds) {
        ActionReporter.report(VideoSDK.getContext(), comm, "scene_stay", "&page=" + page + "&duration=" + seconds);
    }
}
