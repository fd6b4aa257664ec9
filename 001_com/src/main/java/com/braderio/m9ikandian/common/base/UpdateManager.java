/*
 * Checks a remote server for a newer app build, decides whether and how to offer it, downloads the
 * APK on a background thread and hands it to the installer. checkUpdate fetches the version info
 * and passes it to handleUpdateInfo. That method stores the target version, APK path and download
 * address in fields, then shows a forced or optional dialog or starts a download with no dialog.
 * Dialog buttons call startDownload, whose DownloadTask thread reports progress, completion or
 * failure only through messages to mHandler. The handler updates state, the progress UI and the
 * notification, then offers installation. User choices (never-notify flag, last postpone time,
 * postpone count), the install time and the previous version are kept in default SharedPreferences
 * keyed by the target version code.
 */
package com.braderio.m9ikandian.common.base;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.StoragePaths;
import com.braderio.m9ikandian.common.util.ActivityUtils;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.dialog.ContinueSearchDialog;
import com.braderio.m9ikandian.component.dialog.DownloadProgressDialog;
import com.braderio.m9ikandian.component.dialog.ForceUpdateDialog;
import com.braderio.m9ikandian.component.dialog.LowVersionUpdateDialog;
import com.braderio.m9ikandian.component.dialog.UpdateDialog2;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.entity.UpdateInfo;
import com.braderio.m9ikandian.entity.UpdateModel;
import com.braderio.m9ikandian.entity.httpparam.UpdateParam;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.tools.download.DownloadProgressListener;
import com.braderio.m9ikandian.tools.download.Downloader;

import java.io.File;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 管理app的版本更新相关工作
 */
public class UpdateManager {

    /**
     * Values of the public state field: idle before a download and after a dismissal or error,
     * downloading once the first progress message is handled, complete after the finish message.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_COMPLETE = 2;

    /**
     * Values for updateMode, compared by value. Auto mode allows a download without a dialog on
     * Wi-Fi and limits the optional prompt to once per day.
     */
    public static int MODE_MANUAL = 0;
    public static int MODE_AUTO = 1;

    private Context mContext;

    /**
     * The most recently shown update or progress dialog; MSG_DISMISS and MSG_ERROR dismiss
     * whatever it holds.
     */
    private Dialog dialog;

    /**
     * Set only by startDownloadWithProgress; while non-null, MSG_PROGRESS updates it and
     * MSG_FINISH dismisses dialog.
     */
    private ProgressBar progressBar = null;
    private DownloadProgressDialog downloadDialog;
    /**
     * Percent downloaded, 0 to 100, written by the download thread and read on the handler's
     * thread when MSG_PROGRESS or MSG_ERROR is processed.
     */
    private int progress;
    private int versionCode;
    private String versionName;
    private String downloadAddress;
    private String updateContent;
    /**
     * Decimal string of versionCode, appended to preference keys so each target version keeps its
     * own flag, postpone time and count.
     */
    private String versionKey;

    /**
     * Message codes for mHandler, sent from the download thread, startDownload and the error
     * dialog.
     */
    final private int MSG_PROGRESS = 1;
    final private int MSG_FINISH = 2;
    final private int MSG_DISMISS = 3;
    final private int MSG_ERROR = 4;

    private boolean mustUpdate = false;
    /**
     * 0 when Wi-Fi was active at check time, 1 otherwise; set by checkUpdate and compared with
     * TYPE_NONE and TYPE_ONE by startDownload and mHandler to decide whether progress is shown and
     * how installation is offered.
     */
    private int networkType = 0;
    private NotificationCompat.Builder notificationBuilder;
    private NotificationManager notificationManager = null;
    private int updateMode = MODE_MANUAL;
    /**
     * Becomes false when the optional dialog's update button finds an existing APK that fails
     * validation; MSG_FINISH then installs directly on Wi-Fi instead of showing the dialog again.
     */
    private boolean apkValid = true;

    /**
     * Network kinds matching networkType values; TYPE_NONE also serves as index 0 into timeStamps.
     */
    final int TYPE_NONE = 0;
    final int TYPE_ONE = 1;

