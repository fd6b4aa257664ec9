/*
 * Finds TV boxes on the Wi-Fi network and keeps one shared, de-duplicated list of them keyed by
 * MAC address. startSearch clears the list and starts SearchTask and NSD discovery, then tells
 * listeners the search is over after 15 s. SearchTask fills ipMacTable, starts the UDP broadcast
 * probes, and queues one probe per host and box type: an HTTP HEAD, a TCP connect or two protocol
 * handshakes. UDP replies come back through onReceive and dispatchPacket, and protocol results
 * through onResult. Every hit goes through reportDevice into addDeviceWithProtocol, which merges
 * by MAC and priority, may re-point currentDevice, and notifies listeners on the main thread.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.BoxInfo;
import com.braderio.m9ikandian.common.box.BoxInfoManager;
import com.braderio.m9ikandian.common.box.IpMacTable;
import com.braderio.m9ikandian.common.box.MacAddressScanner;
import com.braderio.m9ikandian.common.command.codec.StringCodec;
import com.braderio.m9ikandian.common.command.protocol.AdbProtocol;
import com.braderio.m9ikandian.common.command.protocol.ProtocolBase;
import com.braderio.m9ikandian.common.command.protocol.SofaProtocol;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.adapter.SearchDevAdapter;
import com.braderio.m9ikandian.database.DevDBManager;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.entity.ShiJiaPacket;
import com.braderio.m9ikandian.entity.xml.SonyDevParser;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.network.discovery.LanAddress;
import com.braderio.m9ikandian.network.discovery.UdpBroadcaster;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the protocol callback for the box-101 handshakes, which arrive in onResult. It is also
 * the UDP listener for every broadcaster started with this, whose replies arrive in onReceive.
 */
public class SearchDeviceManagerAll implements ProtocolBase.ProtocolCallback, UdpBroadcaster.DataListener {

    private final String cacheFileName = "processKonkaDev.txt";

    private Context mContext;

    /**
     * Lazily creates one shared instance; the null check and assignment are not synchronized.
     * Instances from newInstance are separate objects, but they share the static devices,
     * devicesByMac and currentDevice.
     */
    public static SearchDeviceManagerAll getInstance(Context context) {
        if (instance == null) {
            instance = new SearchDeviceManagerAll(context);
        }
        return instance;
    }

    /**
     * Each new instance has its own listeners, handler, ipMacTable and NSD searcher. Devices it
     * finds still land in the same static list as the getInstance one.
     */
    public static SearchDeviceManagerAll newInstance(Context context) {
        return new SearchDeviceManagerAll(context);
    }

    private DevDBManager deviceDao;

    private NsdSearchManager nsdSearch;

    /**
     * Devices saved in the database, used only as the source of user-set names in applyChangeName.
     * startSearch reloads it on each search, and applyChangeName loads it lazily if no search has
     * run yet.
     */
    private List<DevInfo> cachedDevices;

    private static SearchDeviceManagerAll instance = null;

    private SearchDeviceManagerAll(Context context) {
        init(context);
    }

    /**
     * Listen timeout given to every UdpBroadcaster. At 7 s it is shorter than the 15 s delay
     * before onSearchFinished is posted.
     */
    public static final int SEARCH_TIMEOUT_MS = 7000;

