package com.braderio.m9ikandian.app;

import android.content.Context;
import android.support.v4.app.z;

public class AppApplication extends android.support.b.c_2 {
    public static Context mContext;
    protected z navigator;

    public void setNavigator(z navigator) {
        this.navigator = navigator;
    }

    public z getNavigator() {
        return navigator;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The static context stays null until onCreate runs.
        mContext = this;
    }
}
