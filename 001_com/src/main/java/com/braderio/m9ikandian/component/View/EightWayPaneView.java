package com.braderio.m9ikandian.component.View;

import android.content.Context;

import org.json.JSONObject;

/**
 * Direction pad with the four diagonals too: "function" adds downRightKey, downLeftKey, upLeftKey
 * and upRightKey to the keys of FourWayPaneView.
 */
public class EightWayPaneView extends FourWayPaneView {

    public EightWayPaneView(Context context, JSONObject paneInfo) {
        super(context, paneInfo, new String[]{"rightKey", "downRightKey", "downKey", "downLeftKey",
                "leftKey", "upLeftKey", "upKey", "upRightKey"});
    }
}
