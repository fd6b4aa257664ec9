// Stand-in for the iFlytek speech SDK (can't be had here): the SDK's set-up with the app's id.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

    public static SpeechUtility createUtility(Context context, String params) {
        return new SpeechUtility();
    }
}
