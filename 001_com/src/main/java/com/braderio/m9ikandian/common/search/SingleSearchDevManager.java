/*
 * Finds TV boxes of one chosen kind on the local network and keeps the found ones as a
 * de-duplicated, ordered device list. A search first reads the LAN's IP-to-MAC table, then either
 * sends a UDP discovery message or probes each known host over TCP or HTTP, depending on the
 * searched box id. Every reply that matches becomes a DevInfo through addFoundBox or onResult, and
 * addDevice merges it by MAC under the shared lock obj. addDevice then reorders the list and tells
 * listeners on the main thread. Entries with no MAC are dropped, so ipMacTable must be filled
 * before any reply handler runs.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.b.a.d.c_2;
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
import com.braderio.m9ikandian.database.DevDBManager;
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
import java.net.MalformedURLException;
import java.net.Socket;
import java.net.URL;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton-style manager; its list state is guarded by obj, and it also acts as the callback for
 * the protocol probes started in probeAllTypes.
 */
public class SingleSearchDevManager implements ProtocolBase.ProtocolCallback {

    /**
     * Receive timeout in milliseconds given to every UdpBroadcaster that this class opens.
     */
    public static final int SEARCH_TIMEOUT_MS = 7000;
    /**
     * Box searched by the latest startSearch or restartSearch; SearchTask.run chooses its search
     * method from this field's id.
     */
    private BoxInfo boxInfo;
    /**
     * Searched box id; rebuildDevList keeps only listed devices with this id when at least one of
     * them is present.
     */
    private int boxId;
    private int boxPort;
    private String boxName;

    /**
     * Bound to the main looper, so listener callbacks run on the UI thread even though replies
     * arrive on worker threads.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Lock shared by device merging, list rebuilding and the listener list; addDevice,
     * rebuildDevList and the listener notifications all take it.
     */
    private final Object obj = new Object();
    private Context mContext;
    private IpMacTable ipMacTable;
    /**
     * Lazily created shared instance returned by getInstance.
     */
    private static SingleSearchDevManager instance;
    /**
     * Static device shared by every instance; addDevice swaps it for a newly found entry with the
     * same MAC and reconnects TcpManager to that entry.
     */
    public static DevInfo currentDevice = new DevInfo();

    private static final String TAG = "SingleSearchDevManager";
    /**
     * One entry per MAC, holding the merged DevInfo; this is the de-duplication index used by
     * addDevice.
     */
    private Map<String, DevInfo> devicesByMac = new HashMap<>();
    /**
     * Ordered list shown to callers; it holds the same DevInfo objects as devicesByMac, reordered
     * by insertDevice and rebuildDevList.
     */
    private List<DevInfo> devices = new ArrayList<>();
    private final List<DevSearchListener> listeners = new ArrayList<>();
    private DevDBManager deviceDao;
    /**
     * Stored devices loaded once from DevDBManager; applyChangeName reads their user-given names
     * from it.
     */
    private List<DevInfo> cachedDevices;


    /**
     * Private so that callers go through getInstance or create.
     */
    private SingleSearchDevManager(Context mContext) {
        init(mContext);
    }

    /**
     * Creates the instance on first use and returns the same one afterwards; the context passed in
     * later calls is ignored.
     */
    public static SingleSearchDevManager getInstance(Context context) {
        if (instance == null) {
            instance = new SingleSearchDevManager(context);
        }
        return instance;

    }

    /**
     * Returns a separate instance with its own device maps and listeners; only currentDevice is
     * shared with the singleton, because it is static.
     */
    public static SingleSearchDevManager create(Context context) {
        return new SingleSearchDevManager(context);
    }

    /**
     * The DAO must be set before any device is added, because applyChangeName reads from it.
     */
    private void init(Context context) {
        deviceDao = DevDBManager.getInstance(context);
        mContext = context;
    }

    /**
     * Listens on UDP port 9101 and broadcasts an anymote discover line to the same port; only
     * replies from box id 18 devices are recognised.
     */
    private void searchAnymote() {
        UdpBroadcaster udp = new UdpBroadcaster(9101);
        udp.enableBroadcast();
        udp.setTimeout(SEARCH_TIMEOUT_MS);
        udp.startListening(new UdpBroadcaster.DataListener() {
            @Override
            public void onReceive(String ip, int port, byte[] data) {
                // The reply text is split on the string resource R.string.space; a match needs
                // exactly three parts with the marker token in the second.
                String[] split = new String(data).split(mContext.getString(R.string.space));
                BoxInfo boxInfo;
                if (split.length == 3 && split[1].contains("JmGO")) {
                    boxInfo = BoxInfoManager.getInstance().getBoxById(18);
                    addFoundBox(boxInfo, ip, ipMacTable.getMacByIp(ip), "");
                }
            }

        });
        // Broadcast is sent after startListening, so replies that come back at once are not lost.
        udp.broadcast("discover _anymote._tcp 9101".getBytes(), 9101);

    }

    /**
     * Probes port 20000 with an HTTP HEAD request; the host counts as found only on HTTP 200.
     */
    public void probeCmdPort(final BoxInfo box, final String ip, final String mac) {
        // The format string has one placeholder, so only ip is inserted into the URL.
        final String url = String.format("http://%s:20000/?cmd=", ip, System.currentTimeMillis());
        probeHead(url, box, ip, mac);
    }