    /**
     * Epoch-millisecond times of dialog shows, button taps and download completion, written into
     * the stored report by MSG_FINISH.
     */
    private ArrayList<Long> timeStamps;
    /**
     * Formatted times used by the stall check in DownloadTask: startTime is when the downloaded
     * size last grew, lastTime is the latest incomplete pass.
     */
    private String startTime = "";
    private String lastTime = "";

    private final String logTag = "UpdateManager";
    private final int NOTIFICATION_ID = 100;
    /**
     * Read through getState and written on the handler's thread.
     */
    public int state = STATE_IDLE;

    /**
     * Target APK location, set by handleUpdateInfo; the dialogs' update buttons and the download
     * thread rely on it being set first.
     */
    private File apkFile;
    /**
     * Created by DownloadTask on its own thread; released by that thread on a stall or exception
     * and by mHandler on completion.
     */
    private Downloader downloadService;

    /**
     * This context serves preferences, system services and network checks; dialogs are instead
     * built on the app's current activity.
     */
    public UpdateManager(Context mContext) {
        this.mContext = mContext;
        this.timeStamps = new ArrayList<>();
    }

    /**
     * Re-shows a progress dialog created earlier; does nothing if no download has created one.
     */
    public void showProgressDialog() {
        if (downloadDialog != null)
            downloadDialog.show();
    }

    public int getState() {
        return state;
    }

    public void setUpdateMode(int mode) {
        updateMode = mode;
    }

    /**
     * Stores the never-notify flag under the version key; true makes checkUpdate skip that
     * version, and getUpdateFlag returns false when nothing was stored.
     */
    public void saveUpdateFlag(String key, boolean value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public boolean getUpdateFlag(String key) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getBoolean(key, false);
    }

    /**
     * Returns true when lastTime is at least days whole days after newTime; the millisecond
     * difference is divided by 86,400,000 with truncation, so 47 hours counts as 1 day. A string
     * that fails to parse yields false.
     */
    private boolean isDaysElapsed(String lastTime, String newTime, int days) {

        boolean ret = false;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date date1 = formatter.parse(lastTime);
            Date date2 = formatter.parse(newTime);
            long day = (date1.getTime() - date2.getTime()) / (24 * 60 * 60 * 1000);
            if (day >= days)
                ret = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Same comparison at second granularity: first argument minus second, divided by 1000, then
     * compared with seconds. A 12-second gap with seconds 10 gives true; a negative gap or a parse
     * failure gives false.
     */
    private boolean isSecondsElapsed(String lastTime, String newTime, int seconds) {
        boolean ret = false;
        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            Date date1 = formatter.parse(lastTime);
            Date date2 = formatter.parse(newTime);
            long second = (date1.getTime() - date2.getTime()) / 1000;
            if (second >= seconds) ret = true;
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Records when the user last postponed this version; "0" is written when the user accepts, and
     * getUserChoiceTime also returns "0" when nothing is stored.
     */
    public void saveUserChoiceTime(String versionKey, String time) {
        String prefsKey = "UserChoiceFor3DaysUpdate_" + versionKey;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        editor.putString(prefsKey, time);

        editor.apply();
    }

    public String getUserChoiceTime(String versionKey) {
        String preferenceKey = "UserChoiceFor3DaysUpdate_" + versionKey;
        String userChoiceTime;

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        userChoiceTime = prefs.getString(preferenceKey, "0");

        return userChoiceTime;
    }


    /**
     * Stores the version code that was installed before updating, as a decimal string;
     * getOlderVersion defaults to "0".
     */
    public void saveOlderVersion(String version) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString("JITV_Older_SoftwareVersion", version);
        editor.apply();
    }

    public String getOlderVersion() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        return prefs.getString("JITV_Older_SoftwareVersion", "0");
    }

    /**
     * Stores the current local time under this version's key; called when installation starts and
     * when a download finishes.
     */
    public void saveInstallTime(String versionKey) {
        String prefsKey = "JITVInstallTime_" + versionKey;
        final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date();
        String time = dateFormat.format(date);

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
        editor.putString(prefsKey, time);
        editor.apply();
    }

