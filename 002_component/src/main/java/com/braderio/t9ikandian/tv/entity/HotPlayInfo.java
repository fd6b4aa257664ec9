/*
 * Holds the recommendation answer in three levels: groups, each with a type and a list of videos,
 * and each video with its name, picture, remark and a list of play resources. The fields carry the
 * answer's key names, as in {"list":[{"type":"bigHorizonVideo","list":[]}]}, and have getters
 * only. A group may come with an empty list; the main screen then does nothing when OK is pressed
 * on its tile.
 */
package com.braderio.t9ikandian.tv.entity;

import java.util.List;

/**
 * The recommendations of the main screen (recommend.action): groups by type
 * ("bigHorizonVideo", "smallHorizonVideo"), each a list of videos with their play resources.
 */
public class HotPlayInfo {

    /**
     * Null until filled; this outer list holds the groups, not the videos.
     */
    private List<ListBeanX> list;

    public List<ListBeanX> getList() {
        return list;
    }

    /** One group of recommendations. */
    public static class ListBeanX {

        private String type;
        private List<ListBean> list;

        public String getType() {
            return type;
        }

        public List<ListBean> getList() {
            return list;
        }

        /** One recommended video: its name, picture, remark and the ways to play it. */
        public static class ListBean {

            private String resourceName;
            private String img;
            private String remark;
            /**
             * When a phone is connected, OK on a tile plays the first resource of this list.
             */
            private List<PlayResourcesBean> playResources;

            public String getResourceName() {
                return resourceName;
            }

            public String getImg() {
                return img;
            }

            public String getRemark() {
                return remark;
            }

            public List<PlayResourcesBean> getPlayResources() {
                return playResources;
            }

            /** One way to play the video: the app that plays it and where. */
            public static class PlayResourcesBean {

                /**
                 * These fields are NewPlayPacket's less appSize, so a resource can be carried into
                 * a play order field by field.
                 */
                private String appId;
                private String appName;
                private String downloadUrl;
                /**
                 * The int fields read 0 when never filled.
                 */
                private int id;
                private int lastIndex;
                private String packageName;
                private int playType;
                private String url;
                private int versionCode;
                private int videoNum;
                private String versionName;
                private String videoId;
                private String playName;
                private int videoType;

                public String getAppId() {
                    return appId;
                }

                public String getAppName() {
                    return appName;
                }

                public String getDownloadUrl() {
                    return downloadUrl;
                }

                public int getId() {
                    return id;
                }

                public int getLastIndex() {
                    return lastIndex;
                }

                public String getPackageName() {
                    return packageName;
                }

                public int getPlayType() {
                    return playType;
                }

                public String getUrl() {
                    return url;
                }

                public int getVersionCode() {
                    return versionCode;
                }

                public int getVideoNum() {
                    return videoNum;
                }

                public String getVersionName() {
                    return versionName;
                }

                public String getVideoId() {
                    return videoId;
                }

                public String getPlayName() {
                    return playName;
                }

                public int getVideoType() {
                    return videoType;
                }
            }
        }
    }
}
