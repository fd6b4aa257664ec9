package com.qihoo360.videosdk.page.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.view.BaseView;
import com.qihoo360.videosdk.view.ContainerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one channel list, each shown by the card that ContainerFactory makes for its
 * content type.
 */
public class PortalAdapter extends BaseAdapter {

    private final Context context;
    private final List<BaseTemplate> items = new ArrayList<BaseTemplate>();

    public PortalAdapter(Context context) {
        this.context = context;
    }

    /** Replaces the shown items with the channel's whole list. */
    public void setItems(List<BaseTemplate> list) {
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
    }

    public List<BaseTemplate> getItems() {
        return items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public BaseTemplate getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return ContainerFactory.getContainerCount();
    }

    @Override
    public int getItemViewType(int position) {
        return ContainerFactory.getContainerViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = ContainerFactory.createContainer(context, getItem(position));
        } else {
            ((BaseView) convertView).updateView(getItem(position));
        }
        return convertView;
    }
}
