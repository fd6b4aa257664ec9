/*
 * Holds a lazily created, process-wide list of default BoxInfo entries. The first getInstance call
 * builds the single instance, and its constructor fills the list once through loadDefaults. Later
 * callers get that same instance and the same list object.
 */
package com.braderio.m9ikandian.common.box;

import java.util.ArrayList;

public class BoxInfoList {
	private final String LOG_TAG = "BoxInfoList";
	public static final int TYPE_TWO = 2;
	private ArrayList<BoxInfo> boxes;
	private static BoxInfoList instance;

	/**
	 * Creates the shared instance on the first call and returns that same instance on every later
	 * call.
	 */
	public static BoxInfoList getInstance() {
		if (instance == null) {
			instance = new BoxInfoList();
		}
		return instance;
	}
	
	/**
	 * Its only effect is to force creation of the instance, and with it the loading of the
	 * defaults, before first use.
	 */
	public static void init(){
		getInstance();
	}

	private BoxInfoList() {
		boxes = new ArrayList<BoxInfo>();
		loadDefaults();
	}

	/**
	 * If the list already has entries this returns at once, so calling it again adds nothing.
	 * Otherwise it appends 18 entries in a fixed order, and getBoxes exposes them in that order.
	 * The ids run 1, 2, 4 through 17, then 101 and 100, so there is no id 3.
	 */
	public void loadDefaults() {
		if (boxes.size() != 0) {
			return;
		}
		BoxInfo box = new BoxInfo(1, "小米设备", 6091, 1, 0);
		boxes.add(box);
 		
		BoxInfo box1 = new BoxInfo(2, "阿里云盒子", 13510, 1, 0);
		boxes.add(box1);
		
		BoxInfo box3 = new BoxInfo(4, "乐视OS", 13489, 1, 0);
		boxes.add(box3);
		BoxInfo box4 = new BoxInfo(5, "创维电视", 0, 1, 0);
		boxes.add(box4);
		
		BoxInfo box5 = new BoxInfo(6, "海信电视", 16174, 1, 0);
		boxes.add(box5);
		BoxInfo box6 = new BoxInfo(7, "康佳电视", 0, 1, 0);
		boxes.add(box6);
		BoxInfo box7 = new BoxInfo(8, "PPTV", 0, 1, 0);
		boxes.add(box7);
		BoxInfo box8 = new BoxInfo(9, "索尼设备", 0, 0, 0);
		boxes.add(box8);
		BoxInfo box9 = new BoxInfo(10, "暴风电视", 21367, 0, 0);
		boxes.add(box9);
		BoxInfo box10 = new BoxInfo(11, "易视TV", 0, 1, 0);
		boxes.add(box10);
		BoxInfo box11 = new BoxInfo(12, "美如画盒子", 7002, 0, 0);
		boxes.add(box11);
		
		BoxInfo box12 = new BoxInfo(13, "荣耀盒子", 7766, 0, 0);
		boxes.add(box12);
		BoxInfo box13 = new BoxInfo(14, "海美迪盒子", 8899, 0, 0);
		boxes.add(box13);
		BoxInfo box14 = new BoxInfo(15, "创维盒子", 0, 0, 0);
		boxes.add(box14);
		BoxInfo box15 = new BoxInfo(16, "极米投影仪", 0, 1, 0);
		boxes.add(box15);
		BoxInfo box16 = new BoxInfo(17, "酷乐视", 0, 1, 0);
		boxes.add(box16);
		BoxInfo box17 = new BoxInfo(101, "智能设备", 0, 1, 2);
		boxes.add(box17);
		
		BoxInfo box18 = new BoxInfo(100, "Android Pad", 0, 0, 0);
		boxes.add(box18);
	}

	/**
	 * Returns the live list itself, so a change one caller makes is seen by every other user of
	 * the singleton.
	 */
	public ArrayList<BoxInfo> getBoxes() {
		return boxes;
	}
}
