package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.entity.DeviceInfo;

import org.json.JSONObject;

/**
 * Joystick of a game pane: while it is held, each touch sends "@ip#wheelKey#x,y,0$" with the
 * finger's offset from the centre in per cent of the half size (-100..100, y down); letting go
 * sends 0,0.
 */
public class WheelPaneView extends FrameLayout {

    private final int wheelKey;

    public WheelPaneView(Context context, JSONObject paneInfo) {
        super(context);
        JSONObject function = paneInfo.optJSONObject("function");
        wheelKey = function == null ? 0 : function.optInt("wheelKey");
        setBackgroundColor(Color.argb(0x60, 0x40, 0xc0, 0x40));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = 0;
        int y = 0;
        if (event.getAction() != MotionEvent.ACTION_UP && event.getAction() != MotionEvent.ACTION_CANCEL) {
            x = Math.max(-100, Math.min(100, (int) ((event.getX() * 2 / getWidth() - 1) * 100)));
            y = Math.max(-100, Math.min(100, (int) ((event.getY() * 2 / getHeight() - 1) * 100)));
        }
        if (AppConfig.connected) {
            AppConfig.gameConnection.send(("@" + DeviceInfo.localIp + "#" + wheelKey + "#" + x + "," + y + ",0$").getBytes());
        }
        return true;
    }
}
