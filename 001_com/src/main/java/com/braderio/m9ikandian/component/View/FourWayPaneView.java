package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.entity.DeviceInfo;

import org.json.JSONObject;

/**
 * Direction pad of a game pane, built like ShortcutButtonView from its JSON: "function" holds the
 * key of each direction. A touch sends "@ip#key#0,0,0$" for the direction it points to from the
 * centre, once each time the direction changes.
 */
public class FourWayPaneView extends FrameLayout {

    private final int[] keys;
    private int lastKey = -1;

    public FourWayPaneView(Context context, JSONObject paneInfo) {
        this(context, paneInfo, new String[]{"rightKey", "downKey", "leftKey", "upKey"});
    }

    /** keyNames go round clockwise from the right, in as many equal sectors as there are names. */
    protected FourWayPaneView(Context context, JSONObject paneInfo, String[] keyNames) {
        super(context);
        JSONObject function = paneInfo.optJSONObject("function");
        keys = new int[keyNames.length];
        for (int i = 0; i < keyNames.length; i++) {
            keys[i] = function == null ? 0 : function.optInt(keyNames[i]);
        }
        setBackgroundColor(Color.argb(0x60, 0x40, 0x80, 0xff));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            lastKey = -1;
            return true;
        }
        double angle = Math.toDegrees(Math.atan2(event.getY() - getHeight() / 2f, event.getX() - getWidth() / 2f));
        double sector = 360.0 / keys.length;
        int key = keys[(int) (((angle + 360 + sector / 2) % 360) / sector)];
        if (key != lastKey) {
            lastKey = key;
            if (AppConfig.connected) {
                AppConfig.gameConnection.send(("@" + DeviceInfo.localIp + "#" + key + "#0,0,0$").getBytes());
            }
        }
        return true;
    }
}
