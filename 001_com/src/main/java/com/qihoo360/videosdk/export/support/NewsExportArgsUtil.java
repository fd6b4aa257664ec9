/*
 * Each fetch* method pairs one extra_key_* constant with one of three private readers, intOf,
 * boolOf or stringOf, which check the Bundle for null before reading it. No state is kept, so the
 * methods can be called in any order. The template and scene-data readers hand back raw JSON text,
 * and conventJsonStringToListData turns the template-list text into a list of strings.
 */
package com.qihoo360.videosdk.export.support;

import android.os.Bundle;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the start options a host (or a page of the SDK) puts in a Bundle under the extra_key_*
 * keys. A missing key gives 0, false or null; a null Bundle too.
 */
public class NewsExportArgsUtil {

    /**
     * These strings are the contract with whoever fills the Bundle; renaming a key on one side
     * only makes its fetch quietly return the default, with no error.
     */
    private static final String KEY_SCENE = "extra_key_scene";
    private static final String KEY_SUBSCENE = "extra_key_subscene";
    private static final String KEY_REFER_SCENE = "extra_key_refer_scene";
    private static final String KEY_REFER_SUBSCENE = "extra_key_refer_subscene";
    private static final String KEY_CUSTOM_VIEW_WIDTH = "extra_key_custom_view_width";
    private static final String KEY_SCENE_THEME = "extra_key_scene_theme";
    private static final String KEY_SCENE_TITLE_POS = "extra_key_scene_title_pos";
    private static final String KEY_ENABLE_PULL_TO_REFRESH = "extra_key_enable_pull_to_refresh";
    private static final String KEY_ENABLE_INVIEW_SEARCHBAR = "extra_key_enable_inview_searchbar";
    private static final String KEY_FORCE_IGNORE_PADDING = "extra_key_force_ignore_padding";
    private static final String KEY_FORCE_HIDE_IGNORE_BUTTON = "extra_key_force_hide_ignore_button";
    private static final String KEY_FORCE_JUMP_VIDEO_DETAIL = "extra_key_force_jump_video_detail";
    private static final String KEY_FORCE_SHOW_ON_TOP = "extra_key_force_show_on_top";
    private static final String KEY_FORCE_SHOW_FULLSCREEN = "extra_key_force_show_fullscreen";
    private static final String KEY_ENABLE_NO_IMAGE_MODE = "extra_key_enable_no_image_mode";
    private static final String KEY_CUSTOM_STYPE = "extra_key_custom_stype";
    private static final String KEY_CHANNEL = "extra_key_channel";
    /**
     * This key and the next differ only by the _list suffix: the first holds a JSON array of
     * template strings, the second a single template.
     */
    private static final String KEY_INITIAL_TEMPLATE_LIST = "extra_key_initial_template_list";
    private static final String KEY_INITIAL_TEMPLATE = "extra_key_initial_template";
    private static final String KEY_SCENE_COMM_DATA = "extra_key_scene_comm_data";

    public static int fetchScene(Bundle bundle) {
        // Bundle.getInt gives 0 both for a missing key and for a value stored under another type,
        // so a scene put as a String or long also reads as 0.
        return intOf(bundle, KEY_SCENE);
    }

    public static int fetchSubscene(Bundle bundle) {
        return intOf(bundle, KEY_SUBSCENE);
    }

    public static int fetchReferScene(Bundle bundle) {
        return intOf(bundle, KEY_REFER_SCENE);
    }

    public static int fetchReferSubscene(Bundle bundle) {
        return intOf(bundle, KEY_REFER_SUBSCENE);
    }

    public static int fetchCustomViewWidth(Bundle bundle) {
        return intOf(bundle, KEY_CUSTOM_VIEW_WIDTH);
    }

    public static int fetchSceneTheme(Bundle bundle) {
        return intOf(bundle, KEY_SCENE_THEME);
    }

    public static int fetchSceneTitlePos(Bundle bundle) {
        return intOf(bundle, KEY_SCENE_TITLE_POS);
    }

    public static boolean fetchEnablePullToRefresh(Bundle bundle) {
        return boolOf(bundle, KEY_ENABLE_PULL_TO_REFRESH);
    }

    public static boolean fetchEnableInviewSearchbar(Bundle bundle) {
        return boolOf(bundle, KEY_ENABLE_INVIEW_SEARCHBAR);
    }

    public static boolean fetchForceIgnorePadding(Bundle bundle) {
        return boolOf(bundle, KEY_FORCE_IGNORE_PADDING);
    }

    public static boolean fetchForceHideIgnoreButton(Bundle bundle) {
        return boolOf(bundle, KEY_FORCE_HIDE_IGNORE_BUTTON);
    }

    public static boolean fetchForceJumpVideoDetail(Bundle bundle) {
        return boolOf(bundle, KEY_FORCE_JUMP_VIDEO_DETAIL);
    }

    public static boolean fetchForceShowOnTop(Bundle bundle) {
        return boolOf(bundle, KEY_FORCE_SHOW_ON_TOP);
    }

    public static boolean fetchForceShowFullscreen(Bundle bundle) {
        return boolOf(bundle, KEY_FORCE_SHOW_FULLSCREEN);
    }

    public static boolean fetchEnableNoImageMode(Bundle bundle) {
        return boolOf(bundle, KEY_ENABLE_NO_IMAGE_MODE);
    }

    public static String fetchCustomStype(Bundle bundle) {
        return stringOf(bundle, KEY_CUSTOM_STYPE);
    }

    public static String fetchChannel(Bundle bundle) {
        return stringOf(bundle, KEY_CHANNEL);
    }

    /** A JSON array of template JSON strings, shown on top of a list. */
    public static String fetchInitialTemplateList(Bundle bundle) {
        // Only the raw text is returned; pass it to conventJsonStringToListData to get the list.
        return stringOf(bundle, KEY_INITIAL_TEMPLATE_LIST);
    }

    /** One template JSON string, the item a page opens with. */
    public static String fetchInitialTemplate(Bundle bundle) {
        return stringOf(bundle, KEY_INITIAL_TEMPLATE);
    }

    /** SceneCommData.toJsonString of the page that opened this one. */
    public static String fetchSceneCommData(Bundle bundle) {
        return stringOf(bundle, KEY_SCENE_COMM_DATA);
    }

    /**
     * The strings of a JSON array; null for null or unparsable text.
     */
    public static List<String> conventJsonStringToListData(String json) {
        // Null text returns at once, before any parsing.
        if (json == null) {
            return null;
        }
        try {
            JSONArray array = new JSONArray(json);
            List<String> list = new ArrayList<String>();
            for (int i = 0; i < array.length(); i++) {
                // optString gives the text form of an entry that is not a string, so ["a", 5]
                // becomes "a" and "5".
                list.add(array.optString(i));
            }
            // Text "[]" gives an empty list, which callers can tell apart from the null returned
            // on failure.
            return list;
        } catch (Exception e) {
            // Text that is not a JSON array, such as the object "{}", lands here and gives null.
            return null;
        }
    }

    private static int intOf(Bundle bundle, String key) {
        return bundle != null ? bundle.getInt(key) : 0;
    }

    private static boolean boolOf(Bundle bundle, String key) {
        // The && stops at a null Bundle and gives false before getBoolean is reached.
        return bundle != null && bundle.getBoolean(key);
    }

    private static String stringOf(Bundle bundle, String key) {
        // getString gives null for a missing key, the same result as for a null Bundle.
        return bundle != null ? bundle.getString(key) : null;
    }
}
