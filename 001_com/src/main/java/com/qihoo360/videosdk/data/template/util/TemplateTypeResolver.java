package com.qihoo360.videosdk.data.template.util;

import com.qihoo360.videosdk.util.codec.KeyEncoder;

import org.json.JSONObject;

/**
 * The card type and the uniqueId of a feed item from the server.
 */
public class TemplateTypeResolver {

    /** The card type the server gives in "type" (1209, 1221 ...), the same in every channel. */
    public static int resolveType(JSONObject json, String channel) {
        return json.optInt("type");
    }

    /** 32 hex digits from the card type and the item's url, so one url in two cards differs. */
    public static String resolveUniqueId(JSONObject json, int contentType) {
        return KeyEncoder.encode(contentType + json.optString("u"));
    }
}