    private static final String TAG = "SearchDeviceManagerAll";

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread whichever worker thread
     * reported the device.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());

    private BoxInfo boxInfo;

    private final List<SearchListener> listeners = new ArrayList<>();

    /**
     * Guards listeners. add, remove, clear and both notification loops all hold it.
     */
    private final Object lock = new Object();

    /**
     * onDevicesChanged is posted after every accepted report, even one that changed nothing.
     * onSearchFinished receives the listener it is called on.
     */
    public interface SearchListener {
        void onDevicesChanged();

        void onSearchFinished(SearchListener listener);
    }


    public void addListener(SearchListener searchListener) {
        synchronized (lock) {
            listeners.add(searchListener);
        }
    }

    public void removeListener(SearchListener listener) {
        synchronized (lock) {
            listeners.remove(listener);
        }
    }

    public void clearListeners() {
        synchronized (lock) {
            listeners.clear();
        }
    }

    @Override
    public void onReceive(String ip, int port, byte[] data) {
        dispatchPacket(ip, port, data);
    }

    private void init(Context context) {
        deviceDao = DevDBManager.getInstance(context);
        mContext = context;
        nsdSearch = new NsdSearchManager(context);
    }

    public void stopSearch() {
    }

    /**
     * Does nothing unless Wi-Fi is active. After clearing, an empty box table only logs, which
     * leaves the list empty. The order matters: clear, reload the saved names, re-add the current
     * box-101 device, then start probing.
     */
    public void startSearch() {
        if (NetworkUtils.isWiFiActive(mContext)) {
            clearDevices();
            if (BoxInfoManager.getInstance().getBoxCount() == 0) {
                Log.e(TAG, "boxInfo == null");
            } else {
                cachedDevices = deviceDao.getDevInfoList();
                // Re-adds the connected box-101 device itself, not a copy, so its existing
                // protocol map survives. With a non-empty MAC it lands at index 0, because its MAC
                // matches currentDevice.
                if (currentDevice.getBoxId() == 101 && currentDevice.getProtocolTypes().size() > 0) {
                    addDevice(currentDevice);
                }
                // The scan and probes block, so they run on a new thread rather than the caller's.
                new Thread(new SearchTask()).start();
                nsdSearch.startDiscovery();
                // notify listeners that the search window is over
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (lock) {
                            for (SearchListener listener : listeners) {
                                listener.onSearchFinished(listener);
                            }
                        }
                    }
                }, 15000L);
            }
        }
    }

    /**
     * Builds the MAC table, then fans out per-host probes on the app executor. Each queued task
     * blocks only its own executor thread.
     */
    private class SearchTask implements Runnable {

        @Override
        public void run() {
            // Assigned before sendDiscoveryProbes starts the UDP thread, so reply parsers that
            // call ipMacTable.getMacByIp find a table.
            ipMacTable = new MacAddressScanner().scanMacAddresses(mContext);
            sendDiscoveryProbes();
            // With no hosts in the table, only the UDP probes run. Their replies are still parsed,
            // but a device is kept only if its MAC is non-empty.
            if (ipMacTable.size() == 0) {
                return;
            }
            // Queues hosts × box types tasks; for example, 10 hosts and 6 box types queue 60
            // tasks. Box 101 gets both protocol handshakes, 15 an HTTP HEAD on 8080, 17 a HEAD on
            // port 20000, and every other id a TCP connect on the box's configured port.
            for (int i = 0; i < ipMacTable.size(); i++) {
                final String ip = LanAddress.of(ipMacTable.getIpAt(i));
                final String mac = ipMacTable.getMacByIp(ipMacTable.getIpAt(i));
                for (int index = 0; index < BoxInfoManager.getInstance().getBoxCount(); index++) {
                    // The anonymous Runnable needs an effectively final copy of the loop index.
                    // The BoxInfo is looked up when the task runs.
                    final int finalIndex = index;
                    M9iApp.getInstance().execute(new Runnable() {
                        @Override
                        public void run() {
                            BoxInfo boxInfo = BoxInfoManager.getInstance().getBoxByIndex(finalIndex);
                            if (boxInfo.getBoxId() == 101) {
                                reportByProtocols(boxInfo, ip, mac);
                            } else if (boxInfo.getBoxId() == 15) {

                                probeHttp8080(boxInfo, ip, mac);
                            } else if (boxInfo.getBoxId() == 17) {
                                probeHttpCmd(boxInfo, ip, mac);
                            } else {
                                probeSocket(boxInfo, ip, mac);
                            }

                        }
                    });
                }
            }

        }
    }

    /**
     * Repeats SearchTask's first two steps. The table scan blocks the calling thread, while the
     * UDP probes go to their own thread.
     */
    private void prepareSearch() {
        ipMacTable = new MacAddressScanner().scanMacAddresses(mContext);
        M9iApp.getInstance().execute(new Runnable() {
            @Override
            public void run() {
            }
        });
        sendDiscoveryProbes();
    }

    /**
     * One thread sends every UDP probe in turn. Each probe opens its own broadcaster and starts
     * listening before sending, so fast replies are not missed. The box-18 and box-16 probes use
     * their own listeners, so their replies never reach dispatchPacket.
     */
    private void sendDiscoveryProbes() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Skyworth (5)
                searchSkyworth();
                // Konka (7)
                sendSearchPacket();
                sendAnymoteDiscover();
                // Amlogic (12)
                sendAmlogicRequest();
                // UPnP, Sony (9)
                sendUpnpSearch();
                // ShiJia (11)
                sendShijiaPacket();
                // box 16
                searchFindDevice();
                // box 18
                searchAnymote();
            }
        }).start();
    }
    /**
     * anymote discover _anymote._tcp
     * Replies naming "jmgo" are reported as box 18.
     */
    private void searchAnymote() {
        // Replies must split into exactly three fields on the R.string.space separator. The second
        // field must contain the marker string, compared in lower case, before box 18 is reported.
        UdpBroadcaster udpBroadcaster = new UdpBroadcaster(9101);
        udpBroadcaster.enableBroadcast();
        udpBroadcaster.setTimeout(SEARCH_TIMEOUT_MS);
        udpBroadcaster.startListening(new UdpBroadcaster.DataListener() {
            @Override
            public void onReceive(String ip, int port, byte[] data) {
                String msg = new String(data);
                String[] sp = msg.split(mContext.getString(R.string.space));
                if (sp.length != 3) return;
                if (sp[1] != null && sp[1].toLowerCase().contains("jmgo")) {
                    BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(18);
                    String mac = ipMacTable.getMacByIp(ip);
                    reportDevice(boxById, ip, mac,"");
                }
            }
        });
        // The text names port 9101 in the payload as well as in the destination.
        udpBroadcaster.broadcast("discover _anymote._tcp 9101".getBytes(), 9101);

    }

    /**
     * Only an exact 200 reply counts for box 17, stricter than the 2xx–3xx range used for box 15.
     */
    private void probeHttpCmd(final BoxInfo boxById, final String ip, final String mac) {
        String headUrl = String.format("http://%s:20000/?cmd=", ip, System.currentTimeMillis());

        probeHeadUrl(headUrl, boxById, ip, mac);
    }

    /**
     * Both timeouts are 2 s, bounding each probe on an executor thread. Any IOException, such as a
     * refused connection or a timeout, just means no device. The connection is disconnected in
     * finally on every path.
     */
    private void probeHeadUrl(String headUrl,BoxInfo boxById, String ip, String mac ) {
        HttpURLConnection connection = null;
        try {
            URL url = new URL(headUrl);

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);

            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            // getResponseCode is what actually sends the HEAD request and waits for the status
            // line.
            int responseCode = connection.getResponseCode();

            if (responseCode == 200) {
                reportDevice(boxById, ip, mac, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    /**
     * Any 2xx or 3xx status reports box 15. The _ query value is the current time in ms, so each
     * request URL differs.
     */
    private void probeHttp8080(final BoxInfo boxById, final String ip, String mac) {
        String headUrl = String.format("http://%s:8080/connect?callback=wechat&_=%s", ip, System.currentTimeMillis());

        HttpURLConnection connection = null;
        try {
            URL url = new URL(headUrl);

            connection = (HttpURLConnection) url.openConnection();

            connection.setRequestMethod("HEAD");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);

            connection.setRequestProperty("Charset", "UTF-8");
            connection.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");

            int responseCode = connection.getResponseCode();

            if (responseCode >= 200 && responseCode < 400) {
                reportDevice(boxById, ip, mac,"");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * A completed connect within 2 s is enough for most box types. Port 0 or an empty ip returns
     * before any connect.
     */
    private void probeSocket(final BoxInfo box, final String ip, final String mac) {
        Socket socket = new Socket();

        final int port = box.getPort();
        if (port == 0 || TextUtils.isEmpty(ip)) return;

        try {
            socket.connect(new InetSocketAddress(ip, port), 2000);
            socket.setSoTimeout(5000);
            socket.setKeepAlive(false);
            // Port 8899 also needs an HTTP GET of /get to succeed, so the report happens in the
            // callback. The socket is closed once the request call returns.
            if (port == 8899) {

                RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(), String.format("http://%s:8899/get", ip), 0, new HttpCallback2() {
                    @Override
                    public void onSuccess(int requestId, String result) {
                        reportDevice(box, ip, mac, "");
                    }

                    @Override
                    public void onFailure(int requestId, com.b.a.d.c_2 error, int errorCode) {
                        Log.d("haimeidi", "fail ip: " + ip);
                    }
                });
                socket.close();
            } else {
                // The 1 s sleep after the report holds this executor thread before the task ends.
                // The catch blocks treat any failure or interrupt as no device.
                reportDevice(box, ip, mac, "");
                Log.i(TAG, String.format("Socket搜索到设备 onReceive() called with: ip = [%s], port = [%s], data = [conn]", ip, port));
                socket.close();
                Thread.sleep(1000);
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
    }

    /**
     * Combines the box type's fixed fields (name, id, port, push flag, priority) with this host's
     * ip and MAC. A null args leaves DevInfo's own default; callers here pass "" or a JSON string.
     */
    private DevInfo buildDevInfo(BoxInfo box, String ip, String mac,String args) {
        String boxName = box.getBoxName();
        int boxId = box.getBoxId();
        int port = box.getPort();
        int canPush = box.getCanPush();
        int priority = box.getPriority();

        DevInfo devInfo = new DevInfo();
        devInfo.setBoxName(boxName);
        devInfo.setBoxId(boxId);
        devInfo.setPort(port);
        devInfo.setCanPush(canPush);
        devInfo.setPriority(priority);
        devInfo.setMac(mac);
        devInfo.setIp(ip);

        if (args != null) {
            devInfo.setArgs(args);
        }
        return devInfo;
    }

    /**
     * Common entry for every probe and reply parser: builds a DevInfo and merges it with no
     * protocol attached.
     */
    public void reportDevice(BoxInfo box, String ip, String mac, String args) {
        DevInfo devInfo = buildDevInfo(box, ip, mac, args);
        addDevice(devInfo);
    }

    public void addDevice(DevInfo devInfo) {
        addDeviceWithProtocol(devInfo, 0, null);
    }

    /**
     * An empty or null MAC is dropped, since MAC is the merge key. A new MAC is stored in both
     * collections. For a known MAC, box 101 only adds its protocol to the existing entry. Any
     * other box overwrites the entry's fields in place when its priority number is lower, so the
     * list position and object identity stay the same. Equal priority keeps the first one.
     */
    public void addDeviceWithProtocol(DevInfo devInfo, int protocolType, ProtocolBase protocol) {
        String mac = devInfo.getMac();
        String ip = devInfo.getIp();
        if (TextUtils.isEmpty(mac)) {
            Log.e(TAG, "addDevInfo: this mac is null or \"\"");
            return;
        }
        // Runs before taking the devices lock; it may read the database on the first call.
        applyChangeName(devInfo);

        synchronized (devices) {
        DevInfo existingDevice = devicesByMac.get(mac);
        if (existingDevice == null) {
            devicesByMac.put(mac, devInfo);
            Log.d(TAG, String.format("搜索到设备1 called with: boxId = [%s], ip = [%s], boxName = [%s]" +
                            "port = [%s], mac = ['%s'], data = [conn]",
                    devInfo.getBoxId(), ip, devInfo.getBoxName(), devInfo.getPort(), devInfo.getMac()));

            // Only box-101 entries carry protocols. protocolType is the map key and protocol the
            // handler stored under it.
            if (devInfo.getBoxId() == 101) {
                if (protocol != null) {
                    devInfo.getProtocolTypes().put(protocolType, protocol);
                }
            }
            addToDeviceList(devInfo);

            // A new MAC becomes currentDevice and is connected only when currentDevice holds that
            // MAC with box id -100 and the newcomer has a positive box id.
            if (devInfo.getMac().equals(currentDevice.getMac())
                    && currentDevice.getBoxId() == -100
                    && devInfo.getBoxId() > 0) {
                currentDevice = devInfo;
                TcpManager.getInstance().connectBox(devInfo.getIp(), devInfo.getBoxId());
            }
        } else {

            // For box 101 the existing entry keeps its own fields, even when it was found as
            // another box type; only the protocol is added.
            if (devInfo.getBoxId() == 101) {
                if (protocol != null) {
                    existingDevice.getProtocolTypes().put(protocolType, protocol);
                }
            } else {
                // For example, existing priority 4 and candidate priority 3 means every field
                // below is copied onto the existing object.
                if (isHigherPriority(devInfo, existingDevice)) {
                    existingDevice.setBoxId(devInfo.getBoxId());
                    existingDevice.setBoxName(devInfo.getBoxName());
                    existingDevice.setPort(devInfo.getPort());
                    existingDevice.setCanPush(devInfo.getCanPush());
                    existingDevice.setPriority(devInfo.getPriority());
                    existingDevice.setMac(devInfo.getMac());
                    existingDevice.setIp(devInfo.getIp());
                    existingDevice.setArgs(devInfo.getArgs());

                    existingDevice.setChangeName(devInfo.getChangeName());

                    existingDevice.setProtocolTypes(devInfo.getProtocolTypes());
                    // Unlike the new-MAC branch, this needs only a MAC match, not the -100
                    // placeholder. The current box is reconnected with the new box id and ip.
                    if (existingDevice.getMac().equals(currentDevice.getMac())) {
                        currentDevice = existingDevice;
                        TcpManager.getInstance().connectBox(existingDevice.getIp(), existingDevice.getBoxId());
                    }
                    Log.d(TAG, String.format("搜索到设备2 called with: ip = " +
                            "[%s], port = [%s], mac = ['%s'], data = [conn]", ip, devInfo.getPort(), devInfo.getMac()));
                }
            }
        }
        }

        // Posted even when the candidate lost on priority or only added a protocol, so listeners
        // should re-read the whole list.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (lock) {

                    for (SearchListener listener : listeners) {
                        listener.onDevicesChanged();
                    }
                }
            }
        });
    }

    private boolean isHigherPriority(DevInfo candidate, DevInfo existingDevice) {
        // A smaller number wins: 2 beats 5. Equal values return false, which keeps the device
        // already stored.
        return candidate.getPriority() < existingDevice.getPriority();
    }

    /**
     * Called while addDeviceWithProtocol holds the devices lock. With a current box (id not -1),
     * that box's MAC goes to the front. Otherwise the last-used MAC from AppPrefs goes to the
     * front and, if the connect setting is on, is connected at once. Everything else is appended
     * in arrival order.
     */
    private void addToDeviceList(DevInfo devInfo) {
        if (hasCurrentBox()) {
            if (currentDevice.getMac().equals(devInfo.getMac())) {
                devices.add(0,devInfo);
            } else {
                devices.add(devInfo);
            }
        } else {
            String lastMac = AppPrefs.getLastMac(mContext);
            if (lastMac.equals(devInfo.getMac())) {
                devices.add(0,devInfo);
                // 自动连接电视: the last box is connected as choosing it in the device popup does
                if (SettingPrefs.isConnect()) {
                    SearchDevAdapter.connectDev(devInfo, devInfo.getIp());
                    SearchDevAdapter.startConnectTimer(devInfo.getIp(), null);
                }
            } else {
                devices.add(devInfo);
            }
        }
    }

    /**
     * Copies the user-set name saved for the same MAC over the box name. The first match with a
     * non-empty name wins, and devices with no saved name keep the BoxInfo name.
     */
    private void applyChangeName(DevInfo devInfo) {
        if (cachedDevices == null) {
            cachedDevices = deviceDao.getDevInfoList();
        }

        if (cachedDevices == null) return;

        for (DevInfo device : cachedDevices) {
            String changeName = device.getChangeName();
            if (device.getMac().equals(devInfo.getMac())
                    && !TextUtils.isEmpty(changeName)) {
                devInfo.setBoxName(changeName);
                break;
            }
        }
    }

    /**
     * "FINDDEVICE"
     * Any reply is reported as box 16.
     */
    private void searchFindDevice() {
        // Any datagram this listener receives reports box 16; the content is not checked. The MAC
        // is looked up from the sender ip.
        UdpBroadcaster udpBroadcaster = new UdpBroadcaster(16748);
        udpBroadcaster.enableBroadcast();
        udpBroadcaster.setTimeout(SEARCH_TIMEOUT_MS);
        udpBroadcaster.startListening(new UdpBroadcaster.DataListener() {
            @Override
            public void onReceive(String ip, int port, byte[] data) {
                BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(16);
                String mac = ipMacTable.getMacByIp(ip);
                reportDevice(boxById, ip, mac,"");

            }
        });
        udpBroadcaster.send("FINDDEVICE".getBytes(), LanAddress.of("255.255.255.255"), 16745);
    }

    private IpMacTable ipMacTable;

    /**
     * Builds 18 bytes, big-endian by ByteBuffer default. The 12-byte header is short 0x000d, short
     * 0x70, int 0, short 5 and short 0x100, followed by the 6 bytes of "Search". The box-7 parser
     * reads the same header shape but needs 0x2ff in the last short, so an echo of this request is
     * not reported.
     */
    private void sendSearchPacket() {
        String searchStr = "Search";
        ByteBuffer buff = ByteBuffer.allocate(12 + searchStr.length());
        buff.putShort((short) 0x000d);
        buff.putShort((short) 0x70);
        buff.putInt(0x0);
        buff.putShort((short) 0x05);
        buff.putShort((short) 0x100);
        buff.put(searchStr.getBytes());

        UdpBroadcaster udpBroadcaster = new UdpBroadcaster();
        udpBroadcaster.enableBroadcast();
        udpBroadcaster.setTimeout(SEARCH_TIMEOUT_MS);
        udpBroadcaster.startListening(this);

        // The same packet goes to two ports, 8000 and 8066; replies from either reach
        // dispatchPacket.
        udpBroadcaster.send(buff.array(), LanAddress.of("255.255.255.255"), 8000);
        udpBroadcaster.send(buff.array(), LanAddress.of("255.255.255.255"), 8066);
    }

    private void searchSkyworth() {
        Log.i(TAG, "searchSkyworth: start");
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("cmd", "FINDSP");
            jsonObject.put("param", "");
            jsonObject.put("type", "search");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        UdpBroadcaster udpBroadcaster = new UdpBroadcaster();
        udpBroadcaster.enableBroadcast();
        udpBroadcaster.setTimeout(SEARCH_TIMEOUT_MS);
        udpBroadcaster.startListening(this);

        udpBroadcaster.send(jsonObject.toString().getBytes(), LanAddress.of("239.253.0.1"), 1980);
        udpBroadcaster.broadcast(jsonObject.toString().getBytes(), 1980);

        udpBroadcaster.send("@str:command=SQ;services=AliveService/CommandService/InfoService/SkyInput/SkySensor/;".getBytes(), LanAddress.of("239.253.0.1"), 1980);
        udpBroadcaster.broadcast("@str:command=SQ;services=AliveService/CommandService/InfoService/SkyInput/SkySensor/;".getBytes(), 1980);
        udpBroadcaster.send("@str:command=SQ;services=AliveService/CommandService/InfoService/SkyInput/SkySensor/;".getBytes(), LanAddress.of("239.253.0.1"), 1979);
        Log.i(TAG, "searchSkyworth: end");

    }

    /**
     * ShiJia (box 11) discovery packet.
     */
    private void sendShijiaPacket() {
        // The inner body is the int 1 as 4 bytes. The frame is 0xABCDEFFF, 1, 0, 0xFFFEDCBA, then
        // each string and the body with a 4-byte length prefix, then a trailing 0xFFFEDCBA.
        ByteBuffer bb = ByteBuffer.allocate(4);
        bb.putInt(1);

        UdpBroadcaster udpBroadcaster = new UdpBroadcaster(5001);
        udpBroadcaster.enableBroadcast();
        udpBroadcaster.setTimeout(SEARCH_TIMEOUT_MS);
        udpBroadcaster.startListening(this);

        String mainApplication = "com.ysten.istouch.client.screenmoving.application.MainApplication";
        String networkService = "com.ysten.istouch.server.service.NetworkService";

        // Sized exactly: 16 bytes of leading ints, three 4-byte length prefixes, the two strings'
        // byte lengths, 4 body bytes and a 4-byte trailer.
        ByteBuffer bb2 = ByteBuffer.allocate(8 + 8 + 4 + mainApplication.getBytes().length + 4 + networkService.getBytes().length + 4 + bb.array().length + 4);
        bb2.putInt(0xABCDEFFF);
        bb2.putInt(0x01);
        bb2.putInt(0x0);
        bb2.putInt(0xFFFEDCBA);
        bb2.putInt(mainApplication.getBytes().length);
        bb2.put(mainApplication.getBytes());
        bb2.putInt(networkService.getBytes().length);
        bb2.put(networkService.getBytes());
        bb2.putInt(bb.array().length);
        bb2.put(bb.array());
        bb2.putInt(0xFFFEDCBA);
        udpBroadcaster.broadcast(bb2.array(), 5000);
    }

    /**
     * Starts both handshakes for one host. Each reports back through onResult with its own
     * protocol type.
     */
    private void reportByProtocols(BoxInfo boxInfo, String ip, String mac) {
        reportProtocolOne(boxInfo, ip, mac);
        reportProtocolTwo(boxInfo, ip, mac);
    }

    private void reportProtocolOne(BoxInfo boxInfo, String ip, String mac) {
        SofaProtocol protocol = new SofaProtocol(1);
        protocol.setListener(this);
        protocol.connect(boxInfo, ip, mac);
    }

    private void reportProtocolTwo(BoxInfo boxInfo, String ip, String mac) {
        AdbProtocol protocol = new AdbProtocol(2);
        protocol.setListener(this);
        protocol.connect(boxInfo, ip, mac);
    }

    /**
     * Type 1 gets priority 3 and map key 0; type 2 gets priority 4 and map key 1, so the key is
     * one less than the type. Other types are ignored. The priority comes from here rather than
     * the BoxInfo, and decides a first insert against later non-101 candidates for the same MAC.
     */
    @Override
    public void onResult(int protocolType, BoxInfo boxInfo, String ip, String mac, ProtocolBase protocol) {
        String boxName = boxInfo.getBoxName();
        int boxId = boxInfo.getBoxId();
        int port = boxInfo.getPort();
        int canPush = boxInfo.getCanPush();
        int priority;
        DevInfo devInfo = new DevInfo();
        devInfo.setBoxName(boxName);
        devInfo.setBoxId(boxId);
        devInfo.setPort(port);
        devInfo.setCanPush(canPush);
        devInfo.setMac(mac);
        devInfo.setIp(ip);
        switch (protocolType) {
            case 1:
                priority = 3;
                devInfo.setPriority(priority);
                addDeviceWithProtocol(devInfo, 0, protocol);
                break;
            case 2:
                priority = 4;
                devInfo.setPriority(priority);
                addDeviceWithProtocol(devInfo, 1, protocol);
                break;
            default:
                break;
        }
    }

    /**
     * Sends an SSDP M-SEARCH for media renderers.
     */
    private void sendUpnpSearch() {
        // MX 5 lets renderers delay their reply up to 5 s, inside the 7 s listen window. Replies
        // carry a LOCATION header that parseUpnpLocation follows.
        String format = "M-SEARCH * HTTP/1.1\r\n" +
                "HOST: 239.255.255.250:1900\r\n" +
                "MAN: \"ssdp:discover\"\r\n" +
                "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n" +
                "MX: 5\r\n" +
                "\r\n";
        byte[] content = format.getBytes();

        UdpBroadcaster udpBroadcaster = new UdpBroadcaster();
        udpBroadcaster.enableBroadcast();
        udpBroadcaster.setTimeout(SEARCH_TIMEOUT_MS);
        udpBroadcaster.startListening(this);

        udpBroadcaster.send(content, LanAddress.of("239.255.255.250"), 1900);
    }

    /**
     * The reply is matched by exact text in handleAmlogicReply.
     */
    private void sendAmlogicRequest() {
        UdpBroadcaster udpBroadcaster = new UdpBroadcaster();
        udpBroadcaster.enableBroadcast();
        udpBroadcaster.setTimeout(SEARCH_TIMEOUT_MS);
        udpBroadcaster.startListening(this);

        udpBroadcaster.broadcast("amlogic-client-request-connect".getBytes(), 7001);
    }

    /**
     * Replies go through dispatchPacket like the other probes sharing this listener.
     */
    private void sendAnymoteDiscover() {
        UdpBroadcaster udpBroadcaster = new UdpBroadcaster();
        udpBroadcaster.enableBroadcast();
        udpBroadcaster.setTimeout(SEARCH_TIMEOUT_MS);
        udpBroadcaster.startListening(this);

        udpBroadcaster.broadcast("discover _anymote._tcp 16789\n".getBytes(), 9101);
    }

    /**
     * Every packet is offered to every parser in this order, and no parser stops the others. A
     * packet matching two shapes is reported twice, and addDeviceWithProtocol keeps the lower
     * priority number. Each parser must ignore packets meant for the others.
     */
    private void dispatchPacket(String ip, int port, byte[] data) {
        //to 7
        handleKonkaPacket(ip, port, data);
        //to 5
        handleSkyworthPacket(ip, port, data);
        //to 11
        handleShijiaPacket(ip, port, data);
        //to 8
        handlePortReply(ip, port, data);
        //to 12
        handleAmlogicReply(ip, port, data);
        //to 9
        parseUpnpLocation(ip, port, data);

    }

    /**
     * Reads the LOCATION header of an SSDP reply and reports box 9
     * when the device description names Sony as manufacturer.
     *
     * @param ip   sender address
     * @param port sender port
     * @param data reply content
     */
    private void parseUpnpLocation(final String ip, final int port, byte[] data) {

        String response = new String(data).trim();
        if (TextUtils.isEmpty(response)) return;
        if (!response.toLowerCase().contains("location:")) return;

        String[] lines = response.split("\\r\\n");
        String location = null;
        for (String line : lines) {
            if (line != null && line.toLowerCase().contains("location:")) {
                location = line.substring(line.indexOf(":") + 1).trim();
                break;
            }
        }

        // Returns when no location line exists or the value has no "http".
        if (location == null || !location.contains("http")) return;
        // Only descriptions hosted at the replying address are fetched; a LOCATION naming another
        // host is dropped.
        if (!isLocationOfSender(location, ip)) return;

        // request and parse the device description
        RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(),
                location, 1, new HttpCallback2() {
                    @Override
                    public void onSuccess(int requestId, String response) {
                        // The description is parsed for its manufacturer. Only an exact match with
                        // SONY, and a non-null box-9 entry, report a device; parse errors are
                        // logged and ignored.
                        ByteArrayInputStream is = new ByteArrayInputStream(response.getBytes());
                        try {
                            String manufacturer = new SonyDevParser().parse(is);
                            Log.d(TAG, "manufacturer: " + manufacturer);
                            String address2 = ip;
                            if (SONY.equals(manufacturer)) {
                                BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(9);
                                if (boxById != null) {
                                    String mac = ipMacTable.getMacByIp(address2);
                                    reportDevice(boxById, address2, mac, "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int requestId, com.b.a.d.c_2 error, int errorCode) {

                    }
                });

    }

    private static boolean isLocationOfSender(String location, String ip) {
        try {
            URL url = new URL(location);
            String protocol = url.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                    && url.getHost() != null && url.getHost().equalsIgnoreCase(ip);
        } catch (IOException e) {
            return false;
        }
    }

    private static final String SONY = "Sony Corporation";

    /**
     * Amlogic reply, reported as box 12.
     *
     * @param ip   sender address
     * @param port sender port
     */
    private void handleAmlogicReply(String ip, int port, byte[] data) {
        // Exact match after trimming the whole reply; any extra text means no match.
        if ("amlogic-client-request-connect-yes?".equals(new String(data).trim())) {
            BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(12);
            String mac = ipMacTable.getMacByIp(ip);
            reportDevice(boxById, ip, mac,"");
        }
    }

    /**
     * Reply carrying a port, reported as box 8.
     *
     * @param ip         sender address
     * @param senderPort sender port
     */
    private void handlePortReply(String ip, int senderPort, byte[] data) {
        // Splits on " | " and needs at least three fields, the third an int. For example, "a | tv
        // | 8080" gives args {"port":8080}, with the port as a number. Any packet of that shape
        // from any probe is reported as box 8.
        final String response = new String(data).trim();
        String[] split = response.split(" \\| ");
        if (split.length <= 2)  return;
        String name = split[1];
        String portStr = split[2];
        int port;
        try {
            port = Integer.parseInt(portStr);
        } catch (NumberFormatException e) {
            return;
        }
        BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(8);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("port", portStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String arg = jsonObject.toString();


        JSONObject json = new JSONObject();
        try {
            json.put("port", port);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String str = json.toString();


        String mac = ipMacTable.getMacByIp(ip);
        reportDevice(boxById, ip, mac,str);
    }

    /**
     * ShiJia reply, reported as box 11.
     *
     * @param ip   sender address
     * @param port sender port
     */
    private void handleShijiaPacket(String ip, int port, byte[] data) {
        // ShiJiaPacket.check decides whether the frame is valid. The first int of its body must
        // then equal 0x10000001.
        ShiJiaPacket shiJiaPacket = new ShiJiaPacket();
        if (shiJiaPacket.check(data)) {
            byte[] body = shiJiaPacket.getBody();
            ByteBuffer byteBuffer = ByteBuffer.wrap(body);
            int anInt = byteBuffer.getInt();
            if (anInt == 0x10000001) {
                BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(11);
                String mac = ipMacTable.getMacByIp(ip);
                reportDevice(boxById, ip, mac,"");
                Log.i(TAG, String.format("onReceive() called with: ip = [%s], port = [%s], data = [Shijia]", ip, port));
                Log.i(TAG, "onReceive: " + new String(data).trim());
            }
        }
    }

    /**
     * Skyworth reply, reported as box 5.
     *
     * @param ip   sender address
     * @param port sender port
     */
    private void handleSkyworthPacket(String ip, int port, byte[] data) {
        // Accepts three JSON reply shapes and reports box 5 with args holding servicesName and
        // version. Non-JSON packets end in a JSONException that is ignored.
        String response = new String(data).trim();
        Log.d(TAG, "processSkyworthDev: " + response);
        JSONObject json;
        try {
            json = new JSONObject(response);
            // For FINDSP the param field is itself a JSON string and is parsed again. If it is not
            // valid JSON, nothing is reported.
            if (!TextUtils.isEmpty(json.optString("cmd")) && json.optString("cmd").equals("FINDSP")) {
                String param = json.optString("param");
                BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(5);
                json = new JSONObject(param);
                JSONObject arg = new JSONObject();
                arg.put("servicesName", json.opt("servicesName"));
                arg.put("version", json.opt("version"));
                String mac = ipMacTable.getMacByIp(ip);
                String str = arg.toString();
                reportDevice(boxById, ip, mac,str);
                Log.i(TAG, String.format("onReceive() called with: ip = [%s], port = [%s], data = [Skyworth]", ip, port));
                Log.i(TAG, "onReceive: " + new String(data).trim());
            } else if (!TextUtils.isEmpty(json.optString("command")) && json.optString("command").equals("BROADCAST")) {
                BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(5);
                JSONObject arg = new JSONObject();
                arg.put("servicesName", json.opt("spname"));
                arg.put("version", json.opt("spversion"));
                String mac = ipMacTable.getMacByIp(ip);
                String str = arg.toString();
                reportDevice(boxById, ip, mac,str);
                Log.i(TAG, String.format("onReceive() called with: ip = [%s], port = [%s], data = [Skyworth]", ip, port));
                Log.i(TAG, "onReceive: " + new String(data).trim());
            } else if (!TextUtils.isEmpty(json.optString("command")) && json.optString("command").equals("SF")) {
                BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(5);
                JSONObject arg = new JSONObject();
                arg.put("servicesName", json.opt("name"));
                arg.put("version", json.opt("version"));

                // For SF, a name containing "Android", or one not split into exactly three parts
                // by "|", is replaced with "default|default|<ip>". For example, "a|b" has two
                // parts and is replaced.
                String name = (String) json.opt("name");
                if (name != null) {
                    String[] split = name.split("\\|");
                    if (name.contains("Android") || split.length != 3) {
                        arg.put("servicesName", "default" + "|" + "default" + "|" + ip);
                    }
                }
                String mac = ipMacTable.getMacByIp(ip);
                String str = arg.toString();
                reportDevice(boxById, ip, mac,str);
                Log.i(TAG, String.format("onReceive() called with: ip = [%s], port = [%s], data = [Skyworth]", ip, port));
                Log.i(TAG, "onReceive: " + new String(data).trim());
            }
        } catch (JSONException e) {
        }

    }

    /**
     * Konka reply, reported as box 7.
     *
     * @param ip        sender address
     * @param port      sender port
     * @param inputData data
     */
    private void handleKonkaPacket(String ip, int port, byte[] inputData) {
        // Needs at least 12 bytes. It skips the first 10 (short, short, int, short) and reads the
        // type from bytes 10–11. The bytes after the header are decoded only for the log line.
        if (inputData.length < 12) {
            return;
        }
        String receiveStr = new String(inputData).trim();
        ByteBuffer bufRec = ByteBuffer.wrap(inputData);
        bufRec.getShort();
        bufRec.getShort();
        bufRec.getInt();
        bufRec.getShort();
        short type = bufRec.getShort();

        String remark = ", type = [" + type + "]\n";
        String info = StringCodec.readString(bufRec, inputData.length - 12).trim();
        if (type == 0x2ff) {

            BoxInfo boxById = BoxInfoManager.getInstance().getBoxById(7);
            String mac = ipMacTable.getMacByIp(ip);
            reportDevice(boxById, ip, mac,"");
            Log.i(TAG, String.format("onReceive() called with: ip = [%s], port = [%s], data = [Konka]", ip, port));
        } else {
            (new String(inputData) + remark).getBytes();
            Log.d(TAG, "processKonkaDev : not konka tv, type = " + type + " info = " + info);

        }

        (receiveStr + remark).getBytes();
    }

    /**
     * Static and shared by every instance. The map finds a device by MAC and the list keeps
     * display order, and both hold the same DevInfo objects. Most accessors synchronize on
     * devices.
     */
    private static Map<String, DevInfo> devicesByMac = new HashMap<String, DevInfo>();
    private static final List<DevInfo> devices = new ArrayList<DevInfo>();

    /**
     * Returns the live list itself, so callers iterating it should synchronize on devices.
     */
    public static List<DevInfo> getDevices() {
        return devices;
    }

    /**
     * Clears both collections under one lock so they never disagree about which MACs are present.
     */
    public void clearDevices() {
        synchronized (devices) {
            devices.clear();
            devicesByMac.clear();
        }
    }

    /**
     * Reads the size without taking the lock.
     */
    public int getDeviceCount() {
        return devices.size();
    }

    public DevInfo getDeviceByMac(String mac) {
        synchronized (devices) {
            return devicesByMac.get(mac);
        }
    }

    /**
     * Returns null when index is at or past the end; index must not be negative.
     */
    public DevInfo getDeviceAt(int index) {
        synchronized (devices) {
            return devices.size() > index ? devices.get(index) : null;
        }
    }

    public DevInfo getFirstDevice() {
        synchronized (devices) {
            return devices.size() > 0 ? devices.get(0) : null;
        }
    }

    /**
     * Iterates a toArray snapshot rather than the live list. A null MAC returns false.
     */
    public boolean containsMac(String mac) {
        if (mac != null) {
            Object[] objs = devices.toArray();
            for (Object obj : objs) {
                DevInfo dev = (DevInfo) obj;
                if (mac.equals(dev.getMac())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Static counterpart of containsMac that matches on ip; a null ip returns false.
     */
    public static boolean containsIp(String ip) {
        if (ip != null) {
            Object[] objs = devices.toArray();
            for (Object obj : objs) {
                DevInfo dev = (DevInfo) obj;
                if (ip.equals(dev.getIp())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * Depends on DevInfo's equals to match entries in the live list.
     */
    public boolean containsDevice(DevInfo devInfo) {
        return devices.contains(devInfo);
    }

    /**
     * Shared by every instance. addDeviceWithProtocol replaces it when a matching MAC is found. A
     * box id of -1 means no current box for hasCurrentBox, and -100 is the placeholder the new-MAC
     * branch waits for.
     */
    public static DevInfo currentDevice = new DevInfo();

    /**
     * Any box id other than -1 counts, including the -100 placeholder.
     */
    public static boolean hasCurrentBox() {
        return currentDevice.getBoxId() != -1;
    }

}
