/*
 * Tests of the command channel between the phone app and a TV box server started on loopback.
 * Setup registers a state listener, connects, and waits until the handshake has stored the TV's
 * version code. The tests then check the connected state and disconnect detection, the routing of
 * a key either to the TV app or to the box, and the app's reactions to TV messages of types 15, 13
 * and 26. Teardown undoes the shared static state so that the next test starts cleanly.
 */
package com.braderio.m9ikandian.common.command;

import static com.braderio.m9ikandian.PhoneAppLauncher.assertSoon;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.activity.NewControlActivity;
import com.braderio.m9ikandian.component.dialog.DialogPushServer;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.tvbox.Received;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CommandChannelTest {

    private TvBox tv;
    /**
     * Every state the connection manager reports is appended here, so the last element is the
     * current state.
     */
    private final List<ConnectionState> states = new ArrayList<ConnectionState>();

    @Before
    public void connect() throws Exception {
        // This is cleared first, so a play result left over from another test cannot satisfy the
        // wait in messagesFromTheTvAreActedOn.
        AppConfig.playResultReceived = false;
        // Both ports are 0, and the test always asks tv for the ports it actually uses.
        tv = TvBox.start(0, 0);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        // The listener is added before connect, so the CONNECTED transition is recorded.
        ConnectionManager.getInstance().addStateListener(state -> states.add(state));
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        // The connection counts as ready only once the server's version code has reached
        // AppConfig. Asserting earlier could see a half-finished handshake.
        assertSoon(() -> AppConfig.tvVersionCode == tv.versionCode());
    }

    /** The next test's app start builds the channel and its handlers anew. */
    @After
    public void stop() throws Exception {
        // Disconnect runs before the server stops, so the app does not see the connection drop as
        // an unexpected loss.
        ConnectionManager.getInstance().disconnect();
        tv.stop();
        AppConfig.tvVersionCode = 0;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        // The listeners registered in connect live in these singletons; resetting them keeps them
        // from hearing later tests.
        Singletons.reset(ConnectionManager.class, IntegerNotifier.class);
    }

    @Test
    public void connectsAppliesTheServerInfoAndNoticesTheDisconnect() throws Exception {
        assertEquals(ConnectionState.CONNECTED, states.get(states.size() - 1));
        assertTrue(AppConfig.isConnected);
        assertEquals("http://127.0.0.1:" + tv.httpPort(), ApiUrls.pendingUrl);
        assertEquals(1, SearchDeviceManagerAll.currentDevice.getCtrlType());

        // The drop starts on the TV side, so the DISCONNECT state comes only from the app noticing
        // the loss itself.
        tv.closeConnections();
        assertSoon(() -> states.contains(ConnectionState.DISCONNECT));
        assertFalse(AppConfig.isConnected);
    }

    @Test
    public void aKeyReachesTheTvAppOrTheBoxWithoutIt() throws Exception {
        TcpManager.getInstance().sendKey(4);
        // The test waits up to 5000 ms for a packet of type 43; null means none arrived.
        Received key = tv.awaitPacket(43, 5000);
        assertNotNull(key);
        // The body is passed as the failure message, so a mismatch shows what was actually sent.
        assertTrue(key.body, key.body.contains("\"keyCode\":4"));

        File log = File.createTempFile("tvhelper", ".log");
        // The lines the box side writes go to the file named by this property, and the asserts
        // below compare against its contents.
        System.setProperty("tvhelper.log", log.getPath());
        // With ctrlType 0 and box id 5, the next key is routed to the box instead of the TV app's
        // channel.
        SearchDeviceManagerAll.currentDevice.setCtrlType(0);
        SearchDeviceManagerAll.currentDevice.setBoxId(5);
        TcpManager.getInstance().connectBox("127.0.0.1", 5);
        // The comparison uses equals, so exactly two lines must be there after the connect: the
        // connect line and then init.
        assertSoon(() -> new String(Files.readAllBytes(log.toPath()), "UTF-8").equals("connect 5 127.0.0.1\ninit\n"));
        TcpManager.getInstance().sendKey(4);
        // The check uses endsWith because the earlier lines stay in the file.
        assertSoon(() -> new String(Files.readAllBytes(log.toPath()), "UTF-8").endsWith("key 4 127.0.0.1\n"));
        // The heartbeat stops first, so no tick sees the box go away.
        Field heartbeat = TcpManager.class.getDeclaredField("heartbeatTimer");
        heartbeat.setAccessible(true);
        // The timer field is null until the box connection starts it, so the test waits for it
        // before cancelling.
        assertSoon(() -> heartbeat.get(TcpManager.getInstance()) != null);
        ((java.util.Timer) heartbeat.get(TcpManager.getInstance())).cancel();
        TcpManager.getInstance().disconnectBox("127.0.0.1", 5);
        assertSoon(() -> new String(Files.readAllBytes(log.toPath()), "UTF-8").endsWith("disconnect\n"));
        // Clearing the property stops later tests from writing into this file.
        System.clearProperty("tvhelper.log");
    }

    @Test
    public void messagesFromTheTvAreActedOn() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Dialogs and toasts triggered by TV messages go to the current activity, so one must be
        // set first.
        M9iApp.setCurrentActivity(screen);

        // The play list applied here holds the package com.video that the following messages refer
        // to.
        new PlayListPacket().applyPlayListJson("{\"ctrlType\":\"com_play\",\"list\":[{\"packageName\":\"com.video\",\"appName\":\"影视\",\"playName\":\"新闻\"}]}");
        // A type 15 message with status 0 makes the app show the dialog tagged push_server.
        tv.send(15, "{\"status\":0,\"packageName\":\"com.video\",\"appName\":\"影视\",\"type\":1}");
        assertSoon(() -> screen.getSupportFragmentManager().findFragmentByTag("push_server") != null);
        // A later type 15 message with status 1 updates the same dialog; progress 40 is shown as
        // "40%".
        tv.send(15, "{\"status\":1,\"progress\":40,\"packageName\":\"com.video\"}");
        DialogPushServer dialog = (DialogPushServer) screen.getSupportFragmentManager().findFragmentByTag("push_server");
        assertSoon(() -> "40%".equals(((TextView) dialog.getView().findViewById(R.id.tv_progress_dialog_push_server)).getText().toString()));

        // A type 13 message sets AppConfig.playResultReceived and shows a toast.
        tv.send(13, "{\"appId\":\"5\",\"isMute\":false,\"videoType\":\"1\",\"id\":\"v1\",\"packageName\":\"com.video\",\"appName\":\"影视\"}");
        assertSoon(() -> AppConfig.playResultReceived);
        assertEquals("准备播放，请观看电视", ShadowToast.getTextOfLatestToast());

        // A type 26 message with resultCode 1 shows a toast and starts NewControlActivity.
        tv.send(26, "{\"resultCode\":1,\"appName\":\"影视\",\"packageName\":\"com.video\"}");
        assertSoon(() -> "已在电视上打开影视".equals(ShadowToast.getTextOfLatestToast()));
        boolean opened = false;
        // Every started intent is drained, because other activities may have been started before;
        // the test passes if any of them names NewControlActivity.
        for (Intent started; (started = shadowOf(screen).getNextStartedActivity()) != null; ) {
            opened |= NewControlActivity.class.getName().equals(started.getComponent().getClassName());
        }
        assertTrue(opened);
    }
}
