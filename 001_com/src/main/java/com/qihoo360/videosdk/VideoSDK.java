/*
 * Holds process-wide SDK settings and device facts in static fields, filled by init and read
 * elsewhere through static getters. init first copies the recognised keys present in the caller's
 * Bundle, then gathers package, device, screen and carrier data, then starts the image loader,
 * service, control, policy, channel, theme, background, playback, lifecycle and in-view news
 * subsystems in that order. Host callbacks, share flags and plugin versions can also be set
 * through separate static setters, before or after init. uninit stops subsystems but leaves every
 * static value in place.
 */
package com.qihoo360.videosdk;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.Base64;

import com.qihoo360.videosdk.control.ControlManager;
import com.qihoo360.videosdk.control.LifecycleManager;
import com.qihoo360.videosdk.control.PlaybackRules;
import com.qihoo360.videosdk.control.channel.ChannelStatusManager;
import com.qihoo360.videosdk.control.display.BackgroundManager;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.control.policy.PolicyConfig;
import com.qihoo360.videosdk.control.service.ServiceManager;
import com.qihoo360.videosdk.export.BackgroundChangeMonitor;
import com.qihoo360.videosdk.export.FavouriteInterface;
import com.qihoo360.videosdk.export.InViewNewsControl;
import com.qihoo360.videosdk.export.PrefInterface;
import com.qihoo360.videosdk.export.ShareInterface;
import com.qihoo360.videosdk.export.StartActivityInterface;
import com.qihoo360.videosdk.export.ThemeChangeMonitor;
import com.qihoo360.videosdk.format.CarrierUtils;
import com.qihoo360.videosdk.format.DeviceUtils;
import com.qihoo360.videosdk.format.DisplayUtils;
import com.qihoo360.videosdk.format.PhoneInfo;
import com.qihoo360.videosdk.format.VersionUtils;
import com.qihoo360.videosdk.image.ImageLoaderConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 本地配置
 */
public class VideoSDK {

    public final static String BROADCAST_PERMESSION_POSTFIX = ".permission.NEWS_SDK_BROADCAST";

    /**
     * Bundle keys for init; each key init checks is applied only when present, so an absent key
     * leaves the field at its Java default (null, false or 0) or at the value from an earlier init
     * or setter.
     */
    public static final String KEY_SIGN = "KEY_SIGN";
    public static final String KEY_MARKET = "KEY_MARKET";
    public static final String KEY_PRODUCT = "KEY_PRODUCT";
    public static final String KEY_IS_TEST_ENV = "KEY_IS_TEST_ENV";
    public static final String KEY_IS_DEBUG = "KEY_IS_DEBUG";
    public static final String KEY_APPINFO_SCENE = "KEY_APPINFO_SCENE";
    public static final String KEY_APPINFO_SUBSCENE = "KEY_APPINFO_SUBSCENE";
    public static final String KEY_VIDEOINFO_SCENE = "KEY_VIDEOINFO_SCENE";
    public static final String KEY_VIDEOINFO_SUBSCENE = "KEY_VIDEOINFO_SUBSCENE";
    public static final String KEY_IS_SUPPORT_SHARE_V1 = "KEY_IS_SUPPORT_SHARE_V1";
    public static final String KEY_IS_SUPPORT_SHARE_V2 = "KEY_IS_SUPPORT_SHARE_V2";
    public static final String KEY_IS_SUPPORT_STARTACTIVITY = "KEY_IS_SUPPORT_STARTACTIVITY";
    public static final String KEY_IS_SUPPORT_CUSTOM_PREF = "KEY_IS_SUPPORT_CUSTOM_PREF";
    public static final String KEY_IS_SUPPORT_SHARE_TYPE = "KEY_IS_SUPPORT_SHARE_TYPE";//设置支持分享类型。
    public static final String KEY_IS_SUPPORT_FAVOURITE = "KEY_IS_SUPPORT_FAVOURITE";    //默认false，不支持
    public static final String KEY_IS_SUPPORT_FOCUS = "KEY_IS_SUPPORT_FOCUS";            //默认false，不支持
    public static final String KEY_IS_SUPPORT_AUTOORIENTATION = "KEY_IS_SUPPORT_AUTOORIENTATION";  //默认false，不支持

