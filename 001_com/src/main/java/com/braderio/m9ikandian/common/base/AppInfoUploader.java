/*
 * Holds the probe's failure text in a static field shared by every instance, and shows it in a
 * dialog whose positive button starts the app again in a new task and finishes the given activity.
 */
package com.braderio.m9ikandian.common.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

/**
 * What the splash screen does when the OpenGL probe fails: the failure is kept (setGpuInfo), and
 * restartLocation tells the user and offers to start the app again.
 */
public class AppInfoUploader {
    private static String gpuInfo;

    private final Activity activity;

    public AppInfoUploader(Activity activity) {
        this.activity = activity;
    }

    public static void setGpuInfo(String info) {
        gpuInfo = info;
    }

    public static String getGpuInfo() {
        return gpuInfo;
    }

    public void restartLocation() {
        // A finishing activity can no longer host a dialog, so nothing is shown.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage("图形环境检测失败，部分页面可能无法显示：" + gpuInfo)
                .setNegativeButton("取消", null)
                .setPositiveButton("重新启动", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The launch intent can be null; the activity still finishes then.
                        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                        if (intent != null) {
                            // CLEAR_TASK with NEW_TASK drops the old activities, so the app starts
                            // fresh from its launcher screen.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                        activity.finish();
                    }
                })
                .show();
    }
}
