/*
 * Robolectric tests of device discovery and connection. The tests drive the search popup and the
 * search managers with probe answers from UDP responders and an HTTP server on loopback addresses.
 * They also cover TV announcements to the app's listener, an mDNS resolve, auto-connect,
 * port-change follow-up and Wi-Fi loss. Each source address becomes a device only through the ARP
 * file written by arpTable, so every test sets the hosts it needs. tearDown closes what the test
 * started, clears the static flags and caches, and resets the singletons, because each test's app
 * reuses them.
 */
package com.braderio.m9ikandian.common.search;

import static com.braderio.m9ikandian.PhoneAppLauncher.setWifi;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.NetworkInfo;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.m9ikandian.RealSleep;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.BoxInfoList;
import com.braderio.m9ikandian.common.box.BoxInfoManager;
import com.braderio.m9ikandian.common.box.MacAddressScanner;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.lifecycle.AppVisibilityTracker;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.FeatureFlags;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.adapter.SearchDevAdapter;
import com.braderio.m9ikandian.component.activity.SetActivity;
import com.braderio.m9ikandian.component.dialog.RenameDevDialog;
import com.braderio.m9ikandian.database.DevDBManager;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.network.discovery.MulticastSender;
import com.braderio.m9ikandian.network.discovery.UdpReceiveThread;
import com.braderio.m9ikandian.uikit.NoWifiSearchView;
import com.braderio.m9ikandian.uikit.SearchingView;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNsdManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Finding TV boxes and connecting to one: the search popup, the search managers with each vendor's
 * answer, the TV app's announcement, mDNS, and the Wi-Fi changes. Discovery sends to lan.address
 * (127.0.0.1); the ARP table the scanner reads names the loopback addresses the answers come from.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceSearchTest {

    private static final String MAC = "AABBCC000001";
    /**
     * Everything a test starts is registered here, so tearDown closes it even when the test fails.
     */
    private final List<AutoCloseable> servers = new ArrayList<AutoCloseable>();
    private FragmentActivity screen;

    @Before
    public void setUp() throws Exception {
        System.setProperty("lan.address", "127.0.0.1");
        arpTable(1);
        // A new app: no screen an earlier test left started counts, so this one brings the app to
        // the front and starts the announcement listener.
        ReflectionHelpers.setStaticField(AppVisibilityTracker.class, "startedCount", 0);
        screen = Robolectric.setupActivity(FragmentActivity.class);
        // The same screen serves as navigator, so dialogs and popups opened by the app land on it.
        M9iApp.getInstance().setNavigator(screen);
        // With Wi-Fi reported up, the popup searches instead of showing its no-Wi-Fi view.
        setWifi(true);
    }

    /** The ARP table the scanner reads: 127.0.0.i has the MAC AA:BB:CC:00:00:0i. */
    private static void arpTable(int... hosts) throws IOException {
        // The header line is kept because the file follows the column layout of /proc/net/arp, the
        // path tearDown restores.
        StringBuilder arp = new StringBuilder("IP address       HW type     Flags       HW address            Mask     Device\n");
        for (int i : hosts) {
            // The MAC's last byte is "0" followed by the host number, so only hosts 1 to 9 give a
            // valid address. For example, host 3 gives aa:bb:cc:00:00:03.
            arp.append("127.0.0.").append(i).append("  0x1  0x2  aa:bb:cc:00:00:0").append(i).append("  *  wlan0\n");
        }
        File table = File.createTempFile("arp", ".txt");
        table.deleteOnExit();
        Files.write(table.toPath(), arp.toString().getBytes("UTF-8"));
        // The path is a static field, so every later scan in this test reads the temporary file
        // until tearDown puts the system path back.
        MacAddressScanner.arpTablePath = table.getPath();
    }

    @After
    public void tearDown() throws Exception {
        for (AutoCloseable server : servers) {
            server.close();
        }
        // Disconnect runs only for a live connection, since an unconnected manager has nothing to
        // close.
        if (AppConfig.isConnected) {
            ConnectionManager.getInstance().disconnect();
        }
        // The announcement listener's own close waits for its receive on this JDK: close its socket.
        Field thread = MulticastSender.class.getDeclaredField("receiveThread");
        thread.setAccessible(true);
        // The field is null when no listener thread was ever started, and then there is no socket
        // to close.
        Object listener = thread.get(MulticastSender.getInstance());
        if (listener != null) {
            Field socket = UdpReceiveThread.class.getDeclaredField("socket");
            socket.setAccessible(true);
            if (socket.get(listener) != null) {
                ((DatagramSocket) socket.get(listener)).close();
            }
        }
        MacAddressScanner.arpTablePath = "/proc/net/arp";
        // a connect timer still waiting acts on no later test's device
        Field timer = SearchDevAdapter.class.getDeclaredField("connectThread");
        timer.setAccessible(true);
        // The field is static, so set is given null as its target object.
        timer.set(null, null);
        // the last box is remembered across tests here: no later search connects to it by itself
        AppPrefs.setLastMac(screen, "");
        SearchDeviceManagerAll.getInstance(M9iApp.getInstance()).clearDevices();
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        // These popup flags are static and would otherwise carry one test's search state into the
        // next.
        ControlSearchPop.sSearchFinished = true;
        ControlSearchPop.sRefreshEnabled = true;
        // Announcing MACs remembered here would otherwise count as already seen in the next test.
        UdpReceiveThread.seenMacs.clear();
        AppConfig.isConnected = false;
        AppConfig.deviceBound = false;
        AppConfig.tvVersionCode = 0;
        // The next test's code gets fresh instances of these singletons, instead of ones that
        // still hold this test's listeners and devices.
        Singletons.reset(ConnectionManager.class, IntegerNotifier.class, DevDBManager.class, SearchDeviceManagerAll.class, SingleSearchDevManager.class, MulticastSender.class);
    }

    /** Runs the main looper until the condition holds, for at most 15 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Unlike the push tests' await, idle() runs only the tasks already due and never moves the
        // clock; 1500 passes of 10 ms make the limit.
        for (int i = 0; i < 1500 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private TvBox tv(int port) throws IOException {
        // The server is registered with servers, so tearDown stops it.
        final TvBox tv = TvBox.start(port, 0);
        servers.add(tv::stop);
        return tv;
    }

    private ControlSearchPop openPopup() {
        ControlSearchPop pop = new ControlSearchPop(screen);
        pop.showPopup(screen.getWindow().getDecorView(), 0, 0, true);
        return pop;
    }

    /** The names the popup's device list shows. */
    private static List<String> shownNames(ControlSearchPop pop) {
        RecyclerView list = (RecyclerView) pop.getContentView().findViewById(R.id.rv_search_control_pop);
        // The list is measured and laid out at a fixed 720 by 1600 size, because a RecyclerView
        // creates child rows only during layout. Rows that fall outside that height are not
        // counted.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1600);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = (TextView) list.getChildAt(i).findViewById(R.id.item_tv_name_search_dev);
            // Children without the name view are skipped instead of failing the cast.
            if (name != null) {
                names.add(name.getText().toString());
            }
        }
        return names;
    }

    private static View rowNamed(ControlSearchPop pop, String name) {
        RecyclerView list = (RecyclerView) pop.getContentView().findViewById(R.id.rv_search_control_pop);
        // shownNames is called for its layout, so the rows exist before they are searched.
        shownNames(pop);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = (TextView) list.getChildAt(i).findViewById(R.id.item_tv_name_search_dev);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with the name it looked for.
        throw new AssertionError("no row " + name);
    }

    private static <T extends View> T child(ControlSearchPop pop, Class<T> type) {
        // Only direct children of that container are checked, and the first child of the requested
        // type is returned.
        ViewGroup container = (ViewGroup) pop.getContentView().findViewById(R.id.rl_devs_search_control_pop_two);
        for (int i = 0; i < container.getChildCount(); i++) {
            if (type.isInstance(container.getChildAt(i))) {
                return type.cast(container.getChildAt(i));
            }
        }
        return null;
    }

    /** Announces the TV the way the TV app does, to the port the app's listener took. */
    private static void announce(TvBox tv) throws Exception {
        // The listener picks its port at run time, so this waits until it has recorded at least
        // one port and then uses the first.
        await(() -> !UdpReceiveThread.candidatePorts.isEmpty());
        tv.announce("127.0.0.1", UdpReceiveThread.candidatePorts.get(0));
    }

    /** Announces the TV, again every 50 ms, until the popup lists it under this name. */
    private static void announceUntilListed(TvBox tv, ControlSearchPop pop, String name) throws Exception {
        await(() -> {
            announce(tv);
            // One datagram can arrive before the listener or the popup is ready, so the TV
            // announces again every 50 ms until its row appears, within await's 15 s.
            Thread.sleep(50);
            return shownNames(pop).contains(name);
        });
    }

    @Test
    public void theSearchPopupListsTheTvFoundByProbeAndByAnnouncementAndASavedName() throws Exception {
        // The TV listens on box 1's fixed port, so the search's probe finds it there and lists it
        // under box 1's default name.
        tv(BoxInfoManager.getInstance().getBoxById(1).getPort());
        ControlSearchPop pop = openPopup();
        await(() -> shownNames(pop).contains("小米设备"));

        TvBox announcing = tv(0).setIdentity("127.0.0.2", "aabbcc000002", 0, "客厅电视");
        announceUntilListed(announcing, pop, "客厅电视");
        // Two devices: the one the probe found and the one that announced itself.
        assertEquals(2, SearchDeviceManagerAll.getDevices().size());

        // Moving the clock 15 s ends the search's timer, so the popup reports the search finished
        // and the button shows its scan label again.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        assertTrue(ControlSearchPop.sSearchFinished);
        assertEquals("扫描", ((TextView) pop.getContentView().findViewById(R.id.tv_search_search_control_pop)).getText().toString());

        // The user renames the box (long press); the next search shows the saved name.
        rowNamed(pop, "小米设备").performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The rename dialog is taken as the only fragment on the screen.
        RenameDevDialog rename = (RenameDevDialog) screen.getSupportFragmentManager().getFragments().get(0);
        ((EditText) rename.getDialog().findViewById(R.id.ed_name_rename_dialog)).setText("卧室盒子");
        rename.getDialog().findViewById(R.id.tv_ok_rename_dialog).performClick();
        // The new name is stored in the device database, and it is the first entry there.
        assertEquals("卧室盒子", DevDBManager.getInstance(screen).getDevInfoList().get(0).getChangeName());
        // Clicking the search button starts a fresh search, whose rows use the saved name.
        pop.getContentView().findViewById(R.id.tv_search_search_control_pop).performClick();
        await(() -> shownNames(pop).contains("卧室盒子"));
        // The saved name replaces the default name on the row, so the default no longer appears.
        assertFalse(shownNames(pop).contains("小米设备"));
    }

    @Test
    public void aSearchForOneBoxTypeFindsOnlyBoxesOfThatType() throws Exception {
        tv(BoxInfoManager.getInstance().getBoxById(1).getPort());
        ControlSearchPop pop = openPopup();
        List<?> boxes = BoxInfoList.getInstance().getBoxes();

        pop.onBoxClick(1); // 阿里云盒子, on a port nobody listens on
        // Index 1 in the brand list is box id 2, which nothing on loopback answers for.
        assertEquals(2, BoxInfoList.getInstance().getBoxes().get(1).getBoxId());
        // The clock is moved 15 s to end the single-type search, then 1.5 s of real time lets its
        // probe threads return. The final idle runs what they posted, so an empty list really
        // means nothing was found.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SingleSearchDevManager.getInstance(screen).getDevList().isEmpty());

        // Index 0 is box 1, the type of the TV started on its port at the top of the test.
        pop.onBoxClick(0); // 小米设备
        await(() -> !SingleSearchDevManager.getInstance(screen).getDevList().isEmpty() && shownNames(pop).contains("小米设备"));
        assertEquals(1, SingleSearchDevManager.getInstance(screen).getDevList().get(0).getBoxId());
        // The list is checked to have more entries than the two indexes used.
        assertTrue(boxes.size() > 2);
    }

    /** Answers a probe on a port, from its own loopback address. */
    private void responder(int port, String from, byte[] answer) throws IOException {
        DatagramSocket in = new DatagramSocket(null);
        // SO_REUSEADDR has to be set before bind, which is why the socket is created unbound and
        // bound afterwards. The fixed port is bound on the wildcard address.
        in.setReuseAddress(true);
        in.bind(new InetSocketAddress(port));
        // A second socket is bound to the given loopback address, so each answer comes from that
        // address, which the ARP table maps to a MAC.
        DatagramSocket out = new DatagramSocket(new InetSocketAddress(from, 0));
        servers.add(in::close);
        servers.add(out::close);
        Thread thread = new Thread(() -> {
            byte[] buffer = new byte[2048];
            try {
                while (true) {
                    DatagramPacket probe = new DatagramPacket(buffer, buffer.length);
                    in.receive(probe);
                    // Each probe is answered at the address and port it came from, however many
                    // probes arrive.
                    out.send(new DatagramPacket(answer, answer.length, probe.getAddress(), probe.getPort()));
                }
            } catch (IOException closed) {
                // the test is over
            }
        });
        // As a daemon, the thread cannot keep the JVM alive if its socket is somehow left open.
        thread.setDaemon(true);
        thread.start();
    }

    private static byte[] shijiaFrame() {
        String a = "com.ysten.istouch.server.service.NetworkService";
        String b = "com.ysten.istouch.client.screenmoving.application.MainApplication";
        // The size is a 16-byte header, plus two strings each with a 4-byte length prefix, plus
        // three closing ints. getBytes here gives one byte per character, so the lengths match.
        ByteBuffer frame = ByteBuffer.allocate(16 + 4 + a.length() + 4 + b.length() + 4 + 4 + 4);
        frame.putInt(0xABCDEFFF).putInt(1).putInt(0).putInt(0xFFFEDCBA);
        frame.putInt(a.length()).put(a.getBytes()).putInt(b.length()).put(b.getBytes());
        // The frame ends with a 4-byte length, one int and a trailer that repeats the header's
        // last marker.
        frame.putInt(4).putInt(0x10000001).putInt(0xFFFEDCBA);
        return frame.array();
    }

    @Test
    public void eachVendorsAnswerIsRecognisedAsItsBoxType() throws Exception {
        // The param value is a JSON string nested inside the outer JSON; the final assertion
        // expects it back unescaped as the device's args.
        responder(1980, "127.0.0.5", "{\"cmd\":\"FINDSP\",\"param\":\"{\\\"servicesName\\\":\\\"sky\\\",\\\"version\\\":\\\"3\\\"}\"}".getBytes());
        // The answer is 18 bytes: four shorts and one int make 12, and the six-character name
        // fills the rest.
        ByteBuffer konka = ByteBuffer.allocate(18).putShort((short) 0xd).putShort((short) 0x70).putInt(0).putShort((short) 5).putShort((short) 0x2ff);
        konka.put("Konka!".getBytes());
        responder(8000, "127.0.0.7", konka.array());
        // The trailing 9000 reappears in the device's args as {"port":9000}.
        responder(8066, "127.0.0.8", "PPTV | tv | 9000".getBytes());
        responder(7001, "127.0.0.2", "amlogic-client-request-connect-yes?".getBytes());
        responder(5000, "127.0.0.3", shijiaFrame());
        responder(16745, "127.0.0.6", "here".getBytes());
        // Port 0 lets the system choose a free port, which the probe answer below reads back to
        // build its LOCATION header.
        HttpServer description = HttpServer.create(new InetSocketAddress("127.0.0.9", 0), 0);
        description.createContext("/desc.xml", exchange -> {
            byte[] xml = "<root><device><manufacturer>Sony Corporation</manufacturer></device></root>".getBytes();
            exchange.sendResponseHeaders(200, xml.length);
            exchange.getResponseBody().write(xml);
            exchange.close();
        });
        description.start();
        servers.add(() -> description.stop(0));
        // This answer carries a LOCATION header pointing at the description server, so that box's
        // type is decided from the XML fetched there.
        responder(1900, "127.0.0.9", ("HTTP/1.1 200 OK\r\nLOCATION: http://127.0.0.9:"
                + description.getAddress().getPort() + "/desc.xml\r\n\r\n").getBytes());

        arpTable(2, 3, 4, 5, 6, 7, 8, 9);
        SearchDeviceManagerAll search = SearchDeviceManagerAll.getInstance(screen);
        search.startSearch();
        byte[] jmgo = "1 JmGO-projector 9101".getBytes();
        int[] expected = {0, 12, 11, 18, 5, 16, 7, 8, 9};
        await(() -> {
            // the projector's own announcement, to the port the search listens on
            try (DatagramSocket out = new DatagramSocket(new InetSocketAddress("127.0.0.4", 0))) {
                // The announcement is sent again on every poll, so a copy sent before the search's
                // socket was ready does not matter.
                out.send(new DatagramPacket(jmgo, jmgo.length, InetAddress.getByName("127.0.0.1"), 9101));
            }
            for (int i = 2; i <= 9; i++) {
                DevInfo device = search.getDeviceByMac("AABBCC00000" + i);
                // Any device still missing, or typed wrongly, keeps the wait going.
                if (device == null || device.getBoxId() != expected[i - 1]) {
                    return false;
                }
            }
            return true;
        });
        assertEquals("{\"servicesName\":\"sky\",\"version\":\"3\"}", search.getDeviceByMac("AABBCC000005").getArgs());
        assertEquals("{\"port\":9000}", search.getDeviceByMac("AABBCC000008").getArgs());
    }

    @Test
    @Config(shadows = RealSleep.class) // the connect timeout's thread waits its 12 s for real
    public void choosingADeviceConnectsRemembersItAndItsNewPortIsFollowed() throws Exception {
        TvBox tv = tv(FeatureFlags.codeOpen).setIdentity("127.0.0.1", "aabbcc000001", 0, "客厅电视");
        ControlSearchPop pop = openPopup();
        announceUntilListed(tv, pop, "客厅电视");

        assertFalse(AppConfig.isConnected);
        rowNamed(pop, "客厅电视").performClick();
        // The popup is expected to close once the chosen device is connected.
        await(() -> AppConfig.isConnected && !pop.isShowing());
        assertEquals(MAC, SearchDeviceManagerAll.currentDevice.getMac());
        // The chosen device's MAC is stored as the last MAC, which
        // withAutoConnectOnFindingTheLastBoxConnectsToIt relies on.
        assertEquals(MAC, AppPrefs.getLastMac(screen));
        // the TV's answer to the handshake is taken in before the TV goes: taken in after its
        // going is seen, it would mark the app connected again
        await(() -> AppConfig.tvVersionCode == tv.versionCode());

        // The TV app restarts on another port and says so: the app follows it.
        Field heartbeat = TcpManager.class.getDeclaredField("heartbeatTimer");
        heartbeat.setAccessible(true);
        // The heartbeat timer is null until the connection starts it, so it is cancelled only if
        // it exists.
        if (heartbeat.get(TcpManager.getInstance()) != null) {
            ((java.util.Timer) heartbeat.get(TcpManager.getInstance())).cancel();
        }
        tv.stop();
        // The drop has to be seen first; otherwise the new announcement would reach a connection
        // that still counts as up.
        await(() -> !AppConfig.isConnected);
        TvBox restarted = tv(0).setIdentity("127.0.0.1", "aabbcc000001", 0, "客厅电视");
        announce(restarted);
        await(() -> AppConfig.isConnected);
        // A type 100 packet arriving within 5000 ms shows that the app talked to the restarted TV
        // on its new port.
        assertTrue(restarted.awaitPacket(100, 5000) != null);
    }

    @Test
    @Config(shadows = RealSleep.class) // the connect timeout's thread waits its 12 s for real
    public void withAutoConnectOnFindingTheLastBoxConnectsToIt() throws Exception {
        TvBox tv = tv(FeatureFlags.codeOpen).setIdentity("127.0.0.1", "aabbcc000001", 0, "客厅电视");
        AppPrefs.setLastMac(screen, MAC);
        // With the auto-connect setting off, finding the last MAC only lists the TV, which the
        // assertion below confirms.
        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean(SetActivity.KEY_CONNECT, false).commit();
        ControlSearchPop pop = openPopup();
        announceUntilListed(tv, pop, "客厅电视");
        assertFalse(SearchDeviceManagerAll.hasCurrentBox());

        PreferenceManager.getDefaultSharedPreferences(screen).edit().putBoolean(SetActivity.KEY_CONNECT, true).commit();
        // Clearing the found devices makes the next announcement count as a new find, now with
        // auto-connect on.
        SearchDeviceManagerAll.getInstance(screen).clearDevices();
        // one announcement: none is left to arrive after the test and connect again
        announce(tv);
        await(() -> AppConfig.isConnected);
        assertEquals(MAC, SearchDeviceManagerAll.currentDevice.getMac());
        assertTrue(tv.awaitPacket(100, 5000) != null);
        // the announcement's own reconnect replaced the auto-connect's link: one is left open
        await(() -> tv.connections() == 1);

        // After resetDevice, the TV must see its last connection closed.
        ConnectionManager.getInstance().resetDevice();
        await(() -> tv.connections() == 0);
    }

    @Test
    public void wifiLostShowsItsTipAndClearsTheDeviceAndWifiBackSearchesAgain() throws Exception {
        ControlSearchPop pop = openPopup();
        DevInfo current = new DevInfo();
        current.setIp("127.0.0.1");
        current.setBoxId(1);
        SearchDeviceManagerAll.currentDevice = current;
        // The first search is finished before Wi-Fi drops, so the later false flag can only come
        // from a new search.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(15));

        NetworkInfo lost = setWifi(false);
        // The broadcast carries the NetworkInfo that setWifi returned, the same way the system
        // reports a change.
        screen.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, lost));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, child(pop, NoWifiSearchView.class).getVisibility());
        // Losing Wi-Fi clears the current device as well as showing the tip.
        assertFalse(SearchDeviceManagerAll.hasCurrentBox());

        NetworkInfo back = setWifi(true);
        screen.sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION).putExtra(WifiManager.EXTRA_NETWORK_INFO, back));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, child(pop, NoWifiSearchView.class).getVisibility());
        // With Wi-Fi back, the tip hides, the searching view shows and a new search starts.
        assertEquals(View.VISIBLE, child(pop, SearchingView.class).getVisibility());
        assertFalse(ControlSearchPop.sSearchFinished);
    }

    @Test
    public void aResolvedRcServiceIsReportedAsABox() throws Exception {
        arpTable(3);
        SearchDeviceManagerAll.getInstance(screen).startSearch();
        ShadowNsdManager nsd = shadowOf((NsdManager) screen.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo found = new NsdServiceInfo();
        found.setServiceName("书房电视");
        found.setServiceType("_rc._tcp.");
        // The search registered a discovery listener for this service type, and the test calls it
        // directly as if the platform had found the service.
        nsd.getDiscoveryListeners("_rc._tcp.").get(0).onServiceFound(found);

        NsdServiceInfo resolved = new NsdServiceInfo();
        resolved.setServiceName("书房电视");
        resolved.setServiceType("._rc._tcp");
        resolved.setHost(InetAddress.getByName("127.0.0.3"));
        nsd.getResolveListeners(found).get(0).onServiceResolved(resolved);
        await(() -> SearchDeviceManagerAll.getInstance(screen).getDeviceByMac("AABBCC000003") != null);
        DevInfo box = SearchDeviceManagerAll.getInstance(screen).getDeviceByMac("AABBCC000003");
        // A resolved service of this type is reported as box 1, under the service name it was
        // announced with.
        assertEquals(1, box.getBoxId());
        assertEquals("书房电视", box.getBoxName());
    }
}