    /**
     * Share targets as single bits in separate hex digits (0x1, 0x10, 0x100, 0x1000, 0x10000,
     * 0x100000), so they can be ORed into one mask for setSupportShareType; for example
     * SHARE_TO_WECHAT | SHARE_TO_QQ gives 16 + 256 = 272.
     */
    public static final int SHARE_TO_TIMELINE = 1;
    public static final int SHARE_TO_WECHAT = 16;
    public static final int SHARE_TO_QQ = 256;
    public static final int SHARE_TO_QZONE = 4096;
    public static final int SHARE_TO_WEIBO = 65536;
    public static final int SHARE_TO_WHATSAPP = 1 << 20;

    // region 基本信息

    private static Context context;

    /**
     * sign, market and product come only from init's Bundle and stay null if those keys are never
     * supplied.
     */
    private static String sign;

    private static String market;

    private static String product;

    private static boolean debug;

    private static boolean testEnv;

    private static int appInfoPageScene;

    private static int appInfoPageSubscene;

    private static int videoInfoPageScene;

    private static int videoInfoPageSubscene;

    private static boolean supportShareV1;

    private static boolean supportShareV2;

    private static int supportShareType;

    private static boolean supportStartActivity;

    private static boolean supportCustomPref;

    private static boolean supportFavourite;

    private static boolean supportFocus;

    private static boolean supportAutoOrientation;

    /**
     * pkgName through screenDensity are derived by init from the context and the platform, not
     * from the options Bundle.
     */
    private static String pkgName;

    /**
     * Maps package name to plugin version; setPluginVersion overwrites on a repeated name, and
     * getPluginInfos hands out this same map, so callers see later puts and can change it.
     */
    private final static HashMap<String, Integer> pluginVersions = new HashMap<String, Integer>();

    private static String mid;

    private static String imei;

    private static String imsi;

    private static String combo;

    private static String version;

    private static String os;

    private static String osVersion;

    private static long installedTime;

    private static int screenWidth;

    private static int screenHeight;

    private static float screenDensity;

    /**
     * Host callbacks stored only by the setters below; init never touches them, so each stays null
     * until its setter runs and readers of the getters must allow for null.
     */
    private static ShareInterface shareInterface;

    private static StartActivityInterface startActivityInterface;

    private static PrefInterface prefInterface;

    private static FavouriteInterface favouriteInterface;

    private static ThemeChangeMonitor themeChangeMonitor;

    private static BackgroundChangeMonitor backgroundChangeMonitor;

    public static void setShareInterface(ShareInterface inter) {
        shareInterface = inter;
    }

    public static void setStartActivityInterface(StartActivityInterface inter) {
        startActivityInterface = inter;
    }

    public static void setPrefInterface(PrefInterface inter) {
        prefInterface = inter;
    }

    public static void setFavouriteInterface(FavouriteInterface inter) {
        favouriteInterface = inter;
    }

    public static void setThemeChangeMonitor(ThemeChangeMonitor m) {
        themeChangeMonitor = m;
    }

    public static void setBackgroundChangeMonitor(BackgroundChangeMonitor m) {
        backgroundChangeMonitor = m;
    }

    /**
     * A second call with the same pkg replaces the stored version, keeping one entry per package.
     */
    public static void setPluginVersion(String pkg, int ver) {
        pluginVersions.put(pkg, ver);
    }

    /**
     * Nothing is kept here; the arguments go unchanged to PolicyConfig.putTemplates, so the effect
     * depends on that class.
     */
    public static void setLocalPolicy(int sceneId, int subSceneId, int scope, String extra,
                                      int[] templates) {
        PolicyConfig.putTemplates(sceneId, subSceneId, scope, extra, templates);
    }

    /**
     * Same pass-through, handing adspaceId to PolicyConfig.putPageName as its last argument.
     */
    public static void setLocalMvAdspaceId(int sceneId, int subSceneId, int scope, String extra,
                                           String adspaceId) {
        PolicyConfig.putPageName(sceneId, subSceneId, scope, extra, adspaceId);
    }

