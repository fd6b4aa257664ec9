/*
 * Loads the native tvhelper library once when the class is initialized and exposes its functions
 * as static native methods that take plain ints, strings and an Android Context. The eleven int
 * constants simply name the values 0 through 10.
 */
package com.rendara.tvhelper;

import android.content.Context;

public class TvHelper {
    static{
        // Binds the native methods before any of them is called; if the library cannot be found,
        // this throws UnsatisfiedLinkError and the class fails to initialize.
        System.loadLibrary("tvhelper");
    }

    public static final int STATUS_CODE_0 = 0;
    public static final int STATUS_CODE_1 = 1;
    public static final int STATUS_CODE_2 = 2;
    public static final int STATUS_CODE_3 = 3;
    public static final int STATUS_CODE_4 = 4;
    public static final int STATUS_CODE_5 = 5;
    public static final int STATUS_CODE_6 = 6;
    public static final int STATUS_CODE_7 = 7;
    public static final int STATUS_CODE_8 = 8;
    public static final int STATUS_CODE_9 = 9;
    public static final int STATUS_CODE_10= 10;
    //auth
    public static native boolean auth(Context context);
    //connect
    public static native int connect(int type,String key ,String tvIp);
    //disconnect
    public static native int disconnect();
    //sendInitData
    public static native int sendInitData();
    //HeadBeat
    public static native  int headtBeat();
	public static native int sendKeyEvent(int net_key);
    public static native int open9itvServer(int i,String password);


}
