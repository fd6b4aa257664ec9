/*
 * Builds and creates the app's directories under a storage root followed by appDataRoot. The root
 * is external storage when it exists and is writable, otherwise the app's files directory.
 * Per-user directories add the given id as a path segment; shared ones do not. The constructor
 * sets the static appDataRoot that buildPath reads, so the singleton must exist before any path is
 * built. The instance getters return null until createUserDirs or createCommonDirs fills them.
 */
package com.braderio.m9ikandian.common.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.braderio.m9ikandian.common.base.M9iApp;

import java.io.File;

/**
 * A simple path manager.
 */
public class StoragePaths {

	/**
	 * Set only when external storage fails the check. From then on it is returned on every call
	 * and external storage is not checked again.
	 */
	private static  File externalRoot = null;

	private Context context;
	private static StoragePaths instance = null;

    private File contactDir = null;
    private File verifyDir = null;
    private File voiceDir = null;
    private File imageDir = null;
    private File chatDir = null;
	private File videoDir = null;
	private File fileDir = null;
	private File resDir = null;
	private File uploadCacheDir;
	private File dataDir = null;
	private File cacheDir = null;


	public final static String chatDirName = "/chat/";
	public final static String imageDirName = "/image/";
	public final static String voiceDirName = "/voice/";
	public final static String fileDirName = "/file/";
	public final static String videoDirName = "/video/";
	public final static String contactDirName = "/contact/";
	public final static String verifyDirName = "/verify/";
	public final static String resDirName = "/res/";
	public final static String dataDirName = "/data/";
	public final static String cacheDirName = "/cache/";
	public final static String uploadCacheDirName = "/uploadCache/";

	// /Android/data/PACKAGENAME/
	public static String appDataRoot = null;


	private StoragePaths(Context context) {
		this.context = context;
		// For example, "/Android/data/<package>/".
		appDataRoot = "/Android/data/" + context.getPackageName() + "/";
	}

    /**
     * Uses the M9iApp instance as its Context. The method is synchronized so that concurrent first
     * calls create only one instance.
     */
    public static synchronized StoragePaths getInstance() {
		if (instance == null) {
			instance = new StoragePaths(M9iApp.getInstance());
		}

		return instance;
	}

    /**
     * User directories are created before the shared ones, so an empty otherId throws before any
     * shared directory is made.
     */
    public void createAllDirs(String otherId) {
        createUserDirs(otherId);
        createCommonDirs();
    }

    public void createUserDirs(@android.support.annotation.NonNull  String otherId) {
        if (TextUtils.isEmpty(otherId)){
            throw  new NullPointerException("param otherId cant been null!");
        }
        // For otherId "u1" the path is root + "/Android/data/<package>/u1/voice/". The mkdirs
        // results here are not checked.
        voiceDir = buildPath(otherId, voiceDirName, context);
        if (!voiceDir.exists()) {
            voiceDir.mkdirs();
        }

        imageDir = buildPath(otherId, imageDirName, context);
        if (!imageDir.exists()) {
            imageDir.mkdirs();
        }

        chatDir = buildPath(otherId, chatDirName, context);
        if (!chatDir.exists()) {
            chatDir.mkdirs();
        }

        videoDir = buildPath(otherId, videoDirName, context);
        if (!videoDir.exists()) {
            videoDir.mkdirs();
        }

        fileDir = buildPath(otherId, fileDirName, context);
        if (!fileDir.exists()) {
            fileDir.mkdirs();
        }
        verifyDir = buildPath(otherId, verifyDirName, context);
        if (!verifyDir.exists()) {
            verifyDir.mkdirs();
        }
        contactDir = buildPath(otherId, contactDirName, context);
        if (!contactDir.exists()) {
            contactDir.mkdirs();
        }
    }

    /**
     * 创建普通的目录
     */
    public void createCommonDirs() {
        resDir = buildPath(null, resDirName, context);
        if (!resDir.exists()) {
            // The mkdirs result is logged for res, data and cache, but not for uploadCache.
            Logger.log("resPath create :" + resDir.mkdirs());
        }
        dataDir = buildPath(null, dataDirName, context);
        if (!dataDir.exists()) {
            Logger.log("dataPath create :" + dataDir.mkdirs());
        }
        cacheDir = buildPath(null, cacheDirName, context);
        if (!cacheDir.exists()) {
            Logger.log("cachePath create :" + cacheDir.mkdirs());
        }
        uploadCacheDir = buildPath(null, uploadCacheDirName, context);
        if (!uploadCacheDir.exists()) {
            uploadCacheDir.mkdirs();
        }
    }

    public File getContactDir() {
        return contactDir;
    }

    public File getVerifyDir() {
        return verifyDir;
    }

    // image/
	public File getImageDir() {
		return imageDir;
	}

	// voice/
	public File getVoiceDir() {
		return voiceDir;
	}

	public File getFileDir() {
		return fileDir;
	}

	// video/
	public File getVideoDir() {
		return videoDir;
	}

	// chat/
	public File getChatDir() {
		return chatDir;
	}

	// res/
	public File getResDir() {
		return resDir;
	}

	// uploadCache/
	public File getUploadCacheDir() {
		return uploadCacheDir;
	}
	// data/
	public File getDataDir() {
		return dataDir;
	}

	// cache/
	public File getCacheDir() {
		return cacheDir;
	}

	// download/, where updates are saved
	public static File getDownloadDir(Context context) {
		return makeDir("/download/", context);
	}

	// cache/, as a path ending with a separator
	public static String getCacheDirPath(Context context) {
		// File drops the trailing slash of "/cache/", so one separator is added back, giving
		// ".../cache/".
		return makeDir(cacheDirName, context).getPath() + File.separator;
	}

	// image/, as a path
	public static String getImageDir(Context context) {
		return makeDir(imageDirName, context).getPath();
	}

	private static File makeDir(String name, Context context) {
		// The instance sets appDataRoot, which buildPath reads.
		getInstance();
		// The empty id leaves out the user segment, so the path is root + appDataRoot + name.
		File dir = buildPath("", name, context);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	// writable external storage is re-checked on each call; only the fallback is cached
	private static File getStorageRoot(Context context) {
		if (externalRoot == null) {
			File file = Environment.getExternalStorageDirectory();
			if (file.exists() && file.canWrite()) {
				return file;
			}
			externalRoot = context.getFilesDir();
		}

		return externalRoot;
	}

    private static File buildPath(String other, String suffix, Context context) {

        // A null other puts "null" into this string, but the empty check below replaces the path
        // with one that has no segment.
        String path = appDataRoot + other + suffix;
        if (TextUtils.isEmpty(other)) {
            path = appDataRoot + suffix;
        }

        return new File(getStorageRoot(context), path);
    }

    // chat/other/Msg.db
    private static File getMsgDbFile(String other, Context context) {
        // For other "u1" this gives .../u1/chat/u1/Msg.db, because the id appears in the directory
        // and again before the file name.
        return new File(buildPath(other, StoragePaths.chatDirName, context), other + File.separator + "Msg.db");
    }
}
