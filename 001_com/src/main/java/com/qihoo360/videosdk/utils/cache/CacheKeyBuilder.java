package com.qihoo360.videosdk.utils.cache;

/**
 * Keys of the SDK's stores and registries. Every key of a scene starts with its sceneKey, so a
 * scene's entries can be found by prefix: "8001_2_" for scene 8001, subscene 2.
 */
public class CacheKeyBuilder {

    public static String sceneKey(int scene, int subscene) {
        return scene + "_" + subscene + "_";
    }

    /** A channel's list in a scene: "8001_2_c_video_3". */
    public static String channelKey(int scene, int subscene, String channel) {
        return sceneKey(scene, subscene) + "c_" + channel;
    }

    /** One item in a scene. */
    public static String uniqueIdKey(int scene, int subscene, String uniqueId) {
        return sceneKey(scene, subscene) + "u_" + uniqueId;
    }

    /**
     * A request kind (action) for a channel of a scene: "8001_2_0_video". A policy stored for
     * channel "" covers every channel of that action.
     */
    public static String build(int scene, int subscene, int action, String channel) {
        return sceneKey(scene, subscene) + action + "_" + channel;
    }
}
