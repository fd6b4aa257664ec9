package com.braderio.m9ikandian.entity.httpparam;

/**
 * Query of a feedback report on a programme that would not play properly.
 */
public class FeedbackParam extends BaseParam {
    private String playType;
    private String programId;
    private String programName;
    private String playAppName;
    private String reason;

    public FeedbackParam(String playType, String programId, String programName, String playAppName, String reason) {
        this.playType = playType;
        this.programId = programId;
        this.programName = programName;
        this.playAppName = playAppName;
        this.reason = reason;
    }
}
