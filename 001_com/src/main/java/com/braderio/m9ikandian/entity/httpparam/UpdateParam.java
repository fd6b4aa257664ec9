package com.braderio.m9ikandian.entity.httpparam;

/**
 * Query of the version check: the installed version code and where the app was installed from.
 */
public class UpdateParam extends BaseParam {
    private String versionCode;
    private String resourceType;
    private String resourceNumber;

    public UpdateParam(String versionCode, String resourceType, String resourceNumber) {
        this.versionCode = versionCode;
        this.resourceType = resourceType;
        this.resourceNumber = resourceNumber;
    }
}
