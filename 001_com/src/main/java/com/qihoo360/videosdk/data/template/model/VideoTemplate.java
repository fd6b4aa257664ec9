package com.qihoo360.videosdk.data.template.model;

import com.qihoo360.videosdk.template.parser.ListTemplateParser;

/**
 * A related video (template type 7): the items of a related-videos list.
 */
public class VideoTemplate extends ListTemplateParser {

    /** Restores a video written by toJsonString; null for text that is not a JSON object. */
    public static VideoTemplate parseVideo(String jsonString) {
        return (VideoTemplate) restore(new VideoTemplate(), jsonString);
    }
}
