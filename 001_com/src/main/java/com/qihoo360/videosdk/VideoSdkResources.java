/*
 * Mirrors the generated R of this package as nested classes with the same names. Code can reach
 * the video SDK's strings, layouts, view ids, drawables, animations, dimensions, colours, arrays,
 * themes and attribute indexes through this one class. Every field except the NewsSDKTheme_
 * indexes copies a number from R when its nested class is initialised; those indexes are literal
 * positions written here. The outer class is final and holds only nested classes.
 */
package com.qihoo360.videosdk;

/**
 * The SDK's resource ids, as the SDK's own R has them (aapt makes com.qihoo360.videosdk.R from the
 * app's resources). The *Resources classes are the same ids under the names some files use.
 *
 * A scene theme is an array resource whose items follow the NewsSDKTheme_* indexes, so the
 * theme's "style" ids are those arrays: a page reads a value with
 * getResources().obtainTypedArray(theme).getColor(styleable.NewsSDKTheme_..., default).
 */
public final class VideoSdkResources {

    /**
     * String ids for Context.getString or TextView.setText(int). Each field takes the value
     * R.string holds under the same name, so renaming or deleting a string resource breaks
     * compilation here until this line changes too.
     */
    public static class string {
        /**
         * R resolves to the package's generated top-level R class, not to these nested classes, so
         * R.string means the generated string ids even inside this class named string.
         */
        public static final int time_justnow = R.string.time_justnow;
        public static final int time_minutes_before = R.string.time_minutes_before;
        public static final int time_hours_before = R.string.time_hours_before;
        public static final int time_days_before = R.string.time_days_before;
        /**
         * The name on the right must match the resource name exactly as spelled here; the field
         * name on the left is kept equal so both classes read the same.
         */
        public static final int time_mouths_before = R.string.time_mouths_before;
        public static final int time_years_before = R.string.time_years_before;
        public static final int time_yesterday = R.string.time_yesterday;
        public static final int time_day_before_yesterday = R.string.time_day_before_yesterday;
        /**
         * Three separate ids with numeric suffixes; nothing here makes them consecutive, so code
         * that picks one by a number has to map that number to these fields itself.
         */
        public static final int app_install_number_1 = R.string.app_install_number_1;
        public static final int app_install_number_2 = R.string.app_install_number_2;
        public static final int app_install_number_3 = R.string.app_install_number_3;
        public static final int comment_info = R.string.comment_info;
        public static final int comment_zanguo = R.string.comment_zanguo;
        public static final int ignore_dont_care = R.string.ignore_dont_care;
        public static final int ignore_makesure = R.string.ignore_makesure;
        public static final int ignore_reason_title = R.string.ignore_reason_title;
        public static final int ignore_reason_title_select = R.string.ignore_reason_title_select;
        public static final int loading_more = R.string.loading_more;
        public static final int net_no_connect_tips = R.string.net_no_connect_tips;
        public static final int news_comment = R.string.news_comment;
        public static final int news_portal_last_read = R.string.news_portal_last_read;
        public static final int news_portal_title_bar_pop_text = R.string.news_portal_title_bar_pop_text;
        public static final int news_portal_title_bar_pop_text_no_more = R.string.news_portal_title_bar_pop_text_no_more;
        public static final int news_portal_title_bar_pop_text_time_out = R.string.news_portal_title_bar_pop_text_time_out;
        public static final int news_wan = R.string.news_wan;
        public static final int newssdk_comment_pullclose = R.string.newssdk_comment_pullclose;
        public static final int newssdk_webview_share_network_error = R.string.newssdk_webview_share_network_error;
        /**
         * pull_to_refresh, release_to_refresh, refreshing and refresh_finish are four distinct
         * ids, and this class fixes no order among them.
         */
        public static final int pull_to_refresh = R.string.pull_to_refresh;
        public static final int refresh_finish = R.string.refresh_finish;
        public static final int refreshing = R.string.refreshing;
        public static final int release_to_refresh = R.string.release_to_refresh;
        public static final int tips_net_error = R.string.tips_net_error;
        public static final int tips_nocomment = R.string.tips_nocomment;
        public static final int tips_retry = R.string.tips_retry;
        /**
         * Resource ids are assigned per build, so when something must outlive an app update, store
         * the resource name rather than one of these numbers.
         */
        public static final int video_btn_cancel = R.string.video_btn_cancel;
        public static final int video_btn_ok = R.string.video_btn_ok;
        public static final int video_error_net = R.string.video_error_net;
        public static final int video_error_notsupport = R.string.video_error_notsupport;
        public static final int video_error_timeout = R.string.video_error_timeout;
        public static final int video_timeswatched = R.string.video_timeswatched;
        public static final int video_wifinet_tip = R.string.video_wifinet_tip;
    }

