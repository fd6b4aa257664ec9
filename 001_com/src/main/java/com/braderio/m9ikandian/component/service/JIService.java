package com.braderio.m9ikandian.component.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service, started by the splash screen. It has no work of its own; being
 * sticky, it keeps the app's process running.
 */
public class JIService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
