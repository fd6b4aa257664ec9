package com.qihoo360.videosdk.video.model;

/**
 * The answer to a vote: code 0 when the vote was counted.
 */
public class VoteResult {

    public int code = -1;
}
