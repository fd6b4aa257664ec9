/*
 * Base for database managers: owns a greenDAO open helper for a fixed database file and hands out
 * readable or writable connections. If the helper is null, it is rebuilt from the saved context.
 */
package com.braderio.m9ikandian.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braderio.m9ikandian.entity.DaoMaster;

public abstract class BaseDBManager {
	private final String LOG_TAG = "BaseDBManager";
	private static final String DB_NAME = "m9ikandian.db";
	private DaoMaster.DevOpenHelper dbHelper;
	private Context mContext;
	
	public BaseDBManager(Context context){
		this.mContext = context;
		dbHelper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
	}
	
	protected SQLiteDatabase getReadableDatabase(){
		if(dbHelper == null){
			dbHelper = new DaoMaster.DevOpenHelper(mContext, DB_NAME, null);
		}
		return dbHelper.getReadableDatabase();
	}

	protected SQLiteDatabase getWritableDatabase(){
		if(dbHelper == null){
			dbHelper = new DaoMaster.DevOpenHelper(mContext, DB_NAME, null);
		}
		return dbHelper.getWritableDatabase();
	}
}
