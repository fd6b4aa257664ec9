/*
 * Each page is built on demand in instantiateItem, started at once, and kept by position in a
 * SparseArray until destroyItem drops it, so getPageView reaches only the pages the ViewPager
 * holds right now. getItemPosition answers POSITION_NONE, so after setChannels and
 * notifyDataSetChanged every page is torn down and built again.
 */
package com.qihoo360.videosdk.page.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

import com.qihoo360.videosdk.data.template.parser.bean.ChannelBean;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.page.portal.PortalSingleView2;

import java.util.ArrayList;
import java.util.List;

/**
 * The portal's pages: one started channel list (PortalSingleView2) per channel tab.
 */
public class PortalPagerAdapter extends PagerAdapter {

    private final Context context;
    private final SceneCommData sceneComm;
    private final List<ChannelBean> channels = new ArrayList<ChannelBean>();
    private final SparseArray<ViewGroup> pages = new SparseArray<ViewGroup>();

    public PortalPagerAdapter(Context context, SceneCommData sceneComm) {
        this.context = context;
        this.sceneComm = sceneComm;
    }

    public void setChannels(List<ChannelBean> list) {
        channels.clear();
        if (list != null) {
            channels.addAll(list);
        }
    }

    /** The page shown at position, null when it isn't made. */
    public ViewGroup getPageView(int position) {
        return pages.get(position);
    }

    @Override
    public int getCount() {
        return channels.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A new list view is made each time, and start() runs before it is added, so its loading
        // begins as soon as the pager asks for it.
        PortalSingleView2 page = new PortalSingleView2(context, sceneComm, channels.get(position));
        page.start();
        container.addView(page);
        pages.put(position, page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
        // The entry is dropped only if it is this object, so a newer page already put at the same
        // position is kept.
        if (pages.get(position) == object) {
            pages.remove(position);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getItemPosition(Object object) {
        // Every page counts as gone after a data change, which forces a full rebuild with fresh
        // channel beans.
        return POSITION_NONE;
    }
}
