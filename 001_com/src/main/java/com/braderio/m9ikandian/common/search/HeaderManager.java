/*
 * Saves the last update date of the home tab and of each home content tab in the "header_info"
 * preferences. It turns a saved date back into a header map with If-Modified-Since, so a later
 * request asks only for content changed since then. A content tab's date must be saved and read
 * with the same id. Every get call builds a new map and also stores it in the shared headers
 * field.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.LinkedHashMap;

public class HeaderManager {

    public static HeaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new HeaderManager(context);
        }
        return instance;
    }

    private HeaderManager(Context context) {
        mContext = context;
    }

    /**
     * The get methods replace the map themselves, so calling this first is not needed for them.
     */
    public void init() {
        headers = new LinkedHashMap<>();
    }

    /**
     * 保存首页tab的最新更新时间
     */
    public void saveHomeTabDate(String date) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("Date_HomeTab", date);
        // commit writes to disk before returning, so a read that follows sees the new date.
        editor.commit();
    }


    public LinkedHashMap<String, String> getHomeTabHeaders() {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String date = prefs.getString("Date_HomeTab", "");
        headers = new LinkedHashMap<>();
        // With nothing saved the default "" leaves the map empty, and the request goes out without
        // a conditional header.
        if (!TextUtils.isEmpty(date)) {
            headers.put("If-Modified-Since", date);
        }
        return headers;
    }


    /**
     * 保存首页内容tab的最新更新时间
     */
    public void saveHomeContentDate(String id, String date) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        // One key per tab id; a null id gives the key "Date_HomeContentTab_null" through string
        // concatenation.
        editor.putString("Date_HomeContentTab_" + id, date);
        editor.commit();
    }


    public LinkedHashMap<String, String> getHomeContentHeaders(String id) {
        SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads the key that saveHomeContentDate wrote for the same id.
        String date = prefs.getString("Date_HomeContentTab_" + id, "");
        headers = new LinkedHashMap<>();
        if (!TextUtils.isEmpty(date)) {
            headers.put("If-Modified-Since", date);
        }
        return headers;
    }

    public static final String LOG_TAG = "HeaderManager";
    private static final String PREFS_NAME = "header_info";
    private Context mContext;
    public static HeaderManager instance;
    private LinkedHashMap<String, String> headers;


}