    /**
     * Layout ids for LayoutInflater.inflate or Activity.setContentView; a view inflated from a
     * layout holds only the view ids written in that layout's XML.
     */
    public static class layout {
        public static final int videosdk_activity_commentlist = R.layout.videosdk_activity_commentlist;
        public static final int videosdk_activity_videoinfo = R.layout.videosdk_activity_videoinfo;
        public static final int videosdk_common_dialog = R.layout.videosdk_common_dialog;
        /**
         * findViewById returns null for an id that the inflated layout doesn't declare, so the _21
         * and _9 suffixes of the id fields below are worth matching against the layout in use.
         */
        public static final int videosdk_container_news_21 = R.layout.videosdk_container_news_21;
        public static final int videosdk_container_news_9 = R.layout.videosdk_container_news_9;
        public static final int videosdk_dialog_comment_operation = R.layout.videosdk_dialog_comment_operation;
        public static final int videosdk_layout_commentlistview_header = R.layout.videosdk_layout_commentlistview_header;
        public static final int videosdk_layout_ignore = R.layout.videosdk_layout_ignore;
        public static final int videosdk_layout_ignore_reason_item = R.layout.videosdk_layout_ignore_reason_item;
        public static final int videosdk_layout_ignore_small = R.layout.videosdk_layout_ignore_small;
        public static final int videosdk_layout_listview = R.layout.videosdk_layout_listview;
        public static final int videosdk_layout_listview_footer = R.layout.videosdk_layout_listview_footer;
        public static final int videosdk_layout_listview_header = R.layout.videosdk_layout_listview_header;
        public static final int videosdk_layout_secord_level_search = R.layout.videosdk_layout_secord_level_search;
        public static final int videosdk_layout_textview_image = R.layout.videosdk_layout_textview_image;
        public static final int videosdk_news_portal_title_item = R.layout.videosdk_news_portal_title_item;
        public static final int videosdk_page_news_portal_view = R.layout.videosdk_page_news_portal_view;
        public static final int videosdk_share_dialog_popupwindow = R.layout.videosdk_share_dialog_popupwindow;
        public static final int videosdk_share_dialog_popupwindow_onlyshare = R.layout.videosdk_share_dialog_popupwindow_onlyshare;
        public static final int videosdk_view_comment_item = R.layout.videosdk_view_comment_item;
        public static final int videosdk_view_relate_morefooter = R.layout.videosdk_view_relate_morefooter;
        public static final int videosdk_view_videoinfo_header = R.layout.videosdk_view_videoinfo_header;
        public static final int videosdk_widget_videoplay = R.layout.videosdk_widget_videoplay;
    }

