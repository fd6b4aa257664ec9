/*
 * Turns finger drags into relative scroll messages on the game connection. lastX and lastY hold
 * the reference point between events. Any event that is not a connected move resets the reference,
 * and each connected move sends the scaled change since then.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.graphics.Color;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.entity.DeviceInfo;

import org.json.JSONObject;

/**
 * Scroll area of a game pane: each move sends "@ip#slideKey#dx,dy,0$", the finger's movement
 * since the last event scaled to the TV's screen like DragKeyView's points.
 */
public class SlidePaneView extends FrameLayout {

    private final int slideKey;
    private float lastX;
    private float lastY;

    public SlidePaneView(Context context, JSONObject paneInfo) {
        super(context);
        JSONObject function = paneInfo.optJSONObject("function");
        // A missing function object or slideKey gives 0.
        slideKey = function == null ? 0 : function.optInt("slideKey");
        setBackgroundColor(Color.argb(0x30, 0xff, 0xff, 0xff));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE && AppConfig.connected) {
            // The cast truncates toward zero. With a phone 1080 wide and a TV 1920 wide, a 10 px
            // move gives 17, from 17.78.
            int dx = (int) ((event.getX() - lastX) * AppConfig.remoteScreenWidth / AppConfig.screenWidth);
            int dy = (int) ((event.getY() - lastY) * AppConfig.remoteScreenHeight / AppConfig.screenHeight);
            AppConfig.gameConnection.send(("@" + DeviceInfo.localIp + "#" + slideKey + "#" + dx + "," + dy + ",0$").getBytes());
            // The reference moves only by the phone distance that was actually sent, about 9.56 px
            // in that example. The truncated remainder therefore carries into the next move and is
            // not lost.
            lastX += (float) dx * AppConfig.screenWidth / AppConfig.remoteScreenWidth;
            lastY += (float) dy * AppConfig.screenHeight / AppConfig.remoteScreenHeight;
            return true;
        }
        // Moves made while disconnected also land here, so they only track the finger and send
        // nothing.
        lastX = event.getX();
        lastY = event.getY();
        return true;
    }
}
