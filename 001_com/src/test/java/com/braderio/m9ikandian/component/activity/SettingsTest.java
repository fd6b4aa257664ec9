/*
 * Checks the settings screen end to end under Robolectric. Each test starts a BackendServer and a
 * resumed SetActivity, clicks the toggle views, then checks the stored preference, the
 * SettingPrefs reads, and side effects such as posted notifications, vibration, backend requests
 * and started activities. tearDown stops the server and clears ControlNotification's static
 * instance so the next test does not reuse it.
 */
package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.setWifi;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;

import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.search.ControlNotification;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.activity.universal.LockScreenActivity;
import com.cantv.remote.assistant.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The settings screen: its switches are stored and act. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private BackendServer server;
    private SetActivity set;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        set = Robolectric.setupActivity(SetActivity.class);
    }

    @After
    public void tearDown() {
        stopBackend(server);
        ReflectionHelpers.setStaticField(ControlNotification.class, "instance", null);
    }

    /**
     * Reads with a default of true, so a missing key reads as on; a false result therefore proves
     * the click wrote false.
     */
    private boolean stored(String key) {
        return PreferenceManager.getDefaultSharedPreferences(set).getBoolean(key, true);
    }

    @Test
    public void eachSwitchIsStoredAndActs() throws Exception {
        NotificationManager notifications = (NotificationManager) set.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first click turns notification control on and posts exactly one notification; the
        // second turns it off and leaves none, so the switch must start off.
        set.findViewById(R.id.iv_notifycation_ctrl_toggen).performClick();
        assertTrue(SettingPrefs.isNotifyCtrl(set));
        assertEquals(1, shadowOf(notifications).size());
        set.findViewById(R.id.iv_notifycation_ctrl_toggen).performClick();
        assertFalse(SettingPrefs.isNotifyCtrl(set));
        assertEquals(0, shadowOf(notifications).size());

        set.findViewById(R.id.iv_newNotice_tooggen).performClick();
        assertFalse(stored(SetActivity.KEY_NEW_NOTICE));
        assertEquals(View.GONE, set.findViewById(R.id.rlt_shake).getVisibility());
        // The status update reaches the backend asynchronously, so this polls up to 100 times, 20
        // ms apart (about 2 s). Each pass idles the main looper so posted work runs. If nothing
        // arrives, get(0) below throws instead of failing an assertion.
        for (int i = 0; i < 100 && server.received("/jitvui/action/updateStatus.action").isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("noPush", server.received("/jitvui/action/updateStatus.action").get(0).param("status"));

        // Two clicks: the first stores off, the second stores on again, and turning it on is what
        // starts the vibration checked below.
        set.findViewById(R.id.iv_vibrator_tooggen).performClick();
        assertFalse(stored(SetActivity.KEY_VIBRATOR));
        set.findViewById(R.id.iv_vibrator_tooggen).performClick();
        assertTrue(stored(SetActivity.KEY_VIBRATOR));
        assertTrue(shadowOf((android.os.Vibrator) set.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());

        set.findViewById(R.id.iv_shake_tooggen).performClick();
        set.findViewById(R.id.iv_voice_tooggen).performClick();
        // Both the stored keys and the SettingPrefs reads must be false; one check alone would
        // miss a switch that writes the key but not the value the app reads.
        assertFalse(stored(SetActivity.KEY_SHAKE) || stored(SetActivity.KEY_VOICE));
        assertFalse(SettingPrefs.isShake() || SettingPrefs.isVoice());

        set.findViewById(R.id.rl_select_live_player_set_ac).performClick();
        assertEquals(LivePlayerSelectActivity.class.getName(),
                shadowOf(set).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withLockScreenOnTheScreenGoingOffShowsTheRemoteOfTheConnectedTv() {
        // Wi-Fi on and a connected TV are the preconditions for the lock screen remote; the
        // finally block resets the static flag so later tests start disconnected.
        setWifi(true);
        AppConfig.isConnected = true;
        try {
            set.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            // The broadcast is only delivered once the main looper idles. The activity is started
            // from the application context, so it is looked for on the application's shadow.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(LockScreenActivity.class.getName(),
                    shadowOf(set.getApplication()).getNextStartedActivity().getComponent().getClassName());

            // After the lock screen switch is turned off, a second screen-off starts nothing. The
            // earlier intent was already taken by getNextStartedActivity, so null here means no
            // new start.
            set.findViewById(R.id.iv_lockScreen_tooggen).performClick();
            set.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
            shadowOf(Looper.getMainLooper()).idle();
            assertNull(shadowOf(set.getApplication()).getNextStartedActivity());
        } finally {
            AppConfig.isConnected = false;
        }
    }
}
