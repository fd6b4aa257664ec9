/*
 * Holds the numeric control types used in packet headers and maps a received type to an empty
 * packet of the matching class. createPacket returns null for any type without a case, so callers
 * must check for null before calling parse.
 */
package com.braderio.m9ikandian.common.command.model;

import com.braderio.m9ikandian.common.packet.payload.AckPacket;
import com.braderio.m9ikandian.common.packet.payload.AppInstallPacket;
import com.braderio.m9ikandian.common.packet.payload.AppLaunchInfo;
import com.braderio.m9ikandian.common.packet.payload.AppNamePacket;
import com.braderio.m9ikandian.common.packet.payload.AppPanelPacket;
import com.braderio.m9ikandian.common.packet.payload.AppStatusPacket;
import com.braderio.m9ikandian.common.packet.payload.MemoryInfoPacket;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.packet.payload.SimplePacket;
import com.braderio.m9ikandian.common.packet.payload.TvInfoPacket;
import com.braderio.m9ikandian.common.command.model.response.AppInfo2;
import com.braderio.m9ikandian.common.command.model.response.AppNameResp;
import com.braderio.m9ikandian.common.command.model.response.AppProgressInfo;
import com.braderio.m9ikandian.common.command.model.response.AppUninstallMessage;
import com.braderio.m9ikandian.common.command.model.response.PlayResult;
import com.braderio.m9ikandian.common.command.model.response.PlayStatusMessage;
import com.braderio.m9ikandian.common.command.model.response.TvVoice;

/**
 * packet工厂
 */
public class PacketFactory {

    /**
     * 服务器启动视频播放
     */
    public static final int CTRL_TYPE_1 = 1;

    public static final int CTRL_TYPE_2 = 2;

    public static final int CTRL_TYPE_10 = 10;

    public static final int CTRL_TYPE_11 = 11;

    public static final int CTRL_TYPE_12 = 12;

    public static final int CTRL_TYPE_13 = 13;

    public static final int CTRL_TYPE_14 = 14;

    public static final int CTRL_TYPE_15 = 15;

    public static final int CTRL_TYPE_16 = 16;

    public static final int CTRL_TYPE_18 = 18;

    /**
     * app的包名和app名字
     */
    public static final int CTRL_TYPE_19 = 19;

    public static final int CTRL_TYPE_21 = 21;

    /**
     * TV返回内存清理信息.
     */
    public static final int CTRL_TYPE_22 = 22;

    /**
     * Default header type of AppPanelPacket, which createPacket also maps back to that class.
     */
    public static final int CTRL_TYPE_23 = 23;

    /**
     * SimplePacket's header type, mapped back to SimplePacket by createPacket.
     */
    public static final int CTRL_TYPE_24 = 24;

    public static final int CTRL_TYPE_25 = 25;

    public static final int CTRL_TYPE_26 = 26;

    public static final int CTRL_TYPE_27 = 27;

    public static final int CTRL_TYPE_28 = 28;

    /**
     * TV端返回内存信息.
     */
    public static final int CTRL_TYPE_30 = 30;

    /**
     * app的详情（包名+url)
     */
    public static final int CTRL_TYPE_32 = 32;

    public static final int CTRL_TYPE_33 = 33;


    public static final int CTRL_TYPE_34 = 34;

    public static final int CTRL_TYPE_35 = 35;

    public static final int CTRL_TYPE_36 = 36;


    public static final int CTRL_TYPE_37 = 37;

    /**
     * Header type of KeyCodePacket; createPacket has no case for it.
     */
    public static final int CTRL_TYPE_102 = 102;


    /**
     * Set by PlayListPacket.applyPlayListJson when the server's ctrlType is not "com_play";
     * createPacket has no case for it.
     */
    public static final int CTRL_TYPE_38 = 38;

    public static final int CTRL_TYPE_39 = 39;

    public static final int CTRL_TYPE_40 = 40;

    /**
     * app列表
     */
    public static final int CTRL_TYPE_41 = 41;

    /**
     * key事件
     */
    public static final int CTRL_TYPE_42 = 42;

