/*
 * Maps a box's push type id to a new push strategy instance on each call. Several ids share one
 * class: the Wi-Fi pusher serves 1, 2, 4, 5, 7, 8, 11, 15 and 16, NoOpPush serves 100, 12 and 18,
 * and WifiDelayedPush serves 14 and 101.
 */
package com.braderio.m9ikandian.common.push;

/**
 * Creates the push strategy for a box's push type.
 */
public class PushStrategyFactory {
    public static final int PUSH_TYPE_1 = 1;
    public static final int PUSH_TYPE_2 = 2;
    public static final int PUSH_TYPE_3 = 3;
    public static final int PUSH_TYPE_4 = 4;
    public static final int PUSH_TYPE_5 = 5;
    public static final int PUSH_TYPE_6 = 6;
    public static final int PUSH_TYPE_7 = 7;
    public static final int PUSH_TYPE_8 = 8;
    public static final int PUSH_TYPE_9 = 9;
    public static final int PUSH_TYPE_10 = 10;
    public static final int PUSH_TYPE_11 = 11;
    public static final int PUSH_TYPE_12 = 12;
    public static final int PUSH_TYPE_13 = 13;
    public static final int PUSH_TYPE_14 = 14;
    public static final int PUSH_TYPE_15 = 15;
    public static final int PUSH_TYPE_16 = 16;
    public static final int PUSH_TYPE_17 = 17;
    public static final int PUSH_TYPE_18 = 18;


    public static final int PUSH_TYPE_101 = 101;
    public static final int PUSH_TYPE_100 = 100;
    public static final int PUSH_TYPE_NEG100 = -100;

    /**
     * Returns null for ids with no case, so callers check the result before using it.
     */
    public static PushStrategy create(int boxId, String ip) {
        PushStrategy pusher = null;
        switch (boxId) {
            case PUSH_TYPE_100:
                pusher = new NoOpPush();
                break;
            case PUSH_TYPE_1:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_2:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_4:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_5:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_6:
                pusher = new InstallPush();
                break;
            case PUSH_TYPE_7:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_8:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_9:
                pusher = new SonyRegisterTask();
                break;
            case PUSH_TYPE_11:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_12:
                pusher = new NoOpPush();
                break;
            case PUSH_TYPE_13:
                // Types 13 and 17 both push through the ADB connector; 13 waits 6.5 s on the main
                // thread before retrying, 17 waits 5 s on a worker thread.
                pusher = new WifiRetryPush();
                break;
            case PUSH_TYPE_14:
                pusher = new WifiDelayedPush();
                break;
            case PUSH_TYPE_15:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_16:
                pusher = new WifiPusher();
                break;
            case PUSH_TYPE_17:
                pusher = new ThreadedRetryPush();
                break;
            case PUSH_TYPE_18:
                pusher = new NoOpPush();
                break;
            case PUSH_TYPE_101:
                pusher = new WifiDelayedPush();
                break;
            // Unlisted ids, including the declared 3, 10 and -100, leave pusher null.
            default:
                break;
        }
        return pusher;
    }
}
