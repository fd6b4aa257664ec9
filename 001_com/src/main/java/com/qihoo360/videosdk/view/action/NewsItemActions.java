/*
 * Static helpers that turn list-item actions into page launches through PageLauncher. They open a
 * URL, start a scene with a fixed set of SDK parameters, open a template's detail page with its
 * scene data serialized as JSON, and open the comment page. Template change notices are passed on
 * to DataObserverRegistry.
 */
package com.qihoo360.videosdk.view.action;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.videosdk.VideoSDK;
import com.qihoo360.videosdk.control.display.DisplayResources;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.page.CommentInfoPage;
import com.qihoo360.videosdk.page.NewsVideoPage;
import com.qihoo360.videosdk.page.scene.DataObserverRegistry;

/**
 * 基础：一些辅助操作
 */
public class NewsItemActions {

    /**
     * 标识模版状态已经发生改变
     */
    public static void notifyTemplateChanged(BaseTemplate imgText) {
        DataObserverRegistry.notifyTemplateChanged(imgText);
    }

    /**
     * 打开指定url的页面
     */
    public static boolean openUrl(Context ctx, String strUrl) {
        return openUrl(ctx, strUrl, null);
    }

    /**
     * 打开指定url的页面
     */
    public static boolean openUrl(Context ctx, String strUrl,
                                  Bundle extraDataToAdd) {
        return PageLauncher.openUrl(ctx, strUrl,
                extraDataToAdd);
    }

    public static void launchScene(Context ctx, SceneCommData sceneCommData) {
        // sceneCommData must be non-null; the latitude and longitude values are fixed at "0" and
        // referer is empty.
        Bundle bundle = new Bundle();
        bundle.putString("sdkv", "3");
        bundle.putString("version", VideoSDK.getVersion());
        bundle.putString("sign", VideoSDK.getSign());
        bundle.putString("latitude", "0");
        bundle.putString("longtitude", "0");
		bundle.putInt("scene", sceneCommData.scene);
		bundle.putInt("subscene", sceneCommData.subscene);
        bundle.putString("market", VideoSDK.getMarket());
        bundle.putString("news_sdk_version", VideoSDK.getNewsSdkVersion());
        // The search hint is the display background path only when display resources are visible
        // and that path is non-empty; otherwise the built-in default hint is used.
        if (DisplayResources.visible && !TextUtils.isEmpty(DisplayResources.backgroundPath)) {
            bundle.putString("search_hint", DisplayResources.backgroundPath);
        } else bundle.putString("search_hint", "搜你想搜的");
        bundle.putString("referer", "");
        PageLauncher.launchScene(ctx, bundle);
    }

    /**
     * 启动详情页面
     *
     * @param position 起始位置，<=0 时不传入
     */
    public static void launchNewsPage(Context ctx,
                                           BaseTemplate imgText, int position) {

        Bundle extras = new Bundle();

        if (position > 0) {
            extras.putInt("key_start_position", position);
        }

        // imgText must be non-null, since its scene data is converted and sent as a JSON string.
        extras.putString("extra_key_scene_comm_data", imgText.toSceneCommData().toJsonString());

        PageLauncher.launchTemplatePage(ctx, NewsVideoPage.class.getName(), imgText, extras);
    }

    /**
     * 启动评论 - 详情页面
     */
    public static void launchCommentPage(Context ctx, Bundle extras) {

        // extras is passed through unchanged to the comment page.
        PageLauncher.launchPage(ctx,
                CommentInfoPage.class.getName(), extras);
    }

}
