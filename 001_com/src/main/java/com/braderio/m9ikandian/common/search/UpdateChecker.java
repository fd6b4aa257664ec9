/*
 * Asks the server for the latest app version and, for a mandatory update, leads the user to
 * install or download the APK. checkUpdate sends the request with this object as the callback.
 * When the server's version code is higher than the installed one, onSuccess calls handleUpdate,
 * which leads on to showUpdateDialog, promptDownload and startDownload. The APK target is stored
 * in apkFile when the user taps update. A background UpdateDownloader writes to that file,
 * retrying until it is complete or has made no progress for ten seconds.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;
import com.braderio.m9ikandian.common.util.StoragePaths;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.braderio.m9ikandian.common.base.AppUtils;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.component.dialog.DownloadTipDialog2;
import com.braderio.m9ikandian.component.dialog.UpdateDialog3;
import com.braderio.m9ikandian.tools.download.DownloadProgressListener;
import com.braderio.m9ikandian.tools.download.Downloader;
import com.braderio.m9ikandian.entity.UpdateInfo;
import com.braderio.m9ikandian.entity.UpdateModel;
import com.braderio.m9ikandian.entity.httpparam.UpdateParam;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UpdateChecker implements HttpCallback2 {
    private final String LOG_TAG = "UpdateMgr";
    /**
     * Set in the update dialog's click handler before any download starts; UpdateDownloader writes
     * to whatever file this holds.
     */
    private File apkFile;
    private Context mContext;
    private Downloader downloader;
    private UpdateInfo updateInfo;
    /**
     * Timestamps in yyyy-MM-dd HH:mm:ss form, shared by the downloader loop and isOverInterval;
     * startTime is reset whenever a pass makes progress.
     */
    private String startTime = "";
    private String lastTime = "";

    /**
     * The context is kept for the reply callbacks. The request code is the hash of the request URL
     * string, and onSuccess compares it to pick out this reply. The parameters carry the installed
     * version code as a string, plus the install resource type and number.
     */
    public void checkUpdate(Context mContext) {
        this.mContext = mContext;
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(), "https://www.vendor.example/api/version/channel/latestversion.action",
                new UpdateParam("" + ActivityUtils.getVersionCode(mContext), M9iApp.installResourceType, M9iApp.installResourceNumber),
                "https://www.vendor.example/api/version/channel/latestversion.action".hashCode(), this);
    }

    @Override
    public void onSuccess(int requestCode, String result) {
        Logger.i(LOG_TAG, "result = [" + result + "]");
        // An empty body or a different request code is ignored.
        if (!TextUtils.isEmpty(result) && "https://www.vendor.example/api/version/channel/latestversion.action".hashCode() == requestCode) {
            UpdateModel update = GsonUtil.fromJson(result, UpdateModel.class);
            // Only result 1 with a non-null info counts. Then an installed 41 against a server 41
            // does nothing, while a server 42 goes on to handleUpdate.
            if (update != null && update.getResult() == 1) {
                updateInfo = update.getInfo();
                if (updateInfo != null) {
                    if (ActivityUtils.getVersionCode(mContext) < updateInfo.getVersionCode()) {
                        handleUpdate(mContext);
                    }
                }
            }
        }
    }

    @Override
    public void onFailure(final int requestCode, com.b.a.d.c_2 error, int errorCode) { }

    private void handleUpdate(final Context context) {
        // Only a mandatory update reaches the dialog here.
        if (updateInfo.getMustUpdate()) {
            showUpdateDialog(context);
        } else {
            if (NetworkUtils.isWiFiActive(context)) {
            }
        }

    }

    private void showUpdateDialog(final Context context) {
        new UpdateDialog3.UpdateDialogBuilder(context).setVersionName(updateInfo.getVersionName()).setInfo(updateInfo.getUpdateContent())
                .setMustUpdate("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The file name is the package name followed by the version code, so
                        // package a.b and version 42 give a.b42.apk in the download directory.
                        String fileName = context.getPackageName() + updateInfo.getVersionCode() + ".apk";
                        apkFile = new File(StoragePaths.getDownloadDir(context), fileName);
                        // An existing file is installed only if it checks out as a valid APK; a
                        // missing or invalid file goes to the download path.
                        if (apkFile.exists()) {
                            if (AppUtils.isApkValid(context, apkFile)) {
                                AppUtils.installApk(context, apkFile);
                            } else {
                                promptDownload(dialogInterface);
                            }
                        } else {
                            promptDownload(dialogInterface);
                        }
                    }
                }).create().show();
    }

    private void promptDownload(final DialogInterface dialogInterface) {
        // On Wi-Fi the download starts at once, but only when a dialog was passed in; otherwise a
        // confirm dialog asks first.
        if (NetworkUtils.isWiFiActive(mContext)) {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
                startDownload(updateInfo.getAddress());
            }
        } else {
            if (dialogInterface != null) {
                dialogInterface.dismiss();
            }
            new DownloadTipDialog2.ConfirmDialogBuilder(mContext).setLeft("稍后", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choosing later ends the whole process, so the app cannot go on without
                    // taking this update.
                    System.exit(0);
                }
            }).setRight("更新", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    startDownload(updateInfo.getAddress());
                }
            }).create().show();
        }
    }

    private void startDownload(String downloadUrl) {
        try {
            // 启动后台下载线程
            UpdateDownloader updateDownloader = new UpdateDownloader(downloadUrl);

            new Thread(updateDownloader).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断两个时间之差是否达到指定间隔
     *
     * @param intervalX 时间间隔(秒)
     */
    private boolean isOverInterval(String stepTime, String lastTime, int intervalX) {
        // A parse error is printed and gives false. The difference is the first argument minus the
        // second, in whole seconds. With the later stamp first and the two 12 seconds apart, the
        // difference is 12, and 12 >= 10 returns true; in the reverse order it is -12, which gives
        // false.
        boolean isOver = false;
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date startTime = sdf2.parse(stepTime);
            Date endTime = sdf2.parse(lastTime);
            long diff = startTime.getTime() - endTime.getTime();
            long second = diff / 1000;
            if (second >= intervalX) {
                isOver = true;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return isOver;
    }

    private final class UpdateDownloader implements Runnable {

        private String downloadUrl;

        public UpdateDownloader(String downloadUrl) throws Exception {
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void run() {
            try {
                int lastDownloadSize = 0;
                int downlodSize = 0;
                int step = 0;
                // The Downloader writes into apkFile, so showUpdateDialog must have set it first.
                downloader = new Downloader(downloadUrl, apkFile, 5, mContext);
                int fileSize = downloader.fileSize;
                while (true) {
                    downlodSize = downloader.download(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long downloadedSize) {
                            // Percent from bytes: 250 of 1000 gives 25.
                            int progress = (int) (downloadedSize * 100 / downloader.fileSize);

                        }
                    });

                    // download returns the size reached in this pass; reaching fileSize ends the
                    // loop, and anything less counts as a partial pass.
                    if (downlodSize >= downloader.fileSize) {
                        break;
                    } else {
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // The first incomplete pass starts the stall timer. Later passes stamp
                        // lastTime and restart the timer only when the size grew; when it did not
                        // grow, the size is held at the previous value.
                        if (step == 0) {
                            startTime = sdf2.format(new Date());
                        } else {
                            lastTime = sdf2.format(new Date());
                            if (downlodSize > lastDownloadSize) {
                                //更新起始计时点
                                startTime = lastTime;
                            } else {
                                downlodSize = lastDownloadSize;
                            }
                        }

                        lastDownloadSize = downlodSize;

                        step++;

                        // From the second incomplete pass on, the loop gives up after 10 or more
                        // seconds with no growth. Say pass 1 reaches 100 bytes at T0: passes that
                        // keep returning 100 leave startTime at T0, and the first one stamped at
                        // least 10 seconds later ends the loop.
                        if (step > 1) {
                            if (isOverInterval(lastTime, startTime, 10)) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any failure, including one from the Downloader constructor, ends the download
                // after the trace is printed.
                e.printStackTrace();
            }
        }
    }
}
