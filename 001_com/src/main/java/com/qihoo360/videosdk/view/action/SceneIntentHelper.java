/*
 * Reads launch data back from an Intent's extras: the initial template parsed from its string
 * form, the scene data parsed from JSON, or the raw extras. Each getter returns null instead of
 * failing when the intent or its extras are null, or when the fetched string is empty.
 */
package com.qihoo360.videosdk.view.action;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.TemplateFactory;
import com.qihoo360.videosdk.export.support.NewsExportArgsUtil;
import com.qihoo360.videosdk.export.support.SceneCommData;

public class SceneIntentHelper {

    public static BaseTemplate getInitialTemplate(Intent intent) {
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final String initTemplate = NewsExportArgsUtil.fetchInitialTemplate(bundle);
                if (!TextUtils.isEmpty(initTemplate)) {
                    // The parse result is returned as is; an empty string never reaches the
                    // parser.
                    return TemplateFactory.parseTemplate(initTemplate);
                }
            }
        }
        return null;
    }

    public static SceneCommData getSceneCommData(Intent intent) {
        if (intent != null) {
            final Bundle bundle = intent.getExtras();
            if (bundle != null) {
                final String srcString = NewsExportArgsUtil.fetchSceneCommData(bundle);
                if (!TextUtils.isEmpty(srcString)) {
                    return SceneCommData.createFromJsonString(srcString);
                }
            }
        }
        return null;
    }

    public static Bundle getExtras(Intent intent) {
        return intent != null ? intent.getExtras() : null;
    }
}
