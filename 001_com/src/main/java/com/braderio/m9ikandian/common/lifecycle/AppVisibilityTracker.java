/*
 * Tracks whether any of the app's activities is started by counting start and stop callbacks. On
 * the step from zero to one started activity it turns multicast receiving on, and on the step back
 * to zero it stops it and hides the download notification. The shared static count is what
 * isInBackground reads, so it only moves once an instance is registered for activity lifecycle
 * callbacks.
 */
package com.braderio.m9ikandian.common.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.braderio.m9ikandian.component.dialog.DownloadNotification;
import com.braderio.m9ikandian.network.discovery.MulticastSender;

public class AppVisibilityTracker implements Application.ActivityLifecycleCallbacks {
    /**
     * When one activity opens another, the new one normally starts before the old one stops, so
     * the count does not touch zero during the switch.
     */
    private static int startedCount;

    /**
     * Whether no activity is currently started; true before the first activity starts.
     */
    public static boolean isInBackground() {
        return startedCount == 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        startedCount++;
        // Only the step from 0 to 1 counts as entering the foreground; later starts only raise the
        // count.
        if (startedCount == 1) onEnterForeground();
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedCount--;
        if (isInBackground()) {
            onEnterBackground();
            // Also dismisses the download notification instance fetched with key 0 once nothing is
            // visible.
            DownloadNotification.getInstance(0).dismiss();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    // 切入前台执行的操作
    private void onEnterForeground() {
        // Runs on a new thread because lifecycle callbacks arrive on the main thread, which must
        // not block on network work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                MulticastSender.getInstance().startReceiving(21087);
            }
        }).start();
    }

    // 切入后台执行的操作
    private void onEnterBackground() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                MulticastSender.getInstance().stop();
            }
        }).start();
    }
}
