/*
 * Application entry point that publishes itself through a static context field once created, and
 * keeps a settable reference to one activity for other code to fetch.
 */
package com.braderio.m9ikandian.app;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.support.v4.app.FragmentActivity;

public class AppApplication extends MultiDexApplication {
    public static Context mContext;
    protected FragmentActivity navigator;

    public void setNavigator(FragmentActivity navigator) {
        this.navigator = navigator;
    }

    public FragmentActivity getNavigator() {
        return navigator;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
    }
}
