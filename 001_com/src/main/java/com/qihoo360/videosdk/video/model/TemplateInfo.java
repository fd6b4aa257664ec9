package com.qihoo360.videosdk.video.model;

/**
 * What the player keeps of a video it was handed: where playback stopped (ms), so the video goes
 * on from there when it is played again.
 */
public class TemplateInfo {

    public int playPosition;
}