    /**
     * View ids for findViewById. The same id can sit in several layouts; a lookup searches only
     * the hierarchy it is called on and returns the first match it finds.
     */
    public static class id {
        /**
         * Within each prefix group the names are sorted. A field name repeated inside one class
         * fails to compile, but two different names may still hold the same id.
         */
        public static final int cbar_cnumcontainer = R.id.cbar_cnumcontainer;
        public static final int cbar_commenticon = R.id.cbar_commenticon;
        public static final int cbar_commentnumV = R.id.cbar_commentnumV;
        public static final int cbar_divider = R.id.cbar_divider;
        public static final int cbar_hintcontainer = R.id.cbar_hintcontainer;
        public static final int cbar_inputhinttext = R.id.cbar_inputhinttext;
        public static final int cbar_likebtn = R.id.cbar_likebtn;
        public static final int cbar_sharebtn = R.id.cbar_sharebtn;
        public static final int citem_aniview = R.id.citem_aniview;
        public static final int citem_avatarv = R.id.citem_avatarv;
        public static final int citem_commentcontent = R.id.citem_commentcontent;
        public static final int citem_commentnum = R.id.citem_commentnum;
        public static final int citem_dian = R.id.citem_dian;
        public static final int citem_lookall = R.id.citem_lookall;
        public static final int citem_name = R.id.citem_name;
        public static final int citem_timestamp = R.id.citem_timestamp;
        public static final int citem_zannum = R.id.citem_zannum;
        public static final int commentlist_bottombar = R.id.commentlist_bottombar;
        public static final int commentlist_inputhinttext = R.id.commentlist_inputhinttext;
        public static final int commentlist_loading = R.id.commentlist_loading;
        public static final int commentlist_refreshlist = R.id.commentlist_refreshlist;
        public static final int commentlist_title_bar = R.id.commentlist_title_bar;
        public static final int commentlist_typetip = R.id.commentlist_typetip;
        public static final int commentlist_zanbtn = R.id.commentlist_zanbtn;
        public static final int common_btn_left = R.id.common_btn_left;
        public static final int common_btn_middle = R.id.common_btn_middle;
        public static final int common_ll_title_bar = R.id.common_ll_title_bar;
        public static final int common_loading_icon = R.id.common_loading_icon;
        public static final int common_txt_content = R.id.common_txt_content;
        public static final int common_txt_title = R.id.common_txt_title;
        public static final int cricle_listview_refresh = R.id.cricle_listview_refresh;
        public static final int ctv_scroll_title = R.id.ctv_scroll_title;
        public static final int ignore_average_reason = R.id.ignore_average_reason;
        public static final int ignore_linear_parent = R.id.ignore_linear_parent;
        public static final int ignore_text_title = R.id.ignore_text_title;
        public static final int ignore_text_titlebutton = R.id.ignore_text_titlebutton;
        public static final int iv_loading_progress = R.id.iv_loading_progress;
        public static final int iv_scroll_title_reddot = R.id.iv_scroll_title_reddot;
        public static final int ll_header_hide = R.id.ll_header_hide;
        public static final int lv_portal_fragment = R.id.lv_portal_fragment;
        /**
         * The news_*_21 and news_*_9 fields form parallel sets. news_video_duration,
         * news_video_playbtn, news_video_progressbar and news_video_replay have no suffix while
         * their _21 partners do, and news_video_screenswitch9 has no underscore before the 9.
         */
        public static final int news_commentBtn_21 = R.id.news_commentBtn_21;
        public static final int news_commentNum_21 = R.id.news_commentNum_21;
        public static final int news_comment_9 = R.id.news_comment_9;
        public static final int news_display_21 = R.id.news_display_21;
        public static final int news_display_9 = R.id.news_display_9;
        public static final int news_fromicon_21 = R.id.news_fromicon_21;
        public static final int news_fromicon_9 = R.id.news_fromicon_9;
        public static final int news_ignore_9 = R.id.news_ignore_9;
        public static final int news_image_21A = R.id.news_image_21A;
        public static final int news_image_9A = R.id.news_image_9A;
        public static final int news_listview_loading = R.id.news_listview_loading;
        public static final int news_ll_title = R.id.news_ll_title;
        public static final int news_portal_pop_text = R.id.news_portal_pop_text;
        public static final int news_portal_pop_text_parent = R.id.news_portal_pop_text_parent;
        public static final int news_root_layout_9 = R.id.news_root_layout_9;
        public static final int news_source_21 = R.id.news_source_21;
        public static final int news_source_9 = R.id.news_source_9;
        public static final int news_sv_title = R.id.news_sv_title;
        public static final int news_time_9 = R.id.news_time_9;
        public static final int news_times_watched_21 = R.id.news_times_watched_21;
        public static final int news_title_21 = R.id.news_title_21;
        public static final int news_title_9 = R.id.news_title_9;
        public static final int news_video_duration = R.id.news_video_duration;
        public static final int news_video_duration_21 = R.id.news_video_duration_21;
        public static final int news_video_playbtn = R.id.news_video_playbtn;
        public static final int news_video_playbtn_21 = R.id.news_video_playbtn_21;
        public static final int news_video_progressbar = R.id.news_video_progressbar;
        public static final int news_video_progressbar_21 = R.id.news_video_progressbar_21;
        public static final int news_video_replay = R.id.news_video_replay;
        public static final int news_video_replay_21 = R.id.news_video_replay_21;
        public static final int news_video_screenswitch9 = R.id.news_video_screenswitch9;
        public static final int news_video_screenswitch_21 = R.id.news_video_screenswitch_21;
        public static final int news_videocontainer_21 = R.id.news_videocontainer_21;
        public static final int news_videocontainer_9 = R.id.news_videocontainer_9;
        public static final int news_vp = R.id.news_vp;
        public static final int newssdk_shareImageBtn_21 = R.id.newssdk_shareImageBtn_21;
        public static final int newssdk_share_21 = R.id.newssdk_share_21;
        /**
         * The share-dialog buttons come in sets ending in 1 and 2. browser, homepage and report
         * exist only with 1, so code that builds one set's names from the other's has no partner
         * for them.
         */
        public static final int newssdk_sharedialog_button_browser1 = R.id.newssdk_sharedialog_button_browser1;
        public static final int newssdk_sharedialog_button_cancelshare1 = R.id.newssdk_sharedialog_button_cancelshare1;
        public static final int newssdk_sharedialog_button_cancelshare2 = R.id.newssdk_sharedialog_button_cancelshare2;
        public static final int newssdk_sharedialog_button_homepage1 = R.id.newssdk_sharedialog_button_homepage1;
        public static final int newssdk_sharedialog_button_link1 = R.id.newssdk_sharedialog_button_link1;
        public static final int newssdk_sharedialog_button_link2 = R.id.newssdk_sharedialog_button_link2;
        public static final int newssdk_sharedialog_button_message1 = R.id.newssdk_sharedialog_button_message1;
        public static final int newssdk_sharedialog_button_message2 = R.id.newssdk_sharedialog_button_message2;
        public static final int newssdk_sharedialog_button_qq1 = R.id.newssdk_sharedialog_button_qq1;
        public static final int newssdk_sharedialog_button_qq2 = R.id.newssdk_sharedialog_button_qq2;
        public static final int newssdk_sharedialog_button_qzone1 = R.id.newssdk_sharedialog_button_qzone1;
        public static final int newssdk_sharedialog_button_qzone2 = R.id.newssdk_sharedialog_button_qzone2;
        public static final int newssdk_sharedialog_button_report1 = R.id.newssdk_sharedialog_button_report1;
        public static final int newssdk_sharedialog_button_timeline1 = R.id.newssdk_sharedialog_button_timeline1;
        public static final int newssdk_sharedialog_button_timeline2 = R.id.newssdk_sharedialog_button_timeline2;
        public static final int newssdk_sharedialog_button_wechat1 = R.id.newssdk_sharedialog_button_wechat1;
        public static final int newssdk_sharedialog_button_wechat2 = R.id.newssdk_sharedialog_button_wechat2;
        public static final int newssdk_sharedialog_button_weibo1 = R.id.newssdk_sharedialog_button_weibo1;
        public static final int newssdk_sharedialog_button_weibo2 = R.id.newssdk_sharedialog_button_weibo2;
        public static final int newssdk_sharedialog_button_whatsapp1 = R.id.newssdk_sharedialog_button_whatsapp1;
        public static final int newssdk_sharedialog_button_whatsapp2 = R.id.newssdk_sharedialog_button_whatsapp2;
        /**
         * The layout_ ids cover browser, home, qq, qzone, report, timeline, wechat, weibo and
         * whatsapp. cancelshare, link and message appear only as button_ ids, and the stem here is
         * home where the button's is homepage.
         */
        public static final int newssdk_sharedialog_layout_browser1 = R.id.newssdk_sharedialog_layout_browser1;
        public static final int newssdk_sharedialog_layout_home1 = R.id.newssdk_sharedialog_layout_home1;
        public static final int newssdk_sharedialog_layout_qq1 = R.id.newssdk_sharedialog_layout_qq1;
        public static final int newssdk_sharedialog_layout_qq2 = R.id.newssdk_sharedialog_layout_qq2;
        public static final int newssdk_sharedialog_layout_qzone1 = R.id.newssdk_sharedialog_layout_qzone1;
        public static final int newssdk_sharedialog_layout_qzone2 = R.id.newssdk_sharedialog_layout_qzone2;
        public static final int newssdk_sharedialog_layout_report1 = R.id.newssdk_sharedialog_layout_report1;
        public static final int newssdk_sharedialog_layout_timeline1 = R.id.newssdk_sharedialog_layout_timeline1;
        public static final int newssdk_sharedialog_layout_timeline2 = R.id.newssdk_sharedialog_layout_timeline2;
        public static final int newssdk_sharedialog_layout_wechat1 = R.id.newssdk_sharedialog_layout_wechat1;
        public static final int newssdk_sharedialog_layout_wechat2 = R.id.newssdk_sharedialog_layout_wechat2;
        public static final int newssdk_sharedialog_layout_weibo1 = R.id.newssdk_sharedialog_layout_weibo1;
        public static final int newssdk_sharedialog_layout_weibo2 = R.id.newssdk_sharedialog_layout_weibo2;
        public static final int newssdk_sharedialog_layout_whatsapp1 = R.id.newssdk_sharedialog_layout_whatsapp1;
        public static final int newssdk_sharedialog_layout_whatsapp2 = R.id.newssdk_sharedialog_layout_whatsapp2;
        /**
         * Two root ids, suffixed 1 and 2 like the button and layout sets above.
         */
        public static final int newssdk_sharedialog_popup_root1 = R.id.newssdk_sharedialog_popup_root1;
        public static final int newssdk_sharedialog_popup_root2 = R.id.newssdk_sharedialog_popup_root2;
        public static final int operation_copy = R.id.operation_copy;
        public static final int relative_listview_refresh = R.id.relative_listview_refresh;
        public static final int rl_listview_header = R.id.rl_listview_header;
        public static final int rl_loading = R.id.rl_loading;
        public static final int rl_night_overlay = R.id.rl_night_overlay;
        public static final int rl_portal = R.id.rl_portal;
        public static final int rl_title = R.id.rl_title;
        public static final int search_parent = R.id.search_parent;
        public static final int search_text = R.id.search_text;
        public static final int title_leftimage = R.id.title_leftimage;
        public static final int title_rightimg = R.id.title_rightimg;
        public static final int title_titlev = R.id.title_titlev;
        public static final int tv_commentlistview_refresh_tip = R.id.tv_commentlistview_refresh_tip;
        public static final int tv_listview_load_tip = R.id.tv_listview_load_tip;
        public static final int tv_listview_refresh_tip = R.id.tv_listview_refresh_tip;
        public static final int v_title_divider = R.id.v_title_divider;
        /**
         * vinfo_zmtAvatar, like cbar_commentnumV and vp_videoContainer, has a capital letter;
         * resource and Java names are case-sensitive, so it must be written exactly.
         */
        public static final int vinfo_cai = R.id.vinfo_cai;
        public static final int vinfo_caianiview = R.id.vinfo_caianiview;
        public static final int vinfo_closebtn = R.id.vinfo_closebtn;
        public static final int vinfo_commentbar = R.id.vinfo_commentbar;
        public static final int vinfo_listview = R.id.vinfo_listview;
        public static final int vinfo_neterror = R.id.vinfo_neterror;
        public static final int vinfo_playbtn = R.id.vinfo_playbtn;
        public static final int vinfo_playcount = R.id.vinfo_playcount;
        public static final int vinfo_ptime = R.id.vinfo_ptime;
        public static final int vinfo_ptimecontainer = R.id.vinfo_ptimecontainer;
        public static final int vinfo_tagv = R.id.vinfo_tagv;
        public static final int vinfo_thumbcontainer = R.id.vinfo_thumbcontainer;
        public static final int vinfo_titlearraw = R.id.vinfo_titlearraw;
        public static final int vinfo_titlecontainer = R.id.vinfo_titlecontainer;
        public static final int vinfo_titlev = R.id.vinfo_titlev;
        public static final int vinfo_videocontainer = R.id.vinfo_videocontainer;
        public static final int vinfo_zan = R.id.vinfo_zan;
        public static final int vinfo_zananiview = R.id.vinfo_zananiview;
        public static final int vinfo_zmtAvatar = R.id.vinfo_zmtAvatar;
        public static final int vinfo_zmtcontainer = R.id.vinfo_zmtcontainer;
        public static final int vinfo_zmtdivider = R.id.vinfo_zmtdivider;
        public static final int vinfo_zmtloading = R.id.vinfo_zmtloading;
        public static final int vinfo_zmtname = R.id.vinfo_zmtname;
        /**
         * volume_progress sits before the vp_ run because the list is sorted by full name.
         */
        public static final int volume_progress = R.id.volume_progress;
        public static final int vp_closebtn = R.id.vp_closebtn;
        public static final int vp_loading = R.id.vp_loading;
        public static final int vp_playbtn = R.id.vp_playbtn;
        public static final int vp_progressbar = R.id.vp_progressbar;
        public static final int vp_progressbarmini = R.id.vp_progressbarmini;
        public static final int vp_progresscontainer = R.id.vp_progresscontainer;
        public static final int vp_progressduration = R.id.vp_progressduration;
        public static final int vp_progresstext = R.id.vp_progresstext;
        public static final int vp_replay = R.id.vp_replay;
        public static final int vp_replaycontainer = R.id.vp_replaycontainer;
        public static final int vp_reshare = R.id.vp_reshare;
        public static final int vp_shadow = R.id.vp_shadow;
        public static final int vp_switchscreen = R.id.vp_switchscreen;
        public static final int vp_title = R.id.vp_title;
        public static final int vp_touchprogresscontainer = R.id.vp_touchprogresscontainer;
        /**
         * vp_videoContainer, vp_videocc and vp_videov are three different ids with close names;
         * picking the wrong one still compiles and finds another view, or null.
         */
        public static final int vp_videoContainer = R.id.vp_videoContainer;
        public static final int vp_videocc = R.id.vp_videocc;
        public static final int vp_videov = R.id.vp_videov;
        public static final int vp_volumecontainer = R.id.vp_volumecontainer;
        /**
         * vs_net_error and the vsp_ ids end the sorted list; a new id goes in its sorted place.
         */
        public static final int vs_net_error = R.id.vs_net_error;
        public static final int vsp_currenttimev = R.id.vsp_currenttimev;
        public static final int vsp_directionlogov = R.id.vsp_directionlogov;
        public static final int vsp_durationv = R.id.vsp_durationv;
        public static final int vsp_progressbar = R.id.vsp_progressbar;
    }