    /**
     * Replaces the whole mask rather than adding to it, so pass the OR of every wanted SHARE_TO_*
     * bit in one call.
     */
    public static void setSupportShareType(int types) {
        supportShareType = types;
    }

    /**
     * Can run after init; isSupportShareV1 and isSupportShareAny read the field on each call, so
     * the change is seen at once.
     */
    public static void setSupportShareV1(boolean b) {
        supportShareV1 = b;
    }

    public static void setSupportShareV2(boolean b) {
        supportShareV2 = b;
    }

    /**
     * Stays 0 if CarrierUtils throws during init.
     */
    private static int carrier;

    // endregion

    private static String userAgent;

    /**
     * brand, maker and model hold Base64 text of the matching Build fields, set by init, and stay
     * null if encoding throws.
     */
    private static String brand;

    private static String maker;

    private static String model;

    /**
     * Expects non-null ctx and options, since both are dereferenced outside any try block. Options
     * are copied first, device data next and subsystems last, so any subsystem that reads these
     * getters during its own init finds the values already set.
     */
    public static void init(Context ctx, Bundle options) {
        context = ctx;

        // The containsKey guard means a later init with a smaller Bundle keeps earlier values; an
        // init carrying only KEY_IS_DEBUG leaves sign as the first call set it.
        if (options.containsKey(KEY_SIGN)) {
            sign = options.getString(KEY_SIGN);
        }
        if (options.containsKey(KEY_MARKET)) {
            market = options.getString(KEY_MARKET);
        }
        if (options.containsKey(KEY_PRODUCT)) {
            product = options.getString(KEY_PRODUCT);
        }

        if (options.containsKey(KEY_IS_DEBUG)) {
            debug = options.getBoolean(KEY_IS_DEBUG);
        }
        if (options.containsKey(KEY_IS_TEST_ENV)) {
            testEnv = options.getBoolean(KEY_IS_TEST_ENV);
        }

        // Scene ids are read with getInt, so a key holding a value of another type yields Bundle's
        // default of 0.
        if (options.containsKey(KEY_APPINFO_SCENE)) {
            appInfoPageScene = options.getInt(KEY_APPINFO_SCENE);
        }
        if (options.containsKey(KEY_APPINFO_SUBSCENE)) {
            appInfoPageSubscene = options.getInt(KEY_APPINFO_SUBSCENE);
        }
        if (options.containsKey(KEY_VIDEOINFO_SCENE)) {
            videoInfoPageScene = options.getInt(KEY_VIDEOINFO_SCENE);
        }
        if (options.containsKey(KEY_VIDEOINFO_SUBSCENE)) {
            videoInfoPageSubscene = options.getInt(KEY_VIDEOINFO_SUBSCENE);
        }

        if (options.containsKey(KEY_IS_SUPPORT_SHARE_V1)) {
            supportShareV1 = options.getBoolean(KEY_IS_SUPPORT_SHARE_V1);
        }
        if (options.containsKey(KEY_IS_SUPPORT_SHARE_V2)) {
            supportShareV2 = options.getBoolean(KEY_IS_SUPPORT_SHARE_V2);
        }
        if (options.containsKey(KEY_IS_SUPPORT_STARTACTIVITY)) {
            supportStartActivity = options.getBoolean(KEY_IS_SUPPORT_STARTACTIVITY);
        }
        if (options.containsKey(KEY_IS_SUPPORT_CUSTOM_PREF)) {
            supportCustomPref = options.getBoolean(KEY_IS_SUPPORT_CUSTOM_PREF);
        }
        if (options.containsKey(KEY_IS_SUPPORT_FAVOURITE)) {
            supportFavourite = options.getBoolean(KEY_IS_SUPPORT_FAVOURITE);
        }
        if (options.containsKey(KEY_IS_SUPPORT_FOCUS)) {
            supportFocus = options.getBoolean(KEY_IS_SUPPORT_FOCUS);
        }
        if (options.containsKey(KEY_IS_SUPPORT_AUTOORIENTATION)) {
            supportAutoOrientation = options.getBoolean(KEY_IS_SUPPORT_AUTOORIENTATION);
        }

        pkgName = context.getPackageName();

        mid = DeviceUtils.getMid(context);

        // Catches Throwable, errors included; on failure imei keeps its prior value (null on the
        // first init) and init carries on.
        try {
            imei = PhoneInfo.getImei(context);
        } catch (Throwable ignored) {}

        try {
            imsi = PhoneInfo.getImsi(context);
        } catch (Throwable ignored) {}

        // Fixed label, the same on every init.
        combo = "commercial";

        version = VersionUtils.getVersion(context);

        os = "android";

        osVersion = Build.VERSION.RELEASE;

        // Set to the wall-clock milliseconds of the latest init call, so each init moves it
        // forward.
        installedTime = System.currentTimeMillis();

        // Size and density are sampled once here; later display changes are not reflected in the
        // getters until init runs again.
        screenWidth = DisplayUtils.getScreenWidth(context);

        screenHeight = DisplayUtils.getScreenHeight(context);

        screenDensity = DisplayUtils.getDensity(context);

        // imsi may still be null here if its lookup failed, and CarrierUtils receives it as is;
        // only Exception is caught, unlike the Throwable catches above.
        try {
            carrier = CarrierUtils.getCarrier(context, imsi);
        } catch (Exception ignored) { }

        try {
            // Bytes come from the platform default charset and NO_WRAP keeps the output on one
            // line with no trailing newline, so "abc" becomes "YWJj"; String.valueOf on the
            // resulting String leaves it unchanged.
            maker = String.valueOf(Base64.encodeToString(Build.MANUFACTURER.getBytes(), Base64.NO_WRAP));
        } catch (Exception ignored) { }
        try {
            model = String.valueOf(Base64.encodeToString(Build.MODEL.getBytes(), Base64.NO_WRAP));
        } catch (Exception ignored) { }
        try {
            brand = String.valueOf(Base64.encodeToString(Build.BRAND.getBytes(), Base64.NO_WRAP));
        } catch (Exception ignored) { }
        try {
            // System.getProperty may return null, making getBytes throw a NullPointerException
            // that the catch swallows, so userAgent then keeps its previous value.
            userAgent = String.valueOf(Base64.encodeToString(System.getProperty("http.agent").getBytes(), Base64.NO_WRAP));
        } catch (Exception ignored) { }

        // Subsystems start in this fixed order after all fields are filled; ChannelStatusManager
        // is started through startRefresh and takes no context.
        ImageLoaderConfig.initImageLoader(context);
        ServiceManager.init(context);
        ControlManager.init(context);
        PolicyConfig.init(context);
        ChannelStatusManager.startRefresh();
        ThemeManager.init();
        BackgroundManager.init();
        PlaybackRules.init();
        LifecycleManager.init(context);
        InViewNewsControl.init(context);

    }

