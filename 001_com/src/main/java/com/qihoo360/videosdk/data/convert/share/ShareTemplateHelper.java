package com.qihoo360.videosdk.data.convert.share;

import com.qihoo360.videosdk.template.parser.NewsTemplate;

/**
 * The shared item, as it travels with a share: its JSON.
 */
public class ShareTemplateHelper {

    public static String serialize(NewsTemplate template) {
        return template.toJsonString();
    }
}
