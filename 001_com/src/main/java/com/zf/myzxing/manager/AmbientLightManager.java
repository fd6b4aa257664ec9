/*
 * Listens to the default light sensor between start and stop, turning the camera torch on at 45
 * lux or less and off at 450 lux or more through the CaptureActivity it was built with. Between
 * the two thresholds the torch is left as it is, so readings near one edge don't toggle it on
 * every change.
 */
package com.zf.myzxing.manager;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zf.myzxing.CaptureActivity;

/**
 * Switches the scanner's torch on in the dark and off in bright light, from the light sensor.
 */
public final class AmbientLightManager implements SensorEventListener {
    private static final float TOO_DARK_LUX = 45.0f;
    private static final float BRIGHT_ENOUGH_LUX = 450.0f;

    private final Context context;
    private Sensor lightSensor;

    public AmbientLightManager(Context context) {
        this.context = context;
    }

    public void start() {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Devices without a light sensor get no listener, and stop then does nothing.
        lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
        if (lightSensor != null) {
            sensorManager.registerListener(this, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    public void stop() {
        if (lightSensor != null) {
            ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).unregisterListener(this);
            // Null marks the listener as unregistered, so a second stop is a no-op.
            lightSensor = null;
        }
    }

    @Override
    public void onSensorChanged(SensorEvent sensorEvent) {
        float lux = sensorEvent.values[0];
        // Any other context, or one whose camera manager is null, ignores the reading.
        if (context instanceof CaptureActivity && ((CaptureActivity) context).getCameraManager() != null) {
            if (lux <= TOO_DARK_LUX) {
                ((CaptureActivity) context).getCameraManager().setTorch(true);
            } else if (lux >= BRIGHT_ENOUGH_LUX) {
                ((CaptureActivity) context).getCameraManager().setTorch(false);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
