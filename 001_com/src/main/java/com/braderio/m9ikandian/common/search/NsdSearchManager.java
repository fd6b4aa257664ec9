/*
 * Finds devices on the local network by DNS-SD discovery of two service types, airplay and rc, and
 * reports the rc devices as boxes. init, run from the constructor, fills two maps keyed by service
 * type, one holding an NsdManager and the other that type's own listener. startDiscovery and
 * stopDiscovery walk both maps under the shared discovering flag. Each found service is resolved.
 * For a resolved rc service, the host address is looked up in an IP-to-MAC table on a new thread
 * and then reported to SearchDeviceManagerAll.
 */
package com.braderio.m9ikandian.common.search;

import android.annotation.TargetApi;
import android.content.Context;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.os.SystemClock;

import com.braderio.m9ikandian.common.box.BoxInfo;
import com.braderio.m9ikandian.common.box.BoxInfoManager;
import com.braderio.m9ikandian.common.box.IpMacTable;
import com.braderio.m9ikandian.common.box.MacAddressScanner;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class NsdSearchManager {

    private Context mContext;

    private final String TAG = "NsdSearchManager";

    /**
     * IP-to-MAC table, built on the first resolved service and rebuilt whenever a lookup misses.
     */
    private IpMacTable deviceLookup;

    /**
     * Stops discovery from being started twice, or stopped when nothing was started;
     * startDiscovery sets it and stopDiscovery clears it.
     */
    private boolean discovering;

    public NsdSearchManager(Context mContext) {
        this.mContext = mContext;
        init();
    }

    private final String rcServiceType = "_rc._tcp.";

    private final String airplayServiceType = "_airplay._tcp.";

    private NsdManager nsdAirplay, nsdRc;

    // 解析结果中的服务类型
    private final String rcSuffix = "._rc._tcp";

    private final String airplaySuffix = "._airplay._tcp";

    /**
     * Insertion order keeps airplay before rc when discovery starts or stops; the keys must match
     * those in listenersByType.
     */
    private Map<String, NsdManager> managersByType = new LinkedHashMap<>();

    private Map<String, NsdManager.DiscoveryListener> listenersByType = new HashMap<>();

    @TargetApi(16)
    public void startDiscovery() {
        // init fills both maps together, so equal sizes mean every type has a listener; if
        // discovering is already true no call is made, and the flag ends up true either way.
        if (managersByType.size() == listenersByType.size()) {
            for (String type : managersByType.keySet()) {
                if (!discovering)
                    managersByType.get(type).discoverServices(type, NsdManager.PROTOCOL_DNS_SD, listenersByType.get(type));
            }
            discovering = true;
        }
    }

    public void init() {
        nsdAirplay = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);

        nsdRc = (NsdManager) mContext.getSystemService(Context.NSD_SERVICE);

        // Each type gets its own listener, because NsdManager rejects a listener that a running
        // discovery is already using.
        ServiceDiscoveryListener airplayListener = new ServiceDiscoveryListener();

        ServiceDiscoveryListener rcListener = new ServiceDiscoveryListener();

        managersByType.put(airplayServiceType, nsdAirplay);
        managersByType.put(rcServiceType, nsdRc);
        listenersByType.put(airplayServiceType, airplayListener);
        listenersByType.put(rcServiceType, rcListener);
    }

    // 服务发现监听类
    @TargetApi(16)
    private class ServiceDiscoveryListener implements NsdManager.DiscoveryListener {

        @Override
        public void onStartDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onStopDiscoveryFailed(String serviceType, int errorCode) {
        }

        @Override
        public void onDiscoveryStarted(String serviceType) {
        }

        @Override
        public void onDiscoveryStopped(String serviceType) {
        }

        @Override
        public void onServiceFound(NsdServiceInfo nsdServiceInfo) {
            String serviceType = nsdServiceInfo.getServiceType();

            // Every found service, of either type, is resolved through nsdAirplay with a new
            // resolver; both managers come from the same NSD_SERVICE lookup.
            if (nsdAirplay != null) {
                nsdAirplay.resolveService(nsdServiceInfo, new ServiceResolver());
            }
        }

        @Override
        public void onServiceLost(NsdServiceInfo serviceInfo) {
        }
    }


    @TargetApi(16)
    public void stopDiscovery() {
        // stopServiceDiscovery is called only while discovering is set, so a second stop just
        // clears the flag again.
        for (String type : managersByType.keySet()) {
            if (discovering)
                managersByType.get(type).stopServiceDiscovery(listenersByType.get(type));
        }
        discovering = false;
    }


    // 用于解析服务的类
    @TargetApi(16)
    private class ServiceResolver implements NsdManager.ResolveListener {
        @Override
        public void onResolveFailed(NsdServiceInfo nsdServiceInfo, int i) {
        }

        @Override
        public void onServiceResolved(final NsdServiceInfo serviceInfo) {

            final String serviceType = serviceInfo.getServiceType();

            final String serviceName = serviceInfo.getServiceName();

            final String hostAddress = serviceInfo.getHost().getHostAddress();

            // Built here, on the resolve callback, so the first rc device already has a table to
            // look up.
            if (deviceLookup == null) {
                //根据ip查询对应的mac
                deviceLookup = new MacAddressScanner().scanMacAddresses(mContext);
            }


            // The resolved type is matched exactly against the suffix strings; an airplay match
            // does nothing more, and any other type is not reported.
            switch (serviceType) {

                case airplaySuffix:
                    break;
                case rcSuffix:
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            // Runs off the callback thread. A miss triggers one rescan and a
                            // second lookup, and a device still without a MAC after that is
                            // dropped.
                            String mac = deviceLookup.getMacByIp(hostAddress);

                            if (mac == null) {
                                deviceLookup = new MacAddressScanner().scanMacAddresses(mContext);
                                mac = deviceLookup.getMacByIp(hostAddress);
                            }

                            if (mac != null) {

                                SystemClock.sleep(500);

                                // A copy named after the service: the shared box 1 keeps its name.
                                BoxInfo box1 = BoxInfoManager.getInstance().getBoxById(1);

                                // Port, push flag and priority are taken from box 1, so every rc
                                // device is reported with box 1's settings under its own service
                                // name.
                                BoxInfo boxInfo = new BoxInfo(1, serviceName, box1.getPort(), box1.getCanPush(), box1.getPriority());

                                SearchDeviceManagerAll.getInstance(mContext).reportDevice(boxInfo, hostAddress, mac, "");

                            }
                        }
                    }).start();

                    break;
            }


        }
    }


    /**
     * ip to String
     */
    private String intToIp(int i) {
        // Reads the int low byte first: 0x0100A8C0 gives 192.168.0.1.
        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "."
                + (i >> 24 & 0xFF);
    }
}
