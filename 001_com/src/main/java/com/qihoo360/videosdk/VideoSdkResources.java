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

    public static class string {
        public static final int time_justnow = R.string.time_justnow;
        public static final int time_minutes_before = R.string.time_minutes_before;
        public static final int time_hours_before = R.string.time_hours_before;
        public static final int time_days_before = R.string.time_days_before;
        public static final int time_mouths_before = R.string.time_mouths_before;
        public static final int time_years_before = R.string.time_years_before;
        public static final int time_yesterday = R.string.time_yesterday;
        public static final int time_day_before_yesterday = R.string.time_day_before_yesterday;
        public static final int app_install_number_1 = R.string.app_install_number_1;
        public static final int app_install_number_2 = R.string.app_install_number_2;
        public static final int app_install_number_3 = R.string.app_install_number_3;
    }

    public static class StringResources extends string {
    }

    public static class color {
        public static final int news_img_titlebg = R.color.news_img_titlebg;
    }

    public static class array {
        public static final int NightTheme = R.array.NightTheme;
    }

    /** ThemeManager's themes: the theme arrays. */
    public static class style {
        public static final int DefaultTheme = R.array.DefaultTheme;
        public static final int TransparentTheme = R.array.TransparentTheme;
        public static final int BlueTheme = R.array.BlueTheme;
        public static final int NightTheme = R.array.NightTheme;
        public static final int PinkTheme = R.array.PinkTheme;
        public static final int RedTheme = R.array.RedTheme;
    }

    /** Indexes into a theme array (res/values/videosdk_themes.xml lists the items in this order). */
    public static class styleable {
        public static final int NewsSDKTheme_newssdk_portal_bg_color = 0;
        public static final int NewsSDKTheme_newssdk_title_bg_color = 1;
        public static final int NewsSDKTheme_newssdk_title_divider_color = 2;
        public static final int NewsSDKTheme_newssdk_title_font_normal_color = 3;
        public static final int NewsSDKTheme_newssdk_title_font_select_color = 4;
        public static final int NewsSDKTheme_newssdk_title_edit_bg = 5;
        public static final int NewsSDKTheme_newssdk_title_edit_add_img = 6;
        public static final int NewsSDKTheme_newssdk_listview_divider = 7;
        public static final int NewsSDKTheme_newssdk_listview_divider_video = 8;
        public static final int NewsSDKTheme_newssdk_tip_font_color = 9;
        public static final int NewsSDKTheme_newssdk_tip_bg_color = 10;
        public static final int NewsSDKTheme_newssdk_common_font_color = 11;
        public static final int NewsSDKTheme_newssdk_common_font_color_hasread = 12;
        public static final int NewsSDKTheme_newssdk_common_font_color_second_level = 13;
        public static final int NewsSDKTheme_newssdk_common_ignore_bg = 14;
        public static final int NewsSDKTheme_newssdk_common_ignore_top = 15;
        public static final int NewsSDKTheme_newssdk_common_ignore_bottom = 16;
        public static final int NewsSDKTheme_newssdk_icon_comment_white = 17;
        public static final int NewsSDKTheme_newssdk_icon_videoshare_white = 18;
    }

    public static class StyleableResources extends styleable {
    }
}
