package com.braderio.m9ikandian.entity;

import android.util.SparseArray;

import com.braderio.m9ikandian.common.command.protocol.ProtocolBase;

import java.io.Serializable;

/**
 * A TV box found on the network or saved by the user, keyed by MAC. boxId -1 means no box;
 * protocolTypes, the connection methods found for the box, is kept in memory only.
 */
public class DevInfo implements Serializable {
	private Long id;
	private int boxId = -1;
	private String boxName;
	private String ip = "";
	private String mac = "";
	private int port;
	private int canPush;
	private int priority;
	private String args = "";
	private String changeName;
	private int ctrlType;
	private transient SparseArray<ProtocolBase> protocolTypes = new SparseArray<ProtocolBase>();

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public int getBoxId() {
		return boxId;
	}

	public void setBoxId(int boxId) {
		this.boxId = boxId;
	}

	public String getBoxName() {
		return boxName;
	}

	public void setBoxName(String boxName) {
		this.boxName = boxName;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getCanPush() {
		return canPush;
	}

	public void setCanPush(int canPush) {
		this.canPush = canPush;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public String getArgs() {
		return args;
	}

	public void setArgs(String args) {
		this.args = args;
	}

	public String getChangeName() {
		return changeName;
	}

	public void setChangeName(String changeName) {
		this.changeName = changeName;
	}

	public int getCtrlType() {
		return ctrlType;
	}

	public void setCtrlType(int ctrlType) {
		this.ctrlType = ctrlType;
	}

	/**
	 * Never null, also after the device has passed through a Bundle.
	 */
	public SparseArray<ProtocolBase> getProtocolTypes() {
		if (protocolTypes == null) {
			protocolTypes = new SparseArray<ProtocolBase>();
		}
		return protocolTypes;
	}

	public void setProtocolTypes(SparseArray<ProtocolBase> protocolTypes) {
		this.protocolTypes = protocolTypes;
	}
}
