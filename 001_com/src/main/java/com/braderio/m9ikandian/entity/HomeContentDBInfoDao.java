/*
 * Maps HomeContentDBInfo to rows of HOME_CONTENT_DBINFO for the AbstractDao base: the key goes
 * through the entity's id, and the tab index id and cached JSON fill two text columns.
 */
package com.braderio.m9ikandian.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The HOME_CONTENT_DBINFO table of HomeContentDBInfo rows.
 */
public class HomeContentDBInfoDao extends AbstractDao<HomeContentDBInfo> {

	public static class Properties {
		public static final Property IndexId = new Property("INDEX_ID");
	}

	HomeContentDBInfoDao(SQLiteDatabase db) {
		super(db, "HOME_CONTENT_DBINFO", "INDEX_ID TEXT", "HOME_CONTENT_DATA TEXT");
	}

	@Override
	protected Long getKey(HomeContentDBInfo entity) {
		return entity.getId();
	}

	@Override
	protected void setKey(HomeContentDBInfo entity, Long key) {
		entity.setId(key);
	}

	@Override
	protected void bindValues(ContentValues values, HomeContentDBInfo entity) {
		values.put("INDEX_ID", entity.getIndexId());
		values.put("HOME_CONTENT_DATA", entity.getHomeContentData());
	}

	@Override
	protected HomeContentDBInfo readEntity(Cursor cursor) {
		// Reads the index id and content from cursor columns 1 and 2, matching the column order
		// given to the super constructor.
		return new HomeContentDBInfo(cursor.getString(1), cursor.getString(2));
	}
}
