package com.qihoo360.videosdk.view.action;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.videosdk.template.BaseTemplate;

/**
 * Starts the SDK's pages (by class name, with their extras) and outside pages.
 */
public class PageLauncher {

    /** Opens the url in the app that views it; false when none does. */
    public static boolean openUrl(Context ctx, String url, Bundle extras) {
        if (ctx == null || TextUtils.isEmpty(url)) {
            return false;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (extras != null) {
            intent.putExtras(extras);
        }
        return start(ctx, intent);
    }

    /** Opens the app's search with the scene's arguments. */
    public static void launchScene(Context ctx, Bundle args) {
        Intent intent = new Intent(Intent.ACTION_SEARCH);
        intent.setPackage(ctx.getPackageName());
        intent.putExtras(args);
        start(ctx, intent);
    }

    /** Starts the page for one item: the item travels as its JSON (extra_key_initial_template). */
    public static void launchTemplatePage(Context ctx, String className, BaseTemplate template, Bundle extras) {
        Bundle args = extras != null ? extras : new Bundle();
        args.putString("extra_key_initial_template", template.toJsonString());
        launchPage(ctx, className, args);
    }

    public static void launchPage(Context ctx, String className, Bundle extras) {
        Intent intent = new Intent();
        intent.setClassName(ctx, className);
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(ctx, intent);
    }

    private static boolean start(Context ctx, Intent intent) {
        if (!(ctx instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(ctx.getPackageManager()) == null) {
            return false;
        }
        ctx.startActivity(intent);
        return true;
    }
}
