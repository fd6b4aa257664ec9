/*
 * Drives GameControlActivity under Robolectric against a TvBox that serves the game pane over HTTP
 * and records the game commands it receives. The test points AppConfig and SearchDeviceManagerAll
 * at the TvBox before setup and uses assertSoon to wait until the pane has four children, the
 * connection is up and a 1920-wide remote screen is reported. It then touches a shortcut button,
 * the four-way pad and the drag key in turn, and checks each command string. AppConfig and
 * SearchDeviceManagerAll hold static state shared with other tests, so stop resets it after each
 * run.
 */
package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.assertSoon;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.View.DragKeyView;
import com.braderio.m9ikandian.component.View.FourWayPaneView;
import com.braderio.m9ikandian.component.View.ShortcutButtonView;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.entity.DeviceInfo;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;


import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameControlActivityTest.TextToastWithView.class)
public class GameControlActivityTest {

    /** A text toast has a view for an app that targets SDK 28, as on a device; Robolectric gives none. */
    @Implements(Toast.class)
    public static class TextToastWithView extends ShadowToast {
        /**
         * Delegates to ShadowToast.makeText for the text and duration, then attaches an empty
         * LinearLayout so that code calling getView on a text toast gets a view back.
         */
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            toast.setView(new LinearLayout(context));
            return toast;
        }
    }

    private TvBox tv;
    private ActivityController<GameControlActivity> controller;

    /**
     * Runs after each test. It destroys the activity only if a controller was built, stops the
     * TvBox, and returns the shared static config to its defaults so the next test starts
     * unconnected.
     */
    @After
    public void stop() {
        if (controller != null) {
            controller.destroy();
        }
        tv.stop();
        AppConfig.gameConnection = null;
        AppConfig.remoteScreenWidth = 0;
        AppConfig.remoteScreenHeight = 0;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
    }

    /**
     * Sends one single-pointer MotionEvent whose down time and event time are equal. It then
     * drains the main looper so that work the view posts runs before the caller checks results.
     */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void thePaneFromTheTvBuildsItsViewsThatSendCommandsInTheTvsCoordinates() throws Exception {
        tv = TvBox.start(0, 0);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        AppConfig.gamePort = tv.gamePort();
        AppConfig.gamePaneUrl = "http://127.0.0.1:" + tv.httpPort() + "/gamepane";
        DeviceInfo.localIp = "192.168.1.5";
        controller = Robolectric.buildActivity(GameControlActivity.class).setup();
        final FrameLayout pane = (FrameLayout) controller.get().findViewById(R.id.gamepane);
        // The pane is filled asynchronously from the fetched layout, so the test polls for four
        // children, a live connection and the TV's width of 1920. The drag check below depends on
        // that width having arrived.
        assertSoon(() -> pane.getChildCount() == 4 && AppConfig.connected && AppConfig.remoteScreenWidth == 1920);

        ShortcutButtonView button = (ShortcutButtonView) pane.getChildAt(1);
        touch(button.getChildAt(1), MotionEvent.ACTION_DOWN, 5, 5);
        touch(button.getChildAt(1), MotionEvent.ACTION_UP, 5, 5);
        // A press and release on the button's second child sends exactly one command. The string
        // carries the local IP set above and zero coordinates.
        assertEquals("@192.168.1.5#21#0,0,0$", tv.awaitGameCommand(5000));

        FourWayPaneView pad = (FourWayPaneView) pane.getChildAt(2);
        // Touching the pad at half its width on the top row picks one direction, and the down
        // event alone sends the command.
        touch(pad, MotionEvent.ACTION_DOWN, pad.getWidth() / 2f, 1);
        assertEquals("@192.168.1.5#11#0,0,0$", tv.awaitGameCommand(5000));

        DragKeyView drag = (DragKeyView) pane.getChildAt(3);
        // The touch is at the centre of the phone screen. It arrives as 960, which is half of
        // 1920, with 540 as the matching vertical centre, so phone coordinates are scaled into the
        // TV's screen.
        touch(drag.getChildAt(2), MotionEvent.ACTION_DOWN, AppConfig.screenWidth / 2, AppConfig.screenHeight / 2);
        assertEquals("@192.168.1.5#30#960,540,0$", tv.awaitGameCommand(5000));
    }
}
