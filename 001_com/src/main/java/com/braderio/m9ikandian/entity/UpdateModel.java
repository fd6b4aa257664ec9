package com.braderio.m9ikandian.entity;

/**
 * Reply of the version check (latestversion.action): result 1 when info holds the newest version.
 */
public class UpdateModel {
    private int result;
    private UpdateInfo info;

    public int getResult() {
        return result;
    }

    public UpdateInfo getInfo() {
        return info;
    }
}
