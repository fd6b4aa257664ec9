/*
 * Collects the server addresses the app calls, most built by joining HOST_URL with a fixed path,
 * plus a few bare paths that callers join to a base themselves. The string fields are compile-time
 * constants, so their text is copied into each class that uses them and changing one needs those
 * classes rebuilt. A block of int ids is numbered from a shared counter in declaration order.
 * Three page URLs and pendingUrl are plain mutable statics that any code can reassign at run time.
 */
package com.braderio.m9ikandian.network;

public class ApiUrls {

    /**
     * Base of every full URL below except GET_DEVICE_URL, which uses HOST_ROOT; both currently
     * hold the same text.
     */
    public static final String HOST_URL = "https://www.tvremote.example";
    /**
     * Resolves to the same address as INSERT_RECORDING_PAGE_URL.
     */
    public static final String POST_BEHAVIOR = HOST_URL + "/jitvui/action/insertRecordingByPage.action";
    public static final String COLL_PAGE_URL = HOST_URL + "/jitvui/page/Coll/coll.html";
    /**
     * Carries a fixed count=1 query, so further parameters must be appended with '&', not '?'.
     */
    public static final String MY_PAGE_URL = HOST_URL + "/jitvui/page/my/my.html?count=1";
    public static final String BOX_LIST_URL = HOST_URL + "/jitvui/action/mobile/box/list.action";
    public static final String PLAY_LIST_URL= HOST_URL + "/jitvui/action/mobile/play/list.action";
    public static final String TV_START_URL= HOST_URL + "/jitvui/action/appInfo/tv/start.action";
    public static final String COLLECT_SELECT_URL=HOST_URL + "/jitvui/action/collect/selectCollect.action";
    /**
     * Bare path with no host; the caller supplies the base it is joined to.
     */
    public static final String APP_LIST_PATH = "/applist/apps";
    public static final String UPDATE_NUMBER_URL = HOST_URL + "/jitvui/action/appliction/getUpdateNumber.action";
    public static final String GAME_URL = HOST_URL + "/jitvui/action/appliction/getGame.action";
    public static final String UPDATE_APPLICATION_URL = HOST_URL + "/jitvui/action/appliction/getUpdateAplication.action";
    public static final String UPDATE_GAME_URL = HOST_URL + "/jitvui/action/appliction/getUpdateGame.action";
    public static final String NEW_RECOMMEND_URL=HOST_URL + "/jitvui/action/selectNewRecommend.action";
    public static final String DEVICE_REGISTER_URL = HOST_URL + "/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action";
    public static final String FEEDBACK_URL = HOST_URL + "/jitvui/action/feedback/getFeedback.action";
    public static final String INSTALL_APP_URL = HOST_URL + "/jitvui/action/behavior/installApp.action";
    public static final String INSERT_RECORDING_URL=HOST_URL + "/jitvui/action/insertRecording.action";
    public static final String VERSION_SELECT_URL=HOST_URL+"/jitvui/version/selectByTVAndMobile.action";
    public static final String LATEST_VERSION_URL=HOST_URL+"/jitvui/version/channel/latestversion.action";
    public static final String UPDATE_STATUS_URL=HOST_URL+"/jitvui/action/updateStatus.action";
    public static final String USE_HELP_URL = HOST_URL + "/jitvui/page/deviceConnectionUseHelp/useHelp.html";
    public static final String KANSHANG_USE_HELP_URL = HOST_URL + "/jitvui/page/deviceConnectionUseHelp/kanshangusehelp.html";
    public static final String RECORD_PAGE_URL = HOST_URL + "/jitvui/page/my/record.html";
    public static final String PUSH_PAGE_URL = HOST_URL + "/jitvui/page/my/push.html";
    public static final String FAVORITE_PAGE_URL = HOST_URL + "/jitvui/page/my/favorite.html";

    /**
     * Relative page paths; INDEX2_PATH, NEW_GAME_PATH and NEW_COLL_PATH are joined with HOST_URL
     * and JITVUI_PATH in the page URLs at the end of this class.
     */
    public static final String INDEX2_PATH = "/index2.html";
    public static final String CIRCLE_PATH = "/page/circle/circle.html";
    public static final String NEW_COLL_PATH = "/page/Coll/newcoll.html";
    public static final String NEW_GAME_PATH = "/page/Play/newgame.html";
    public static final String LIVE_PATH = "/page/tv/live.html";
    private static final String JITVUI_PATH = "/jitvui";

    public static final String JITVUI_URL = HOST_URL + JITVUI_PATH;
    public static final String SEARCH_PAGE_URL=HOST_URL+"/jitvui/page/search/search.html";
    public static final String SHORT_VIDEO_URL=HOST_URL + "/jitvui/action/ShortVideoAction/selectShortVideo.action";
    public static final String INSERT_RECORDING_PAGE_URL=HOST_URL + "/jitvui/action/insertRecordingByPage.action";
    public static final String NEW_RECOMMEND_BY_POLT_URL=HOST_URL +"/jitvui/action/tv/selectNewRecommendByPoltId.action";
    public static final String HOT_WORD_URL=HOST_URL+"/jitvui/action/VoicePromptWordAction/selectAllHotWord.action";

    public static final String INGKEE_TYPE_URL=HOST_URL + "/jitvui/ingkee/list/type.action";
    public static final String INGKEE_RANDOM_URL=HOST_URL + "/jitvui/ingkee/list/random.action";
    public static final String ADD_PLAY_URL=HOST_URL +"/jitvui/action/mobile/play/addplay.action";
    public static final String SELECT_TAG_URL=HOST_URL +"/jitvui/action/selectTag.action";
    public static final String DEFAULT_SEARCH_URL=HOST_URL +"/jitvui/action/selectLMDefaultSearch.action";

