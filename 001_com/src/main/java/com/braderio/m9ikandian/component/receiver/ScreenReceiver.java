/*
 * Every screen event is handled only while Wi-Fi is active, and screen-on and unlock are only
 * logged. initReceiver builds the filter for all three actions and registers a new instance
 * against the given context, keeping no reference that could later unregister it.
 */
package com.braderio.m9ikandian.component.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.util.Log;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.activity.universal.LockScreenActivity;

/**
 * 监听亮屏、锁屏与解锁. The system sends these only to a receiver registered at run time
 * (initReceiver). With 锁屏显示 on and a TV connected, the screen going off opens the lock-screen
 * remote.
 */
public class ScreenReceiver extends BroadcastReceiver {

    private final String LOG_TAG = "ScreenReceiver";
    public static boolean isScreenOn;

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = intent.getAction();

        // With no active Wi-Fi link every event is ignored, so the lock-screen remote never opens
        // on mobile data even when the setting is on.
        if (NetworkUtils.isWiFiActive(context)) {
            if (Intent.ACTION_SCREEN_ON.equals(action)) { // 开屏
                Log.d(LOG_TAG, "亮屏");
            } else if (Intent.ACTION_SCREEN_OFF.equals(action)) { // 锁屏
                Log.d(LOG_TAG, "锁屏");
                // Both the user setting and the global connection flag must be true at the moment
                // the screen goes off.
                if (SettingPrefs.isLockScreen() && AppConfig.isConnected) {
                    // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
                    // receiver's context rather than from an activity.
                    context.startActivity(new Intent(context, LockScreenActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                }
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) { // 解锁
                Log.d(LOG_TAG, "解锁");
            }
        }
    }

    public static void initReceiver(Context context) {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_USER_PRESENT);
        // Each call registers one more instance with the same filter, so calling it twice delivers
        // every event to two receivers and can open the lock screen twice.
        context.registerReceiver(new ScreenReceiver(), filter);
    }

    private void acquireWakeLock() {
        PowerManager pm = (PowerManager) M9iApp.getInstance().getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "SimpleTimer");
        mWakeLock.acquire();
    }

}
