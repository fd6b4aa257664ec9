/*
 * Checks the bytes that ShortcutButtonView and DragKeyView write to the game connection when
 * touched. Setup opens a loopback ServerSocket, connects a TcpClient to it, accepts the other end
 * and stores the client in AppConfig.gameConnection. Each test reads the accepted socket and
 * expects "@ip#key#x,y,0$", where the ip comes from DeviceInfo.localIp. Touches go to a child of
 * the view, and the main looper is idled after each one so posted work runs.
 */
package com.braderio.m9ikandian.component.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.entity.DeviceInfo;
import com.braderio.m9ikandian.network.tcp.TcpClient;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * The game-pad views send their commands through AppConfig.gameConnection to the game receiver,
 * here a server socket on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class GamePadViewsTest {

    private ServerSocket receiver;
    private Socket accepted;
    private FragmentActivity activity;

    @Before
    public void connect() throws Exception {
        // Backlog 1 and a 5 s accept timeout: setup fails if the client never connects.
        receiver = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        receiver.setSoTimeout(5000);
        TcpClient client = new TcpClient();
        // The callbacks do nothing, because the tests read what was sent on the server side.
        client.setCallback(new TcpClient.TcpCallback() {
            public void connected() { }
            public void onData(byte[] data) { }
            public void disconnect() { }
            public void error() { }
        });
        client.connect("127.0.0.1", receiver.getLocalPort());
        accepted = receiver.accept();
        accepted.setSoTimeout(5000);
        while (!client.isConnected()) Thread.sleep(10);
        AppConfig.gameConnection = client;
        // A fixed local IP gives every command a known prefix.
        DeviceInfo.localIp = "192.168.1.5";
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        M9iApp.setCurrentActivity(activity);
    }

    @After
    public void close() throws Exception {
        AppConfig.gameConnection.disconnect();
        receiver.close();
    }

    @Test
    public void aButtonTapSendsItsSingleClickKey() throws Exception {
        AppConfig.connected = true;
        ShortcutButtonView button = new ShortcutButtonView(activity, new JSONObject(
                "{baseInfo:{customViewWidth:60,customViewHeight:60,btnAngle:0,btnSound:'',btnNomalBg:'',btnPressBg:''},"
                        + "function:{singleClick:1,singleClickKey:21}}"));
        // Down and then up at once on child 1 counts as a single click and sends singleClickKey 21
        // with zero coordinates.
        touch(button.getChildAt(1), MotionEvent.ACTION_DOWN, 5, 5);
        touch(button.getChildAt(1), MotionEvent.ACTION_UP, 5, 5);
        assertEquals("@192.168.1.5#21#0,0,0$", read("@192.168.1.5#21#0,0,0$".length()));
    }

    @Test
    public void aLongPressSendsOnlyItsLongPressKey() throws Exception {
        AppConfig.connected = true;
        ShortcutButtonView button = new ShortcutButtonView(activity, new JSONObject(
                "{baseInfo:{customViewWidth:60,customViewHeight:60,btnAngle:0,btnSound:'',btnNomalBg:'',btnPressBg:''},"
                        + "function:{singleClick:1,singleClickKey:21,longPress:1,longPressKey:31}}"));
        activity.setContentView(button);    // the long-press check is posted, so the view must be attached
        touch(button.getChildAt(1), MotionEvent.ACTION_DOWN, 5, 5);
        // Advances the main looper by exactly the long-press timeout, so the posted long-press
        // check runs while the finger is still down.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        touch(button.getChildAt(1), MotionEvent.ACTION_UP, 5, 5);
        assertEquals("@192.168.1.5#31#0,0,0$", read("@192.168.1.5#31#0,0,0$".length()));
        // Any further byte within 500 ms fails the test, so a SocketTimeoutException is the
        // passing outcome.
        accepted.setSoTimeout(500);
        try {
            accepted.getInputStream().read();
            fail("the release after a long press also sent the single-click key");
        } catch (SocketTimeoutException expected) {
        }
    }

    @Test
    public void aDragPressSendsThePointScaledToTheTvScreen() throws Exception {
        AppConfig.connected = true;
        // The phone is 1080x1920 and the TV 1920x1080. The down at (540, 960) is the middle of the
        // phone screen, and the expected 960,540 is the middle of the TV: 540/1080×1920 = 960 and
        // 960/1920×1080 = 540.
        AppConfig.screenWidth = 1080;
        AppConfig.screenHeight = 1920;
        AppConfig.remoteScreenWidth = 1920;
        AppConfig.remoteScreenHeight = 1080;
        DragKeyView pad = new DragKeyView(activity, new JSONObject(
                "{baseInfo:{customViewWidth:0,customViewHeight:0,dragAngle:0,dragSound:'',dragNomalBg:'',handleBg:'',"
                        + "handleWidth:0,handleHeight:0,handleGravity:'17',handleAngle:0,handleTopMargin:0,"
                        + "handleLeftMargin:0,handleBottomMargin:0,handleRightMargin:0},"
                        + "function:{dragKey:30,canShock:0,shockCoefficient:0,dragModel:0,zoomFactor:1,canGroup:0,"
                        + "singleClick:0,singleClickKey:0,doubleClick:0,doubleClickKey:0,dbTime:0,longPress:0,"
                        + "lpTime:0,longPressKey:0}}"));
        touch(pad.getChildAt(2), MotionEvent.ACTION_DOWN, 540, 960);
        assertEquals("@192.168.1.5#30#960,540,0$", read("@192.168.1.5#30#960,540,0$".length()));
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now, and the final 0 is the meta state. Idling then
        // runs whatever the view posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Loops until length bytes have arrived or the stream ends, and each read blocks for at most
     * the socket timeout. On a short read it returns only what came, so a failing assertEquals
     * shows the partial command.
     */
    private String read(int length) throws Exception {
        InputStream in = accepted.getInputStream();
        byte[] data = new byte[length];
        int n = 0;
        while (n < length) {
            int r = in.read(data, n, length - n);
            if (r < 0) break;
            n += r;
        }
        return new String(data, 0, n);
    }
}
