/*
 * Holds the values of a play-list request: box id, play info, two control types, and the app name
 * and version taken from AppConfig when it is built.
 */
package com.braderio.m9ikandian.entity.httpparam;

import com.b.a.j.b.d;
import com.b.a.j.b.e;
import com.braderio.m9ikandian.common.base.AppConfig;

public class PlayListParam implements e {
    @d("boxId")
    private int boxId;
    @d("playInfo")
    private String playInfo;
    @d("controllType")
    private String controlType;
    @d("ctrlType")
    private String ctrlType;
    @d("vType")
    private String vType;
    private String channelType;
    private String channelNumber;
    private String uri;


    /**
     * A box id of zero or less falls back to 1, e.g. -100 gives 1 while 7 stays 7; vType and uri
     * are never set here and stay null.
     */
    public PlayListParam(int mboxId, String mPlayInfo, String mctrlType, String mcontrolType) {
        boxId = 1;
        if (mboxId > 0) {
            boxId = mboxId;
        }
        playInfo = mPlayInfo;
        ctrlType = mctrlType;
        controlType = mcontrolType;
        channelType = AppConfig.appName;
        channelNumber = AppConfig.appVersion;
    }
}
