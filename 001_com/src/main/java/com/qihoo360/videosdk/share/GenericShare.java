package com.qihoo360.videosdk.share;

import android.content.Context;
import android.content.Intent;

/**
 * Sharing without the host's share interface: the system's share chooser with the title and link.
 */
public class GenericShare {

    public static void share(Context context, ShareData data, String chooserTitle) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, data.title);
        send.putExtra(Intent.EXTRA_TEXT, (data.title != null ? data.title + " " : "") + data.shareUrl);
        Intent chooser = Intent.createChooser(send, chooserTitle);
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
