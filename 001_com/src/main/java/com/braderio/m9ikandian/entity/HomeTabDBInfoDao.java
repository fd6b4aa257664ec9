/*
 * Maps HomeTabDBInfo to rows of HOME_TAB_DBINFO for the AbstractDao base: the entity's id is the
 * row key and the tab list JSON fills the single text column.
 */
package com.braderio.m9ikandian.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The HOME_TAB_DBINFO table of HomeTabDBInfo rows.
 */
public class HomeTabDBInfoDao extends AbstractDao<HomeTabDBInfo> {

	public static class Properties {
		public static final Property Id = new Property("_id");
	}

	HomeTabDBInfoDao(SQLiteDatabase db) {
		super(db, "HOME_TAB_DBINFO", "HOMETAB_DATA TEXT");
	}

	@Override
	protected Long getKey(HomeTabDBInfo entity) {
		return entity.getId();
	}

	@Override
	protected void setKey(HomeTabDBInfo entity, Long key) {
		entity.setId(key);
	}

	@Override
	protected void bindValues(ContentValues values, HomeTabDBInfo entity) {
		values.put("HOMETAB_DATA", entity.getHometabData());
	}

	@Override
	protected HomeTabDBInfo readEntity(Cursor cursor) {
		// Rebuilds the entity with the key from column 0 and the JSON from column 1.
		return new HomeTabDBInfo(cursor.getLong(0), cursor.getString(1));
	}
}
