/*
 * Collects one play resource for PlayManager. There is a setter for every field of a
 * recommendation's play resource, plus appSize, but only the app name, package name and URL can be
 * read back. Being Serializable, it can travel in an Intent extra or a Bundle.
 */
package com.braderio.t9ikandian.tv.network.packet;

import java.io.Serializable;

/**
 * A play order: one play resource of a recommendation (the video, its page and the app that
 * plays it), handed to PlayManager.
 */
public class NewPlayPacket implements Serializable {

    private String appId;
    private String appName;
    /**
     * Has no counterpart in a recommendation's play resource, so it stays 0 unless it is set on
     * its own.
     */
    private int appSize;
    private String downloadUrl;
    private int id;
    private int lastIndex;
    private String packageName;
    private int playType;
    private String url;
    private int versionCode;
    private int videoNum;
    private String versionName;
    private String videoId;
    private String playName;
    private int videoType;

    /**
     * Only these three fields have getters; the others are written and kept but not read through
     * this class.
     */
    public String getAppName() {
        return appName;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppSize(int appSize) {
        this.appSize = appSize;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public void setVideoNum(int videoNum) {
        this.videoNum = videoNum;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }
}
