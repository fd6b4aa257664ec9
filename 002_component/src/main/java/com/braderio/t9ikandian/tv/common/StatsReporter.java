package com.braderio.t9ikandian.tv.common;

/**
 * Counts what the user picks, kept locally (no analytics service here): each pick is logged with
 * whether a phone was connected (1) or not (0) and the kind of item.
 */
public class StatsReporter {

    private static int reportCount;

    public static void report(String name, int connectState, String type) {
        reportCount++;
        LogUtil.log("StatsReporter", "#" + reportCount + " " + type + ": " + name + " connected=" + connectState);
    }
}
