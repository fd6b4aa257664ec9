/*
 * Records uncaught crashes for the whole process. init stores the context and installs the
 * singleton as the default uncaught-exception handler. On a crash it logs the throwable on a new
 * looper thread, gathers package and build details, and writes them with the stack trace to a
 * timestamped log on external storage. It then waits three seconds, appends a Base64 line to
 * fatal_result.txt and kills the process. init must run before any crash, because
 * collectDeviceInfo uses the stored context.
 */
package com.braderio.m9ikandian.common.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.braderio.m9ikandian.util.net.TextFileUtils;
import com.test.pay.Base64Coder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * UncaughtException处理类,当程序发生Uncaught异常的时候,由该类来接管程序,并记录错误报告.
 */

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private static final String ERROR_DIR = "/9ikandian/error/";

    private Thread.UncaughtExceptionHandler defaultHandler; // 系统默认的UncaughtException处理类

    private static CrashHandler instance = new CrashHandler(); // CrashHandler实例

    private Context context;

    private String TAG = "ExceptionHandler";

    /**
     * Shared across calls; a later collection overwrites the same keys instead of adding new ones.
     */
    private Map<String, String> deviceInfo = new HashMap<String, String>();

    /**
     * The pattern uses only hyphens between fields, so the formatted time fits in a file name
     * without separators or colons.
     */
    private DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");


    private CrashHandler() {
    }

    public static CrashHandler getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        // From here on, this instance receives every uncaught exception from any thread.
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        boolean r = handleException(ex);
        if (!r) {
            uncaughtException(thread, ex);
        } else {
            try {
                // The wait leaves time for the logging thread before the process ends.
                Thread.sleep(3000); // 等待3秒后再记录并退出
                saveFatalResult(ex);
            } catch (InterruptedException e) {
                Log.e(TAG, "error:", e);
            }
            // 退出程序
            Process.killProcess(Process.myPid());
            System.exit(0);
        }
    }

    private boolean handleException(Throwable ex) {
        if (ex == null) {
            return false;
        }

        // Looper.prepare and loop keep this thread alive after it logs, until the process is
        // killed.
        new Thread() {
            @Override
            public void run() {
                Looper.prepare();
                Log.e(TAG, "", ex);
                Looper.loop();

            }
        }.start();

        // Device details must be collected first so saveCrashLog can write them at the top of the
        // file.
        collectDeviceInfo();
        saveCrashLog(ex);

        return true;
    }

    private void saveFatalResult(Throwable throwable) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        throwable.printStackTrace(pw);
        // Each line is epoch millis, M9iApp.installCount, and the Base64 of the stack trace text,
        // separated by spaces and ending in a newline.
        String s = String.valueOf(System.currentTimeMillis()) + " " + M9iApp.installCount + " "
                + Base64Coder.encodeToString(sw.toString().getBytes(), false) + "\n";
        try {
            TextFileUtils.writeText(s, new File(Environment.getExternalStorageDirectory(), "fatal_result.txt"));
            Log.d("msg", "msg==" + s+"==="+ M9iApp.installCount);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void collectDeviceInfo() {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (pi != null) {
                // A missing versionName is stored as the literal text null.
                deviceInfo.put("versionName", pi.versionName == null ? "null" : pi.versionName);
                deviceInfo.put("versionCode", "" + pi.versionCode);
            }
            deviceInfo.put("sdk_int", "" + Build.VERSION.SDK_INT);
            deviceInfo.put("productor", "" + Build.MANUFACTURER);
            deviceInfo.put("model", "" + Build.MODEL);

        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "an error occured when collect packinfo", e);
        }
    }

    /**
     * Writes key=value lines, a "..." separator and then the stack trace. It returns the file name
     * even when storage is not mounted and nothing was written, and returns null only when writing
     * throws.
     */
    private String saveCrashLog(Throwable ex) {
        StringBuffer sb = new StringBuffer();
        for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
            sb.append(entry.getKey() + "=" + entry.getValue() + "\n");
        }
        sb.append("...\n");
        StringWriter writer = new StringWriter();
        PrintWriter pw = new PrintWriter(writer);
        ex.printStackTrace(pw);
        pw.close();
        sb.append(writer.toString());
        try {
            String time = dateFormat.format(new Date());
            String fileName = "excption_" + time + ".log";
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                String path = Environment.getExternalStorageDirectory() + ERROR_DIR;
                File dir = new File(path);
                if (!dir.exists()) {

                    // mkdirs also creates any missing parent directories.
                    dir.mkdirs();
                } else {
                    for (File old : dir.listFiles()) {
                    }
                }
                FileOutputStream fos = new FileOutputStream(path + fileName);
                fos.write(sb.toString().getBytes());
                fos.close();
            }
            return fileName;
        } catch (Exception e) {
            Log.e(TAG, "an error occured while writing file...", e);
        }
        return null;
    }

}
