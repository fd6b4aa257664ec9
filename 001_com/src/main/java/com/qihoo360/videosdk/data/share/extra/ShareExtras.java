package com.qihoo360.videosdk.data.share.extra;

import com.qihoo360.videosdk.template.parser.NewsTemplate;

/**
 * What a share of a list item carries besides the link: the item's video url.
 */
public class ShareExtras {

    public String videoUrl;

    public static ShareExtras from(NewsTemplate template) {
        ShareExtras extras = new ShareExtras();
        extras.videoUrl = template.videoUrl;
        return extras;
    }
}
