package com.qihoo360.videosdk.video.net;

import android.text.TextUtils;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.video.model.VideoInfo;
import com.qihoo360.videosdk.video.model.VoteResult;

import org.json.JSONObject;

import java.net.URLEncoder;

/**
 * The video API: a video's details from its info url, and votes (1 zan, 2 cai).
 */
public class VideoApi {

    static final String VOTE_URL = "http://video.example/api/vote";

    /** Blocking; null when the url is empty or the answer can't be read. */
    public static VideoInfo getVideoInfo(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String text = HttpClient.get(url, false);
        return text == null ? null : VideoInfo.parse(text);
    }

    /** Blocking; the result's code is the answer's errno, -1 when there is none. */
    public static VoteResult submitVote(String voteId, int type) {
        VoteResult result = new VoteResult();
        try {
            String text = HttpClient.get(VOTE_URL + "?id=" + URLEncoder.encode(voteId, "UTF-8") + "&type=" + type
                    + "&sign=" + VideoSDK.getSign(), false);
            if (text != null) {
                result.code = new JSONObject(text).optInt("errno", -1);
            }
        } catch (Exception e) {
        }
        return result;
    }
}
