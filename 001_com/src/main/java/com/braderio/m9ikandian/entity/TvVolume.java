package com.braderio.m9ikandian.entity;

/**
 * The TV's volume range and current level, as the box answers pendingUrl + "/getVolumeInfo";
 * read with Gson.
 */
public class TvVolume {
    private int maxVolume;
    private int curVolume;

    public int getMaxVolume() {
        return maxVolume;
    }

    public int getCurVolume() {
        return curVolume;
    }
}