    /**
     * Clears no static field, so after uninit the getters still return the last init's values and
     * the stored interfaces.
     */
    public static void uninit(Context context) {
        ServiceManager.uninit(context);
        ControlManager.uninit(context);
        PolicyConfig.initLazy(context);
        ThemeManager.uninit();
        BackgroundManager.uninit();
        PlaybackRules.uninit();
        LifecycleManager.uninit(context);
        InViewNewsControl.uninit(context);
    }

    /**
     * Hard-wired to false; no option or setter changes it.
     */
    public static boolean isSupportLogin() {
        return false;
    }

    public static boolean isSupportShareV1() {
        return supportShareV1;
    }

    public static boolean isSupportShareV2() {
        return supportShareV2;
    }

    /**
     * True when either share flag is on.
     */
    public static boolean isSupportShareAny() {
        return isSupportShareV1() || isSupportShareV2();
    }

    public static boolean isSupportStartActivity() {
        return supportStartActivity;
    }

    public static boolean isSupportCustomPref() {
        return supportCustomPref;
    }

    /**
     * Null until init runs.
     */
    public static Context getContext() {
        return context;
    }

    public static String getSign() {
        return sign;
    }

    public static String getMarket() {
        return market;
    }

    public static String getProduct() {
        return product;
    }

    public static boolean isDebug() {
        return debug;
    }

