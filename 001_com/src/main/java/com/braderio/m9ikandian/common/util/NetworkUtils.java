/*
 * Reads network facts about the device: the Wi-Fi IPv4 address and its first three octets,
 * neighbour IP-to-MAC pairs from the kernel ARP table, the wlan0 MAC read through a shell cat, the
 * SSID, and whether Wi-Fi or any network is connected. Every method is static and keeps no state.
 * getLocalIp and getIpPrefix take their Context from AppConfig.mContext, while the SSID and
 * connectivity checks take one as a parameter.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.braderio.m9ikandian.common.base.AppConfig;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NetworkUtils {

    // 获取本机IP
    public static String getLocalIp() {
        WifiManager wm = (WifiManager) AppConfig.mContext.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wi = wm.getConnectionInfo();
        // 获取32位整型IP地址
        int ipAdd = wi.getIpAddress();
        // 把整型地址转换成“*.*.*.*”地址
        return intToIp(ipAdd);
    }

    private static String intToIp(int i) {

        return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF) + "." + (i >> 24 & 0xFF);
    }

    /**
     * 读取ip地址的前三段，如：192.168.230.
     */
    public static String getIpPrefix() {
        String localIp = getLocalIp();
        return localIp.substring(0, localIp.lastIndexOf(".") + 1);
    }

    /**
     * Returns null for a null or empty selfIp. Otherwise it returns a map, possibly empty, from
     * neighbour IP to an upper-case MAC without colons, leaving out selfIp (compared ignoring
     * case).
     */
    public static Map<String, String> getArpMacMap(String selfIp) {

        if (selfIp == null || selfIp.length() <= 0) {
            return null;
        }

        List<String> alist = readLines("/proc/net/arp");
        Logger.log("=======  /proc/net/arp  =========");
        for (int i = 0; i < alist.size(); i++) {
            Logger.log(alist.get(i));
        }
        Logger.log("===========================");

        Map<String, String> map = new HashMap<String, String>();
        if (alist == null || alist.size() <= 1)
            return map;
        // Starting at index 1 skips the table's header line.
        for (int i = 1; i < alist.size(); i++) {
            List<String> onerow = new ArrayList<String>();
            // Splitting on single spaces leaves empty tokens wherever spaces repeat; they are
            // dropped so onerow holds only the columns.
            String[] strarr = alist.get(i).split(" ");
            for (int j = 0; j < strarr.length; j++) {
                if (strarr[j] == null || strarr[j].length() <= 0) {
                    continue;
                }
                onerow.add(strarr[j]);
            }
            if (onerow == null || onerow.size() <= 4) {
                continue;
            }
            if (onerow.get(0).equalsIgnoreCase(selfIp)) {
                continue;
            }
            String mac = "";
            String[] srr = onerow.get(3).split(":");
            for (int j = 0; j < srr.length; j++) {
                mac = mac + srr[j];
            }
            String macUpper = mac.toUpperCase();
            // Rows whose joined MAC contains eight zeros in a row are left out.
            if (macUpper.contains("00000000")) {
                continue;
            }
            // A repeated IP overwrites the earlier entry.
            map.put(onerow.get(0), macUpper);
        }

        return map;
    }

    /**
     * If reading fails, this returns the lines read so far, or an empty list; errors on close are
     * ignored.
     */
    private static List<String> readLines(String filename) {
        File file = new File(filename);
        BufferedReader reader = null;
        List<String> ret = new ArrayList<String>();
        try {
            reader = new BufferedReader(new FileReader(file));
            String lineText = null;
            while ((lineText = reader.readLine()) != null) {
                ret.add(lineText);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
        }
        return ret;
    }

    /**
     * 获取设备的Mac地址
     *
     */
    public static String getMac() {
        // Only the first output line is used: trimmed, with colons removed and upper-cased. The
        // result is null when there is no output or exec throws.
        String strMac = null;
        String strCMD = "";
        Process pp = null;
        LineNumberReader input = null;
        try {
            Runtime runtime = Runtime.getRuntime();
            pp = runtime.exec("cat /sys/class/net/wlan0/address ");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            input = new LineNumberReader(ir);
            while (strCMD != null) {
                strCMD = input.readLine();
                if (strCMD != null) {
                    strMac = strCMD.trim();
                    strMac = strMac.replace(":", "").toUpperCase();
                    break;
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
            if (pp != null) {
                // The child process is destroyed whether or not reading succeeded.
                pp.destroy();
            }
        }
        return strMac;
    }

    /**
     * The name of the Wi-Fi network, in the quotes Android gives it.
     */
    public static String getWifiSsid(Context context) {
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo().getSSID();
    }

    /**
     * 判断WiFi网络是否连接
     */
    public static boolean isWiFiActive(Context context) {
        Context appContext = context.getApplicationContext();
        ConnectivityManager connectivity = (ConnectivityManager) appContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
            NetworkInfo[] info = connectivity.getAllNetworkInfo();
            if (info != null) {
                for (int i = 0; i < info.length; i++) {
                    // The type name must equal "WIFI" exactly and the network must be connected. A
                    // null manager or a null list yields false.
                    if (info[i].getTypeName().equals("WIFI") && info[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 判断当前网络连接是否可用
     *
     * @param context
     * @return true表示网络可用，否则不可用
     */
    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        // A network that is still connecting counts as available; no active network gives false.
        return info != null && info.isConnectedOrConnecting();
    }
}
