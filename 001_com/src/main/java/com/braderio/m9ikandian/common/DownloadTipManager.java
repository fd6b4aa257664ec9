package com.braderio.m9ikandian.common;

import android.support.v4.app.FragmentActivity;

import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.component.dialog.DialogPushFail;
import com.braderio.m9ikandian.component.dialog.DialogPushServer;
import com.braderio.m9ikandian.entity.PlayListServer;

import java.io.Serializable;

/**
 * Keeps what the phone last asked the TV to play and drives the two push dialogs: the progress
 * dialog while the TV downloads the app (or the TV app itself is pushed) and the failure dialog.
 * Events about a package go through only for the package the TV was asked to download (the
 * package filter); a null package stands for the push of the TV app. Used on the main thread.
 */
public class DownloadTipManager {

    private static DownloadTipManager instance;

    private DialogPushServer pushServerDialog;
    private DialogPushFail pushFailDialog;
    private AppInfo2 currentApp;
    private PlayListPacket tipState;
    private PendingApp pendingApp;
    private String packageFilter;

    public static DownloadTipManager getInstance() {
        if (instance == null) {
            instance = new DownloadTipManager();
        }
        return instance;
    }

    /**
     * A package replaces the current app with that package's entry; null keeps the current app.
     */
    public void showPushServerDialog(FragmentActivity activity, int progress, String packageName) {
        if (activity == null) {
            return;
        }
        if (packageName != null) {
            currentApp = getApp(packageName);
        }
        dismissPushServer();
        pushServerDialog = DialogPushServer.newInstance(progress, currentApp);
        pushServerDialog.show(activity.getSupportFragmentManager(), "push_server");
    }

    public void updatePushServerProgress(int progress, String packageName) {
        if (pushServerDialog != null && (packageName == null || matchesPackage(packageName))) {
            pushServerDialog.updateProgress(progress);
        }
    }

    public void dismissPushServer() {
        if (pushServerDialog != null && pushServerDialog.isAdded()) {
            pushServerDialog.dismiss();
        }
        pushServerDialog = null;
    }

    /**
     * type is DialogPushFail.TYPE_APP (retry sends the kept play list again) or TYPE_SERVER
     * (retry pushes the TV app again). The progress dialog is closed first.
     */
    public void showPushFailDialog(FragmentActivity activity, String packageName, int type) {
        if (activity == null || (packageName != null && !matchesPackage(packageName))) {
            return;
        }
        dismissPushServer();
        dismissPushFail();
        pushFailDialog = DialogPushFail.newInstance(packageName == null ? currentApp : getApp(packageName), type);
        pushFailDialog.show(activity.getSupportFragmentManager(), "push_fail");
    }

    public void dismissPushFail() {
        if (pushFailDialog != null && pushFailDialog.isAdded()) {
            pushFailDialog.dismiss();
        }
        pushFailDialog = null;
    }

    /**
     * The TV finished installing a package: the progress dialog closes if it was about that one.
     */
    public void onAppInstalled(String packageName) {
        if (matchesPackage(packageName)) {
            dismissPushServer();
        }
    }

    public boolean matchesPackage(String packageName) {
        return packageName != null && packageName.equals(packageFilter);
    }

    public String getPackageFilter() {
        return packageFilter;
    }

    public void setPackageFilter(String packageFilter) {
        this.packageFilter = packageFilter;
    }

    /**
     * Keeps the play list just sent to the TV: its first entry names the app the TV may have to
     * download first, and a failed download sends the list again.
     */
    public void setPendingApp(PlayListPacket packet) {
        tipState = packet;
        PlayListServer.PlayListEntity entity = packet.getFirstEntity();
        pendingApp = entity == null ? null : new PendingApp(entity.packageName);
    }

    public PendingApp getPendingApp() {
        return pendingApp;
    }

    public PlayListPacket getTipState() {
        return tipState;
    }

    public AppInfo2 getCurrentApp() {
        return currentApp;
    }

    public void setCurrentApp(AppInfo2 currentApp) {
        this.currentApp = currentApp;
    }

    /**
     * The app of that package in the kept play list, or null.
     */
    public AppInfo2 getApp(String packageName) {
        if (tipState != null && packageName != null) {
            for (PlayListServer.PlayListEntity entity : tipState.getPlayList()) {
                if (packageName.equals(entity.packageName)) {
                    AppInfo2 app = new AppInfo2(0);
                    app.appName = entity.appName;
                    return app;
                }
            }
        }
        return null;
    }

    /**
     * The app the TV was last asked to play in.
     */
    public static class PendingApp {
        private final String packageName;

        PendingApp(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }
    }

    /**
     * What the push dialogs show: an app of the play list (icon 0 and its name), or the TV app
     * itself, shown with the icon resource it is given.
     */
    public static class AppInfo2 implements Serializable {
        private final int iconResId;
        private String appName;

        public AppInfo2(int iconResId) {
            this.iconResId = iconResId;
        }

        public int getIconResId() {
            return iconResId;
        }

        public String getAppName() {
            return appName;
        }

        /**
         * A play list names no logo or cover, so the dialogs keep their own.
         */
        public String getLogoUrl() {
            return null;
        }

        public String getHeadImage() {
            return null;
        }
    }
}