    /**
     * Drawable ids for setImageResource, setBackgroundResource or Resources.getDrawable; the field
     * holds the id, not the image.
     */
    public static class drawable {
        public static final int videosdk_back_button_image_detail = R.drawable.videosdk_back_button_image_detail;
        public static final int videosdk_bg_rect_green = R.drawable.videosdk_bg_rect_green;
        public static final int videosdk_bg_rect_green_dark = R.drawable.videosdk_bg_rect_green_dark;
        /**
         * The _b_ and _w_ collection drawables, like videosdk_icon_share and
         * videosdk_icon_share_w, are separate resources, and the caller chooses between them.
         */
        public static final int videosdk_collection_b_selector = R.drawable.videosdk_collection_b_selector;
        public static final int videosdk_collection_w_selector = R.drawable.videosdk_collection_w_selector;
        public static final int videosdk_comment_right_arrow = R.drawable.videosdk_comment_right_arrow;
        public static final int videosdk_common_btn_5 = R.drawable.videosdk_common_btn_5;
        public static final int videosdk_hint_bg_black = R.drawable.videosdk_hint_bg_black;
        public static final int videosdk_hint_whitebg = R.drawable.videosdk_hint_whitebg;
        public static final int videosdk_ic_cai_selector = R.drawable.videosdk_ic_cai_selector;
        public static final int videosdk_ic_replay = R.drawable.videosdk_ic_replay;
        public static final int videosdk_ic_seekbarthumb = R.drawable.videosdk_ic_seekbarthumb;
        public static final int videosdk_ic_videopause = R.drawable.videosdk_ic_videopause;
        public static final int videosdk_ic_videoplay = R.drawable.videosdk_ic_videoplay;
        public static final int videosdk_ic_zan_selector = R.drawable.videosdk_ic_zan_selector;
        public static final int videosdk_icon_comment_w = R.drawable.videosdk_icon_comment_w;
        public static final int videosdk_icon_ignore_bottom = R.drawable.videosdk_icon_ignore_bottom;
        public static final int videosdk_icon_ignore_top = R.drawable.videosdk_icon_ignore_top;
        public static final int videosdk_icon_news_tip_areahot = R.drawable.videosdk_icon_news_tip_areahot;
        public static final int videosdk_icon_news_tip_zhibo = R.drawable.videosdk_icon_news_tip_zhibo;
        public static final int videosdk_icon_reply = R.drawable.videosdk_icon_reply;
        public static final int videosdk_icon_share = R.drawable.videosdk_icon_share;
        public static final int videosdk_icon_share_w = R.drawable.videosdk_icon_share_w;
        public static final int videosdk_listview_loading_bg = R.drawable.videosdk_listview_loading_bg;
        public static final int videosdk_listview_scan = R.drawable.videosdk_listview_scan;
        public static final int videosdk_neterror = R.drawable.videosdk_neterror;
        public static final int videosdk_news_default_fromicon = R.drawable.videosdk_news_default_fromicon;
    }

