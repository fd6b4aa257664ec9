package com.qihoo360.videosdk.share;

import android.text.TextUtils;

/**
 * The image a share shows: the first of an item's images ("a|b|c"), "" for none.
 */
public class ShareUtils {

    public static String buildImageUrl(String images) {
        if (TextUtils.isEmpty(images)) {
            return "";
        }
        int end = images.indexOf('|');
        return (end >= 0 ? images.substring(0, end) : images).trim();
    }
}
