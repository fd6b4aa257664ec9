/*
 * Holds process-wide state and constant keys as public static fields that any class reads and
 * writes directly, with no locking and no change notice. BaseActivity reads inflater when it
 * builds its loading view, and the network receiver in BaseNetActivity writes isNetworkOff, so a
 * value set on one screen is seen on every other. Fields without an initializer stay null, false
 * or 0 until other code assigns them. tcpClient and highUrl are built once, when the class is
 * first loaded.
 */
package com.braderio.m9ikandian.common.base;

import android.content.Context;
import android.view.LayoutInflater;

import com.braderio.m9ikandian.network.tcp.TcpClient;

/**
 * APP常量配置
 */
public class AppConfig {

    // 是否开启debug模式
    public static final boolean DEBUG = true;
    /**
     * 应用程序的包名
     */
    public static final String PACKAGE_NAME = "com.braderio.t9ikandian";
    /**
     * These four fields have no initializer, so they read null or false until something assigns
     * them.
     */
    public static String appName;
    public static String appVersion;
    public static String appChannel;
    public static boolean isFirstLaunch;
    public static final String KEY_HOME_PLAY_DETAIL_URL = "homePlayDetailUrl";
    /***
     * 搜索预览界面的数据
     */
    public static final String KEY_SEARCH_DATA = "search_data";
    /**
     * 片库分类集合
     */
    public static final String KEY_PLAY_CLASSIFICATION = "play_classification";
    public static final String KEY_NORMAL_CHANGE = "normalChange";

    /**
     * Static reference shared by every caller; it stays null until assigned.
     */
    public static Context mContext;

    /**
     * Evaluated once during class loading, so M9iApp.mContext must already be set before any
     * AppConfig member is first touched; otherwise class initialization fails with a
     * NullPointerException.
     */
    public static String highUrl = "https://www.tvhelper.example/jitvui/action/app/get/tv/high.action?packageName="+M9iApp.mContext.getPackageName();

    /**
     * BaseActivity.showLoadingView inflates through this, so it must be assigned before any screen
     * calls showLoading.
     */
    public static LayoutInflater inflater;
    public static String extraText = "";
    public static String extraTitle = "";
    // 备份盒子固件信息需要
    public static int firmwareBackupType = 4;
    public static String url = "";
    // 判断是否有网络
    public static int networkState = 100;
    public static String extraKey = "";
    // 视频分享的url
    public static String shareVideoUrl = "";
    // 视频分享的url
    public static String shareVideoLink = "";
    // 影视频道
    public static boolean showFilmChannel = true;
    // 是否打开早报，原来的新闻，仍然可以查看，1代表仍然可以，其他不可以
    public static boolean showMorningNews = true;
    // 是否显示娱乐时间表
    public static boolean showEntertainmentSchedule = true;
    // 是否有新的版本
    public static boolean hasNewVersion = false;
    // app当前页
    public static int currentPage = 0;
    // 9伴侣的版本 1 代表3的版本,大于1代表4的版本
    public static int companionVersion = 0;
    // 获取屏幕的宽度
    public static int screenWidth = 0;
    // 获取屏幕的高度
    public static int screenHeight = 0;
    // 是否支持绑定壳子
    public static boolean supportBindShell = false;
    /**
     * Paired with supportBindShell above; both start false.
     */
    public static boolean isShellBound = false;
    // 与 tv 端通信的TcpClient
    public static TcpClient tcpClient = new TcpClient();
    // 网络变化
    public static boolean isNetworkOff = false;
    public static boolean firstSwitch = false;
    public static boolean secondSwitch = false;
    // 是否还按着音量加，菜键跳转
    public static boolean isMenuKeyJump = false;
    /**
     * Null rather than empty, so readers must null-check before using it as a string.
     */
    public static String playInfo = null;
    // 是否是单集视频
    public static boolean isSingleEpisode = false;
    // 是否还按着音量加
    public static boolean isVolumeUpPressed = false;
    // 单集的下标
    public static int singleEpisodeIndex = -1;
    // 是否720
    public static String hdFlag = "";
    // 搜索 不带关键词返回 key值
    public static String searchReturnKey = "";
    // 检查是否显示9伴侣图标的规则
    public static boolean showCompanionIcon = false;
    public static String extraValue = "";
    public static boolean extraFlag = false;
    public static String serviceAppId = "YOUR_APP_ID";
    public static String playName;

    // 与电视端应用的连接状态
    public static boolean isConnected;
    /**
     * These connection flags default to false and change only when other code writes them.
     */
    public static boolean deviceBound;
    public static boolean deviceReady;
    public static boolean networkConnected;
    // 电视端应用的版本号，决定包头格式与加密
    public static int tvVersionCode;
    /**
     * The channel strings default to null, not empty.
     */
    public static String tvChannelType;
    public static String tvChannelNumber;
    public static boolean tvPlaying;
    // 电视播放器类型，-1 表示没有播放
    public static int playerType = -1;
    public static boolean supportsVolumePacket;
    public static boolean playResultReceived;
    public static boolean emptyVideoType;
    public static String pageType = "";
    /**
     * No initializer, so it reads null until set.
     */
    public static String deviceInfo;
    // 盒子厂商协议的连接状态
    public static boolean isBoxConnected;
    /**
     * Previous box connection state, kept next to isBoxConnected so a change between the two can
     * be detected.
     */
    public static boolean wasBoxConnected;
    public static boolean keepAdbConnection;
    public static int upnpState;
    public static boolean captureSupported;
    public static boolean isShakeBlocked;
    public static boolean isSoundReady;
    public static boolean controlEnabled = true;
    public static boolean orientationChanging;
    // 播放记录与详情
    public static String playDetailUrl;
    public static String playUrl;
    public static String currentUrl;
    /**
     * Starts empty rather than null, unlike playDetailUrl, playUrl and currentUrl above.
     */
    public static String playingUrl = "";
    public static String playingList = "";
    public static boolean playingPending;
    public static boolean showPlayingList;
    // 游戏手柄
    public static boolean connected;
    public static boolean recording;
    public static boolean soundEnabled = true;
    public static boolean shockEnabled = true;
    public static boolean keepScreenOn = true;
    public static String gamePaneUrl = "";
    // 发送游戏指令的连接
    public static TcpClient gameConnection;
    // 电视端游戏接收端口
    public static int gamePort = 25853;
    /**
     * Remote screen size, read alongside currentGame, is 0 until reported.
     */
    public static String currentGame;
    public static int remoteScreenWidth;
    public static int remoteScreenHeight;
}
