/*
 * Keeps the default BoxInfo entries in two collections that belong to one lazily created
 * singleton. A SparseArray keyed by id serves lookups, and an ArrayList keeps insertion order. The
 * constructor fills both through loadDefaults. getBoxName, getBoxPort and canPush all go through
 * getBoxById, which answers an unknown id with an empty BoxInfo instead of null. getBoxByIndex
 * walks the SparseArray, which is ordered by ascending key rather than by the insertion order that
 * getBoxes shows.
 */
package com.braderio.m9ikandian.common.box;

import android.util.Log;
import android.util.SparseArray;

import java.util.ArrayList;

public class BoxInfoManager {
	private final String LOG_TAG = "BoxInfoManager";
	public static final int TYPE_TWO = 2;
	public static final int TYPE_THREE = 3;
	public static final int TYPE_FOUR = 4;
	private SparseArray<BoxInfo> boxesById;
	private ArrayList<BoxInfo> boxes;

	private static BoxInfoManager instance;

	public static BoxInfoManager getInstance() {
		if (instance == null) {
			instance = new BoxInfoManager();
		}
		return instance;
	}
	
	public static void init(){
		getInstance();
	}
	
	private BoxInfoManager() {
		boxesById = new SparseArray<BoxInfo>();
		boxes = new ArrayList<BoxInfo>();
		loadDefaults();
	}

	/**
	 * Does nothing if the map is already filled. Each entry is put into the map under the same id
	 * passed to its constructor and is also appended to the list, so both collections hold the
	 * same 19 objects. The same name appears under ids 12 and 101, so the name cannot serve as a
	 * key. A repeated id would replace the map entry but still add a second list entry.
	 */
	public void loadDefaults() {
		if (boxesById.size() != 0) {
			return;
		}
		BoxInfo box = new BoxInfo(1, "小米设备", 6091, 1, 0);
		boxesById.put(1, box);
		boxes.add(box);
 
 		
		BoxInfo box1 = new BoxInfo(2, "阿里云盒子", 13510, 1, 0);
		boxesById.put(2, box1);
		boxes.add(box1);
		
		BoxInfo box3 = new BoxInfo(4, "乐视OS", 13489, 1, 0);
		boxesById.put(4, box3);
		boxes.add(box3);
		BoxInfo box4 = new BoxInfo(5, "创维电视", 0, 1, 0);
		boxesById.put(5, box4);
		boxes.add(box4);
		
		BoxInfo box5 = new BoxInfo(6, "海信电视", 16174, 1, 0);
		boxesById.put(6, box5);
		boxes.add(box5);
		BoxInfo box6 = new BoxInfo(7, "康佳电视", 0, 1, 0);
		boxesById.put(7, box6);
		boxes.add(box6);
		BoxInfo box7 = new BoxInfo(8, "PPTV", 0, 1, 0);
		boxesById.put(8, box7);
		boxes.add(box7);
		BoxInfo box8 = new BoxInfo(9, "索尼设备", 0, 0, 0);
		boxesById.put(9, box8);
		boxes.add(box8);
		BoxInfo box9 = new BoxInfo(10, "暴风电视", 21367, 0, 0);
		boxesById.put(10, box9);
		boxes.add(box9);
		BoxInfo box10 = new BoxInfo(11, "易视TV", 0, 1, 0);
		boxesById.put(11, box10);
		boxes.add(box10);
		BoxInfo box11 = new BoxInfo(12, "智能设备", 7002, 0, 1);
		boxesById.put(12, box11);
		boxes.add(box11);
		
		BoxInfo box12 = new BoxInfo(13, "荣耀盒子", 7766, 0, 0);
		boxesById.put(13, box12);
		boxes.add(box12);
		BoxInfo box13 = new BoxInfo(14, "海美迪盒子", 8899, 0, 0);
		boxesById.put(14, box13);
		boxes.add(box13);
		BoxInfo box14 = new BoxInfo(15, "创维盒子", 0, 0, 0);
		boxesById.put(15, box14);
		boxes.add(box14);
		BoxInfo box15 = new BoxInfo(16, "极米投影仪", 0, 1, 0);
		boxesById.put(16, box15);
		boxes.add(box15);
		BoxInfo box16 = new BoxInfo(17, "酷乐视", 0, 1, 0);
		boxesById.put(17, box16);
		boxes.add(box16);
		BoxInfo box17 = new BoxInfo(18, "坚果投影仪", 0, 0, 0);
		boxesById.put(18, box17);
		boxes.add(box17);
		
		BoxInfo box18 = new BoxInfo(101, "智能设备", 0, 1, 2);
		boxesById.put(101, box18);
		boxes.add(box18);
		
		BoxInfo box19 = new BoxInfo(100, "Android Pad", 0, 0, 0);
		boxesById.put(100, box19);
		boxes.add(box19);
	}

	/**
	 * An unknown id is logged and answered with a default-constructed BoxInfo. This is a fresh
	 * object on each call and is stored in neither collection, so changes made to it are lost.
	 */
	public BoxInfo getBoxById(int id) {
		BoxInfo boxInfo;
		if (boxesById.get(id) == null) {
			Log.e(LOG_TAG, "getBoxInfoById: boxInfo is null");
			boxInfo = new BoxInfo();
		} else {
			boxInfo = boxesById.get(id);
		}

		return boxInfo;
	}

	public String getBoxName(int boxId) {
		return getBoxById(boxId).getBoxName();
	}

	public int getBoxPort(int boxId) {
		return getBoxById(boxId).getPort();
	}

	/**
	 * True only when the entry's getCanPush value is exactly 1; any other value gives false.
	 */
	public boolean canPush(int boxId) {
		return getBoxById(boxId).getCanPush() == 1;
	}

	/**
	 * Counts the distinct ids in the map, which is 19 after loadDefaults. It matches the list size
	 * only while no id repeats.
	 */
	public int getBoxCount() {
		return boxesById.size();
	}

	/**
	 * The index is a position in the SparseArray, which is sorted by key. Index 0 is id 1, index
	 * 16 is id 18, index 17 is id 100 and index 18 is id 101. An index past the end is logged and
	 * answered with a default-constructed BoxInfo.
	 */
	public BoxInfo getBoxByIndex(int index) {
		BoxInfo boxInfo;
		if (boxesById.size()-1 < index) {
			Log.e(LOG_TAG, "getBoxInfoByIndex: boxIdInfo size == "
					+ boxesById.size());
			boxInfo = new BoxInfo();
		} else {
			boxInfo = boxesById.valueAt(index);
		}

		return boxInfo;
	}

	/**
	 * Returns the live list in insertion order, in which id 101 comes before id 100.
	 */
	public ArrayList<BoxInfo> getBoxes() {
		return boxes;
	}
}