    /**
     * Animation ids for AnimationUtils.loadAnimation or Activity.overridePendingTransition.
     * overridePendingTransition takes the enter animation first and the exit animation second, and
     * it takes effect only right after startActivity or finish.
     */
    public static class anim {
        public static final int videosdk_activity_bottom_out = R.anim.videosdk_activity_bottom_out;
        public static final int videosdk_activity_right_in = R.anim.videosdk_activity_right_in;
        public static final int videosdk_add_score_anim = R.anim.videosdk_add_score_anim;
        public static final int videosdk_share_dialog_in = R.anim.videosdk_share_dialog_in;
        public static final int videosdk_share_dialog_out = R.anim.videosdk_share_dialog_out;
    }

    /**
     * Dimension ids; Resources.getDimensionPixelSize turns one into pixels for the screen's
     * density, so a 16dp value gives 32 px at a density of 2.0. The cantiner_ names are kept as
     * the resources spell them.
     */
    public static class dimen {
        public static final int cantiner_padding_left = R.dimen.cantiner_padding_left;
        public static final int cantiner_padding_right = R.dimen.cantiner_padding_right;
        public static final int news_portal_title_bar_text = R.dimen.news_portal_title_bar_text;
        public static final int videoinfo_videoheight = R.dimen.videoinfo_videoheight;
    }

