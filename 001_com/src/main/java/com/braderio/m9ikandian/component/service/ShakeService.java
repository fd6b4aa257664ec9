/*
 * Watches the accelerometer for phone shakes and opens the remote-control screen when one is
 * detected. onStartCommand registers the listener, which removes gravity from each sample, adds up
 * the absolute axis values and compares the average of every block of five samples with a
 * threshold. A hit calls triggerShake, which does nothing while the control or lock screen is
 * showing, while shaking is blocked or while the app is not in the foreground; otherwise it plays
 * a sound, vibrates and starts NewControlActivity at most once per second. onDestroy unregisters
 * the listener.
 */
package com.braderio.m9ikandian.component.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.Nullable;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.search.SoundManager;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.component.activity.universal.LockScreenActivity;

import java.util.Iterator;
import java.util.List;

public class ShakeService extends Service {

    public static final String TAG = "ShakeService";
    private SensorManager sensorManager;
    private Vibrator vibrator;
    /**
     * Wall-clock milliseconds of the last accepted shake; starting at 0 lets the first shake pass
     * the interval check.
     */
    private long lastShakeTime;
    private int shakeInterval = 1000; //两次震动间的间隔

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering the listener removes it from every sensor it was registered for, including
        // registrations repeated by several onStartCommand calls.
        sensorManager.unregisterListener(sensorListener);
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {

        // Gravity starts at zero, so early samples report most of real gravity as linear
        // acceleration until the filter settles.
        private float[] gravity = new float[3];
        private float sum = 0;
        private int count = 0;

        private static final int SAMPLE_COUNT = 5;
        private static final float SHAKE_THRESHOLD = 16.f;

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        @Override
        public void onSensorChanged(SensorEvent event) {
            float[] linear_acceleration = new float[3];
            // A low-pass filter with alpha 0.8 estimates gravity, and subtracting it leaves linear
            // acceleration; for a steady 9.8 on one axis, the first sample gives gravity 1.96 and
            // 7.84 remains.
            float alpha = 0.8f;
            for (int i = 0; i < 3; ++i) {
                gravity[i] = (alpha) * gravity[i] + (1 - alpha) * event.values[i];
                linear_acceleration[i] = event.values[i] - gravity[i];
            }
            // This is a sum of absolute components, not a square root or true magnitude.
            float sqrt = Math.abs(linear_acceleration[0]) + Math.abs(linear_acceleration[1]) + Math.abs(linear_acceleration[2]);
            // Five samples are accumulated, and the sixth only runs the check and resets, its own
            // value discarded; values 20, 18, 15, 14 and 16 sum to 83 and average 16.6, which
            // reaches the threshold of 16.
            if (count < SAMPLE_COUNT) {
                sum = sum += sqrt;
                count++;

            } else {
                if (sum / (float) SAMPLE_COUNT >= SHAKE_THRESHOLD) {
                    triggerShake();
                }
                sum = 0.f;
                count = 0;
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A 50000 µs sampling period is about 20 samples per second, and every start command
        // registers the listener again.
        sensorManager.registerListener(sensorListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 50000);
        return super.onStartCommand(intent, flags, startId);
    }

    protected void triggerShake() {
        // Any one of these conditions returns before the interval check, so a suppressed shake
        // does not update lastShakeTime.
        if (M9iApp.getInstance().getNavigator() instanceof NewControlActivity || LockScreenActivity.isActivityVisible || AppConfig.isShakeBlocked || !isAppForeground(M9iApp.getInstance()))
            return;

        long currentTime = System.currentTimeMillis();

        // Shakes at 1000 ms and 1800 ms are only 800 ms apart, so the second is ignored; a third
        // at 2000 ms would be accepted.
        if (currentTime - lastShakeTime >= shakeInterval) {
            SoundManager.getInstance(M9iApp.getInstance()).playSound(SoundManager.SOUND_SHAKE);
            vibrator.vibrate(70);
            lastShakeTime = currentTime;

            Intent intent = new Intent(ShakeService.this, NewControlActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ShakeService.this.startActivity(intent);
            // The transition is applied on the navigator activity, since a service cannot set one;
            // a navigator must exist at this point.
            M9iApp.getInstance().getNavigator().overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
        }
    }

    /**
     * Scans running processes for one named after this package with IMPORTANCE_FOREGROUND
     * importance; a null list or no match returns false.
     */
    public boolean isAppForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) this.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = this.getApplicationContext().getPackageName();
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        if (processes != null) {
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = processes.iterator();

            ActivityManager.RunningAppProcessInfo processInfo;
            do {
                if (!iterator.hasNext()) {
                    return false;
                }

                processInfo = iterator.next();
            } while (!processInfo.processName.equals(packageName) || processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);

            return true;
        } else {
            return false;
        }
    }
}