    public static final String SIFTINGS_PAGE_URL=HOST_URL + "/jitvui/siftings/index.html";
    public static final String ORDER_PAGE_URL=HOST_URL + "/jitvui/page/order/order_1.html";
    public static final String INSERT_NETWORK_URL=HOST_URL+"/jitvui/action/insertNetwork.action";
    public static final String INSERT_UPDATE_INFO_URL=HOST_URL+"/jitvui/action/insertUpdateInfo.action";
    public static final String RETURN_PICTURE_URL=HOST_URL+"/jitvui/action/recommend/returnPicture.action";

    public static final String UPDATE_TAG_URL=HOST_URL+"/jitvui/action/updateTag.action";

    public static final String SEARCH_F_PAGE_URL = HOST_URL + "/jitvui/page/deviceConnectionUseHelp/searchF.html";
    public static final String COMMENT_PAGE_URL = HOST_URL+"/jitvui/page/deviceConnectionUseHelp/comment.html";

    public static final String GET_ORDER_URL = HOST_URL+"/jitvui/action/order/getorder.action";
    public static final String ALIPAY_URL = HOST_URL+"/jitvui/action/order/alipay.action";

    public static final String REGISTER_PAGE_URL = HOST_URL + "/jitvui/page/my/register.html";

    public static final String BIND_USER_URL = HOST_URL+"/jitvui/action/order/binkuser.action";

    public static final String ADD_CHANNEL_COLLECT_URL = HOST_URL+"/jitvui/action/collect/addchanneltocollect.action";
    public static final String LAST_PLAY_URL = HOST_URL+"/jitvui/mobile/playrecord/lastplay.action";
    public static final String MENU_GET_URL = HOST_URL+"/jitvui/dic/menu/get.action";

    public static final String UPDATE_HEAD_URL = HOST_URL+"/jitvui/action/updateHead.action";
    /**
     * Uses the /jitvfileserver context instead of /jitvui.
     */
    public static final String IMAGE_UPLOAD_URL = HOST_URL + "/jitvfileserver/action/file/upload/img.action";


    private static final String FILE_SERVER_PATH = "/jitvfileserver";
    /**
     * Kept apart from HOST_URL, so changing HOST_URL does not move GET_DEVICE_URL; the two must be
     * edited together to keep every call on one host.
     */
    private static final String HOST_ROOT = "https://www.tvremote.example";

    public static final String TV_BEHAVIOR_URL = HOST_URL + "/jitvui/action/systemInfo/tv/tvbehaviorrecord.action";
    public static final String GET_DEVICE_URL = HOST_ROOT + "/jitvui/action/device/getDevice.action";

    /**
     * Another bare path with no host, joined to a base by its caller.
     */
    public static final String VOLUME_INFO_PATH = "/getVolumeInfo";

    public static final String ADD_SYSTEM_INFO_URL = HOST_URL + "/jitvui/tv/addsysteminfodocking.action";
    public static final String START_APP_URL = HOST_URL + "/jitvui/action/appInfo/startapp.action";
    public static final String SDK_FILE_URL = HOST_URL + "/jitvui/sdkfile/get.action";


    /**
     * Mutable and shared by all callers; starts empty and is not set anywhere in this class.
     */
    public static String pendingUrl = "";
    /**
     * Used only during class initialisation: each id below takes its current value and then
     * increments it, so the ids run in declaration order.
     */
    private static int count = 0;
    /**
     * These ids are final but not compile-time constants, since count++ is not a constant
     * expression, so they cannot be used as switch case labels; CONST_ID_0 is 0 and each next one
     * is one higher, up to CONST_ID_12 = 12.
     */
    public final static int CONST_ID_0 = count++;
    public final static int CONST_ID_1 = count++;
    public final static int CONST_ID_2 = count++;
    public final static int CONST_ID_3 = count++;
    public final static int CONST_ID_4 = count++;
    public final static int CONST_ID_5 = count++;
    public final static int CONST_ID_6 = count++;
    public final static int CONST_ID_7 = count++;
    public final static int CONST_ID_8 = count++;
    public final static int CONST_ID_9 = count++;
    public final static int CONST_ID_10 = count++;
    public final static int CONST_ID_11 = count++;
    public final static int CONST_ID_12 = count++;
    /**
     * The sequence continues: REQUEST_APP_STATUS = 13, REQUEST_UPDATE_NUMBER = 14, REQUEST_GAME =
     * 15; inserting a field above shifts every later value.
     */
    public final static int REQUEST_APP_STATUS = count++;
    public final static int REQUEST_UPDATE_NUMBER = count++;
    public final static int REQUEST_GAME = count++;

    /**
     * Built once when the class loads as HOST_URL + "/jitvui" + the page path, e.g.
     * ".../jitvui/index2.html"; not final, so any code may overwrite them and later readers see
     * the new value.
     */
    public static String INDEX2_PAGE_URL = HOST_URL + JITVUI_PATH + INDEX2_PATH;
    public static String NEW_GAME_PAGE_URL = HOST_URL + JITVUI_PATH + NEW_GAME_PATH;
    public static String NEW_COLL_PAGE_URL = HOST_URL + JITVUI_PATH + NEW_COLL_PATH;



}
