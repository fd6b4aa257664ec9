package com.braderio.m9ikandian.entity;

import android.content.Context;
import android.os.Vibrator;

/**
 * One shared handle on the phone's vibrator, for the short buzz the remote's buttons give.
 */
public class VibratorManager {
    private static VibratorManager instance;
    private Vibrator vibrator;

    private VibratorManager(Context context) {
        vibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
    }

    public static synchronized VibratorManager getInstace(Context context) {
        if (instance == null) {
            instance = new VibratorManager(context);
        }
        return instance;
    }

    /**
     * Vibrates for the given number of milliseconds.
     */
    public void vibrate(long milliseconds) {
        vibrator.vibrate(milliseconds);
    }
}