    /**
     * Number of times the user postponed this version: incremented by the later button and by
     * cancel, reset to 0 on update, and read as 0 when absent.
     */
    public void saveChoiceCount(String choiceKey, int choiceCount) {
        String prefsKey = "UserChoiceFor3Days3TimeUpdate_" + choiceKey;

        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();

        editor.putInt(prefsKey, choiceCount);

        editor.apply();
    }

    public int getChoiceCount(String choiceKey) {
        String prefsKey = "UserChoiceFor3Days3TimeUpdate_" + choiceKey;
        int choiceCount;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        choiceCount = prefs.getInt(prefsKey, 0);
        return choiceCount;
    }

    /**
     * Sends the installed version code and the install resource type and number, then parses the
     * JSON reply. handleUpdateInfo runs only if four things hold: the result is 1, the info asks
     * for a forced or hinted update, its version code is above the installed one, and that version
     * has no never-notify flag. Example: installed 40 and server 42 with no flag proceeds;
     * installed 42, or a stored flag, stops silently.
     */
    public void checkUpdate(final Context context) {
        RequestHelper.getWithParams(M9iApp.getInstance().getLiteHttp(),
                "https://www.update-server.example/jitvui/version/channel/latestversion.action",
                new UpdateParam(ActivityUtils.getVersionCode(mContext) + "", M9iApp.installResourceType, M9iApp.installResourceNumber),
                1, new HttpCallback2() {

                    @Override
                    public void onSuccess(int requestId, String content) {
                        Log.i("onSuccess", "result: " + content);
                        if (!TextUtils.isEmpty(content)) {
                            final UpdateModel model = GsonUtil.fromJson(content, UpdateModel.class);
                            if (model != null && model.getResult() == 1) {
                                if (model.getInfo().getMustUpdate() || model.getInfo().isHintUpdate()) {
                                    versionCode = (model.getInfo().getVersionCode());
                                    versionName = (model.getInfo().getVersionName());
                                    // Assigned before the flag lookup because the flag's key is
                                    // built from this string.
                                    versionKey = Integer.toString(versionCode);

                                    boolean neverAgain = getUpdateFlag(versionKey);
                                    if (ActivityUtils.getVersionCode(mContext) < versionCode && !neverAgain) {
                                        if (ActivityUtils.getVersionCode(mContext) < versionCode) {
                                            final UpdateInfo info = model.getInfo();
                                            // The field, not the parameter, carries the network
                                            // kind onward; startDownload and mHandler read it
                                            // later.
                                            if (NetworkUtils.isWiFiActive(context)) {
                                                networkType = 0;
                                            } else {
                                                networkType = 1;
                                            }
                                            handleUpdateInfo(info, networkType);
                                        }
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(int requestId, c_2 error, int returnCode) {
                        Log.e(logTag, "Fail to reach upgrade website!!!!! return code is " + returnCode);
                    }
                });
    }

    /**
     * A separate preferences file holding the day number of the last optional prompt.
     */
    private final String dayPrefsName = "sp_name_day";
    private final String dayPrefsKey = "sp_key_day";

    private void saveDayCount(Context context, int time) {
        SharedPreferences preferences = context.getSharedPreferences(dayPrefsName, Context.MODE_PRIVATE);
        preferences.edit().putInt(dayPrefsKey, time).apply();
    }

    private int getDayCount(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(dayPrefsName, Context.MODE_PRIVATE);
        return preferences.getInt(dayPrefsKey, 0);
    }

    /**
     * The day number is whole UTC days since the epoch plus one; for example 172,800,000 ms gives
     * 2 + 1 = 3. In auto mode a second call on the same day returns before anything is shown or
     * recorded, while manual mode always shows the dialog and overwrites the stored day. The
     * networkType parameter is not read here.
     */
    public void showUpdateDialog(final int networkType) {
        int today = (int) (System.currentTimeMillis() / (1000 * 60 * 60 * 24) + 1);
        if (updateMode == MODE_AUTO && today == getDayCount(mContext)) {
            return;
        }
        saveDayCount(mContext, today);
        // The first timestamp recorded becomes receiveTime in the report stored by MSG_FINISH.
        timeStamps.add(Long.valueOf(System.currentTimeMillis()));
        int index = 1;
        String tips = "";
        if (updateContent != null) {
            // The regex splits on runs of plus signs, so "fix+new++ui" gives three items and tips
            // reads "1.fix\n2.new\n3.ui\n".
            String[] list = updateContent.split("\\++");
            for (String order : list) {
                tips = tips + index + "." + order + "\n";
                index++;
            }
        }

        final UpdateDialog2.Builder builder = new UpdateDialog2.Builder(M9iApp.getInstance().getCurrentActivity());
        builder.setTitle("发现新版本").setSecondTitle(String.format("（V%s）", versionName)).
                setMessage1("新版本特新：").setMessage2(tips).
                setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Postponing stores the never-notify choice when it is ticked, plus the
                        // current time and an incremented postpone count for this version.
                        timeStamps.add(Long.valueOf(System.currentTimeMillis()));
                        if (builder.isNeverNotify()) {
                            saveUpdateFlag(versionKey, true);
                        }
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                        saveUserChoiceTime(versionKey, time);

                        int choiceCount = getChoiceCount(versionKey);
                        choiceCount++;
                        saveChoiceCount(versionKey, choiceCount);
                        dialogInterface.dismiss();
                    }
                }).setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Accepting clears the never-notify flag, the postpone time and the count
                        // for this version.
                        timeStamps.add(Long.valueOf(System.currentTimeMillis()));
                        saveUpdateFlag(versionKey, false);
                        saveUserChoiceTime(versionKey, "0");
                        saveChoiceCount(versionKey, 0);
                        // Validity is stored in apkValid only when the file exists; otherwise &&
                        // short-circuits and apkValid keeps its earlier value. A missing or
                        // invalid file leads to a download instead.
                        if (apkFile.exists() && (apkValid = AppUtils.isApkValid(mContext, apkFile))) {
                            saveInstallTime(versionKey);
                            saveOlderVersion(ActivityUtils.getVersionCode(mContext) + "");
                            dialogInterface.dismiss();
                            // Installation needs external storage read permission; without it a
                            // toast is shown, and the dialog is already closed.
                            int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                            if (permission == PackageManager.PERMISSION_GRANTED) {
                                AppUtils.installApk(mContext, apkFile);
                            } else {
                                ToastHelper.showShortToast(mContext, mContext.getString(R.string.app_must_read_sdcard));
                            }
                        } else {
                            dialogInterface.dismiss();
                            showMobileDataDialog();
                        }
                    }
                });
        final Dialog dialog = builder.create();
        // Back or an outside tap counts as postponing, with the later button's bookkeeping except
        // the timestamp.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (builder.isNeverNotify()) {
                    saveUpdateFlag(versionKey, true);
                }
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                String time = simpleDateFormat.format(new Date(System.currentTimeMillis()));
                saveUserChoiceTime(versionKey, time);

                int choiceCount = getChoiceCount(versionKey);
                choiceCount++;
                saveChoiceCount(versionKey, choiceCount);
            }
        });
        // Dims what lies behind to 30% and applies the shared exit animation; every dialog here
        // gets the same styling.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
        // Kept so MSG_DISMISS and MSG_ERROR can close it.
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * On Wi-Fi the download starts at once. On other networks the user confirms first, and
     * choosing later only closes the prompt.
     */
    private void showMobileDataDialog() {
        if (NetworkUtils.isWiFiActive(mContext)) {
            startDownload();
        } else {
            if (true) {
                ContinueSearchDialog.Builder builder = new ContinueSearchDialog.Builder(M9iApp.getInstance().getCurrentActivity());
                builder.setTitle("注意").setMessage1("当前处于2G/3G/4G网络，下载将耗费流量，是否继续下载？").
                        setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                dialogInterface.dismiss();
                            }
                        }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        startDownload();
                    }
                });
                final Dialog dialog = builder.create();
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.dimAmount = 0.3f;
                dialog.getWindow().setAttributes(lp);
                dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                dialog.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
                dialog.show();
            }
        }
    }

    /**
     * Non-cancelable dialog with a single update button, so the user can leave it only by
     * installing, downloading or, on mobile data, exiting the process. Each show records two
     * timestamps, and the networkType parameter is not read.
     */
    public void showForcedUpdateDialog(final int networkType) {
        timeStamps.add(Long.valueOf(System.currentTimeMillis()));
        int index = 1;
        String tips = "";
        timeStamps.add(Long.valueOf(System.currentTimeMillis()));
        if (updateContent != null) {
            // Splits on single plus signs, unlike the optional dialog, so "a++b" yields an empty
            // middle item and tips "1.a\n2.\n3.b\n".
            String[] list = updateContent.split("\\+");
            for (String order : list) {
                tips = tips + index + "." + order + "\n";
                Log.e(logTag, "tips is " + tips);
                index++;
            }
        }

        ForceUpdateDialog.Builder builder = new ForceUpdateDialog.Builder(M9iApp.getInstance().getCurrentActivity());
        builder.setSecondTitle("发现新版本").setTitle(String.format("（V%s）", versionName)).
                setMessage1("新版本特新：").setMessage2(tips).
                setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        saveUpdateFlag(versionKey, false);
                        saveUserChoiceTime(versionKey, "0");
                        saveChoiceCount(versionKey, 0);
                        // A valid APK is installed at once and this dialog stays open.
                        if (apkFile.exists() && AppUtils.isApkValid(M9iApp.getInstance().getCurrentActivity(), apkFile)) {
                            saveInstallTime(versionKey);
                            saveOlderVersion(ActivityUtils.getVersionCode(mContext) + "");
                            AppUtils.installApk(M9iApp.getInstance().getCurrentActivity(), apkFile);
                        } else {
                            if (NetworkUtils.isWiFiActive(mContext)) {
                                dialogInterface.dismiss();
                                startDownload();
                            } else {
                                if (true) {
                                    dialogInterface.dismiss();
                                    ContinueSearchDialog.Builder builder = new ContinueSearchDialog.Builder(M9iApp.getInstance().getCurrentActivity());
                                    builder.setTitle("注意").setMessage1("当前处于2G/3G/4G网络，下载将耗费流量，是否继续下载？").
                                            setNegativeButton("稍后", new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialogInterface, int i) {
                                                    // Declining the mobile-data download ends the
                                                    // process, since the forced update offers no other
                                                    // way out.
                                                    System.exit(0);
                                                    dialogInterface.dismiss();
                                                }
                                            }).setPositiveButton("继续", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            dialogInterface.dismiss();
                                            startDownload();
                                        }
                                    });
                                    final Dialog dialog1 = builder.create();
                                    WindowManager.LayoutParams lp = dialog1.getWindow().getAttributes();
                                    lp.dimAmount = 0.3f;
                                    dialog1.getWindow().setAttributes(lp);
                                    dialog1.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
                                    dialog1.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
                                    dialog1.show();
                                }
                            }
                        }
                    }
                });

        final Dialog dialog = builder.create();
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.3f;
        dialog.getWindow().setAttributes(lp);
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        dialog.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
        // Not cancelable, so back cannot dismiss the forced prompt.
        dialog.setCancelable(false);
        this.dialog = dialog;
        dialog.show();
    }

    /**
     * Total size reported by the Downloader, copied here when the task starts.
     */
    private int fileSize = 0;

    /**
     * Builds a non-cancelable alert holding the progress layout, sets its width to 594 pixels and
     * stores it in dialog. It also sets progressBar, so progress messages update the bar and
     * MSG_FINISH dismisses the alert; the download starts last.
     */
    private void startDownloadWithProgress() {
        AlertDialog.Builder builder = new AlertDialog.Builder(M9iApp.getInstance().getCurrentActivity());
        View progress = LayoutInflater.from(mContext).inflate(R.layout.progress, null);
        progressBar = (ProgressBar) progress.findViewById(R.id.progress);
        builder.setView(progress);
        dialog = builder.create();
        dialog.setCancelable(false);
        Window w = dialog.getWindow();

        WindowManager m = ((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE));
        m.getDefaultDisplay();
        WindowManager.LayoutParams p = w.getAttributes();
        p.width = 594;
        dialog.getWindow().setAttributes(p);
        dialog.show();
        startDownload();
    }

    /**
     * Caches the server info in fields that the dialogs, handler and download thread read. Forced
     * updates always show the forced dialog. Optional ones in auto mode on Wi-Fi show the dialog
     * only if a valid APK is already on disk; otherwise they download first, with no progress
     * dialog when networkType is 0, and MSG_FINISH then shows the dialog. On other networks or in
     * manual mode the dialog is shown directly.
     */
    public void handleUpdateInfo(final UpdateInfo info, final int networkType) {
        versionCode = info.getVersionCode();
        versionName = info.getVersionName();
        versionKey = Integer.toString(versionCode);

        mustUpdate = info.getMustUpdate();
        updateContent = info.getUpdateContent();

        // The download address is taken only when the server version differs from the installed
        // one; when they match, the persisted must-update flag is cleared.
        if (ActivityUtils.getVersionCode(mContext) != versionCode) {
            AppUpdatePrefs.setMustUpdate(mContext, mustUpdate);
            versionName = info.getVersionName();
            downloadAddress = info.getAddress();
        }else{
            AppUpdatePrefs.setMustUpdate(mContext, false);
        }

        // The file name is the package name with the version code appended, so version 42 gives
        // the package name followed by "42.apk" in the download directory.
        String apkName = mContext.getPackageName() + versionCode + ".apk";
        File file = new File(StoragePaths.getDownloadDir(mContext), apkName);
        apkFile = file;
        if (mustUpdate) {
            if (NetworkUtils.isWiFiActive(mContext)) {
                showForcedUpdateDialog(TYPE_NONE);
            } else {
                showForcedUpdateDialog(TYPE_ONE);
            }
        } else {
            if (MODE_AUTO == updateMode) {
                if (NetworkUtils.isWiFiActive(mContext)) {
                    if (file.exists()) {
                        if (AppUtils.isApkValid(mContext, file)) {
                            showUpdateDialog(TYPE_NONE);
                        } else {
                            startDownload();
                        }
                    } else {
                        startDownload();
                    }
                } else {
                    showUpdateDialog(TYPE_ONE);
                }
            } else {
                showUpdateDialog(TYPE_ONE);
            }
        }
    }

    /**
     * Bound to the looper of the thread that constructs this object, so UI changes requested by
     * the download thread run there instead.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // A progress dialog appears only if the update is forced, the network was not
                // Wi-Fi or the mode is manual, so an auto-mode Wi-Fi download shows none. It is
                // created on the first message if startDownload created none, and is
                // non-cancelable for forced updates.
                case MSG_PROGRESS:
                    state = STATE_DOWNLOADING;
                    if (progressBar != null)
                        progressBar.setProgress(progress);
                    if (mustUpdate || networkType != TYPE_NONE || MODE_AUTO != updateMode) {
                        if (downloadDialog != null) {
                            downloadDialog.setProgress(progress);
                        } else {
                            downloadDialog = new DownloadProgressDialog.Builder(M9iApp.getInstance().getCurrentActivity()).setCancelable(mustUpdate ? false : true).create();
                            downloadDialog.setProgress(progress);
                            downloadDialog.show();
                        }
                    }
                    break;
                // Closes the progress UI, records the install time and the current version as the
                // previous one, releases the downloader and appends a final timestamp.
                case MSG_FINISH:
                    state = STATE_COMPLETE;
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    if (progressBar != null)
                        dialog.dismiss();
                    saveInstallTime(versionKey);
                    saveOlderVersion(ActivityUtils.getVersionCode(mContext) + "");
                    if (downloadService != null) {
                        downloadService.release();
                    }
                    timeStamps.add(Long.valueOf(System.currentTimeMillis()));
                    // Stores a JSON report under UPDATE_APP_INFO: installed version, target
                    // version key, first timestamp, all timestamps and device id.
                    // timeStamps.get(TYPE_NONE) reads index 0, which exists because of the add
                    // just before. Any exception is only printed.
                    try {
                        String deviceId = PhoneInfo.mDeviceId;
                        JSONObject updateJsonInfo = new JSONObject();
                        updateJsonInfo.put("previouVersionCode", ActivityUtils.getVersionCode(mContext));
                        updateJsonInfo.put("currentVersionCode", versionKey);
                        updateJsonInfo.put("receiveTime", timeStamps.get(TYPE_NONE));
                        updateJsonInfo.put("times", new JSONArray(timeStamps));
                        updateJsonInfo.put("deviceId", deviceId);
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                        editor.putString("UPDATE_APP_INFO", updateJsonInfo.toString());
                        editor.apply();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (notificationBuilder != null)
                        notificationManager.cancel(NOTIFICATION_ID);
                    // On Wi-Fi, a forced update installs and shows the forced dialog again; a
                    // download caused by a failed validity check installs directly; any other
                    // download shows the optional dialog. On other networks installation needs
                    // read permission, and the matching dialog is shown again after it starts.
                    if (networkType == TYPE_NONE) {
                        if (mustUpdate) {
                            AppUtils.installApk(mContext, apkFile);
                            showForcedUpdateDialog(TYPE_NONE);
                        } else if (!apkValid) {
                            AppUtils.installApk(mContext, apkFile);
                        } else {
                            showUpdateDialog(TYPE_NONE);
                        }
                    } else {
                        int permission = ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE);
                        if (permission == PackageManager.PERMISSION_GRANTED) {
                            AppUtils.installApk(mContext, apkFile);
                            if (mustUpdate) {
                                showForcedUpdateDialog(networkType);
                            } else {
                                showUpdateDialog(networkType);
                            }
                        } else {
                            ToastHelper.showShortToast(mContext, "权限不足，请到手机设置-权限管理-允许读写存储");
                        }
                    }
                    break;
                // Sent when the network error dialog closes; returns state to idle and closes any
                // open dialogs.
                case MSG_DISMISS:
                    state = STATE_IDLE;
                    if (dialog != null)
                        dialog.dismiss();
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    break;
                // Resets to idle, closes dialogs and shows an error dialog. The notification,
                // reporting the percent reached, is updated only for a mobile-data download while
                // Wi-Fi is still off.
                case MSG_ERROR:
                    state = STATE_IDLE;
                    if (dialog != null)
                        dialog.dismiss();
                    if (downloadDialog != null)
                        downloadDialog.dismiss();
                    if (notificationBuilder != null && networkType == TYPE_ONE && !NetworkUtils.isWiFiActive(mContext)) {
                        notificationBuilder.setContentText("亲~网络出故障了，下载不了~ 下次将从" + progress + "%处继续下载");
                        notificationManager.notify(NOTIFICATION_ID, notificationBuilder.build());
                    }
                    showNetworkErrorDialog("亲，网络读取数据失败，请退出软件后再重新尝试更新");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Both the OK button and a cancel send MSG_DISMISS, so either way state is reset and remaining
     * dialogs close.
     */
    private void showNetworkErrorDialog(String msg) {
        final LowVersionUpdateDialog.Builder builder = new LowVersionUpdateDialog.Builder(M9iApp.getInstance().getCurrentActivity());
        builder.setTitle("网络故障").setMessage1(msg).setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                mHandler.sendEmptyMessage(MSG_DISMISS);
            }
        });
        Dialog dialog = builder.create();
        dialog.getWindow().setWindowAnimations(R.style.Update_Download_Dimiss);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                dialogInterface.dismiss();
                mHandler.sendEmptyMessage(MSG_DISMISS);
            }
        });
        dialog.show();
    }

    /**
     * Recreated for every download; MSG_FINISH cancels the NOTIFICATION_ID notification and
     * MSG_ERROR posts it through this builder.
     */
    private void initNotification() {
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new NotificationCompat.Builder(mContext)
                .setSmallIcon(R.mipmap.ic_launcher);
        notificationBuilder.setAutoCancel(true);
    }

    /**
     * Starts a fresh DownloadTask thread on every call; the task reads downloadAddress and
     * apkFile, so handleUpdateInfo must run first. The progress dialog here uses the same
     * visibility rule as MSG_PROGRESS, and failing to build the task becomes MSG_ERROR.
     */
    private void startDownload() {
        initNotification();
        try {
            Log.e(logTag, "going to create new downloadTask.");
            DownloadTask task = new DownloadTask(downloadAddress);
            new Thread(task).start();
            if (mustUpdate || networkType != TYPE_NONE || MODE_AUTO != updateMode) {
                downloadDialog = new DownloadProgressDialog.Builder(mContext).setCancelable(mustUpdate ? false : true).create();
                downloadDialog.setProgress(progress);
                downloadDialog.show();
            }
        } catch (Exception e) {
            Log.e(logTag, "Fail to construct new download task.reason is " + e.toString());
            mHandler.sendEmptyMessage(MSG_ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Runs the whole download on its own thread and reports back only through mHandler messages.
     */
    private final class DownloadTask implements Runnable {
        private String downloadUrl;

        public DownloadTask(String downloadUrl) throws Exception {
            this.downloadUrl = downloadUrl;
        }

        @Override
        public void run() {
            try {
                Log.e(logTag, "going to create new DownloadService....");
                // The Downloader writes into apkFile; its fileSize is the total used for
                // percentages and for the completion test.
                downloadService = new Downloader(downloadUrl, apkFile, 5, mContext);
                fileSize = downloadService.fileSize;
                if (progressBar != null) {
                    progressBar.setMax(100);
                }
                int lastDownloadSize = 0;
                int downloadCounter = 0;
                while (true) {
                    Log.e(logTag, "inside the running thread and going to downloadService.download(new DownloadListener(");
                    // Blocks until the Downloader returns, reporting sizes along the way. Each
                    // report becomes a percentage, e.g. 512,000 of 2,048,000 bytes gives 25,
                    // followed by MSG_PROGRESS.
                    int downloadSize = downloadService.download(new DownloadProgressListener() {
                        @Override
                        public void onProgress(long downloaded_size) {
                            Log.i(logTag, "downloaded_size is " + downloaded_size);
                            progress = (int) ((downloaded_size * 100L) / (downloadService.fileSize));
                            Log.i(logTag, "progress is " + progress);
                            mHandler.sendEmptyMessage(MSG_PROGRESS);
                        }
                    });
                    Log.e(logTag, "after downloading, downloadSize is " + downloadSize);
                    // A returned size reaching the total ends the loop with MSG_FINISH; a shorter
                    // one means the pass stopped early, and the loop calls download again.
                    if (downloadSize >= downloadService.fileSize) {
                        Log.e(logTag, " =====>>>>>>downloadSize is " + downloadSize + "downloadService.fileSize is " + downloadService.fileSize);
                        mHandler.sendEmptyMessage(MSG_FINISH);
                        break;
                    } else {
                        // Stall detection: the first short pass records the time and size, and
                        // later passes set lastTime but move startTime forward only when the size
                        // grew. Example: passes at 0 s, 4 s and 11 s all at 300,000 bytes keep
                        // startTime at 0 s, so the third pass sees 11 seconds without growth.
                        DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        if (downloadCounter == 0) {
                            startTime = formatter.format(new Date());
                            lastDownloadSize = downloadSize;
                            ++downloadCounter;
                        } else {
                            ++downloadCounter;
                            lastTime = formatter.format(new Date());
                            if (downloadSize > lastDownloadSize) {
                                lastDownloadSize = downloadSize;
                                startTime = lastTime;
                            }
                        }
                        // Checked only from the second short pass on, once lastTime is set. Both
                        // times are cut to whole seconds, so a real gap just over 9 seconds can
                        // already count as 10.
                        if (downloadCounter > 1) {
                            // 10秒内下载进度没有增长则判定为下载失败
                            if (isSecondsElapsed(lastTime, startTime, 10)) {
                                downloadService.release();
                                mHandler.sendEmptyMessage(MSG_ERROR);
                                // Returning here ends the thread without MSG_FINISH, so error is
                                // the only outcome reported.
                                return;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception, including one from creating the Downloader, releases what was
                // created and reports MSG_ERROR.
                if (downloadService != null) {
                    downloadService.release();
                }
                mHandler.sendEmptyMessage(MSG_ERROR);
                e.printStackTrace();
            }
        }
    }
}
