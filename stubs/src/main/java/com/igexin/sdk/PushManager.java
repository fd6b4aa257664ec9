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

    /** Starts the push client; no message arrives from it. */
    public void initialize(Context context) {
    }

    public boolean bindAlias(Context context, String alias) {
        return true;
    }
}
