/*
 * Asks a server for plugin info, downloads the archive it names, unpacks it into the app's files
 * directory and loads a native library from it, reporting the result through a PluginListener.
 * Control runs from download to onSuccess, where Gson parses the reply, then startDownload, then
 * the FileDownloader completed callback, then unzipAndLoad and finally a delayed loadPlugin. The
 * listener and plugin name come from the latest download call and serve the whole chain, so a
 * second call before the first finishes takes over its callbacks. The static downloading flag
 * blocks a new archive download while one runs. A successful load also sets
 * SpeechManager.isLibLoaded.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.JsonSyntaxException;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.AssetCopier;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.PluginInfoModel;
import com.braderio.m9ikandian.entity.httpparam.PluginParam;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.io.File;

public class PluginDownloader implements HttpCallback2 {

    public static final String LOG_TAG = "DownloadManager";
    public static PluginDownloader instance;
    public String downloadDir;
    public PluginListener listener;
    private Context mContext;
    private com.b.a.c_2 liteHttpClient;
    public PluginInfoModel pluginInfo;
    /**
     * Bound to the looper of the thread that constructs the instance; loadPlugin runs on that
     * thread.
     */
    private Handler handler = new Handler();
    public String pluginName;
    /**
     * Static, so it is shared by every instance. It is set after the task starts and cleared only
     * in the error and completed callbacks.
     */
    public static boolean downloading = false;

    public interface PluginListener {
        void onPluginLoaded();

        void onPluginMissing();

        void onDownloadFailed();
    }

    private PluginDownloader(Context context) {
        mContext = context;
    }

    public static PluginDownloader getInstance(Context context) {
        if (instance == null) {
            instance = new PluginDownloader(context);
        }
        return instance;
    }

    public void init() {

    }

    /**
     * The request id is the hash code of the endpoint string, and onSuccess compares against the
     * same hash to recognise this reply.
     */
    public void download(String id, String name, PluginListener pluginListener) {
        listener = pluginListener;
        pluginName = name;
        liteHttpClient = M9iApp.getInstance().getLiteHttp();
        RequestHelper.getWithParams(liteHttpClient, "https://www.tvhelper.example/jitvui/sdkfile/get.action", new PluginParam(id, name), "https://www.tvhelper.example/jitvui/sdkfile/get.action".hashCode(), this);
    }

    @Override
    public void onSuccess(int id, String json) {

        // Replies with any other id are ignored without calling the listener.
        if (id == "https://www.tvhelper.example/jitvui/sdkfile/get.action".hashCode()) {

            try {
                pluginInfo = GsonUtil.fromJson(json, PluginInfoModel.class);
                // A null parse result or an empty download address is reported as a failure.
                if (pluginInfo != null && !TextUtils.isEmpty(pluginInfo.getDownloadUrl())) {
                    startDownload(pluginInfo.getDownloadUrl());
                } else {
                    if (listener != null) {
                        listener.onDownloadFailed();
                    }
                }
            } catch (JsonSyntaxException e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }
        }
    }

    @Override
    public void onFailure(int id, com.b.a.d.c_2 e, int statusCode) {
        // Any failed request reports a failure, whatever its id.
        if (listener != null) {
            listener.onDownloadFailed();
        }
    }

    private void startDownload(String downloadUrl) {

        // The path ends with a separator so file names can be appended directly; the archive
        // always goes to armeabi.zip in the files directory.
        downloadDir = mContext.getFilesDir().getPath() + File.separator;
        // A call made while a download runs returns here with no listener call, so its caller
        // hears nothing from this path.
        if (downloading) {
            Log.i(LOG_TAG, "正在下载ing...");
            return;
        } else {
            Log.i(LOG_TAG, "执行下载:" + downloadUrl);
            FileDownloader.getImpl()
                    .create(downloadUrl)
                    .setPath(downloadDir + "armeabi.zip")
                    .setListener(new FileDownloadListener() {
                        @Override
                        protected void started(BaseDownloadTask baseDownloadTask) {

                        }

                        @Override
                        protected void connected(BaseDownloadTask baseDownloadTask, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void paused(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void error(BaseDownloadTask task, Throwable throwable) {
                            downloading = false;
                            Log.i(LOG_TAG, "error");
                            if (listener != null) {
                                listener.onDownloadFailed();
                            }
                        }

                        @Override
                        protected void warn(BaseDownloadTask baseDownloadTask) {

                        }

                        @Override
                        protected void completed(BaseDownloadTask baseDownloadTask) {
                            Log.i(LOG_TAG, "completed");
                            downloading = false;
                            // Unpacking and loading start only after the archive has fully
                            // arrived.
                            unzipAndLoad();
                        }

                        @Override
                        protected void progress(BaseDownloadTask baseDownloadTask, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void retry(BaseDownloadTask task, Throwable ex, int retryingTimes, int soFarBytes) {
                        }
                    }).start();
            downloading = true;
        }
    }

    private void unzipAndLoad() {
        // downloadDir stays null until startDownload has run, so in that case nothing happens.
        if (!TextUtils.isEmpty(downloadDir)) {
            try {
                File file = new File(downloadDir + "armeabi.zip");
                // When the archive is absent, the method returns without calling the listener.
                if (file.exists()) {
                    // Unpacks next to the archive. loadPlugin then expects a folder named after
                    // pluginName holding libmsc.so; for the name "x" that is files/x/libmsc.so.
                    AssetCopier.unzip(downloadDir + "armeabi.zip", downloadDir);
                    // The load is posted 500 ms later on the handler's thread.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPlugin(mContext);
                        }
                    }, 500);

                }
            } catch (Exception e) {
                // This try covers only unzip and posting. Anything thrown later inside loadPlugin
                // runs in the posted Runnable and is not caught here.
                e.printStackTrace();
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }
        }
    }

    private boolean loadPlugin(Context context) {
        // The result matches the listener call: true after onPluginLoaded, false after
        // onPluginMissing.
        boolean result = true;

        String filePath = downloadDir + pluginName + File.separator + "libmsc.so";
        File file = new File(filePath);
        if (file.exists()) {
            Log.i("plugin", "after download check 1");
            // System.load takes an absolute path, hence getAbsolutePath.
            System.load(file.getAbsolutePath());
            SpeechManager.isLibLoaded = true;
            if (listener != null) {
                listener.onPluginLoaded();
            }
        } else {
            Log.i("plugin", "after download check 2");
            if (listener != null) {
                listener.onPluginMissing();
            }
            result = false;
        }
        return result;
    }
}
