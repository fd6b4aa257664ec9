package com.qihoo360.videosdk.view;

import android.text.TextUtils;

import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.view.VideoContainers.ContainerType;

import java.util.Iterator;
import java.util.List;

/**
 * Drops the items a channel list can't show: those whose contentType has no card class. The list
 * separator (contentType 1200, the "last read" row) stays. Null entries stay.
 */
public class TemplateFilter {

    public static void removeUnsupported(List<BaseTemplate> templates) {
        if (templates == null) {
            return;
        }
        for (Iterator<BaseTemplate> iter = templates.iterator(); iter.hasNext(); ) {
            BaseTemplate t = iter.next();
            if (t != null && t.contentType != 1200 && TextUtils.isEmpty(ContainerType.classNames.get(t.contentType))) {
                iter.remove();
            }
        }
    }
}
