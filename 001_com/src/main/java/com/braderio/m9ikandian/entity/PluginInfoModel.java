package com.braderio.m9ikandian.entity;

/**
 * The back end's answer about a speech plugin (sdkfile/get.action): where its zip is downloaded
 * from. Read with Gson.
 */
public class PluginInfoModel {
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
