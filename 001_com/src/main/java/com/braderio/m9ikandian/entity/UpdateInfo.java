package com.braderio.m9ikandian.entity;

/**
 * The newest version of the app: its code and name, whether it must or should be installed, what
 * it changes ('+' between the points) and where its APK is downloaded from.
 */
public class UpdateInfo {
    private int versionCode;
    private String versionName;
    private boolean mustUpdate;
    private boolean hintUpdate;
    private String updateContent;
    private String address;

    public int getVersionCode() {
        return versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public boolean getMustUpdate() {
        return mustUpdate;
    }

    public boolean isHintUpdate() {
        return hintUpdate;
    }

    public String getUpdateContent() {
        return updateContent;
    }

    public String getAddress() {
        return address;
    }
}