    public static boolean isTestEnv() {
        return testEnv;
    }

    public static String getMid() {
        return mid;
    }

    public static String getImei() {
        return imei;
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getCombo() {
        return combo;
    }

    public static String getVersion() {
        return version;
    }

    public static String getMaker() {
        return maker;
    }

    public static String getModel() {
        return model;
    }

    public static String getBrand() {
        return brand;
    }

    public static String getUserAgent() {
        return userAgent;
    }

    public static String getOs() {
        return os;
    }

    /**
     * The mask exactly as last stored by setSupportShareType, 0 if it was never called.
     */
    public static int getSupportShareType() {
        return supportShareType;
    }

    public static String getOsv() {
        return osVersion;
    }

    public static long getInstalledTime() {
        return installedTime;
    }

    public static int getScreenWidth() {
        return screenWidth;
    }

    public static int getScreenHeight() {
        return screenHeight;
    }

    public static float getScreenDensity() {
        return screenDensity;
    }

    /**
     * Constant string, separate from the host's version that init reads through VersionUtils.
     */
    public static String getNewsSdkVersion() {
        return "1.0.0";
    }

    public static ShareInterface getShareInterface() {
        return shareInterface;
    }

    public static StartActivityInterface getStartActivityInterface() {
        return startActivityInterface;
    }

    public static PrefInterface getPrefInterface() {
        return prefInterface;
    }

    public static FavouriteInterface getFavouriteInterface() {
        return favouriteInterface;
    }

    public static ThemeChangeMonitor getThemeChangeMonitor() {
        return themeChangeMonitor;
    }

    public static BackgroundChangeMonitor getBackgroundChangeMonitor() {
        return backgroundChangeMonitor;
    }

    public static String getPkgName() {
        return pkgName;
    }

    /**
     * Returns the live map, not a copy.
     */
    public static Map<String, Integer> getPluginInfos() {
        return pluginVersions;
    }

    public static int getAppInfoPageScene() {
        return appInfoPageScene;
    }

    public static int getAppInfoPageSubscene() {
        return appInfoPageSubscene;
    }

    public static int getVideoInfoPageScene() {
        return videoInfoPageScene;
    }

    public static int getVideoInfoPageSubscene() {
        return videoInfoPageSubscene;
    }

    public static boolean isSupportFavourite() {
        return supportFavourite;
    }

    public static boolean isSupportFocus() {
        return supportFocus;
    }

    public static boolean isSupportAutoOrientation() {
        return supportAutoOrientation;
    }

    public static int getCarrier() {
        return carrier;
    }

    /**
     * Built-in channel list as JSON: a channel_list array of 13 entries, each with a name, a
     * numeric id, and string-valued status, red_dot and seq fields; ids are not in ascending order
     * and seq holds an ordering value separate from id.
     */
    public static final String DEFAULT_TAB_TEXT = "{\"channel_list\":[{\"name\":\"推荐\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"},{\"name\":\"搞笑\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"},{\"name\":\"社会\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"},{\"name\":\"娱乐\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"},{\"name\":\"影视\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"},{\"name\":\"科技\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"7\"},{\"name\":\"体育\",\"id\":10,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"},{\"name\":\"军事\",\"id\":14,\"status\":\"1\",\"red_dot\":\"1\",\"seq\":\"9\"},{\"name\":\"汽车\",\"id\":12,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"},{\"name\":\"游戏\",\"id\":11,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"11\"},{\"name\":\"音乐\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"12\"},{\"name\":\"荷尔蒙\",\"id\":4,\"status\":\"1\",\"red_dot\":\"1\",\"seq\":\"13\"},{\"name\":\"萌萌哒\",\"id\":9,\"status\":\"1\",\"red_dot\":\"1\",\"seq\":\"14\"}]}";
}