    /**
     * Blocking call with 2-second connect and read timeouts, meant for the per-host worker
     * threads; connection failures are printed and the host is skipped.
     */
    private void probeHead(String url, final BoxInfo box, final String ip, final String mac) {
        HttpURLConnection tcp = null;
        try {
            tcp = (HttpURLConnection) new URL(url).openConnection();
            tcp.setRequestMethod("HEAD");
            tcp.setConnectTimeout(2000);
            tcp.setReadTimeout(2000);
            tcp.setRequestProperty("Charset", "UTF-8");
            tcp.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            int ret = tcp.getResponseCode();
            // Any status other than 200, including redirects, leaves the host unrecorded.
            if (ret == HttpURLConnection.HTTP_OK) {
                addFoundBox(box, ip, mac, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (tcp != null) {
                tcp.disconnect();
            }
        }
    }

    /**
     * Sends a GET to the control_op endpoint on port 8080, with the current time as a query value;
     * only HTTP 200 records the host as box.
     */
    public void probeControlOp(final BoxInfo box, final String ip, final String mac) {
        final String url = String.format("http://%s:8080/control_op?callback=wechat&op=&_=%s", ip, System.currentTimeMillis());
        HttpURLConnection tcp = null;
        try {
            tcp = (HttpURLConnection) new URL(url).openConnection();
            tcp.setRequestMethod("GET");
            tcp.setConnectTimeout(2000);
            tcp.setReadTimeout(2000);
            tcp.setRequestProperty("Charset", "UTF-8");
            tcp.setRequestProperty("Content-Type", "text/xml; charset=UTF-8");
            int ret = tcp.getResponseCode();
            if (ret == HttpURLConnection.HTTP_OK) {
                addFoundBox(box, ip, mac, "");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (tcp != null) {
                tcp.disconnect();
            }
        }
    }

    /**
     * Treats a successful TCP connect to the box's configured port as proof of the device; port 0
     * or an empty ip skips the probe.
     */
    public void probeSocket(final BoxInfo box, final String ip, final String mac) {
        Socket tcp = new Socket();
        int port = box.getPort();
        if (port == 0 || TextUtils.isEmpty(ip)) {
            return;
        }
        try {
            // A 2-second connect timeout bounds each probe; an unreachable or refusing host throws
            // IOException, which is caught below, so it is simply not added.
            tcp.connect(new InetSocketAddress(ip, port), 2000);
            tcp.setSoTimeout(5000);
            tcp.setKeepAlive(false);
            // For port 8899 an open port is not enough: an HTTP GET to /get must also succeed, and
            // the device is added only from that callback.
            if (port == 8899) {
                RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(), String.format("http://%s:8899/get", ip), 0, new HttpCallback2() {
                    @Override
                    public void onSuccess(int status, String body) {
                        // Runs asynchronously after the socket is already closed, so the add
                        // happens later than the probe returns.
                        addFoundBox(box, ip, mac, "");
                    }

                    @Override
                    public void onFailure(int requestId, c_2 error, int statusCode) {
                        Log.d("haimeidi", "fail ip: " + ip);
                    }
                });
                tcp.close();
            } else {
                // Other ports record the device right after connecting, then the worker pauses one
                // second before taking its next task.
                addFoundBox(box, ip, mac, "");
                tcp.close();
                Thread.sleep(1000);
            }
        } catch (IOException e) {
        } catch (InterruptedException e) {
        }
    }

    //***********************************************************************************************

    private DevInfo buildDevInfo(BoxInfo boxInfo, String ip, String mac, String args) {
        // Copies the catalogue fields of boxInfo onto a new DevInfo with the host's ip and mac; a
        // null args leaves the DevInfo's own default in place.
        String boxName = boxInfo.getBoxName();
        int boxId = boxInfo.getBoxId();
        int port = boxInfo.getPort();
        int canPush = boxInfo.getCanPush();
        int priority = boxInfo.getPriority();

        DevInfo info = new DevInfo();
        info.setBoxName(boxName);
        info.setBoxId(boxId);
        info.setPort(port);
        info.setCanPush(canPush);
        info.setPriority(priority);
        info.setMac(mac);
        info.setIp(ip);
        if (args != null) {
            info.setArgs(args);
        }

        return info;
    }

    /**
     * Shared entry point for all discovery replies; the searched box's catalogue data plus the
     * replying host become one DevInfo.
     */
    public void addFoundBox(BoxInfo boxInfo, String ip, String mac, String args) {
        DevInfo devInfo = buildDevInfo(boxInfo, ip, mac, args);
        addDevice(devInfo);
    }

    /**
     * Plain add with no protocol attached; index 0 is only used when a protocol is given.
     */
    public void addDevice(DevInfo devInfo) {
        addDevice(devInfo, 0, null);
    }

    /**
     * Merges one found device by MAC, reorders the list, then notifies listeners; index picks the
     * slot in getProtocolTypes where a probe's protocol is stored.
     */
    public void addDevice(DevInfo devInfo, int index, ProtocolBase protocol) {
        String macDev = devInfo.getMac();
        String ipDev = devInfo.getIp();
        // Devices without a MAC cannot be keyed and are dropped; this happens when ipMacTable had
        // no entry for the replying ip.
        if (TextUtils.isEmpty(macDev)) {
            Log.e("SingleSearchDevManager", "addDevInfo: this mac is null or \"\"");
            return;
        }

        // Renaming happens before the lock, so a stored user name replaces boxName before the
        // entry is stored or compared.
        applyChangeName(devInfo);
        synchronized (obj) {
            // First sighting of a MAC inserts the entry; a later sighting either merges a protocol
            // or replaces the fields of the existing entry, keeping the same object in the list.
            DevInfo exist = devicesByMac.get(macDev);
            if (exist == null) {
                devicesByMac.put(macDev, devInfo);
                Log.d(TAG, "搜索到设备1 called with: ip = [" + ipDev + "], boxName = [" + devInfo.getBoxName() + "]" +
                        "port = [" + devInfo.getPort() + "], mac = ['" + devInfo.getMac() + "'], data = [conn]");
                // Box id 101 entries collect one protocol per probe type; other box ids ignore
                // protocol here.
                if (devInfo.getBoxId() == 101 && protocol != null) {
                    devInfo.getProtocolTypes().put(index, protocol);
                }
                // Places the new entry at the front or back of devices; rebuildDevList may reorder
                // it again below.
                insertDevice(devInfo);
                // 当前连接的板子 而且现在加入列表成功为有效板子
                if (devInfo.getMac().equals(currentDevice.getMac())
                        && currentDevice.getBoxId() == -100
                        && devInfo.getBoxId() > 0) {
                    // Runs only when currentDevice carries box id -100 and the found entry has a
                    // positive box id; currentDevice is then replaced by the live entry and
                    // TcpManager connects to it.
                    currentDevice = devInfo;
                    TcpManager.getInstance().connectBox(devInfo.getIp(), devInfo.getBoxId());
                }
            } else {
                // Repeated 101 replies never compete on priority; each probe type only fills its
                // own protocol slot, so the first entry's fields stay.
                if (devInfo.getBoxId() == 101) {
                    if (protocol != null) {
                        exist.getProtocolTypes().put(index, protocol);
                    }
                } else {
                    // A lower priority number wins: an existing priority of 4 is overwritten by a
                    // detection with 3, while an equal 4 keeps the existing fields.
                    if (hasHigherPriority(devInfo, exist)) {
                        exist.setBoxId(devInfo.getBoxId());
                        exist.setBoxName(devInfo.getBoxName());
                        exist.setPort(devInfo.getPort());
                        exist.setCanPush(devInfo.getCanPush());
                        exist.setPriority(devInfo.getPriority());
                        exist.setMac(devInfo.getMac());
                        exist.setIp(devInfo.getIp());
                        exist.setArgs(devInfo.getArgs());
                        exist.setChangeName(devInfo.getChangeName());
                        exist.setProtocolTypes(devInfo.getProtocolTypes());

                        // When the upgraded entry is the current device, the TCP connection is
                        // rebuilt with the new ip and box id.
                        if (exist.getMac().equals(currentDevice.getMac())) {
                            currentDevice = exist;
                            TcpManager.getInstance().connectBox(exist.getIp(), exist.getBoxId());
                        }
                        Log.d(TAG, "搜索到设备2 called with: ip = [" + ipDev + "], " +
                                "port = [" + devInfo.getPort() + "], mac = ['" + devInfo.getMac() + "'], data = [conn]");
                    }
                }

            }
            // Called while obj is already held; the lock is re-entrant, so the nested synchronized
            // in rebuildDevList does not block.
            rebuildDevList();
        }
        // Listeners are called later on the main thread and under obj, so addListener and
        // clearListeners cannot change the list during the loop.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (obj) {
                    for (DevSearchListener l : listeners) {
                        l.onDevListChanged();
                    }
                }
            }
        });
    }


    /**
     * 将搜索的列表中，属于同一个板卡的进行排序，属于当前连接板卡的放置顶部
     */
    private void rebuildDevList() {
        synchronized (obj) {
            // Keyed by MAC, so two listed devices with the same MAC and the searched box id
            // collapse to the last one in list order.
            Map<String, DevInfo> devMap = new HashMap<>();
            for (int i = 0; i < devices.size(); i++) {
                DevInfo devInfo = devices.get(i);
                if (devInfo.getBoxId() == boxId) {
                    devMap.put(devInfo.getMac(), devInfo);
                }
            }
            // The list is cleared only when some device matches the searched box id; then entries
            // of other box ids are dropped. Example: [A(id 5), B(id 3)] with boxId 5 becomes [A].
            if (devMap.size() > 0) {
                devices.clear();
            }
            // Reads the current device from SearchDeviceManagerAll, not this class's
            // currentDevice, so that device is kept in the list even when its box id differs.
            if (SearchDeviceManagerAll.hasCurrentBox() && SearchDeviceManagerAll.currentDevice != null) {
                devMap.put(SearchDeviceManagerAll.currentDevice.getMac(), SearchDeviceManagerAll.currentDevice);
            }

            // Entries are re-added in HashMap iteration order, so the order of the non-current
            // devices is not their discovery order.
            for (Map.Entry<String, DevInfo> entry : devMap.entrySet()) {
                // Walks backwards so that removing an index does not skip the element after it.
                for (int k = devices.size() - 1; k >= 0; k--) {
                    if (TextUtils.equals(entry.getKey(), devices.get(k).getMac())) {
                        devices.remove(k);
                    }
                }
                // Reads SearchDeviceManagerAll.currentDevice's MAC directly, so that device must
                // be non-null whenever this loop runs.
                if (SearchDeviceManagerAll.currentDevice.getMac().equals(entry.getKey())) {
                    devices.add(0, entry.getValue());
                } else {
                    devices.add(entry.getValue());
                }
            }
        }
    }

    /**
     * Lower numbers mean higher priority; equal priorities return false, so the entry found first
     * stays.
     */
    private boolean hasHigherPriority(DevInfo detected, DevInfo exist) {
        return detected.getPriority() < exist.getPriority();
    }

    private void insertDevice(DevInfo devInfo) {
        // With a connected box, its MAC decides which entry goes first; without one, the MAC saved
        // by AppPrefs as the last connection does.
        if (hasConnectedBox()) {
            // 搜到当前板子就加到最顶部
            if (currentDevice.getMac().equals(devInfo.getMac())) {
                devices.add(0, devInfo);
            } else {
                devices.add(devInfo);
            }
        } else {
            // Compared with equals on the stored value, so getLastMac must not return null here.
            String lastMac = AppPrefs.getLastMac(mContext);
            // 如果是上一次连接加到最顶部
            if (lastMac.equals(devInfo.getMac())) {
                devices.add(0, devInfo);
            } else {
                devices.add(devInfo);
            }
        }
    }

    /**
     * Replaces boxName with the first stored non-empty changeName for the same MAC; devices with
     * no stored name keep the catalogue name.
     */
    private void applyChangeName(DevInfo devInfo) {
        // Loaded once and reused; if the DAO returns null, the load is tried again on the next
        // call.
        if (cachedDevices == null) {
            cachedDevices = deviceDao.getDevInfoList();
        }
        if (cachedDevices != null) {
            for (DevInfo cachedInfo : cachedDevices) {
                String changeName = cachedInfo.getChangeName();
                // The first stored entry with the same MAC and a non-empty name wins, and the loop
                // stops there.
                if (cachedInfo.getMac().equals(devInfo.getMac()) && !TextUtils.isEmpty(changeName)) {
                    devInfo.setBoxName(changeName);
                    break;
                }
            }
        }
    }
    //***********************************************************************************************

    public void searchFindDevice() {
        // Listens on port 16748 and sends the FINDDEVICE query to port 16745; any reply at all is
        // taken as box id 16, with no check of its content.
        UdpBroadcaster udp = new UdpBroadcaster(16748);
        udp.enableBroadcast();
        udp.setTimeout(SEARCH_TIMEOUT_MS);
        udp.startListening(new UdpBroadcaster.DataListener() {

            @Override
            public void onReceive(String ip, int port, byte[] bytes) {
                BoxInfo boxInfo = BoxInfoManager.getInstance().getBoxById(16);
                addFoundBox(boxInfo, ip, ipMacTable.getMacByIp(ip), "");
            }
        });
        // Limited broadcast address, so only the local segment is reached.
        udp.send("FINDDEVICE".getBytes(), LanAddress.of("255.255.255.255"), 16745);
    }

    /**
     * Builds a binary query of a 12-byte header (two shorts, an int, two shorts) followed by
     * Build.MODEL, and broadcasts it to two ports; handleKonkaReply parses the replies.
     */
    public void searchByModel() {
        // 12 covers the header: 2 + 2 + 4 + 2 + 2 bytes.
        ByteBuffer pubUdpAdapterJsonStringBuffer = ByteBuffer.allocate(12 + Build.MODEL.length());
        pubUdpAdapterJsonStringBuffer.putShort((short) 13);
        pubUdpAdapterJsonStringBuffer.putShort((short) 112);
        pubUdpAdapterJsonStringBuffer.putInt(0);
        pubUdpAdapterJsonStringBuffer.putShort((short) 5);
        pubUdpAdapterJsonStringBuffer.putShort((short) 256);
        pubUdpAdapterJsonStringBuffer.put(Build.MODEL.getBytes());
        // No fixed local port, so replies come back to whatever port the socket was given.
        UdpBroadcaster udp = new UdpBroadcaster();
        udp.enableBroadcast();
        udp.setTimeout(SEARCH_TIMEOUT_MS);
        udp.startListening(new UdpBroadcaster.DataListener() {

            @Override
            public void onReceive(String ip, int port, byte[] bytes) {
                handleKonkaReply(ip, port, bytes);
            }
        });
        // for konka
        udp.send(pubUdpAdapterJsonStringBuffer.array(), LanAddress.of("255.255.255.255"), 8000);
        // for konka
        udp.send(pubUdpAdapterJsonStringBuffer.array(), LanAddress.of("255.255.255.255"), 8066);
    }

    /**
     * Sends a JSON FINDSP query and a text service query, over both multicast and broadcast, to
     * ports 1980 and 1979; handleSkyworthReply accepts only the JSON FINDSP answer.
     */
    public void searchSkyworth() {
        Log.i(TAG, "searchSkyworth: start");
        JSONObject parames = new JSONObject();
        try {
            // skyworth search
            parames.put("cmd", "FINDSP");
            parames.put("param", "");
            parames.put("type", "search");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        UdpBroadcaster udp = new UdpBroadcaster();
        udp.enableBroadcast();
        udp.setTimeout(SEARCH_TIMEOUT_MS);
        udp.startListening(new UdpBroadcaster.DataListener() {

            @Override
            public void onReceive(String ip, int port, byte[] bytes) {
                handleSkyworthReply(ip, port, bytes);
            }
        });
        // Each message goes out as multicast and as broadcast, so it reaches hosts on either path.
        udp.send(parames.toString().getBytes(), LanAddress.of("239.253.0.1"), 1980);
        udp.broadcast(parames.toString().getBytes(), 1980);
        // Sent in addition to the JSON query on the same socket; replies to it reach
        // handleSkyworthReply and fail its JSON check unless they carry the FINDSP form.
        String cmd = "@str:command=SQ;services=AliveService/CommandService/InfoService/SkyInput/SkySensor/;";
        udp.send(cmd.getBytes(), LanAddress.of("239.253.0.1"), 1980);
        udp.broadcast(cmd.getBytes(), 1980);
        udp.send(cmd.getBytes(), LanAddress.of("239.253.0.1"), 1979);
        Log.i(TAG, "searchSkyworth: end");
    }

    public void searchShijia() {
        // Four-byte payload holding the int 1, placed into the handshake below.
        final ByteBuffer pubUdpAdapterJsonStringBuffer = ByteBuffer.allocate(4);
        {
            pubUdpAdapterJsonStringBuffer.putInt(1);
        }
        UdpBroadcaster udp = new UdpBroadcaster(5001);
        udp.enableBroadcast();
        udp.setTimeout(SEARCH_TIMEOUT_MS);
        udp.startListening(new UdpBroadcaster.DataListener() {
            @Override
            public void onReceive(String ip, int port, byte[] bytes) {
                handleShijiaReply(ip, port, bytes);
            }
        });
        String sSendClient = "com.ysten.istouch.client.screenmoving.application.MainApplication";
        String sRecvClient = "com.ysten.istouch.server.service.NetworkService";
        // handshake packet: header, sender and receiver class names, payload, trailer
        ByteBuffer sendBuffer = ByteBuffer.allocate(sSendClient.getBytes().length + 32 + sRecvClient.getBytes().length + pubUdpAdapterJsonStringBuffer.array().length);
        // Size check: the 32 fixed bytes are eight ints (four header ints, three length prefixes,
        // one trailer), plus both class-name byte lengths and the 4-byte payload.
        sendBuffer.putInt(0xABCDEFFF);
        sendBuffer.putInt(0x00000001);
        sendBuffer.putInt(0);
        sendBuffer.putInt(0xFFFEDCBA);
        sendBuffer.putInt(sSendClient.getBytes().length);
        sendBuffer.put(sSendClient.getBytes());
        sendBuffer.putInt(sRecvClient.getBytes().length);
        sendBuffer.put(sRecvClient.getBytes());
        sendBuffer.putInt(pubUdpAdapterJsonStringBuffer.array().length);
        sendBuffer.put(pubUdpAdapterJsonStringBuffer.array());
        // Trailer repeats the fourth header int; the packet ends exactly at the allocated
        // capacity, so array() holds no padding.
        sendBuffer.putInt(0xFFFEDCBA);
        // Sent from port 5001 to port 5000, and the reply to that local port is checked by
        // handleShijiaReply.
        udp.broadcast(sendBuffer.array(), 5000);
    }

    /**
     * Sends one SSDP M-SEARCH for UPnP MediaRenderer devices to the standard multicast group and
     * port; each reply with a location header goes to handleSsdpReply.
     */
    public void searchSsdp() {
        String ssdpSearchMessage = "M-SEARCH * HTTP/1.1\r\n" +
                "HOST: 239.255.255.250:1900\r\n" +
                "MAN: \"ssdp:discover\"\r\n" +
                "ST: urn:schemas-upnp-org:device:MediaRenderer:1\r\n" +
                "MX: 5\r\n\r\n";
        byte[] data = ssdpSearchMessage.getBytes();
        UdpBroadcaster udp = new UdpBroadcaster();
        udp.enableBroadcast();
        udp.setTimeout(SEARCH_TIMEOUT_MS);
        udp.startListening(new UdpBroadcaster.DataListener() {
            @Override
            public void onReceive(String ip, int port, byte[] bytes) {
                handleSsdpReply(ip, port, bytes);
            }
        });
        // MX 5 lets responders wait up to five seconds, which falls inside the 7-second receive
        // timeout.
        udp.send(data, LanAddress.of("239.255.255.250"), 1900);
    }

    /**
     * Broadcasts a fixed request string to port 7001; only the exact confirmation string in
     * handleAmlogicReply counts as box id 12.
     */
    public void searchAmlogic() {
        UdpBroadcaster udp = new UdpBroadcaster();
        udp.enableBroadcast();
        udp.setTimeout(SEARCH_TIMEOUT_MS);
        udp.startListening(new UdpBroadcaster.DataListener() {
            @Override
            public void onReceive(String ip, int port, byte[] bytes) {
                handleAmlogicReply(ip, port, bytes);
            }
        });
        udp.broadcast("amlogic-client-request-connect".getBytes(), 7001);
    }

    /**
     * Same discover message as searchAnymote but with a trailing newline and 16789 in the text,
     * sent from an unbound port; replies go to handleAnymoteReply as box id 8.
     */
    public void searchAnymoteTcp() {
        UdpBroadcaster udp = new UdpBroadcaster();
        udp.enableBroadcast();
        udp.setTimeout(SEARCH_TIMEOUT_MS);
        udp.startListening(new UdpBroadcaster.DataListener() {
            @Override
            public void onReceive(String ip, int port, byte[] bytes) {
                handleAnymoteReply(ip, port, bytes);
            }
        });
        udp.broadcast("discover _anymote._tcp 16789\n".getBytes(), 9101);
    }

    //***********************************************************************************************

    private void handleSsdpReply(final String ip, int port, byte[] bytes) {
        // Parses an SSDP reply; only replies whose location URL points back at the sender are
        // followed, and the fetched description decides whether the host is box id 9.
        String devDesc = new String(bytes).trim();
        if (!TextUtils.isEmpty(devDesc) && devDesc.toLowerCase().contains("location:")) {
            // Headers are split on CRLF; the header name is matched without regard to case.
            final String[] res = devDesc.split("\\r\\n");
            String devDescurl = null;
            for (String aRes : res) {
                if (aRes != null) {
                    if (aRes.toLowerCase().contains("location:")) {
                        devDescurl = aRes.substring(aRes.indexOf(":") + 1).trim();
                        break;
                    }
                }
            }
            // isLocationOf stops a reply from sending the description fetch to a host other than
            // the one that answered.
            if (devDescurl != null && devDescurl.contains("http") && isLocationOf(devDescurl, ip)) {
                RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(), devDescurl, 1, new HttpCallback2() {
                    @Override
                    public void onSuccess(int status, String body) {
                        ByteArrayInputStream stream = new ByteArrayInputStream(body.getBytes());
                        String manufacturer;
                        try {
                            // The parser returns the manufacturer from the description XML; any
                            // parse error is caught below and the host is skipped.
                            manufacturer = new SonyDevParser().parse(stream);
                            Log.d("SingleSearchDevManager", "manufacturer: " + manufacturer);
                            // Only an exact manufacturer match adds the host; other renderers are
                            // logged and ignored.
                            if ("Sony Corporation".equals(manufacturer)) {
                                BoxInfo boxInfo = BoxInfoManager.getInstance().getBoxById(9);
                                if (boxInfo != null) {
                                    addFoundBox(boxInfo, ip, ipMacTable.getMacByIp(ip), "");
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(int requestId, c_2 error, int statusCode) {
                    }
                });
            }
        }
    }

    /**
     * True only for an http or https URL whose host equals ip, ignoring case; a hostname does not
     * match a numeric ip, and malformed text gives false.
     */
    private static boolean isLocationOf(String location, String ip) {
        try {
            URL url = new URL(location);
            String protocol = url.getProtocol();
            return ("http".equalsIgnoreCase(protocol) || "https".equalsIgnoreCase(protocol))
                    && ip != null && ip.equalsIgnoreCase(url.getHost());
        } catch (MalformedURLException e) {
            return false;
        }
    }

    /**
     * Trims the reply and requires the exact confirmation string; anything else is ignored.
     */
    private void handleAmlogicReply(String ip, int port, byte[] bytes) {
        String resp = new String(bytes).trim();
        if ("amlogic-client-request-connect-yes?".equals(resp)) {
            addFoundBox(BoxInfoManager.getInstance().getBoxById(12), ip, ipMacTable.getMacByIp(ip), "");
        }
    }


    /**
     * Expects a reply of at least three fields separated by " | ", with the third field as a
     * numeric port.
     */
    private void handleAnymoteReply(String ip, int port, byte[] bytes) {
        String resp = new String(bytes).trim();
        String[] strings = resp.split(" \\| ");
        // Replies with two or fewer fields are ignored.
        if (strings.length > 2) {
            String info = strings[1];
            int announcedPort;
            try {
                // A port field that is not a number drops the whole reply.
                announcedPort = Integer.parseInt(strings[2]);
            } catch (NumberFormatException e) {
                return;
            }
            BoxInfo boxInfo = BoxInfoManager.getInstance().getBoxById(8);
            JSONObject object = new JSONObject();
            try {
                object.put("port", strings[2]);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            String port1 = object.toString();
            object = new JSONObject();
            try {
                object.put("port", announcedPort);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Example: the reply "x | name | 6466" gives args {"port":6466}, with the port as a
            // JSON number.
            String args = object.toString();
            addFoundBox(boxInfo, ip, ipMacTable.getMacByIp(ip), args);
        }
    }

    /**
     * ShiJiaPacket.check must accept the packet; then the first int of its body must equal the
     * expected command value before the host is recorded as box id 11.
     */
    private void handleShijiaReply(String ip, int port, byte[] bytes) {
        ShiJiaPacket packet = new ShiJiaPacket();
        if (packet.check(bytes)) {
            // Big-endian read, the ByteBuffer default, to match how the handshake ints were
            // written.
            int command = ByteBuffer.wrap(packet.getBody()).getInt();
            if (command == 268435457) {
                addFoundBox(BoxInfoManager.getInstance().getBoxById(11), ip, ipMacTable.getMacByIp(ip), "");
                Log.i(TAG, "onReceive() called with: ip = [" + ip + "], " +
                        "port = [" + port + "], data = [Shijia]");
                Log.i(TAG, "onReceive: " + new String(bytes).trim());
            }
        }
    }

    /**
     * Accepts only JSON whose cmd is FINDSP; any parse failure, including a param that is not
     * itself JSON, drops the reply.
     */
    private void handleSkyworthReply(String ip, int port, byte[] bytes) {
        String reply = new String(bytes).trim();
        Log.d(TAG, "processSkyworthDev: " + reply);
        try {
            // The text service query is also answered on this socket; non-JSON replies throw here
            // and are skipped.
            JSONObject jsonObject = new JSONObject(reply);
            if (!TextUtils.isEmpty(jsonObject.optString("cmd"))) {
                if (jsonObject.optString("cmd").equals("FINDSP")) {
                    BoxInfo boxInfo = BoxInfoManager.getInstance().getBoxById(5);
                    String param = jsonObject.optString("param");
                    // param arrives as a JSON string holding a nested object; only its
                    // servicesName and version are kept as args.
                    JSONObject jsonObject1 = new JSONObject(param);
                    JSONObject jsonObject2 = new JSONObject();
                    jsonObject2.put("servicesName", jsonObject1.opt("servicesName"));
                    jsonObject2.put("version", jsonObject1.opt("version"));
                    String args = jsonObject2.toString();
                    addFoundBox(boxInfo, ip, ipMacTable.getMacByIp(ip), args);
                    Log.i(TAG, "onReceive() called with: ip = [" + ip + "], " +
                            "port = [" + port + "], data = [Skyworth]");
                    Log.i(TAG, "onReceive: " + new String(bytes).trim());
                }
            }
        } catch (JSONException e) {
        }
    }

    /**
     * Parses a reply with the same 12-byte header layout as the query from searchByModel; only the
     * type value 767 in the header is recorded as box id 7.
     */
    private void handleKonkaReply(String ip, int port, byte[] bytes) {
        // Shorter packets cannot hold the header and are ignored before any read.
        if (bytes.length < 12) {
            return;
        }
        String reply = new String(bytes).trim();
        ByteBuffer buffer = ByteBuffer.wrap(bytes);
        // Skips the first four header fields, 2 + 2 + 4 + 2 = 10 bytes, so the next short read is
        // the type.
        buffer.getShort();
        buffer.getShort();
        buffer.getInt();
        buffer.getShort();
        short type = buffer.getShort();
        String s = ", type = [" + type + "]\n";
        // Whatever follows the 12-byte header is read as text and used only for logging.
        String info = StringCodec.readString(buffer, bytes.length - 12);
        info = info.trim();
        if (type == 767) {
            addFoundBox(BoxInfoManager.getInstance().getBoxById(7), ip, ipMacTable.getMacByIp(ip), "");
            Log.i(TAG, "onReceive() called with: ip = [" + ip + "], " +
                    "port = [" + port + "], data = [Konka]");
        } else {
            String temp = new String(bytes) + s;
            byte[] data = temp.getBytes();
            Log.d(TAG, "processKonkaDev : not konka tv, type = " + type + " info = " + info);
        }
        String temp = reply + s;
        byte[] data = temp.getBytes();
    }


    /**
     * Starts both protocol probes on one host; each reports through onResult, which stores each
     * protocol in its own slot of the same device entry.
     */
    public void probeAllTypes(BoxInfo box, String ip, String mac) {
        // 探测分类模块
        probeTypeOne(box, ip, mac);
        probeTypeTwo(box, ip, mac);
    }

    /**
     * Probe tagged 1; onResult gives its result priority 3 and protocol slot 0.
     */
    private void probeTypeOne(BoxInfo box, String ip, String mac) {
        SofaProtocol protocol = new SofaProtocol(1);
        protocol.setListener(this);
        protocol.connect(box, ip, mac);
    }

    /**
     * Probe tagged 2; onResult gives its result priority 4 and protocol slot 1.
     */
    private void probeTypeTwo(BoxInfo box, String ip, String mac) {
        AdbProtocol protocol = new AdbProtocol(2);
        protocol.setListener(this);
        protocol.connect(box, ip, mac);
    }

    /**
     * Protocol callback: builds the DevInfo here instead of through buildDevInfo so that priority
     * comes from the probe type, not from boxInfo.
     */
    @Override
    public void onResult(int index, BoxInfo boxInfo, String ip, String mac, ProtocolBase protocol) {
        String boxName = boxInfo.getBoxName();
        int boxId = boxInfo.getBoxId();
        int port = boxInfo.getPort();
        int canPush = boxInfo.getCanPush();

        DevInfo info = new DevInfo();
        info.setBoxName(boxName);
        info.setBoxId(boxId);
        info.setPort(port);
        info.setCanPush(canPush);
        info.setMac(mac);
        info.setIp(ip);
        // Other index values add nothing.
        switch (index) {
            case 1:
                info.setPriority(3);
                addDevice(info, 0, protocol);
                break;
            case 2:
                info.setPriority(4);
                addDevice(info, 1, protocol);
                break;
        }
    }


    /**
     * Starts a search on a new thread without clearing earlier results, so new finds merge into
     * the current list.
     */
    public void startSearch(BoxInfo boxInfo) {
        if (boxInfo == null) return;
        this.boxInfo = boxInfo;
        this.boxId = boxInfo.getBoxId();
        this.boxName = boxInfo.getBoxName();
        this.boxPort = boxInfo.getPort();
        new Thread(new SearchTask(boxInfo)).start();
    }

    /**
     * Clears both device collections first, then searches again and fires onSearchTimeout to
     * listeners 15 seconds later on the main thread.
     */
    public void restartSearch(BoxInfo boxInfo) {
        if (boxInfo == null) return;
        this.boxInfo = boxInfo;
        this.boxId = boxInfo.getBoxId();
        this.boxName = boxInfo.getBoxName();
        this.boxPort = boxInfo.getPort();
        // Cleared outside obj; a reply still arriving from an earlier search can be added right
        // after this.
        devices.clear();
        devicesByMac.clear();

        new Thread(new SearchTask(boxInfo)).start();
        // The timeout fires even if devices were found; 15 seconds is longer than the 7-second UDP
        // receive timeout.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                synchronized (obj) {
                    for (DevSearchListener l : listeners) {
                        l.onSearchTimeout();
                    }
                }
            }
        }, 15000);
    }

    /**
     * Worker run on its own thread: scans the MAC table, then starts the discovery chosen by the
     * searched box id.
     */
    private class SearchTask implements Runnable {

        BoxInfo box;

        public SearchTask(BoxInfo box) {
            this.box = box;
        }

        @Override
        public void run() {
            // A null box ends the task before the MAC scan.
            if (box == null) {
                return;
            }
            // Must finish before any discovery starts, because every reply handler looks up the
            // MAC for its ip here.
            MacAddressScanner Scanner = new MacAddressScanner();
            ipMacTable = Scanner.scanMacAddresses(mContext);
            // Reads the outer boxInfo field, not this task's box, so a later startSearch call can
            // change which search runs.
            int i = boxInfo.getBoxId();
            if (i == 5) {
                searchSkyworth();
            } else if (i == 7) {
                searchByModel();
            } else if (i == 8) {
                searchAnymoteTcp();
            } else if (i == 9) {
                searchSsdp();
            } else if (i == 18) {
                searchAnymote();
            } else if (i == 11) {
                searchShijia();
            } else if (i == 12) {
                searchAmlogic();
            } else if (i == 16) {
                searchFindDevice();
            } else if (i == 1 || i == 2 || i == 4
                    || i == 6 || i == 10 || i == 13
                    || i == 14 || i == 100 || i == 15
                    || i == 17 || i == 101) {
                // probe every host found on the local network
                final ExecutorService searchExecutor = Executors.newFixedThreadPool(300);
                // An empty MAC table means there are no hosts to probe; the pool is still shut
                // down below.
                if (ipMacTable.size() != 0) {
                    for (int j = 0; j < ipMacTable.size(); j++) {
                        final String ip = LanAddress.of(ipMacTable.getIpAt(j));
                        final String mac = ipMacTable.getMacByIp(ipMacTable.getIpAt(j));
                        searchExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                // Picks the probe per host: both protocol probes for 101, HTTP
                                // checks for 15 and 17, and a port connect for every other listed
                                // id.
                                if (box.getBoxId() == 101) {
                                    probeAllTypes(box, ip, mac);
                                } else if (box.getBoxId() == 15) {
                                    probeControlOp(box, ip, mac);
                                } else if (box.getBoxId() == 17) {
                                    probeCmdPort(box, ip, mac);
                                } else {
                                    probeSocket(box, ip, mac);
                                }
                            }
                        });
                    }
                }
                // shutdown only stops new submissions; queued probes still run to completion on
                // the pool threads.
                searchExecutor.shutdown();
            }
        }
    }


    // ----------------------------------------下面是数据结构操作---------------------------

    public List<DevInfo> getDevList() {
        // Returns the live list, not a copy, so callers see later changes and the list can change
        // while they read it.
        return this.devices;
    }

    /**
     * Clears both collections together, so they stay consistent with each other.
     */
    public void clearDevices() {
        this.devices.clear();
        this.devicesByMac.clear();
    }

    public int getDevCount() {
        return this.devices.size();
    }

    public DevInfo getDevByMac(String mac) {
        return this.devicesByMac.get(mac);
    }

    /**
     * Returns null when position is past the end instead of throwing.
     */
    public DevInfo getDevAt(int position) {
        if (this.devices.size() > position) {
            return this.devices.get(position);
        }
        return null;
    }

    public DevInfo getFirstDev() {
        if (this.devices.size() > 0) {
            return this.devices.get(0);
        } else {
            return null;
        }
    }

    /**
     * Scans a snapshot array so the loop does not fail if the list changes on another thread; a
     * null mac returns false.
     */
    public boolean hasMac(String mac) {
        if (mac != null) {
            Object[] devInfos = this.devices.toArray();
            for (Object devInfo1 : devInfos) {
                DevInfo devInfo = (DevInfo) devInfo1;
                if (mac.equals(devInfo.getMac())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public boolean hasIp(String ip) {
        if (ip != null) {
            Object[] devInfos = this.devices.toArray();
            for (Object devInfo1 : devInfos) {
                DevInfo devInfo = (DevInfo) devInfo1;
                if (ip.equals(devInfo.getIp())) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    public boolean containsDev(DevInfo devInfo) {
        return this.devices.contains(devInfo);
    }

    /**
     * A box counts as connected whenever the shared currentDevice has any box id other than -1.
     */
    public static boolean hasConnectedBox() {
        return currentDevice.getBoxId() != -1;
    }

    /**
     * Guarded by obj so that adding a listener cannot overlap a notification loop.
     */
    public void addListener(DevSearchListener l) {
        synchronized (obj) {
            listeners.add(l);
        }
    }


    public void clearListeners() {
        synchronized (obj) {
            listeners.clear();
        }
    }

    /**
     * Callbacks arrive on the main thread: onDevListChanged after each addDevice, and
     * onSearchTimeout 15 seconds after restartSearch.
     */
    public interface DevSearchListener {

        void onDevListChanged();

        void onSearchTimeout();
    }
}
