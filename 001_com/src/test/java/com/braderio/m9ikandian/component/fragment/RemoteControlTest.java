/*
 * Drives NewControlActivity, the notification remote and LockScreenActivity against a TvBox the
 * app reaches over a socket, and asserts on the packets the box receives. Before each test the app
 * connects to the box on the loopback address and waits until AppConfig holds the box's version
 * and bound flag. The box's volume is then set to 9 of 20, and only after that is the control
 * screen built. Teardown clears the current device first, closes the screen and the connection,
 * stops the box and resets shared singletons.
 */
package com.braderio.m9ikandian.component.fragment;

import static com.braderio.m9ikandian.PhoneAppLauncher.assertSoon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.braderio.m9ikandian.Singletons;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.ControlNotification;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.component.activity.universal.LockScreenActivity;
import com.braderio.m9ikandian.uikit.WebViewPage;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.tvbox.Received;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The control screen against the TV stand-in: what its buttons, touch pad and volume slider send. */
@RunWith(RobolectricTestRunner.class)
public class RemoteControlTest {

    private TvBox tv;
    /**
     * Kept so teardown can pause, stop and destroy the screen; screen is its activity.
     */
    private ActivityController<NewControlActivity> controller;
    private NewControlActivity screen;

    @Before
    public void connect() throws Exception {
        tv = TvBox.start(0, 0);
        // The static current device points at the local box with box id 1, so app code that reads
        // the current device finds this box.
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        SearchDeviceManagerAll.currentDevice.setBoxId(1);
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        // The handshake completes asynchronously, so assertSoon polls until the app has stored the
        // box's version code and the bound flag.
        assertSoon(() -> AppConfig.tvVersionCode == tv.versionCode() && AppConfig.deviceBound);
        // Set before the screen is built so the volume bar can be checked for a max of 20 and a
        // progress of 9.
        tv.setVolume(9, 20);
        controller = Robolectric.buildActivity(NewControlActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void stop() throws Exception {
        // no box first, so nothing that winds down tries to push the TV app to it
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        controller.pause().stop().destroy();
        ConnectionManager.getInstance().disconnect();
        tv.stop();
        // These statics outlive a test, so zeroing the version and resetting these singletons
        // keeps the next test from reusing this connection.
        AppConfig.tvVersionCode = 0;
        Singletons.reset(ConnectionManager.class, IntegerNotifier.class, TcpManager.class);
    }

    /**
     * Dispatches one synthetic touch event at a view-local point, then runs queued main-looper
     * work so that handlers the view posted take effect.
     */
    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Down then up at (1,1): the direction and OK buttons are checked through raw touches, not
     * performClick.
     */
    private void press(int id) {
        View button = screen.findViewById(id);
        touch(button, MotionEvent.ACTION_DOWN, 1, 1);
        touch(button, MotionEvent.ACTION_UP, 1, 1);
    }

    private void click(int id) {
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits up to 5 s for the next packet tagged 43 and checks that its body holds keyCode with
     * this value followed by a comma, so 1 cannot match 10.
     */
    private void assertKey(int keyCode) throws Exception {
        Received key = tv.awaitPacket(43, 5000);
        assertNotNull(key);
        assertTrue(key.body, key.body.contains("\"keyCode\":" + keyCode + ","));
    }

    @Test
    public void theButtonsSendTheirKeysThroughTcpManager() throws Exception {
        press(R.id.tv_control_up_play_detail);
        assertKey(0);
        press(R.id.tv_control_down_play_detail);
        assertKey(1);
        press(R.id.tv_control_lift_play_detail);
        assertKey(2);
        press(R.id.tv_control_right_play_detail);
        assertKey(3);
        press(R.id.iv_ok_play_detail_control);
        assertKey(4);
        // Home, back and menu are clicked and send 5, 6 and 10.
        click(R.id.iv_control_home_main_ctrl_fr);
        assertKey(5);
        click(R.id.iv_control_back_main_ctrl_fr);
        assertKey(6);
        click(R.id.iv_control_menu_main_ctrl_fr);
        assertKey(10);
        click(R.id.iv_volume_up_main_ctrl_fr);
        // Volume up arrives as a packet tagged 45 carrying key 7, not as a key packet.
        Received volume = tv.awaitPacket(45, 5000);
        assertTrue(volume.body, volume.body.contains("\"key\":7"));
        click(R.id.iv_off_main_ctrl_fr);
        // Power off shows a confirmation dialog, and key 9 is checked after its right button is
        // pressed.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_right_com_dialog).performClick();
        assertKey(9);
    }

    @Test
    public void theTouchPadSendsSwipesAsRepeatingDirectionsAndATapAsOk() throws Exception {
        // Switches the screen to touch-pad mode before the pad is looked up.
        click(R.id.rb_sild_main_ctrl_fr);
        View pad = screen.findViewById(R.id.iv_ctrl_ctrl_slide_fr);
        // One step is a fourteenth of the pad width plus 2 px, so a 700 px pad gives 52 px; moves
        // go upward from y = 400.
        float step = pad.getWidth() / 14f + 2;
        float x = pad.getWidth() / 2f;
        float y = 400;
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 3; i++) {
            // Each upward step must bring exactly one up key, 0.
            touch(pad, MotionEvent.ACTION_MOVE, x, y - i * step);
            assertKey(0);
        }
        // the fourth step on one axis starts repeating the key while the finger stays down
        touch(pad, MotionEvent.ACTION_MOVE, x, y - 4 * step);
        // While the finger stays at the fourth step, at least four more up keys must arrive.
        for (int i = 0; i < 4; i++) {
            assertKey(0);
        }
        touch(pad, MotionEvent.ACTION_UP, x, y - 4 * step);
        assertTheRepeatStops();

        // A down and up with no move counts as a tap and sends OK, key 4.
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        touch(pad, MotionEvent.ACTION_UP, x, y);
        assertKey(4);

        // a swipe that the system cancels (the pager takes it over) stops repeating as well
        touch(pad, MotionEvent.ACTION_DOWN, x, y);
        for (int i = 1; i <= 4; i++) {
            touch(pad, MotionEvent.ACTION_MOVE, x, y - i * step);
        }
        touch(pad, MotionEvent.ACTION_CANCEL, x, y - 4 * step);
        assertTheRepeatStops();
    }

    /** Drains the keys sent before the finger left; fails if they keep coming. */
    private void assertTheRepeatStops() throws Exception {
        // Lets keys already sent arrive, then drains them with 1 s waits; more than 20 drained
        // packets fail the test as a repeat that never stops.
        Thread.sleep(400);
        for (int sent = 0; tv.awaitPacket(43, 1000) != null; sent++) {
            assertTrue("the direction key keeps repeating", sent < 20);
        }
    }

    @Test
    public void theVolumeBarShowsTheTvsVolumeAndSendsAChange() throws Exception {
        SeekBar bar = (SeekBar) screen.findViewById(R.id.seekbar_volume_up_main_ctrl_fr);
        // The bar is filled from the box's state, so it is polled until it shows a max of 20 and a
        // progress of 9.
        assertSoon(() -> bar.getMax() == 20 && bar.getProgress() == 9);
        // A DPAD right key on a SeekBar with max 20 moves it by one step, from 9 to 10, as a user
        // change.
        bar.onKeyDown(android.view.KeyEvent.KEYCODE_DPAD_RIGHT,
                new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_DPAD_RIGHT));
        Received volume = tv.awaitPacket(45, 5000);
        assertTrue(volume.body, volume.body.contains("\"curVolume\":10"));
        // The box must hold the new volume as well, not just have received the packet.
        assertEquals(10, tv.curVolume());
    }

    @Test
    public void theNotificationRemoteShowsItsButtonsSendKeysAndItGoesWhenSwitchedOff() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ControlNotification.getInstance(app).show();
        // The remote is looked up under notification id 1.
        Notification shown = shadowOf(manager).getNotification(1);
        assertNotNull(shown);
        // Applies the RemoteViews into a real view tree so that its buttons can be clicked like
        // ordinary views.
        View remote = shown.contentView.apply(app, new FrameLayout(app));
        remote.findViewById(R.id.iv_ctrl_up_notify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertKey(0);
        remote.findViewById(R.id.iv_ctrl_ok_notify).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertKey(4);
        // After cancel, the lookup by id 1 gives null.
        ControlNotification.getInstance(app).cancel();
        assertNull(shadowOf(manager).getNotification(1));
    }

    @Test
    public void theLockScreenRemoteSendsKeysVibratesAsSetAndItsBlankPageCloses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Turns on the VIBRATOR preference before the lock screen starts; it is cleared at the end
        // so it does not carry into other tests.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("VIBRATOR", true).commit();
        ActivityController<LockScreenActivity> lock = Robolectric.buildActivity(LockScreenActivity.class).setup();
        View home = lock.get().findViewById(R.id.iv_control_home_control_ac);
        touch(home, MotionEvent.ACTION_DOWN, 1, 1);
        touch(home, MotionEvent.ACTION_UP, 1, 1);
        assertKey(5);
        // With vibration on, a key press buzzes for 70 ms.
        assertEquals(70, shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        ((WebViewPage) lock.get().findViewById(R.id.vp_lock_screen_ac)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(lock.get().isFinishing());
        lock.pause().stop().destroy();
        // the control screen closes the same way on its blank page
        WebViewPage pager = (WebViewPage) screen.findViewById(R.id.vp_ctrl_ac);
        // One minus the current item flips between pages 0 and 1, so the page not shown is
        // selected whichever one was current.
        pager.setCurrentItem(1 - pager.getCurrentItem(), false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
        PreferenceManager.getDefaultSharedPreferences(app).edit().clear().commit();
    }
}
