package com.braderio.m9ikandian.entity.user;

/**
 * An app on the phone or the TV, by its name and package.
 */
public class AppInfo {
    public String appName;
    public String packageName;

    public AppInfo() {
    }

    public AppInfo(String appName, String packageName) {
        this.appName = appName;
        this.packageName = packageName;
    }
}
