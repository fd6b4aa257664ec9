package com.braderio.m9ikandian.entity;

/**
 * A live room in the live list: the host's (URL-encoded) nick and portrait, how many watch it,
 * the room's page and the host's home page.
 */
public class LiveListInfo {
    private int online_users;
    private String nick;
    private String portrait;
    private String live_url;
    private String homepage;

    public int getOnline_users() {
        return online_users;
    }

    public String getNick() {
        return nick;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getLive_url() {
        return live_url;
    }

    public String getHomepage() {
        return homepage;
    }
}
