package com.qihoo360.videosdk.video.util;

import android.app.Activity;
import android.os.AsyncTask;
import android.view.WindowManager;

/**
 * Helpers of the video pages: cancelling their tasks, and the full-screen window of the player.
 */
public class TaskRunner {

    /** Cancels each task that is not null. */
    public static void cancel(boolean mayInterrupt, AsyncTask... tasks) {
        for (AsyncTask task : tasks) {
            if (task != null) {
                task.cancel(mayInterrupt);
            }
        }
    }

    public static void enterFullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    public static void exitFullScreen(Activity activity) {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
