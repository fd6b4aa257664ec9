package com.braderio.m9ikandian.entity;

/**
 * Where a view of a game pane sits, read with Gson from the view's "baseInfo": its size and
 * margins in dp and its gravity as one or two Gravity numbers joined by '|'.
 */
public class GamePaneModel {
    public int customViewWidth;
    public int customViewHeight;
    public int customViewTopMargin;
    public int customViewLeftMargin;
    public int customViewBottomMargin;
    public int customViewRightMargin;
    public String customViewGravity;
}
