/*
 * Holds the short-video channel ids and builds the channel-list JSON from a list of tabs. Each tab
 * name is matched against a fixed set of names and replaced by a prewritten JSON object with its
 * own id and seq. The objects are joined, in the order of the tabs, inside {"channel_list":[...]}.
 * The singleton only keeps a Context and plays no part in building the JSON.
 */
package com.braderio.m9ikandian.common.search;

import android.content.Context;
import android.text.TextUtils;

import com.braderio.m9ikandian.entity.ShortVideoTabInfo;

import java.util.List;

public class ShortVideoChannels {

    private static ShortVideoChannels instance;

    private Context mContext;

    /**
     * Not synchronized; the first caller's context is kept and later contexts are ignored.
     */
    public static ShortVideoChannels getInstance(Context context) {
        if (instance == null)
            instance = new ShortVideoChannels(context);
        return instance;
    }

    private ShortVideoChannels(Context context) {
        init(context);
    }

    /**
     * These ids equal the id values that buildChannelJson writes into the JSON for the same names.
     */
    public static final int CHANNEL_RECOMMEND = 0; //推荐

    public static final int CHANNEL_MOVIE = 8;  //影视

    public static final int CHANNEL_LIFE = 18;  //生活

    public static final int CHANNEL_SOCIETY = 3;  //社会

    public static final int CHANNEL_ENTERTAINMENT = 1;  //娱乐

    public static final int CHANNEL_MUSIC = 13;  //音乐

    public static final int CHANNEL_COMEDY = 2;   //搞笑

    public static final int CHANNEL_SPORTS = 12;   //体育

    public static final int CHANNEL_TECH = 7;   //科技

    public static final int CHANNEL_MILITARY = 19;  //军事

    /**
     * List address bases; the two channel forms end with channel_id=, ready for a channel number.
     */
    public static final String LIST_URL_360 = "http://v.sj.360.cn/pc/list?notad=1&channel_id=";

    public static final String LIST_URL_KAN_DEFAULT = "http://k.360kan.com/pc/list?channel_id=0&notad=1&dl=YOUR_DL_ID";

    public static final String LIST_URL_KAN_CHANNEL = "http://k.360kan.com/pc/list?notad=1&dl=YOUR_DL_ID&channel_id=";

    private void init(Context context) {
        this.mContext = context;
    }


    /**
     * An empty list gives {"channel_list":[]}. Duplicate names give duplicate objects, since
     * nothing removes them.
     */
    public static String buildChannelJson(List<ShortVideoTabInfo> mVideoTabList) {

        StringBuilder rs = new StringBuilder("{\"channel_list\":[");

        for (int i = 0; i < mVideoTabList.size(); i++) {
            ShortVideoTabInfo shortVideoTabInfo = mVideoTabList.get(i);
            String item = null;

            // A null tab, an empty name or a name outside the fixed set leaves item null, and the
            // tab is skipped.
            if (shortVideoTabInfo == null || TextUtils.isEmpty(shortVideoTabInfo.getName())) {
                item = null;
            } else {

                // 推荐 is written out under the name 必看 with id 0. seq is fixed per name and not
                // taken from the tab's position, so the output follows the input order while seq
                // keeps its own ranking. 冷知识, 游戏 and 汽车 (ids 32, 11, 23) have no CHANNEL_
                // constant.
                if (shortVideoTabInfo.getName().equals("推荐")) {
                    item = "{\"name\":\"必看\",\"id\":0,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"1\"}";
                } else if (shortVideoTabInfo.getName().equals("搞笑")) {
                    item = "{\"name\":\"搞笑\",\"id\":2,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"2\"}";
                } else if (shortVideoTabInfo.getName().equals("音乐")) {
                    item = "{\"name\":\"音乐\",\"id\":13,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"3\"}";
                } else if (shortVideoTabInfo.getName().equals("社会")) {
                    item = "{\"name\":\"社会\",\"id\":3,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"4\"}";
                } else if (shortVideoTabInfo.getName().equals("影视")) {
                    item = "{\"name\":\"影视\",\"id\":8,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"5\"}";
                } else if (shortVideoTabInfo.getName().equals("生活")) {
                    item = "{\"name\":\"生活\",\"id\":18,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"6\"}";

                } else if (shortVideoTabInfo.getName().equals("冷知识")) {
                    item = "{\"name\":\"冷知识\",\"id\":32,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"7\"}";

                } else if (shortVideoTabInfo.getName().equals("军事")) {
                    item = "{\"name\":\"军事\",\"id\":19,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"8\"}";

                } else if (shortVideoTabInfo.getName().equals("娱乐")) {
                    item = "{\"name\":\"娱乐\",\"id\":1,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"9\"}";

                } else if (shortVideoTabInfo.getName().equals("科技")) {
                    item = "{\"name\":\"科技\",\"id\":7,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"10\"}";

                } else if (shortVideoTabInfo.getName().equals("体育")) {
                    item = "{\"name\":\"体育\",\"id\":12,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"11\"}";

                } else if (shortVideoTabInfo.getName().equals("游戏")) {
                    item = "{\"name\":\"游戏\",\"id\":11,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"12\"}";

                } else if (shortVideoTabInfo.getName().equals("汽车")) {
                    item = "{\"name\":\"汽车\",\"id\":23,\"status\":\"1\",\"red_dot\":\"0\",\"seq\":\"13\"}";

                }
            }

            if (item != null) {
                // A comma goes in only when the last character is not the opening bracket, which
                // is true for every item after the first one written. For tabs 搞笑, null, 汽车 the
                // result is {"channel_list":[{…"id":2…},{…"id":23…}]}.
                if (rs.charAt(rs.length() - 1) != '[') {
                    rs.append(',');
                }
                rs.append(item);
            }

        }

        rs.append("]}");
        return rs.toString();
    }
}
