/*
 * Builds one DAO per table over the same database in the constructor and hands them out through
 * getters. getAllDaos returns those same four instances to DevOpenHelper's create and upgrade
 * passes, so a DAO left out of that array gets no table created or dropped.
 */
package com.braderio.m9ikandian.entity;

import android.database.sqlite.SQLiteDatabase;

/**
 * The DAOs of the app's tables over one open database.
 */
public class DaoSession {
	private final DevInfoDao devInfoDao;
	private final AppInfoModelDao appInfoModelDao;
	private final HomeTabDBInfoDao homeTabDBInfoDao;
	private final HomeContentDBInfoDao homeContentDBInfoDao;

	DaoSession(SQLiteDatabase db) {
		devInfoDao = new DevInfoDao(db);
		appInfoModelDao = new AppInfoModelDao(db);
		homeTabDBInfoDao = new HomeTabDBInfoDao(db);
		homeContentDBInfoDao = new HomeContentDBInfoDao(db);
	}

	AbstractDao<?>[] getAllDaos() {
		// The array order is the order in which tables are created and dropped.
		return new AbstractDao<?>[] {devInfoDao, appInfoModelDao, homeTabDBInfoDao, homeContentDBInfoDao};
	}

	public DevInfoDao getDevInfoDao() {
		return devInfoDao;
	}

	public AppInfoModelDao getAppInfoModelDao() {
		return appInfoModelDao;
	}

	public HomeTabDBInfoDao getHomeTabDBInfoDao() {
		return homeTabDBInfoDao;
	}

	public HomeContentDBInfoDao getHomeContentDBInfoDao() {
		return homeContentDBInfoDao;
	}
}
