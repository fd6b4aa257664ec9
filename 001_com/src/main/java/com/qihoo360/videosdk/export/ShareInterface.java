package com.qihoo360.videosdk.export;

import android.content.Context;

/**
 * The host's share channels: the SDK's share sheet hands each choice to these, with the short
 * link of the item.
 */
public interface ShareInterface {

    void doShareToTimeline(Context context, String url, String imageUrl, String text);

    void doShareToWechat(Context context, String url, String imageUrl, String title, String text);

    void doShareToQQ(Context context, String url, String imageUrl, String title, String text);

    void doShareToQZone(Context context, String url, String imageUrl, String title, String text);

    void doShareToWeibo(Context context, String imageUrl, String text);

    void doShareToWhatsapp(Context context, String url, String text);
}
