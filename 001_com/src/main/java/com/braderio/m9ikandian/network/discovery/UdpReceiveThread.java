/*
 * Listens on a UDP port for device announcements in JSON, sent either plain or in a form read
 * through Encryption.decode, and turns each one into discovery and connection updates. Each
 * announcement with a usable IP and MAC records the MAC, adds an unknown IP as a new DevInfo, and
 * refreshes a known device's name. When it comes from the current device, the thread also connects
 * over TCP on the announced port. The constructor picks the port, and run loops until closeSocket
 * or an I/O error.
 */
package com.braderio.m9ikandian.network.discovery;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.braderio.encryption.Encryption;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.BoxInfo;
import com.braderio.m9ikandian.common.box.BoxInfoManager;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.entity.TvReceiveInfo;
import com.braderio.m9ikandian.network.TcpManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.List;

public class UdpReceiveThread extends Thread {
	public static final int PORT = 21087;
	public static final int DEFAULT_BOX_ID = -100;
	private final String LOG_TAG = "UDPReceiveThread";

	private DatagramSocket socket;
	private DatagramPacket packet;
	private byte[] buffer;
	private Gson gson;
	private String lastMessage = "";
	private int len = 0;
	private boolean running = false;
	private boolean receiving = false;
	/**
	 * Static and shared by all instances; holds each upper-cased MAC once, in the order first
	 * seen.
	 */
	public static List<String> seenMacs = new ArrayList<>();

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean run) {
		this.running = run;
	}

	public UdpReceiveThread(int port) {
		// A 16384-byte buffer reused for every datagram; the packet wraps it directly, so message
		// text is read back from buffer.
		buffer = new byte[512 * 32];
		// The static list is rebuilt on each construction: the requested port first, then PORT
		// unless it is the same, then a last fallback.
		candidatePorts.clear();
		candidatePorts.add(port);
		if (port != PORT)
			candidatePorts.add(PORT);
		candidatePorts.add(42762);
		bindSocket(candidatePorts.get(0));
	}

	public static final List<Integer> candidatePorts = new ArrayList<>();

	private void bindSocket(int port) {
		try {
			if (socket == null) {
				socket = new DatagramSocket(port);
			}
			packet = new DatagramPacket(buffer, buffer.length);
			gson = new Gson();

		} catch (SocketException e) {
			// drop the port that failed and try the next candidate
			candidatePorts.remove(Integer.valueOf(port));
			// Each failure removes that port and recurses on the next candidate; if all fail,
			// socket and packet stay null and run returns at once.
			if (candidatePorts.size() > 0)
				bindSocket(candidatePorts.get(0));
			e.printStackTrace();
		}
	}

	public void closeSocket() {

		this.receiving = false;
		if (socket != null) {
			socket.disconnect();
			socket.close();
		}
		socket = null;
	}

	@Override
	public void run() {
		try {
			running = true;
			receiving = true;
			// A blocked receive only returns once closeSocket closes the socket and makes it
			// throw, which goes to the IOException handler.
			while (receiving && socket!=null && packet!=null) {
				socket.receive(packet);
				len = packet.getLength();
				if (len > 0) {
					lastMessage = new String(buffer, 0, len);
					TvReceiveInfo data = null;
					try {

						data = gson.fromJson(lastMessage, TvReceiveInfo.class);

					} catch (JsonSyntaxException e) {

						// 解析认证信息
						try {
							// Text that is not valid JSON is decoded and parsed once more; a
							// second failure skips the datagram.
							data = gson.fromJson(Encryption.decode(lastMessage), TvReceiveInfo.class);
						} catch (JsonSyntaxException e2) {
							continue;
						}
					}

					if (data != null) {
						String pkgs = data.getPackageName();
						String ip = data.getIp();
						if ("0.0.0.0".equals(ip)) {
							continue;
						}

						if (data.getMac() == null) {
							continue;
						}

						String serverPort = data.getServerPort();
						String macString = data.getMac().toUpperCase();
						int boxId = data.getBoxId();
						if (!seenMacs.contains(macString)) {
							seenMacs.add(macString);
						}
						DevInfo dev = SearchDeviceManagerAll.getInstance(M9iApp.getInstance()).getDeviceByMac(macString);

						if (!SearchDeviceManagerAll.containsIp(ip)) {
							DevInfo newguy = new DevInfo();
							newguy.setMac(macString);
							newguy.setIp(ip);
							// Box id 0 or an unknown id falls back to DEFAULT_BOX_ID and the
							// announced name; a known box supplies port, push flag and priority,
							// and keeps the announced name unless that name is the fixed 智能设备
							// label.
							BoxInfo boxInfo = boxId == 0 ? null : BoxInfoManager.getInstance().getBoxById(boxId);
							if (boxInfo == null) {
								newguy.setBoxName(data.getTvName());
								newguy.setBoxId(DEFAULT_BOX_ID);
							} else {
								String boxName = boxInfo.getBoxName();
								int port = boxInfo.getPort();
								int canPush = boxInfo.getCanPush();
								int priority = boxInfo.getPriority();
								if (!"智能设备".equals(data.getTvName()))
									newguy.setBoxName(data.getTvName());
								else
									newguy.setBoxName(boxName);
								newguy.setBoxId(boxId);

								newguy.setPort(port);
								newguy.setCanPush(canPush);
								newguy.setPriority(priority);
							}
							Log.d(LOG_TAG, "onReceive() called with: " + "ip = [" + ip + "], port = [" + "xxx]" + ", data = [" + "UDP" + "]");

							SearchDeviceManagerAll.getInstance(M9iApp.getInstance()).addDevice(newguy);
						}

						// TV 名称
						if (dev != null && !"智能设备".equals(data.getTvName()) && data.getTvName() != null && !data.getTvName().equals(dev.getBoxName())) {
							dev.setBoxName(data.getTvName());
						}

						if (SearchDeviceManagerAll.currentDevice.getIp().equals(ip)) {

							// For example, serverPort "8080" gives 8080, while null, "abc", "0" or
							// "70000" give -1, and the datagram is skipped.
							int port = parsePort(serverPort);
							if (port < 0) {
								continue;
							}
							TcpManager.PORT = port;
							if (!AppConfig.isConnected) {
								// When already connected, it reconnects only if the announcement
								// carries the hard-coded package name and the current connection's
								// package differs.
								ConnectionManager.getInstance().connectTo(SearchDeviceManagerAll.currentDevice.getIp(), port, pkgs);   //连接TCP服务
							} else if (!ConnectionManager.getInstance().getAppPackage().equals("com.braderio.t9ikandian") && "com.braderio.t9ikandian".equals(pkgs)) {
								ConnectionManager.getInstance().disconnect();
								ConnectionManager.getInstance().connectTo(SearchDeviceManagerAll.currentDevice.getIp(), port, pkgs);   //连接TCP
							}
						}
					}

				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			// Clearing running lets isRunning report false after the thread ends.
			receiving = false;
			running = false;
		}

	}

	private static int parsePort(String value) {
		if (value == null) {
			return -1;
		}
		try {
			int port = Integer.parseInt(value);
			return (port > 0 && port <= 65535) ? port : -1;
		} catch (NumberFormatException e) {
			return -1;
		}
	}
}
