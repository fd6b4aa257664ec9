package com.qihoo360.videosdk.export.support;

/**
 * The host's activity or fragment lifecycle, handed on to an embedded feed view.
 */
public interface LifeCycleInterface {

    void callOnCreate();

    void callOnNewIntent();

    void callOnDestroy();

    void callOnPause();

    void callOnResume();

    boolean callOnBackPressed();

    void callOnFocus(boolean hasFocus);
}
