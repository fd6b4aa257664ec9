/*
 * Maps a template's contentType to a view class through the lookup tables in
 * VideoContainers.ContainerType. It filters template lists down to types that have a registered
 * class, creates views by reflection, and reports view-type indices and their count.
 */
package com.qihoo360.videosdk.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.view.VideoContainers.ContainerType;

import java.util.Iterator;
import java.util.List;

public class ContainerFactory {

    public static void removeUnsupported(final List<BaseTemplate> lstTemplates) {
        if (lstTemplates != null && lstTemplates.size() > 0) {
            // 移除不支持的类型
            for (final Iterator<BaseTemplate> iter = lstTemplates.iterator(); iter.hasNext(); ) {
                final BaseTemplate tpl = iter.next();
                // Null entries are kept; only non-null templates whose type has no registered
                // class name are removed.
                if (tpl != null && TextUtils.isEmpty(ContainerType.classNames.get(tpl.contentType))) {
                    iter.remove();
                }
            }
        }
    }

    public static BaseView createContainer(Context ctx, BaseTemplate imgtext) {

        BaseView con = null;

        if (imgtext != null) {

            String className = ContainerType.classNames.get(imgtext.contentType);
            if (!TextUtils.isEmpty(className)) {
                Log.i("VideoData", "反射CLass:" + className);
                try {
                    // Needs a public constructor taking (Context, BaseTemplate); any failure is
                    // swallowed and null is returned, just as for a null template or an unknown
                    // type.
                    con = (BaseView) Class.forName(className).getConstructor(Context.class, BaseTemplate.class).newInstance(ctx, imgtext);
                } catch (Exception e) {
                }
            }

        }

        return con;
    }

    public static int getContainerCount() {
        return ContainerType.values().length;
    }

    public static int getContainerViewType(BaseTemplate imgText) {
        // Unknown types and null templates yield 0, the same index as NEWS9; contentType 1221
        // yields 1.
        int viewType = 0;
        if (imgText != null) {
            Integer eType = ContainerType.typeIndices.get(imgText.contentType);
            if (eType != null) {
                viewType = eType;
            }
        }
        return viewType;
    }

}
