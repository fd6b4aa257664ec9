/*
 * Describes a playback item (the app that plays it, the video and its play mode, a URL and a mute
 * state), read from a JSON object by parse and exposed through getters and setters. buildBody
 * yields null, so the type is only built from incoming text or filled in by hand through its
 * setters. toString prints most fields for logging.
 */
package com.braderio.m9ikandian.common.command.model.response;

import com.braderio.m9ikandian.common.command.model.BasePacket;

import org.json.JSONException;
import org.json.JSONObject;

public class PlayResult extends BasePacket {
    private String appId;
    private String packageName;
    private String appName;
    private int versionCode;
    private String versionName;
    private String videoId;
    private int playType;
    private String videoType;
    private String videoNum;
    private int type;
    private String playName;
    private String url;
    private String id;
    /**
     * Has a getter but no setter, so only parse can change it.
     */
    private boolean isMute;
    private int lastIndex;

    @Override
    public String buildBody(JSONObject json) {
        return null;
    }

    @Override
    public boolean parse(String jsonString) {
        try {
            JSONObject json = new JSONObject(jsonString);
            type = json.optInt("type");
            appId = json.optString("appId");
            packageName = json.optString("packageName");
            appName = json.optString("appName");
            versionCode = json.optInt("versionCode");
            versionName = json.optString("versionName");
            videoId = json.optString("videoId");
            playType = json.optInt("playType");
            videoType = json.optString("videoType");
            // videoNum and videoType are kept as strings while playType and type are ints,
            // matching how parse reads them.
            videoNum = json.optString("videoNum");
            playName = json.optString("playName");
            url = json.optString("url");
            id = json.optString("id");
            // optBoolean gives true only for a boolean true or the string "true" in any case;
            // anything else, including a missing key, gives false.
            isMute = json.optBoolean("isMute");
            lastIndex = json.optInt("lastIndex");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returns false even after every field has been read, so callers cannot use the result to
        // tell success from failure.
        return false;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public int getPlayType() {
        return playType;
    }

    public void setPlayType(int playType) {
        this.playType = playType;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getVideoNum() {
        return videoNum;
    }

    public void setVideoNum(String videoNum) {
        this.videoNum = videoNum;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPlayName() {
        return playName;
    }

    public void setPlayName(String playName) {
        this.playName = playName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isMute() {
        return isMute;
    }

    @Override
    public String toString() {
        // The label reads PlayResultResp, lastIndex is left out, and isMute is wrapped in quotes
        // as if it were a string.
        return "PlayResultResp{" +
                "appId='" + appId + '\'' +
                ", packageName='" + packageName + '\'' +
                ", appName='" + appName + '\'' +
                ", versionCode=" + versionCode +
                ", versionName='" + versionName + '\'' +
                ", videoId='" + videoId + '\'' +
                ", playType=" + playType +
                ", videoType='" + videoType + '\'' +
                ", videoNum='" + videoNum + '\'' +
                ", playName='" + playName + '\'' +
                ", url='" + url + '\'' +
                ", type=" + type +
                ", id='" + id + '\'' +
                ", isMute='" + isMute + '\'' +
                '}';
    }
}
