package com.braderio.m9ikandian.entity;

/**
 * A followed live host: the (URL-encoded) nick, the portrait and the room's page.
 */
public class LiveFoucsInfo {
    private String nick;
    private String portrait;
    private String live_url;

    public String getNick() {
        return nick;
    }

    public String getPortrait() {
        return portrait;
    }

    public String getLive_url() {
        return live_url;
    }
}
