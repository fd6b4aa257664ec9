package com.qihoo360.videosdk.store.item;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.pref.PrefHelper;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.TemplateFactory;

/**
 * Every feed item the lists keep, as its template JSON under its uniqueId, so a list can be
 * rebuilt from its stored ids at the next start.
 */
public class ItemStore {

    private static final String NAME = "video_sdk_items";

    /** null when nothing (or nothing readable) is stored under the id. */
    public static BaseTemplate getTemplate(String uniqueId) {
        return TemplateFactory.parseTemplate(
                PrefHelper.getString(VideoSDK.getContext(), uniqueId, null, NAME));
    }

    /** Stores the template as it is now, replacing what was stored under its uniqueId. */
    public static void update(BaseTemplate template) {
        PrefHelper.setString(VideoSDK.getContext(), template.uniqueId, template.toJsonString(), NAME);
    }
}
