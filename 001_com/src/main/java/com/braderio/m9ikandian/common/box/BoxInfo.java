package com.braderio.m9ikandian.common.box;

/**
 * One kind of TV box: its id, shown name, control port, whether the TV app can be pushed to it
 * (canPush 1) and its search priority (lower wins).
 */
public class BoxInfo {
	private int boxId;
	private String boxName;
	private int port;
	private int canPush;
	private int priority;

	public BoxInfo() {
	}

	public BoxInfo(int id, String name, int port, int canPush, int priority) {
		this.boxId = id;
		this.boxName = name;
		this.port = port;
		this.canPush = canPush;
		this.priority = priority;
	}

	public int getBoxId() {
		return boxId;
	}

	public String getBoxName() {
		return boxName;
	}

	public void setBoxName(String boxName) {
		this.boxName = boxName;
	}

	public int getPort() {
		return port;
	}

	public int getCanPush() {
		return canPush;
	}

	public int getPriority() {
		return priority;
	}
}
