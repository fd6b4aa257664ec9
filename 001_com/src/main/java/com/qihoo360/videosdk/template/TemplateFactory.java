/*
 * Static entry points that turn raw JSON strings into templates. parseResList and parseVideoList
 * take a whole server response, check that "errno" is 0, dig out the item array and pass it to the
 * news or list parser together with the request and timestamps. parseTemplate restores one
 * serialized template by dispatching on its "tt" type code. Parse errors are logged and turn into
 * a null result.
 */
package com.qihoo360.videosdk.template;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.videosdk.scene.request.ServiceRequest;
import com.qihoo360.videosdk.scene.request.impl.SceneRequest;
import com.qihoo360.videosdk.scene.request.impl.VideoRequest;
import com.qihoo360.videosdk.template.parser.CardTemplate;
import com.qihoo360.videosdk.template.parser.ListTemplateParser;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.data.template.model.VideoTemplate;
import com.qihoo360.videosdk.template.parser.ZoneTemplateParser;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TemplateFactory {

    /**
     * 解析 {@link BaseTemplate} 列表
     */
    public static List<BaseTemplate> parseResList(final Context context, final long requestTs, final long responseTs, final ServiceRequest request,
                                                  final String jsonString) {
        // Any Exception is logged and gives null. This covers malformed text, a response without a
        // "data" object (the optJSONArray call then hits null) and a request that is not a
        // SceneRequest.
        try {
            final JSONObject json = new JSONObject(jsonString);
            final int errno = json.optInt("errno");
            List<BaseTemplate> list = null;
            // A nonzero errno yields null, not an empty list. A missing "res" array reaches
            // parseList as null and comes back as an empty list.
            if (errno == 0) {
                final JSONObject data = json.optJSONObject("data");
                final JSONArray items = data.optJSONArray("res");
                // The response-level "sid" becomes the sessionId of every parsed item.
                list = NewsTemplate.parseList(context, requestTs, responseTs, (SceneRequest) request, items, json.optString("sid"));
            }
            return list;
        } catch (final Exception ignore) {
            Log.e("TemplateFactory", "" + ignore);
        }
        return null;
    }

    /**
     * 解析 {@link BaseTemplate} 列表
     */
    public static List<BaseTemplate> parseVideoList(final Context context, final long requestTs, final long responseTs, final ServiceRequest request,
                                                    final String jsonString) {
        try {
            final JSONObject json = new JSONObject(jsonString);
            final int errno = json.optInt("errno");
            List<BaseTemplate> list = null;
            if (errno == 0) {
                final JSONObject data = json.optJSONObject("data");
                final JSONArray video = data.optJSONArray("video");
                // Only the first entry of "video" is read. An empty or missing array throws, and
                // the catch below turns that into null.
                final JSONObject obj = video.getJSONObject(0);
                final JSONArray items = obj.optJSONArray("values");
                // The request must be a VideoRequest; any other type fails the cast, which is
                // logged and gives null.
                list = ListTemplateParser.parseList(context, requestTs, responseTs, (VideoRequest) request, items);
            }
            return list;
        } catch (final Exception ignore) {
            Log.e("TemplateFactory", "" + ignore);
        }
        return null;
    }

    /**
     * 解析 {@link BaseTemplate}
     */
    public static BaseTemplate parseTemplate(final String jsonString) {
        // A null or empty string yields null without any parsing.
        if (!TextUtils.isEmpty(jsonString)) {
            BaseTemplate t = null;
            // Only JSONException is caught here, which the JSONObject constructor throws for
            // malformed text.
            try {
                final JSONObject json = new JSONObject(jsonString);
                final int templateType = json.optInt("tt");
                // Type 10 and any code not listed leave t null, so the caller gets null.
                if (templateType == 3) {
                    t = NewsTemplate.parseNews(jsonString);
                } else if (templateType == 4) {
                    t = ListTemplateParser.parseListTemplate(jsonString);
                } else if (templateType == 5) {
                    t = CardTemplate.parseCard(jsonString);
                } else if (templateType == 7) {
                    // 视频
                    t = VideoTemplate.parseVideo(jsonString);
                } else if (templateType == 10) {
                    // 不需要返回
                } else if (templateType == 11) {
                    t = ZoneTemplateParser.parseZone(jsonString);
                }
            } catch (final JSONException ignore) {
                Log.e("TemplateFactory", "" + ignore);
            }
            return t;
        }
        return null;
    }

}
