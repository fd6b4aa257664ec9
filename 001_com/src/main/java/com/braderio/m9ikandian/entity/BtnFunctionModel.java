package com.braderio.m9ikandian.entity;

/**
 * What a game-pad button does, read with Gson from the "function" object of the button's pane
 * description: the keys of its single, double and long press (1 switches a press on), and the
 * screen actions it triggers.
 */
public class BtnFunctionModel {
    public int singleClick;
    public int singleClickKey;
    public int doubleClick;
    public int doubleClickKey;
    // 双击的最大间隔，毫秒
    public int dbTime;
    public int longPress;
    public int longPressKey;
    // 1 时指令带上抬起时间
    public int canGroup;
    public int canShock;
    // 震动时长，毫秒
    public int shockCoefficient;
    public int record;
    public int changePane;
    public String paneUrl;
    public int write;
    public int setting;
    public int goback;
    public int payMoney;
    public int screenshot;
}
