/*
 * Stores every DevInfo field except protocolTypes as ten columns after the key. bindValues writes
 * them by name and readEntity reads them back by cursor position. Properties.Mac is the one column
 * queries here can test, used to find a saved box by its MAC.
 */
package com.braderio.m9ikandian.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The DEV_INFO table of DevInfo rows.
 */
public class DevInfoDao extends AbstractDao<DevInfo> {

	public static class Properties {
		public static final Property Mac = new Property("MAC");
	}

	DevInfoDao(SQLiteDatabase db) {
		// This order fixes the cursor indexes 1 to 10 in readEntity; adding or moving a column
		// means renumbering there too.
		super(db, "DEV_INFO", "BOX_ID INTEGER", "BOX_NAME TEXT", "IP TEXT", "MAC TEXT", "PORT INTEGER",
				"CAN_PUSH INTEGER", "PRIORITY INTEGER", "ARGS TEXT", "CHANGE_NAME TEXT", "CTRL_TYPE INTEGER");
	}

	@Override
	protected Long getKey(DevInfo entity) {
		return entity.getId();
	}

	@Override
	protected void setKey(DevInfo entity, Long key) {
		entity.setId(key);
	}

	@Override
	protected void bindValues(ContentValues values, DevInfo entity) {
		values.put("BOX_ID", entity.getBoxId());
		values.put("BOX_NAME", entity.getBoxName());
		values.put("IP", entity.getIp());
		values.put("MAC", entity.getMac());
		values.put("PORT", entity.getPort());
		values.put("CAN_PUSH", entity.getCanPush());
		values.put("PRIORITY", entity.getPriority());
		values.put("ARGS", entity.getArgs());
		values.put("CHANGE_NAME", entity.getChangeName());
		values.put("CTRL_TYPE", entity.getCtrlType());
	}

	@Override
	protected DevInfo readEntity(Cursor cursor) {
		DevInfo entity = new DevInfo();
		// Index 0 holds the key, which QueryBuilder.list sets afterwards; protocolTypes starts
		// empty, as the constructor leaves it.
		entity.setBoxId(cursor.getInt(1));
		entity.setBoxName(cursor.getString(2));
		entity.setIp(cursor.getString(3));
		entity.setMac(cursor.getString(4));
		entity.setPort(cursor.getInt(5));
		entity.setCanPush(cursor.getInt(6));
		entity.setPriority(cursor.getInt(7));
		entity.setArgs(cursor.getString(8));
		entity.setChangeName(cursor.getString(9));
		entity.setCtrlType(cursor.getInt(10));
		return entity;
	}
}
