package com.zf.myzxing.manager;

import android.app.Activity;
import android.media.AudioManager;

import com.zf.myzxing.camera.CameraManager;

/**
 * While the scanner runs, the volume keys set the media volume that its sounds play at.
 */
public final class BeepManager {
    private final Activity activity;

    public BeepManager(Activity activity) {
        this.activity = activity;
    }

    public void start(CameraManager cameraManager) {
        activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    public void stop() {
        activity.setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
    }
}