    /**
     * Adds no fields. A subclass name reaches inherited static fields, so
     * StringResources.tips_retry is the very field string.tips_retry, and a string added above is
     * visible under both names at once.
     */
    public static class StringResources extends string {
    }

    /**
     * Colour ids, not colours: pass them to Resources.getColor or ContextCompat.getColor to get
     * the ARGB int. Passing the id itself to setTextColor or setBackgroundColor paints whatever
     * colour its bits happen to form.
     */
    public static class color {
        public static final int news_img_titlebg = R.color.news_img_titlebg;
        public static final int comment_commontext = R.color.comment_commontext;
        public static final int comment_name = R.color.comment_name;
        public static final int commentbar_bg_black = R.color.commentbar_bg_black;
        public static final int commentbar_bg_gray = R.color.commentbar_bg_gray;
        /**
         * common_000000 and common_4d4d4d are resource names; the colour each one holds is set in
         * the XML, not by its name.
         */
        public static final int common_000000 = R.color.common_000000;
        public static final int common_4d4d4d = R.color.common_4d4d4d;
        public static final int common_bg_green = R.color.common_bg_green;
        public static final int common_font_color_5 = R.color.common_font_color_5;
        public static final int net_error_text = R.color.net_error_text;
        public static final int news_comment_bg = R.color.news_comment_bg;
        public static final int news_comment_bg_gray = R.color.news_comment_bg_gray;
        public static final int news_comment_inputhint = R.color.news_comment_inputhint;
        public static final int transparent = R.color.transparent;
        public static final int white = R.color.white;
    }

