/*
 * Forwards a remote-control key code, carried by an action_ctrl broadcast, to the currently
 * selected box over TCP.
 */
package com.braderio.m9ikandian.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.network.TcpManager;

public class ActionCtrlReceiver extends BroadcastReceiver {

    public static final String ACTION_CTRL = "action_ctrl";
    public static final String KEY_CODE_EXTRA = "key_code";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ACTION_CTRL)){
            int keyCode = intent.getIntExtra(KEY_CODE_EXTRA,-1);
            // -1 is the default when the key_code extra is absent, so a broadcast without a key
            // sends nothing, and a key code that really is -1 is dropped as well.
            if (keyCode != -1) {
                // Keys are sent only while a box is selected; otherwise the broadcast is silently
                // ignored.
                if (SearchDeviceManagerAll.hasCurrentBox()) {
                    TcpManager.getInstance().sendKey(keyCode);
                }
            }
        }
    }

}
