/*
 * Persists app entries, home tabs and home content through greenDAO, using the database helper
 * from its base class. Each save opens a fresh session on the writable database and looks the
 * record up by a key. If nothing matches it inserts; otherwise it copies the stored row's id onto
 * the incoming object and updates, so one key never gains a second row. Reads open a session on
 * the readable database and return every row or the single match.
 */
package com.braderio.m9ikandian.database;

import android.content.Context;

import com.braderio.m9ikandian.entity.AppInfoModel;
import com.braderio.m9ikandian.entity.AppInfoModelDao;
import com.braderio.m9ikandian.entity.DaoMaster;
import com.braderio.m9ikandian.entity.DaoSession;
import com.braderio.m9ikandian.entity.HomeContentDBInfo;
import com.braderio.m9ikandian.entity.HomeContentDBInfoDao;
import com.braderio.m9ikandian.entity.HomeTabDBInfo;
import com.braderio.m9ikandian.entity.HomeTabDBInfoDao;

import java.util.List;

public class AppDBManager extends BaseDBManager{
	private final String LOG_TAG = "AppDBManager";
	private static AppDBManager instance;

	public AppDBManager(Context context){
		super(context);
	}
	
	/**
	 * Builds one shared instance lazily on the first call; the context passed on later calls is
	 * ignored.
	 */
	public static AppDBManager getInstance(Context context){
		if(null == instance){
			instance = new AppDBManager(context);
		}
		return instance;
	}
	
	/**
	 * Keyed on package name; an entry whose package name is null is dropped without touching the
	 * database. Example: saving a package already stored under id 7 sets the new object's id to 7
	 * and overwrites that row.
	 */
	public void saveAppInfo(AppInfoModel appInfo){
		if(appInfo.packageName != null){
			DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
			DaoSession daoSession = daoMaster.newSession();
			AppInfoModelDao modelDao = daoSession.getAppInfoModelDao();
			AppInfoModel _appInfo = modelDao.queryBuilder()
					.where(AppInfoModelDao.Properties.PackageName.eq(appInfo.packageName))
					.unique();
			if(_appInfo == null){
				modelDao.insert(appInfo);
			}else{
				appInfo.setId(_appInfo.getId());
				modelDao.update(appInfo);
			}
		}
	}

	public List<AppInfoModel> getAppInfoList(){
		DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		AppInfoModelDao modelDao = daoSession.getAppInfoModelDao();
		return modelDao.queryBuilder().list();
	}
	
	public void saveHomeTab(HomeTabDBInfo homeTab){
		DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		HomeTabDBInfoDao homeTabDao = daoSession.getHomeTabDBInfoDao();
		HomeTabDBInfo _homeTab = homeTabDao.queryBuilder().where(HomeTabDBInfoDao.Properties.Id.eq(homeTab.getId())).unique();
		if(_homeTab == null){
			homeTabDao.insert(homeTab);
		}else{
			homeTab.setId(_homeTab.getId());
			homeTabDao.update(homeTab);
		}
	}

	public List<HomeTabDBInfo> getHomeTabList(){
		DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		HomeTabDBInfoDao homeTabDao = daoSession.getHomeTabDBInfoDao();
		return homeTabDao.queryBuilder().list();
	}

	/**
	 * Keyed on index id, so content for one index replaces whatever was stored for it before.
	 */
	public void saveHomeContent(HomeContentDBInfo content){
		DaoMaster daoMaster = new DaoMaster(getWritableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		HomeContentDBInfoDao homeContentDao = daoSession.getHomeContentDBInfoDao();
		HomeContentDBInfo _homeContent = homeContentDao.queryBuilder().where(HomeContentDBInfoDao.Properties.IndexId.eq(content.getIndexId())).unique();
		if(_homeContent == null){
			homeContentDao.insert(content);
		}else{
			content.setId(_homeContent.getId());
			homeContentDao.update(content);
		}
	}

	/**
	 * Returns null when no content row has this index id.
	 */
	public HomeContentDBInfo getHomeContentByIndexId(String indexId){
		DaoMaster daoMaster = new DaoMaster(getReadableDatabase());
		DaoSession daoSession = daoMaster.newSession();
		HomeContentDBInfoDao homeContentDao = daoSession.getHomeContentDBInfoDao();
		return homeContentDao.queryBuilder().where(HomeContentDBInfoDao.Properties.IndexId.eq(indexId)).unique();
	}

}
