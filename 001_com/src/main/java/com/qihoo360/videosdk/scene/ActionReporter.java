package com.qihoo360.videosdk.scene;

import android.content.Context;

import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.task.fetch.ReportTask;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.url.impl.ApiUrlBuilder;
import com.qihoo360.videosdk.core.url.UrlBuilder;
import com.qihoo360.videosdk.url.impl.ExtendedUrlBuilder;
import com.qihoo360.videosdk.url.impl.ReportUrlBuilder;

/**
 * Sends the SDK's action reports: each builds its url with one of the url builders and sends it
 * with a ReportTask (a GET, nothing is read back). act is the action, func and where say from
 * which part of which page; extra and ext are appended as they are ("&..."). Reports without an
 * item carry the scene in an empty NewsTemplate.
 */
public class ActionReporter {

    /** An action on a scene's page (refresh, page view...). */
    public static void report(Context context, SceneCommData comm, String act, String extra) {
        NewsTemplate t = sceneTemplate(comm.scene, comm.subscene, comm.referScene, comm.referSubscene);
        t.stype = comm.stype;
        send(context, new ExtendedUrlBuilder(net(context), t, act, null, extra));
    }

    /** An action on a url shown in a scene, such as sharing it. */
    public static void report(Context context, int scene, int subscene, int referScene, int referSubscene,
                              String channel, String act, String url, String extra, String ext) {
        NewsTemplate t = sceneTemplate(scene, subscene, referScene, referSubscene);
        t.channel = channel;
        t.url = url;
        send(context, new ExtendedUrlBuilder(net(context), t, act, null, join(extra, ext)));
    }

    /** An item's card shown or clicked, reported to baseUrl. */
    public static void report(Context context, NewsTemplate template, String act, String baseUrl, String extra) {
        send(context, new ExtendedUrlBuilder(net(context), template, act, null, baseUrl, extra));
    }

    /** A click on an item from a part (func) of a page (where), reported to baseUrl. */
    public static void report(Context context, NewsTemplate template, String func, String where, String baseUrl,
                              String extra, String ext) {
        send(context, new ExtendedUrlBuilder(net(context), template, "click", func, where, baseUrl, join(extra, ext)));
    }

    /** A row shown in a part (func) of a page (where) of a scene. */
    public static void reportShow(Context context, int scene, int subscene, int referScene, int referSubscene,
                                  String stype, String func, String where, String extra, String ext) {
        NewsTemplate t = sceneTemplate(scene, subscene, referScene, referSubscene);
        t.stype = stype;
        send(context, new ExtendedUrlBuilder(net(context), t, "show", func, where, null, join(extra, ext)));
    }

    /** A player event (act) on a news item at a place (where), reported to url. */
    public static void reportNewsAction(Context context, NewsTemplate template, String act, String where, String url,
                                        String ref) {
        send(context, new ExtendedUrlBuilder(net(context), template, act, null, where, url, ref));
    }

    /** The same for an item of another template type: its shared fields are reported. */
    public static void reportAction(Context context, BaseTemplate template, String act, String where, String url,
                                    String ref) {
        NewsTemplate t;
        if (template instanceof NewsTemplate) {
            t = (NewsTemplate) template;
        } else {
            t = sceneTemplate(template.scene, template.subscene, template.referScene, template.referSubscene);
            t.stype = template.stype;
            t.channel = template.channel;
            t.contentType = template.contentType;
        }
        reportNewsAction(context, t, act, where, url, ref);
    }

    /** An action of the user on an item, such as dislike with its reasons in extra. */
    public static void reportAction(Context context, String act, NewsTemplate template, String extra) {
        send(context, new ApiUrlBuilder(net(context), template, act, extra));
    }

    /** A click on an item inside a card of several (func), reported to url. */
    public static void reportIntegratedClick(Context context, NewsTemplate template, String func, String url,
                                             String extra) {
        send(context, new ExtendedUrlBuilder(net(context), template, "click", func, url, extra));
    }

    /** A click that opens the item natively or as a web page (ext). */
    public static void reportExtClick(Context context, NewsTemplate template, String func, String ext) {
        send(context, new ExtendedUrlBuilder(net(context), template, "click", func, ext));
    }

    /** A click on an item's card; ext, when given, is sent as the ext parameter. */
    public static void reportClick(Context context, NewsTemplate template, String ext) {
        send(context, new ReportUrlBuilder(net(context), "", template, "click", ext));
    }

    private static void send(Context context, UrlBuilder url) {
        new ReportTask(context, url).execute();
    }

    private static String net(Context context) {
        return String.valueOf(NetworkUtils.getNetworkType(context));
    }

    private static NewsTemplate sceneTemplate(int scene, int subscene, int referScene, int referSubscene) {
        NewsTemplate t = new NewsTemplate();
        t.scene = scene;
        t.subscene = subscene;
        t.referScene = referScene;
        t.referSubscene = referSubscene;
        return t;
    }

    private static String join(String extra, String ext) {
        return (extra != null ? extra : "") + (ext != null ? ext : "");
    }
}
