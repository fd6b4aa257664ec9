package com.braderio.t9ikandian.tv.entity;

import java.io.Serializable;

/**
 * A new version of the TV app, as the update broadcast carries it; a forced one must be installed.
 */
public class UpdateInfo implements Serializable {

    private String versionName;
    private String description;
    private String downloadUrl;
    private boolean mustUpdate;

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public boolean isMustUpdate() {
        return mustUpdate;
    }

    public void setMustUpdate(boolean mustUpdate) {
        this.mustUpdate = mustUpdate;
    }
}