    /**
     * Header type sent by KeyPacket's two-argument constructor, while received type 42 is what
     * createPacket maps to KeyPacket.
     */
    public static final int CTRL_TYPE_43 = 43;


    /**
     * Header type of PlayStationPacket.
     */
    public static final int CTRL_TYPE_44 = 44;

    /**
     * volume事件
     */
    public static final int CTRL_TYPE_45 = 45;

    public static final int CTRL_TYPE_46 = 46;

    public static final int CTRL_TYPE_47 = 47;

    public static final int CTRL_TYPE_48 = 48;

    public static final int CTRL_TYPE_49 = 49;

    /**
     * 播放进度
     */
    public static final int CTRL_TYPE_50 = 50;

    /**
     * Header type of KeywordPacket; createPacket has no case for it.
     */
    public static final int CTRL_TYPE_51 = 51;

    public static final int CTRL_TYPE_52 = 52;

    /**
     * ServerInfoPacket sends this type and createPacket maps it back to that class.
     */
    public static final int CTRL_TYPE_100 = 100;

    public static final int CTRL_TYPE_101 = 101;

    /**
     * AckPacket uses this type when sent and when built by createPacket.
     */
    public static final int CTRL_TYPE_301 = 301;

    public static final int CTRL_TYPE_401 = 401;

    public static final int CTRL_TYPE_502 = 502;

    /**
     * Builds a new instance on each call, so parsed packets never share state. The returned
     * object's header type comes from its own constructor, not from ctrlType. A KeyPacket or
     * PositionPacket built here therefore keeps 0, while a PlayListPacket for type 1 keeps 1.
     */
    public static BasePacket createPacket(int ctrlType) {
        BasePacket packet = null;
        switch (ctrlType) {
            // Type 1 is also AppDetailPacket's header type, but received type-1 bodies are always
            // built as PlayListPacket.
            case CTRL_TYPE_1:
                packet = new PlayListPacket();
                break;

            case CTRL_TYPE_24:
                packet = new SimplePacket();
                break;
            case CTRL_TYPE_30:
                packet = new MemoryInfoPacket();
                break;

            case CTRL_TYPE_32:
                packet = new AppInstallPacket();
                break;
            case CTRL_TYPE_36:
                packet = new TvInfoPacket();
                break;

            case CTRL_TYPE_37:
                packet = new AppStatusPacket();
                break;

            case CTRL_TYPE_100:
                packet = new ServerInfoPacket();
                break;
            case CTRL_TYPE_11:
                packet = new AppInfo2();
                break;
            case CTRL_TYPE_15:
                packet = new AppProgressInfo();
                break;

            case CTRL_TYPE_16:
                packet = new PlayStatusMessage();
                break;

            case CTRL_TYPE_19:
                packet = new AppNamePacket();
                break;

            case CTRL_TYPE_27:
                packet = new AppUninstallMessage();
                break;

            case CTRL_TYPE_23:
                packet = new AppPanelPacket();
                break;

            case CTRL_TYPE_18:
                packet = new AppLaunchInfo();
                break;

            case CTRL_TYPE_22:
                packet = new MemoryCleanPacket();
                break;

            case CTRL_TYPE_39:
                packet = new AppNameResp();
                break;

            // Received type 42 maps here even though outgoing KeyPacket frames carry 43.
            case CTRL_TYPE_42:
                packet = new KeyPacket();
                break;

            case CTRL_TYPE_26:
                packet = new AppLaunchMessage();
                break;

            case CTRL_TYPE_46:
                packet = new ClosePacket();
                break;

            // The no-arg constructor leaves header 0, though PositionPacket(String) sends type 50.
            case CTRL_TYPE_50:
                packet = new PositionPacket();

                break;

            case CTRL_TYPE_13:
                packet = new PlayResult();
                break;

            case CTRL_TYPE_401:
                packet = new TvVoice();
                break;

            case CTRL_TYPE_301:
                packet = new AckPacket();
                break;

            // Types such as 45 (VolumePacket) or 41 (AppListPacket) land here and the method
            // returns null.
            default:
                break;
        }
        return packet;
    }

}
