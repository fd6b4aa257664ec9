/*
 * News item template used in two flows. From a server response, parseList walks the item array,
 * parseItem maps each object's short keys onto fields and fills the common fields from the
 * SceneRequest and PlaybackRules, and the kept items go to TemplateSorter. For storage, buildJson
 * writes the fields into one flat object and parseNews reads them back; parseNews takes the common
 * fields from the stored keys instead of recomputing them. getExData decodes exData from Base64 on
 * first use and caches the text in exDataCache.
 */
package com.qihoo360.videosdk.template.parser;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.qihoo360.videosdk.control.PlaybackRules;
import com.qihoo360.videosdk.scene.request.impl.SceneRequest;
import com.qihoo360.videosdk.task.FivePoolTask;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.data.template.util.TemplateSorter;
import com.qihoo360.videosdk.data.template.util.TemplateTypeResolver;
import com.qihoo360.videosdk.format.JsonUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewsTemplate extends BaseTemplate {

    /**
     * 标题
     */
    public String title;
    /**
     * 来源图标
     */
    public String fromIcon;
    /**
     * 新闻链接
     */
    public String url;

    public String rawUrl;

    public String time;

    public String releaseTime;

    public String extraTime;
    /**
     * 内容
     */
    public String content;

    /**
     * Read from the key "a". The exact value "t" makes parseItem force the ignore button hidden.
     */
    public String actionType;
    /**
     * 图片url
     */
    public String picUrl;

    public String mediaId;

    public String imageUrl;

    public String jumpUrl;

    public String extraInfo;
    /**
     * 点赞数
     */
    public String likeNum;
    /**
     * 点踩数
     */
    public String dislikeNum;
    /**
     * 跟帖次数
     */
    public String commentNum;

    public String zcUrl;
    /**
     * 视频地址
     */
    public String videoUrl;

    /**
     * Raw "exData" value as received, possibly Base64. Read it through getExData, which decodes
     * and caches it; buildJson stores this raw form.
     */
    private String exData;

    public String detailApi;

    public String summary;

    public String style;

    /**
     * 公众号名称
     */
    public String publisher;

    public String uniqId;
    /**
     * 播放次数
     */
    public String playNum;

    public String playList;

    public String source;
    /**
     * Filled only by parseItem, from "srcid". parseNews does not read that key, so sourceId stays
     * null after a restore.
     */
    public String sourceId;
    public JSONObject display;

    /**
     * Filled from "userinfo" by both parsers and written back by buildJson under the same key.
     */
    private String userInfo;

    public JSONArray attributes;
    /**
     * 副描述
     */
    public String subDesc;

    public String recKeywords;

    public String directUrl;

    public String gifUrl;

    public String checkTag;

    public String bigImage;

    /**
     * 过滤规则
     */
    public String filter;

    public String filterWord;

    /**
     * Read with optLong, so a missing or non-numeric "showtime" gives 0.
     */
    public long showTime;
    /**
     * 直播
     */
    public String living;

    public String liveDate;

    public String recMedias;

    public String relateApi;

    public String exDataCache;

    /**
     * The native_ fields are read only by parseNews and written by buildJson. parseItem leaves
     * them at their defaults.
     */
    public int nativeTextStyle;

    public String nativeCardClicked;

    public String nativeRelativeNews;

    /**
     * markedFlag, stateTag and exposureReported are runtime state. No parser sets them, so each
     * template starts at false or null, and buildJson does not write them.
     */
    public boolean markedFlag = false;

    public String stateTag;

    public long nativeKeepTopTime;

    /**
     * Both start at -1 for a template built by parseItem. buildJson always writes them, so a
     * buildJson then parseNews round trip keeps -1. parseNews reads them with optInt, so a stored
     * object lacking the keys gives 0 instead.
     */
    public int nativeParentType = -1;
    public int nativeParentPosition = -1;

    public boolean exposureReported = false;

    /**
     * Session id from the response-level "sid" in parseList. It is stored per item under the same
     * "sid" key by buildJson.
     */
    public String sessionId;

    /**
     * Returns the cached text when exDataCache is non-empty. Otherwise it decodes exData as Base64
     * with the default flags, turns the bytes into a String with the platform charset, and caches
     * the result. If decoding throws, for example on an invalid Base64 string, the raw exData is
     * cached and returned instead.
     */
    public String getExData() {
        final String str;
        // The check tests for emptiness. An exData that decodes to an empty string therefore
        // leaves the cache empty, and the decode runs again on every call.
        if (!TextUtils.isEmpty(exDataCache)) {
            str = exDataCache;
        } else {
            // 解码 Base64，失败时保留原始值
            String data = null;
            try {
                data = new String(Base64.decode(exData, Base64.DEFAULT));
                exDataCache = data;
            } catch (final Throwable ignore) {
                exDataCache = exData;
            }
            str = exDataCache;
        }
        return str;
    }

    /**
     * A null array gives an immutable empty list. Otherwise each element is parsed in order, and
     * entries that are not JSON objects or that parseItem returns as null are skipped. The items
     * that remain are passed to TemplateSorter.sort before the list is returned.
     */
    public static List<BaseTemplate> parseList(final Context context, final long requestTs, final long responseTs, final SceneRequest request,
                                               final JSONArray items, final String sessionId) {
        final List<BaseTemplate> list;
        if (items == null) {
            list = Collections.emptyList();
        } else {
            final ArrayList<BaseTemplate> templateList = new ArrayList<BaseTemplate>();
            NewsTemplate t = null;
            for (int i = 0; i < items.length(); i++) {
                try {
                    // The array position i becomes the item's index even when earlier entries were
                    // skipped. For [a, bad, c], the two kept items get index 0 and 2.
                    t = parseItem(context, i, requestTs, responseTs, request, items.getJSONObject(i), sessionId);
                    if (t != null) {
                        // Debug-only trace of each kept item's content type and unique id.
                        if (FivePoolTask.DEBUG) {
                            Log.d("NEWS_SDK_NETWORK", "template type:" + t.contentType);
                            Log.d("NEWS_SDK_NETWORK", "template uniqueid:" + t.uniqueId);
                        }
                        templateList.add(t);
                    }
                } catch (final JSONException ignore) {
                    // 跳过无法读取的条目
                }
            }
            TemplateSorter.sort(templateList);
            list = templateList;
        }
        return list;
    }

    /**
     * A null json gives null. Otherwise request must be non-null, since its mInfo, mAction and
     * mChannel fill the common fields. Text fields come from the server's short keys, and missing
     * keys read as empty strings.
     */
    public static NewsTemplate parseItem(final Context context, final int index, final long requestTs, final long responseTs, final SceneRequest request,
                                         final JSONObject json, final String sessionId) {
        final NewsTemplate t;
        if (json == null) {
            t = null;
        } else {
            t = new NewsTemplate();
            t.sessionId = sessionId;
            t.title = json.optString("f");
            t.fromIcon = json.optString("fromicon");
            t.url = json.optString("u");
            t.rawUrl = json.optString("rawurl");
            t.detailApi = json.optString("detail_api");
            t.time = json.optString("t");
            t.releaseTime = json.optString("r");
            t.extraTime = json.optString("r1");
            t.content = json.optString("c");
            t.actionType = json.optString("a");
            t.picUrl = json.optString("p");
            t.mediaId = json.optString("m");
            t.imageUrl = json.optString("i");
            t.jumpUrl = json.optString("j");
            t.extraInfo = json.optString("x");
            t.likeNum = json.optString("zan_num");
            t.dislikeNum = json.optString("cai_num");
            t.commentNum = json.optString("cmt_num");
            t.zcUrl = json.optString("zcurl");
            t.videoUrl = json.optString("videoUrl");
            t.exData = json.optString("exData");
            t.summary = json.optString("s");
            t.style = json.optString("style");
            t.publisher = json.optString("gzh");
            t.uniqId = json.optString("uniq_id");
            t.playNum = json.optString("pnum");
            t.playList = json.optString("plist");

            t.source = json.optString("source");
            t.sourceId = json.optString("srcid");
            // optJSONObject and optJSONArray give null when the key is missing or holds another
            // type.
            t.display = json.optJSONObject("display");
            t.userInfo = json.optString("userinfo");
            t.attributes = json.optJSONArray("attr");
            t.subDesc = json.optString("subdesc");

            t.recKeywords = json.optString("rec_kws");
            t.directUrl = json.optString("direct");
            t.gifUrl = json.optString("sgif");

            t.checkTag = json.optString("ucheck");

            t.bigImage = json.optString("bimg");

            t.filter = json.optString("filter");
            t.filterWord = json.optString("fword");
            t.showTime = json.optLong("showtime");
            t.living = json.optString("living");
            t.liveDate = json.optString("livedate");

            t.recMedias = json.optString("rec_imedias");

            // relate_api sits inside a nested "webext" object. Without that object, relateApi
            // stays null.
            final JSONObject webext = json.optJSONObject("webext");
            if (webext != null) {
                t.relateApi = webext.optString("relate_api");
            }

            // Fixed at 3, the code for which TemplateFactory.parseTemplate routes stored JSON back
            // to parseNews.
            t.templateType = 3;
            // index is the item's position in the response array, which BY_INDEX sorts on.
            t.index = index;
            t.requestTs = requestTs;
            t.responseTs = responseTs;

            t.scene = request.mInfo.scene;
            t.subscene = request.mInfo.subscene;
            t.referScene = request.mInfo.referScene;
            t.referSubscene = request.mInfo.referSubscene;
            t.customViewWidth = request.mInfo.customViewWidth;
            t.stype = request.mInfo.stype;
            // The four display flags come from PlaybackRules for this scene and subscene.
            // forceHideIgnoreButton may still be overridden below.
            t.forceHideIgnoreButton = PlaybackRules.isForceHideIgnoreButton(request.mInfo.scene, request.mInfo.subscene);
            t.forceJumpVideoDetail = PlaybackRules.isForceJumpVideoDetail(request.mInfo.scene, request.mInfo.subscene);
            t.forceShowOnTop = PlaybackRules.isForceShowOnTop(request.mInfo.scene, request.mInfo.subscene);
            t.forceShowFullscreen = PlaybackRules.isForceShowFullscreen(request.mInfo.scene, request.mInfo.subscene);

            t.action = request.mAction;
            t.channel = request.mChannel;
            // channel must be set before this call, and contentType must be resolved before
            // uniqueId, because resolveUniqueId takes it as input.
            t.contentType = TemplateTypeResolver.resolveType(json, t.channel);
            t.uniqueId = TemplateTypeResolver.resolveUniqueId(json, t.contentType);

            // An action type of exactly "t" forces the ignore button hidden, overriding whatever
            // PlaybackRules returned above. This step must therefore stay after that assignment.
            if (!TextUtils.isEmpty(t.actionType) && t.actionType.equals("t")) {
                t.forceHideIgnoreButton = true;
            }
        }
        return t;
    }

    /**
     * Restores a template written by buildJson. Unlike parseItem it needs no request, because
     * templateType, index, timestamps, scene context, flags, channel, type and unique id are read
     * from their stored keys, along with the native_ fields. Any failure, such as malformed text,
     * is caught and gives null.
     */
    public static NewsTemplate parseNews(final String jsonString) {
        NewsTemplate data = null;
        try {
            final JSONObject json = new JSONObject(jsonString);
            data = new NewsTemplate();
            // sid is read from each stored item here, whereas parseList takes it from the response
            // level.
            data.sessionId = json.optString("sid");
            data.title = json.optString("f");
            data.fromIcon = json.optString("fromicon");
            data.url = json.optString("u");
            data.rawUrl = json.optString("rawurl");
            data.detailApi = json.optString("detail_api");
            data.time = json.optString("t");
            data.releaseTime = json.optString("r");
            data.extraTime = json.optString("r1");
            data.content = json.optString("c");
            data.actionType = json.optString("a");
            data.picUrl = json.optString("p");
            data.mediaId = json.optString("m");
            data.imageUrl = json.optString("i");
            data.jumpUrl = json.optString("j");
            data.extraInfo = json.optString("x");
            data.likeNum = json.optString("zan_num");
            data.dislikeNum = json.optString("cai_num");
            data.commentNum = json.optString("cmt_num");
            data.zcUrl = json.optString("zcurl");
            data.videoUrl = json.optString("videoUrl");
            data.exData = json.optString("exData");
            data.summary = json.optString("s");
            data.style = json.optString("style");
            data.publisher = json.optString("gzh");
            data.uniqId = json.optString("uniq_id");
            data.playNum = json.optString("pnum");
            data.playList = json.optString("plist");

            data.source = json.optString("source");
            data.userInfo = json.optString("userinfo");

            data.display = json.optJSONObject("display");
            data.attributes = json.optJSONArray("attr");
            data.subDesc = json.optString("subdesc");

            data.recKeywords = json.optString("rec_kws");
            data.directUrl = json.optString("direct");
            data.gifUrl = json.optString("sgif");

            data.checkTag = json.optString("ucheck");

            data.bigImage = json.optString("bimg");



            data.filter = json.optString("filter");
            data.filterWord = json.optString("fword");
            data.showTime = json.optLong("showtime");
            data.living = json.optString("living");
            data.liveDate = json.optString("livedate");

            data.recMedias = json.optString("rec_imedias");

            final JSONObject webext = json.optJSONObject("webext");
            if (webext != null) {
                data.relateApi = webext.optString("relate_api");
            }

            // templateType comes from "tt", so a stored object without that key restores as 0
            // rather than 3.
            data.templateType = json.optInt("tt");
            data.index = json.optInt("index");
            data.requestTs = json.optLong("requestTs");
            data.responseTs = json.optLong("responseTs");
            data.scene = json.optInt("scene");
            data.subscene = json.optInt("subscene");
            data.referScene = json.optInt("referScene");
            data.referSubscene = json.optInt("referSubscene");
            data.customViewWidth = json.optInt("customViewWidth");
            data.stype = json.optString("stype");
            data.forceHideIgnoreButton = json.optBoolean("forceHideIgnoreButton");
            data.forceJumpVideoDetail = json.optBoolean("forceJumpVideoDetail");
            data.forceShowOnTop = json.optBoolean("forceShowOnTop");
            data.forceShowFullscreen = json.optBoolean("forceShowFullscreen");
            data.action = json.optInt("action");
            data.channel = json.optString("channel");
            data.contentType = json.optInt("type");
            data.uniqueId = json.optString("uniqueid");

            data.nativeTextStyle = json.optInt("native_text_style");
            data.nativeCardClicked = json.optString("native_card_clicked");
            data.nativeRelativeNews = json.optString("native_relative_news");
            data.nativeKeepTopTime = json.optLong("native_keep_top_timestamp");
            data.nativeParentType = json.optInt("native_parent_type");
            data.nativeParentPosition = json.optInt("native_in_parent_position");

        } catch (final Throwable ignore) {
            // 解析失败时返回 null
            data = null;
        }
        return data;
    }

    @Override
    public String toJsonString() {
        final JSONObject json = buildJson();
        return json != null ? json.toString() : null;
    }

    /**
     * Writes every field that parseNews reads, except sourceId. markedFlag, stateTag, exposureReported
     * and exDataCache are never written.
     */
    public JSONObject buildJson() {
        final JSONObject json = new JSONObject();
        JsonUtil.put(json, "sid", sessionId);
        JsonUtil.put(json, "f", title);
        JsonUtil.put(json, "fromicon", fromIcon);
        JsonUtil.put(json, "u", url);
        JsonUtil.put(json, "rawurl", rawUrl);
        JsonUtil.put(json, "detail_api", detailApi);
        JsonUtil.put(json, "t", time);
        JsonUtil.put(json, "r", releaseTime);
        JsonUtil.put(json, "r1", extraTime);
        JsonUtil.put(json, "c", content);
        JsonUtil.put(json, "a", actionType);
        JsonUtil.put(json, "p", picUrl);
        JsonUtil.put(json, "m", mediaId);
        JsonUtil.put(json, "i", imageUrl);
        JsonUtil.put(json, "j", jumpUrl);
        JsonUtil.put(json, "x", extraInfo);
        JsonUtil.put(json, "zan_num", likeNum);
        JsonUtil.put(json, "cai_num", dislikeNum);
        JsonUtil.put(json, "cmt_num", commentNum);
        JsonUtil.put(json, "zcurl", zcUrl);
        JsonUtil.put(json, "videoUrl", videoUrl);
        // exData is written raw rather than the decoded cache. parseNews therefore gets the same
        // Base64 text back, and getExData decodes it anew.
        JsonUtil.put(json, "exData", exData);
        JsonUtil.put(json, "s", summary);
        JsonUtil.put(json, "style", style);
        JsonUtil.put(json, "gzh", publisher);
        JsonUtil.put(json, "uniq_id", uniqId);
        JsonUtil.put(json, "pnum", playNum);
        JsonUtil.put(json, "plist", playList);
        JsonUtil.put(json, "source", source);
        // display and attributes are passed as JSON values, which parseNews reads back with
        // optJSONObject and optJSONArray.
        JsonUtil.put(json, "display", display);
        JsonUtil.put(json, "userinfo", userInfo);
        JsonUtil.put(json, "attr", attributes);
        JsonUtil.put(json, "subdesc", subDesc);
        JsonUtil.put(json, "rec_kws", recKeywords);
        JsonUtil.put(json, "direct", directUrl);
        JsonUtil.put(json, "sgif", gifUrl);
        JsonUtil.put(json, "ucheck", checkTag);
        JsonUtil.put(json, "bimg", bigImage);

        JsonUtil.put(json, "filter", filter);
        JsonUtil.put(json, "fword", filterWord);
        JsonUtil.put(json, "showtime", showTime);
        JsonUtil.put(json, "living", living);
        JsonUtil.put(json, "livedate", liveDate);
        JsonUtil.put(json, "rec_imedias", recMedias);

        // webext is nested only when relateApi is non-empty, matching the shape parseItem and
        // parseNews read. An empty relateApi therefore comes back as null after a round trip.
        if (!TextUtils.isEmpty(relateApi)) {
            final JSONObject webext = new JSONObject();
            JsonUtil.put(webext, "relate_api", relateApi);
            JsonUtil.put(json,"webext",webext);
        }

        // The common fields use the same keys as BaseTemplate.fillJson, plus customViewWidth.
        // forceIgnorePadding is not written.
        JsonUtil.putInt(json, "tt", templateType);
        JsonUtil.putInt(json, "index", index);

        JsonUtil.put(json, "requestTs", requestTs);
        JsonUtil.put(json, "responseTs", responseTs);

        JsonUtil.putInt(json, "scene", scene);
        JsonUtil.putInt(json, "subscene", subscene);

        JsonUtil.putInt(json, "referScene", referScene);
        JsonUtil.putInt(json, "referSubscene", referSubscene);

        JsonUtil.putInt(json, "customViewWidth", customViewWidth);
        JsonUtil.put(json, "stype", stype);
        JsonUtil.put(json, "forceHideIgnoreButton", forceHideIgnoreButton);
        JsonUtil.put(json, "forceJumpVideoDetail", forceJumpVideoDetail);
        JsonUtil.put(json, "forceShowOnTop", forceShowOnTop);
        JsonUtil.put(json, "forceShowFullscreen", forceShowFullscreen);

        JsonUtil.putInt(json, "action", action);
        JsonUtil.put(json, "channel", channel);
        JsonUtil.putInt(json, "type", contentType);
        JsonUtil.put(json, "uniqueid", uniqueId);
        // The native_ fields are written even when never set. For a template from parseItem, the
        // parent type and position go out as -1.
        JsonUtil.putInt(json, "native_text_style", nativeTextStyle);

        JsonUtil.put(json, "native_card_clicked", nativeCardClicked);
        JsonUtil.put(json, "native_relative_news", nativeRelativeNews);
        JsonUtil.put(json, "native_keep_top_timestamp", nativeKeepTopTime);
        JsonUtil.putInt(json, "native_parent_type", nativeParentType);
        JsonUtil.putInt(json, "native_in_parent_position", nativeParentPosition);


        return json;
    }

    @Override
    public String toString() {
        // Labels each field with a short letter code rather than its name.
        return "B{" +
                "x='" + sessionId + '\'' +
                ", y='" + title + '\'' +
                ", z='" + fromIcon + '\'' +
                ", A='" + url + '\'' +
                ", B='" + rawUrl + '\'' +
                ", C='" + time + '\'' +
                ", D='" + releaseTime + '\'' +
                ", E='" + extraTime + '\'' +
                ", F='" + content + '\'' +
                ", G='" + actionType + '\'' +
                ", H='" + picUrl + '\'' +
                ", I='" + mediaId + '\'' +
                ", J='" + imageUrl + '\'' +
                ", K='" + jumpUrl + '\'' +
                ", L='" + extraInfo + '\'' +
                ", M='" + likeNum + '\'' +
                ", N='" + dislikeNum + '\'' +
                ", O='" + commentNum + '\'' +
                ", P='" + zcUrl + '\'' +
                ", Q='" + videoUrl + '\'' +
                ", R='" + detailApi + '\'' +
                ", az='" + exData + '\'' +
                ", S='" + summary + '\'' +
                ", T='" + style + '\'' +
                ", U='" + publisher + '\'' +
                ", V='" + uniqId + '\'' +
                ", W='" + playNum + '\'' +
                ", X='" + playList + '\'' +
                ", Y='" + source + '\'' +
                ", Z='" + sourceId + '\'' +
                ", aa=" + display +
                ", aA='" + userInfo + '\'' +
                ", ab=" + attributes +
                ", ac='" + subDesc + '\'' +
                ", ad='" + recKeywords + '\'' +
                ", ae='" + directUrl + '\'' +
                ", af='" + gifUrl + '\'' +
                ", ag='" + checkTag + '\'' +
                ", ah='" + bigImage + '\'' +
                ", ai='" + filter + '\'' +
                ", aj='" + filterWord + '\'' +
                ", ak=" + showTime +
                ", al='" + living + '\'' +
                ", am='" + liveDate + '\'' +
                ", an='" + recMedias + '\'' +
                ", ao='" + relateApi + '\'' +
                ", ap='" + exDataCache + '\'' +
                ", aq=" + nativeTextStyle +

                ", ar='" + nativeCardClicked + '\'' +

                ", as='" + nativeRelativeNews + '\'' +
                ", at=" + markedFlag +
                ", au='" + stateTag + '\'' +

                ", av=" + nativeKeepTopTime +
                ", aw=" + nativeParentType +
                ", ax=" + nativeParentPosition +
                ", ay=" + exposureReported +
                '}';
    }
}
