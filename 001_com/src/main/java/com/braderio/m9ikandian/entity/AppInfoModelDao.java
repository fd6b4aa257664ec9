/*
 * Maps AppInfoModel onto three columns after the key: PACKAGE_NAME, APP_NAME and TIME. appIcon,
 * appSize and canUninstall are not stored and keep their defaults on rows read back.
 * Properties.PackageName lets queries find an app's row by its package name.
 */
package com.braderio.m9ikandian.entity;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

/**
 * The APP_INFO_MODEL table of AppInfoModel rows.
 */
public class AppInfoModelDao extends AbstractDao<AppInfoModel> {

	public static class Properties {
		public static final Property PackageName = new Property("PACKAGE_NAME");
	}

	AppInfoModelDao(SQLiteDatabase db) {
		super(db, "APP_INFO_MODEL", "PACKAGE_NAME TEXT", "APP_NAME TEXT", "TIME INTEGER");
	}

	@Override
	protected Long getKey(AppInfoModel entity) {
		return entity.getId();
	}

	@Override
	protected void setKey(AppInfoModel entity, Long key) {
		entity.setId(key);
	}

	@Override
	protected void bindValues(ContentValues values, AppInfoModel entity) {
		values.put("PACKAGE_NAME", entity.packageName);
		values.put("APP_NAME", entity.appName);
		values.put("TIME", entity.time);
	}

	@Override
	protected AppInfoModel readEntity(Cursor cursor) {
		AppInfoModel entity = new AppInfoModel();
		// Indexes 1 to 3 follow the constructor's column order; index 0 is the key, which
		// QueryBuilder.list sets after this returns.
		entity.packageName = cursor.getString(1);
		entity.appName = cursor.getString(2);
		entity.time = cursor.getLong(3);
		return entity;
	}
}
