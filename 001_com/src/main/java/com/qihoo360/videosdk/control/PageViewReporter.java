/*
 * Sends a "pv" action through ActionReporter. The channel overload builds a SceneCommData from
 * scene and subscene and adds the channel as a query fragment. The other overload sends the given
 * data with no extra.
 */
package com.qihoo360.videosdk.control;

import android.content.Context;

import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.scene.ActionReporter;

/**
 * Reports a page view of a channel list, or of a scene.
 */
public class PageViewReporter {

    public static void reportPageView(Context context, int scene, int subscene, String channel) {
        SceneCommData comm = new SceneCommData();
        comm.scene = scene;
        comm.subscene = subscene;
        // A null channel becomes "&channel=null" through string concatenation.
        ActionReporter.report(context, comm, "pv", "&channel=" + channel);
    }

    public static void reportPageView(Context context, SceneCommData comm) {
        ActionReporter.report(context, comm, "pv", null);
    }
}
