/*
 * Holds one updatable app as the update endpoints list it, read-only through getters; score, size
 * and download count arrive as strings and are handed out unparsed, so any formatting or
 * arithmetic on them falls to the caller.
 */
package com.braderio.m9ikandian.entity.bean;

/**
 * One app with an update, as getUpdateAplication.action / getUpdateGame.action list it.
 */
public class AppInfoBean {
    private String packageName;
    private String appName;
    private String appIcon;
    private String appInfo;
    private String appScore;
    private String appSize;
    private String appDownloadVolume;

    public String getPackageName() {
        return packageName;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppIcon() {
        return appIcon;
    }

    public String getAppInfo() {
        return appInfo;
    }

    public String getAppScore() {
        return appScore;
    }

    public String getAppSize() {
        return appSize;
    }

    public String getAppDownloadVolume() {
        return appDownloadVolume;
    }
}
