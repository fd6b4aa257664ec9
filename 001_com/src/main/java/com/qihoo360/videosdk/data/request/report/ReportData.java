package com.qihoo360.videosdk.data.request.report;

/**
 * The scene a share is reported in: the channel (stype) and an extra query part.
 */
public class ReportData {

    public int scene;
    public int subScene;
    public int referScene;
    public int referSubScene;
    public String channel;
    public String extra;
}
