// Stand-in for the Getui push SDK (its push service can't be had here): nothing is pushed; a test hands the
// app's receiver a message as the SDK would broadcast it.
package com.igexin.sdk;

import android.content.Context;

/**
 * The push client: binding the device's alias always succeeds.
 */
public class PushManager {
    private static final PushManager INSTANCE = new PushManager();

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public boolean bindAlias(Context context, String alias) {
        return true;
    }
}
