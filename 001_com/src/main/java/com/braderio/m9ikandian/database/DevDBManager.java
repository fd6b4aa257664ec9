/*
 * Stores known devices in greenDAO's device table, in the same database file the other managers
 * open. It repeats the base manager's helper handling instead of inheriting it, and every
 * operation opens its own session on a connection from that helper. Rows are matched either by the
 * entity itself or by MAC address, which serves as the lookup key for deletes and upserts.
 */
package com.braderio.m9ikandian.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.braderio.m9ikandian.entity.DaoMaster;
import com.braderio.m9ikandian.entity.DaoSession;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.entity.DevInfoDao;

import java.util.List;

public class DevDBManager {
	private static final String DB_NAME = "m9ikandian.db";
	private Context mContext;
	private DaoMaster.DevOpenHelper dbHelper;
	private static DevDBManager instance;
	public DevDBManager(Context context){
		this.mContext = context;
		dbHelper = new DaoMaster.DevOpenHelper(context, DB_NAME, null);
	}
	
	/**
	 * The first call creates the single instance; later calls return it whatever context is
	 * passed.
	 */
	public static DevDBManager getInstance(Context context){
		if(null == instance){
			instance = new DevDBManager(context);
		}
		return instance;
	}

	private SQLiteDatabase getReadableDatabase(){
		if(dbHelper == null){
			dbHelper = new DaoMaster.DevOpenHelper(mContext, DB_NAME, null);
		}
		return dbHelper.getReadableDatabase();
	}

	private SQLiteDatabase getWritableDatabase(){
		if(dbHelper == null){
			dbHelper = new DaoMaster.DevOpenHelper(mContext, DB_NAME, null);
		}
		return dbHelper.getWritableDatabase();
	}
	/**
	 * Delegates to the DAO's save, which picks insert or update from whether the entity already
	 * carries a key.
	 */
	public void saveDevInfo(DevInfo dev){
		DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		DevInfoDao devInfoDao = daoSession.getDevInfoDao();
		devInfoDao.save(dev);
	}
	
	public void deleteDevInfo(DevInfo dev){
		DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		DevInfoDao devInfoDao = daoSession.getDevInfoDao();
		devInfoDao.delete(dev);
	}
	
	/**
	 * Finds the row by MAC and deletes it by primary key; an unknown MAC leaves the table
	 * unchanged.
	 */
	public void deleteDevInfoByMac(String mac){
		DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		DevInfoDao devInfoDao = daoSession.getDevInfoDao();
		DevInfo dev = devInfoDao.queryBuilder().where(DevInfoDao.Properties.Mac.eq(mac)).build().unique();
		if(dev != null){
			devInfoDao.deleteByKey(dev.getId());
		}
	}

	/**
	 * A device with a null MAC is ignored. When the MAC is already stored, the incoming object
	 * takes the stored id, so the update replaces that row instead of adding one.
	 */
	public void upsertDevInfoByMac(DevInfo devInfo){
		if(devInfo.getMac() != null){
			DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
			DaoSession daoSession = daoMaster.newSession();
			DevInfoDao devInfoDao = daoSession.getDevInfoDao();
			DevInfo _devInfo = devInfoDao.queryBuilder().where(DevInfoDao.Properties.Mac.eq(devInfo.getMac())).unique();
			if(_devInfo == null){
				devInfoDao.insert(devInfo);
			}else{
				devInfo.setId(_devInfo.getId());
				devInfoDao.update(devInfo);
			}
		}
	}
	public List<DevInfo> getDevInfoList(){
		DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		DevInfoDao devInfoDao = daoSession.getDevInfoDao();
		return devInfoDao.queryBuilder().list();
	}
	
	public void clearDevInfos(){
		DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		DevInfoDao devInfoDao = daoSession.getDevInfoDao();
		devInfoDao.deleteAll();
	}
}