    /**
     * Array ids. The six theme arrays are read with Resources.obtainTypedArray and indexed with
     * the NewsSDKTheme_ numbers in styleable; ignore_news_array is not among style's themes.
     */
    public static class array {
        public static final int NightTheme = R.array.NightTheme;
        public static final int BlueTheme = R.array.BlueTheme;
        public static final int DefaultTheme = R.array.DefaultTheme;
        public static final int PinkTheme = R.array.PinkTheme;
        public static final int RedTheme = R.array.RedTheme;
        public static final int TransparentTheme = R.array.TransparentTheme;
        public static final int ignore_news_array = R.array.ignore_news_array;
    }

    /** ThemeManager's themes: the theme arrays. */
    public static class style {
        /**
         * Each theme here is the same number as the array field of the same name, so
         * array.DefaultTheme equals style.DefaultTheme. Either one may be stored or compared, but
         * none of these six is an R.style id.
         */
        public static final int DefaultTheme = R.array.DefaultTheme;
        public static final int TransparentTheme = R.array.TransparentTheme;
        public static final int BlueTheme = R.array.BlueTheme;
        public static final int NightTheme = R.array.NightTheme;
        public static final int PinkTheme = R.array.PinkTheme;
        public static final int RedTheme = R.array.RedTheme;
        /**
         * common_dialog is the only real R.style id in this class, the kind a Dialog constructor
         * or setTheme takes as a theme.
         */
        public static final int common_dialog = R.style.common_dialog;
    }

