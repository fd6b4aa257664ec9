package com.qihoo360.videosdk.format;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Splitting on a plain separator (not a pattern), so "a|b" split on "|" gives a and b.
 */
public class StringUtils {

    /** Empty parts are kept; a null or empty text gives an empty list. */
    public static List<String> split(String text, String separator) {
        List<String> parts = new ArrayList<String>();
        if (TextUtils.isEmpty(text)) {
            return parts;
        }
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) >= 0) {
            parts.add(text.substring(start, end));
            start = end + separator.length();
        }
        parts.add(text.substring(start));
        return parts;
    }
}
