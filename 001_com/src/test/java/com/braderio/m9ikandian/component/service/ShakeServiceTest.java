/*
 * Checks that ShakeService is started during app start-up, and that a burst of accelerometer
 * readings opens NewControlActivity with a vibration. The test first drains every service start
 * the application recorded. It then sets a current activity, registers a shadow accelerometer, and
 * creates and starts its own service instance to receive the events.
 */
package com.braderio.m9ikandian.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Vibrator;
import android.support.v4.app.FragmentActivity;

import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.component.activity.NewControlActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class ShakeServiceTest {

    @Test
    public void theAppStartsItAndAShakeOpensTheControlScreenWithABuzz() {
        Application app = RuntimeEnvironment.getApplication();
        boolean started = false;
        // Pops each recorded service start; the flag stays true once any of them names
        // ShakeService.
        for (Intent service; (service = shadowOf(app).getNextStartedService()) != null; ) {
            started |= ShakeService.class.getName().equals(service.getComponent().getClassName());
        }
        assertTrue(started);

        // The current activity is set in M9iApp before any sensor event is sent.
        M9iApp.setCurrentActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The sensor is added before the service is created, so it exists when the service looks
        // for it.
        shadowOf(sensors).addSensor(accelerometer);
        // startCommand is called with flags 0 and start id 1.
        Robolectric.buildService(ShakeService.class).create().startCommand(0, 1);
        // a strong shake: the acceleration swings back and forth along x
        for (int i = 0; i < 8; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[] {i % 2 == 0 ? 40f : -40f, 0f, 9.8f}).build());
        }
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(NewControlActivity.class.getName(), opened.getComponent().getClassName());
        // The buzz lasts 70 ms, the same length the lock-screen remote test expects.
        assertEquals(70, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}
