package com.qihoo360.videosdk.video.widget;

import android.os.Handler;
import android.os.Message;

/**
 * A main-thread Handler that hands each message to its callback.
 */
public class MessageHandler extends Handler {

    public interface HandlerCallback {
        void handleMessage(Message msg);
    }

    private final HandlerCallback callback;

    public MessageHandler(HandlerCallback callback) {
        this.callback = callback;
    }

    @Override
    public void handleMessage(Message msg) {
        callback.handleMessage(msg);
    }
}