    /** Indexes into a theme array (res/values/videosdk_themes.xml lists the items in this order). */
    public static class styleable {
        /**
         * Literal indexes that aapt does not generate, so nothing checks them against the XML.
         * Inserting, removing or reordering an item in a theme array shifts every later index, and
         * pages then read the wrong value with no error.
         */
        public static final int NewsSDKTheme_newssdk_portal_bg_color = 0;
        public static final int NewsSDKTheme_newssdk_title_bg_color = 1;
        public static final int NewsSDKTheme_newssdk_title_divider_color = 2;
        public static final int NewsSDKTheme_newssdk_title_font_normal_color = 3;
        public static final int NewsSDKTheme_newssdk_title_font_select_color = 4;
        public static final int NewsSDKTheme_newssdk_title_edit_bg = 5;
        /**
         * The getter must match what the XML item holds: getColor for a colour, getDrawable or
         * getResourceId for a drawable reference; the index alone says nothing about which.
         */
        public static final int NewsSDKTheme_newssdk_title_edit_add_img = 6;
        public static final int NewsSDKTheme_newssdk_listview_divider = 7;
        public static final int NewsSDKTheme_newssdk_listview_divider_video = 8;
        /**
         * Worked example:
         * obtainTypedArray(style.BlueTheme).getColor(NewsSDKTheme_newssdk_tip_font_color,
         * fallback) reads item 9, the tenth item of the BlueTheme array.
         */
        public static final int NewsSDKTheme_newssdk_tip_font_color = 9;
        public static final int NewsSDKTheme_newssdk_tip_bg_color = 10;
        public static final int NewsSDKTheme_newssdk_common_font_color = 11;
        public static final int NewsSDKTheme_newssdk_common_font_color_hasread = 12;
        public static final int NewsSDKTheme_newssdk_common_font_color_second_level = 13;
        public static final int NewsSDKTheme_newssdk_common_ignore_bg = 14;
        public static final int NewsSDKTheme_newssdk_common_ignore_top = 15;
        public static final int NewsSDKTheme_newssdk_common_ignore_bottom = 16;
        public static final int NewsSDKTheme_newssdk_icon_comment_white = 17;
        /**
         * Index 18 is the last one, so a theme array needs at least 19 items for every index here
         * to name one of its items. Recycle a TypedArray from obtainTypedArray once its values are
         * read.
         */
        public static final int NewsSDKTheme_newssdk_icon_videoshare_white = 18;
        /**
         * Unlike the indexes above, these come from aapt. AutoRotate is the int array of attribute
         * ids handed to obtainStyledAttributes, and each AutoRotate_ field is a position in that
         * array, kept in step with the declare-styleable by the build.
         */
        public static final int[] AutoRotate = R.styleable.AutoRotate;
        public static final int AutoRotate_newssdk_autoRotateEnable = R.styleable.AutoRotate_newssdk_autoRotateEnable;
        public static final int AutoRotate_newssdk_rotate_CW = R.styleable.AutoRotate_newssdk_rotate_CW;
        /**
         * NewsSDKAttr works the same way: read each attribute with the TypedArray getter that fits
         * its declared format, then recycle the TypedArray.
         */
        public static final int[] NewsSDKAttr = R.styleable.NewsSDKAttr;
        public static final int NewsSDKAttr_newssdk_channel = R.styleable.NewsSDKAttr_newssdk_channel;
        /**
         * Layouts must spell the attribute newssdk_custom_stype, as declared, for this index to
         * find its value.
         */
        public static final int NewsSDKAttr_newssdk_custom_stype = R.styleable.NewsSDKAttr_newssdk_custom_stype;
        public static final int NewsSDKAttr_newssdk_custom_view_width = R.styleable.NewsSDKAttr_newssdk_custom_view_width;
        public static final int NewsSDKAttr_newssdk_enable_inview_searchbar = R.styleable.NewsSDKAttr_newssdk_enable_inview_searchbar;
        public static final int NewsSDKAttr_newssdk_enable_no_image_mode = R.styleable.NewsSDKAttr_newssdk_enable_no_image_mode;
        public static final int NewsSDKAttr_newssdk_enable_pull_to_refresh = R.styleable.NewsSDKAttr_newssdk_enable_pull_to_refresh;
        public static final int NewsSDKAttr_newssdk_force_hide_ignore_button = R.styleable.NewsSDKAttr_newssdk_force_hide_ignore_button;
        public static final int NewsSDKAttr_newssdk_force_ignore_padding = R.styleable.NewsSDKAttr_newssdk_force_ignore_padding;
        public static final int NewsSDKAttr_newssdk_force_jump_video_detail = R.styleable.NewsSDKAttr_newssdk_force_jump_video_detail;
        public static final int NewsSDKAttr_newssdk_force_show_fullscreen = R.styleable.NewsSDKAttr_newssdk_force_show_fullscreen;
        public static final int NewsSDKAttr_newssdk_force_show_on_top = R.styleable.NewsSDKAttr_newssdk_force_show_on_top;
        public static final int NewsSDKAttr_newssdk_refer_scene = R.styleable.NewsSDKAttr_newssdk_refer_scene;
        public static final int NewsSDKAttr_newssdk_refer_subscene = R.styleable.NewsSDKAttr_newssdk_refer_subscene;
        public static final int NewsSDKAttr_newssdk_scene = R.styleable.NewsSDKAttr_newssdk_scene;
        public static final int NewsSDKAttr_newssdk_scene_theme = R.styleable.NewsSDKAttr_newssdk_scene_theme;
        public static final int NewsSDKAttr_newssdk_scene_title_pos = R.styleable.NewsSDKAttr_newssdk_scene_title_pos;
        public static final int NewsSDKAttr_newssdk_subscene = R.styleable.NewsSDKAttr_newssdk_subscene;
    }

    /**
     * Another name for layout with no fields of its own; LayoutResources.videosdk_widget_videoplay
     * and layout.videosdk_widget_videoplay are one field.
     */
    public static class LayoutResources extends layout {
    }

    /**
     * IdResources.vp_title and id.vp_title are the same field; only id declares fields, so edits
     * go there.
     */
    public static class IdResources extends id {
    }

    /**
     * Colour ids under a second name; the getColor rule above holds here too.
     */
    public static class ColorResources extends color {
    }

    /**
     * Drawable ids under a second name, inherited from drawable with nothing added.
     */
    public static class DrawableResources extends drawable {
    }

    /**
     * Inherits both kinds from styleable, the literal NewsSDKTheme_ indexes and the aapt-made
     * AutoRotate and NewsSDKAttr fields, and adds nothing.
     */
    public static class StyleableResources extends styleable {
    }
}
