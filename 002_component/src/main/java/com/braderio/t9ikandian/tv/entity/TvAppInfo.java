package com.braderio.t9ikandian.tv.entity;

/**
 * The TV app's own version (set by TvServiceApp).
 */
public class TvAppInfo {

    public static int mVersionCode;
}
