package com.braderio.m9ikandian.common.search;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.a.a.v;
import com.liulishuo.filedownloader.a_2;
import com.liulishuo.filedownloader.g;
import com.liulishuo.filedownloader.k;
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
    private Handler handler = new Handler();
    public String pluginName;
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

    public void download(String id, String name, PluginListener pluginListener) {
        listener = pluginListener;
        pluginName = name;
        liteHttpClient = M9iApp.getInstance().getLiteHttp();
        RequestHelper.getWithParams(liteHttpClient, "https://www.tvhelper.example/jitvui/sdkfile/get.action", new PluginParam(id, name), "https://www.tvhelper.example/jitvui/sdkfile/get.action".hashCode(), this);
    }

    @Override
    public void onSuccess(int id, String json) {

        if (id == "https://www.tvhelper.example/jitvui/sdkfile/get.action".hashCode()) {

            try {
                pluginInfo = GsonUtil.fromJson(json, PluginInfoModel.class);
                if (pluginInfo != null) {
                    if (!TextUtils.isEmpty(pluginInfo.getDownloadUrl())) {
                        startDownload(pluginInfo.getDownloadUrl());
                    } else {
                        if (listener != null) {
                            listener.onDownloadFailed();
                        }
                    }
                }
            } catch (v e) {
                e.printStackTrace();
                if (listener != null) {
                    listener.onDownloadFailed();
                }
            }
        }
    }

    @Override
    public void onFailure(int id, com.b.a.d.c_2 e, int isFromCache) {

    }

    private void startDownload(String downloadUrl) {

        downloadDir = mContext.getFilesDir().getPath() + File.separator;
        if (downloading) {
            Log.i(LOG_TAG, "正在下载ing...");
            return;
        } else {
            Log.i(LOG_TAG, "执行下载:" + downloadUrl);
            k.KR()
                    .cd(downloadUrl)
                    .cb(downloadDir + "armeabi.zip")
                    .a(new g() {
                        @Override
                        protected void i(a_2 baseDownloadTask) {

                        }

                        @Override
                        protected void connected(a_2 baseDownloadTask, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void c(a_2 baseDownloadTask, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void a(a_2 task, int soFarBytes, int totalBytes) {

                        }

                        @Override
                        protected void a(a_2 task, Throwable throwable) {
                            downloading = false;
                            Log.i(LOG_TAG, "error");
                            if (listener != null) {
                                listener.onDownloadFailed();
                            }
                        }

                        @Override
                        protected void k(a_2 baseDownloadTask) {

                        }

                        @Override
                        protected void j(a_2 baseDownloadTask) {
                            Log.i(LOG_TAG, "completed");
                            downloading = false;
                            unzipAndLoad();
                        }

                        @Override
                        protected void b(a_2 baseDownloadTask, int soFarBytes, int totalBytes) {
                        }

                        @Override
                        protected void a(a_2 task, Throwable ex, int retryingTimes, int soFarBytes) {
                        }
                    }).start();
            downloading = true;
        }
    }

    private void unzipAndLoad() {
        if (!TextUtils.isEmpty(downloadDir)) {
            try {
                File file = new File(downloadDir + "armeabi.zip");
                if (file.exists()) {
                    AssetCopier.unzip(downloadDir + "armeabi.zip", downloadDir);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadPlugin(mContext);
                        }
                    }, 500);

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private boolean loadPlugin(Context context) {
        boolean result = true;

        String filePath = downloadDir + pluginName + File.separator + "libmsc.so";
        File file = new File(filePath);
        if (file.exists()) {
            Log.i("plugin", "after download check 1");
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
