/*
 * Keeps one shared sender that repeatedly sends a one-byte "1" datagram to a target address and
 * port on a scheduled executor, and that also starts and stops a UdpReceiveThread for listening.
 * start stores the target and builds the packet before scheduling, and stop tears down both the
 * sending and the receiving sides.
 */
package com.braderio.m9ikandian.network.discovery;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class MulticastSender {

	private static MulticastSender instance;

	public static MulticastSender getInstance() {
		if (instance == null)
			instance = new MulticastSender();
		return instance;

	}

	private MulticastSocket socket;
	private DatagramPacket packet;
	private ScheduledExecutorService scheduler;
	private UdpReceiveThread receiveThread;
	private String address;
	private int port;
	/**
	 * Period between sends in milliseconds: 1000000 ms is about 16.7 minutes.
	 */
	private int intervalMs = 1000000;

	public void start(String newadress, int newport) {
		this.address = newadress;
		this.port = newport;
		byte[] data = "1".getBytes();
		try {
			// The packet is built once and reused by every scheduled send; its host is the address
			// passed through LanAddress.of.
			packet = new DatagramPacket(data, data.length, InetAddress.getByName(LanAddress.of(address)), port);
			scheduleBroadcast(address, port);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}

	}

	private void scheduleBroadcast(String newadress, int newport) {
		try {
			// Socket and scheduler are created lazily and kept, so each start call adds another
			// repeating task to the same scheduler, whose first run is immediate.
			if (socket == null)
				socket = new MulticastSocket();
			if (scheduler == null)
				scheduler = Executors.newScheduledThreadPool(2);
			scheduler.scheduleAtFixedRate(new TimerTask() {

				@Override
				public void run() {
					try {

						if (socket != null && packet != null) {
							socket.send(packet);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, 0, intervalMs, TimeUnit.MILLISECONDS);
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	public void startReceiving(int port) {
		try {
			// A terminated thread cannot be started again, so a new one replaces it.
			if (receiveThread == null || receiveThread.getState() == Thread.State.TERMINATED) {
				receiveThread = new UdpReceiveThread(port);
				receiveThread.setDaemon(true);
			}
			if (!receiveThread.isRunning())
				receiveThread.start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void stopReceiving() {
		try {
			if (receiveThread != null)
				receiveThread.closeSocket();
		} catch (Exception e) {
			e.printStackTrace();
		}
		receiveThread = null;
	}

	public void stopSending() {
		if (scheduler != null) {
			scheduler.shutdown();
			scheduler = null;
		}
		if (socket != null) {
			if (!socket.isClosed()) {
				socket.close();
			}
			socket = null;
		}
	}

	public void stop() {
		stopSending();
		stopReceiving();
	}

	public String replaceLastSegment(String address,int i) {
		return address.replaceAll("^(.*)\\..*$", "$1."+String.valueOf(i));
	}
}
