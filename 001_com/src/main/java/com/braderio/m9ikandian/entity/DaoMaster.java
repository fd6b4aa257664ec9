package com.braderio.m9ikandian.entity;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Entry to the app's database (greenDAO's shape): sessions over an open database, and the helper
 * that opens it and creates the tables.
 */
public class DaoMaster {
	public static final int SCHEMA_VERSION = 1;
	private final SQLiteDatabase db;

	public DaoMaster(SQLiteDatabase db) {
		this.db = db;
	}

	public DaoSession newSession() {
		return new DaoSession(db);
	}

	/**
	 * Creates every table; an upgrade drops them and starts empty.
	 */
	public static class DevOpenHelper extends SQLiteOpenHelper {

		public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
			super(context, name, factory, SCHEMA_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			for (AbstractDao<?> dao : new DaoSession(db).getAllDaos()) {
				dao.createTable();
			}
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			for (AbstractDao<?> dao : new DaoSession(db).getAllDaos()) {
				dao.dropTable();
			}
			onCreate(db);
		}
	}
}
