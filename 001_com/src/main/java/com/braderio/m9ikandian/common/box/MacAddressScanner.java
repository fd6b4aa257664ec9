/*
 * Finds the IP and MAC addresses of devices near the phone's Wi-Fi address. scanMacAddresses first
 * sends a one-byte UDP datagram to port 10030 for each host 1 to 255 under the local prefix. It
 * then waits half a second and parses the kernel ARP table into an IpMacTable. The local address
 * comes from WifiManager and is put into dotted form by int2ip. Errors are printed and not
 * rethrown, so a failed scan returns an empty or partial table rather than throwing.
 */
package com.braderio.m9ikandian.common.box;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.braderio.m9ikandian.network.discovery.LanAddress;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MacAddressScanner {
	private final String LOG_TAG = "ReadMaclist";

	/**
	 * The kernel's ARP table that readArpTable reads; a test points it at a table of its own.
	 */
	public static String arpTablePath = "/proc/net/arp";

	/**
	 * The 500 ms sleep gives time between sending and reading the table. If the thread is
	 * interrupted, the wait only ends early and the table is still read.
	 */
	public IpMacTable scanMacAddresses(Context ctx) {
		sendProbePackets(ctx);
		try {
			Thread.sleep(500);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		return readArpTable();
	}

	private void sendProbePackets(Context ctx) {
		String ip = getLocalIpAddress(ctx);
		if (ip == null) {
			return;
		}
		int ixLast = ip.lastIndexOf(".");
		String ip2 = ip.substring(0, ixLast + 1);
		DatagramSocket sendSocket = null;
		try {
			sendSocket = new DatagramSocket();
			byte data[] = "1".getBytes();
			for (int count = 1; count < 256; count++) {
				String ip3 = ip2 + count;
				DatagramPacket sendPacket = new DatagramPacket(data,
						data.length, InetAddress.getByName(LanAddress.of(ip3)), 10030);
				// A failed send only skips that one address. An UnknownHostException from
				// getByName is caught outside the loop and ends the whole sweep.
				try {
					sendSocket.send(sendPacket);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		} catch (SocketException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} finally {
			// Closes the socket on every path, including an early exit caused by an exception.
			if (sendSocket != null) {
				sendSocket.close();
			}
		}
	}

	public IpMacTable readArpTable() {
		IpMacTable ipMacTable = new IpMacTable();
		List<String> arpLines = readFileLines(arpTablePath);

		// use the following RegEx to find: IP address, and MAC Address
		Pattern ipRegex = Pattern
				.compile("((\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3}))");
		Pattern macRegex = Pattern
				.compile("(([A-Fa-f0-9]{2}:){5}[A-Fa-f0-9]{2})");

		for (int i = 0; i < arpLines.size(); i++) {
			String line = arpLines.get(i);

			// if the line holds both an IP address and a MAC address, and no '00:00:00:00:00:00', add this device to the table
			Matcher ipMatcher = ipRegex.matcher(line);
			Matcher macMatcher = macRegex.matcher(line);
			if (macMatcher.find() && ipMatcher.find()) {
				// 00:00:00:00:00:00 indicates an incomplete entry, so it is skipped
				if (!line.contains("00:00:00:00:00:00")) {
					String mac = macMatcher.group(1);
					String ip = ipMatcher.group(1);
					// The MAC is stored without colons and in upper case, so anyone comparing
					// against table values must use that form.
					ipMacTable.add(ip, mac.replace(":", "").toUpperCase());
				}
			}
		}
		return ipMacTable;
	}

	/**
	 * If reading fails partway, this returns the lines read so far; if the file cannot be opened,
	 * it returns an empty list. In both cases readArpTable then builds its table from whatever
	 * came back.
	 */
	private List<String> readFileLines(String path) {
		File fStatus = new File(path);
		List<String> lines = new ArrayList();
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(fStatus));

			String line;
			while ((line = br.readLine()) != null) {
				lines.add(line);
			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException ex) {
				}
			}
		}
		return lines;
	}

	/**
	 * Any exception, for example from a null system service, is printed and leaves the result
	 * null. sendProbePackets then skips the sweep.
	 */
	public String getLocalIpAddress(Context ctx) {
		String ipAddr = null;
		try {
			WifiManager wifiMgr = (WifiManager) ctx
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifi_info = wifiMgr.getConnectionInfo();
			int ipAddError = wifi_info.getIpAddress();
			ipAddr = int2ip(ipAddError);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return ipAddr;
	}

	/**
	 * Reads the lowest byte as the first octet, moving up to the highest byte. For example,
	 * 0x0501A8C0 becomes 192.168.1.5. Each mask with 0xFF also removes the sign bits that >>
	 * copies in when the top byte is 128 or more.
	 */
	public String int2ip(int ipInt) {
		StringBuilder sb = new StringBuilder();
		sb.append(ipInt & 0xFF).append(".");
		sb.append((ipInt >> 8) & 0xFF).append(".");
		sb.append((ipInt >> 16) & 0xFF).append(".");
		sb.append((ipInt >> 24) & 0xFF);
		return sb.toString();
	}
}
