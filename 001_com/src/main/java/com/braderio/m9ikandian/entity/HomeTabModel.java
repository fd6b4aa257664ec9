package com.braderio.m9ikandian.entity;

/**
 * A home tab as a web page names it when it asks the app to show that tab: its name, content type
 * (MID), tab id (BID) and data id.
 */
public class HomeTabModel {
    private String name;
    private String MID;
    private String BID;
    private String dataid;

    public String getName() {
        return name;
    }

    public String getMID() {
        return MID;
    }

    public String getBID() {
        return BID;
    }

    public String getDataid() {
        return dataid;
    }
}
