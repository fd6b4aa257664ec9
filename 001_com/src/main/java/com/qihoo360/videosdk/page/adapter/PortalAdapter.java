/*
 * Holds its own copy of the channel's items and gives each a view type: card types come from
 * ContainerFactory, and the separator takes one more type numbered after them. getView builds a
 * card or a centred text row the first time and otherwise refreshes a recycled card with
 * updateView. setItems doesn't call notifyDataSetChanged, so the caller has to.
 */
package com.qihoo360.videosdk.page.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.qihoo360.videosdk.VideoSdkResources;
import com.qihoo360.videosdk.format.DisplayUtils;

import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.view.BaseView;
import com.qihoo360.videosdk.view.ContainerFactory;

import java.util.ArrayList;
import java.util.List;

/**
 * The items of one channel list, each shown by the card that ContainerFactory makes for its
 * content type; the separator that a pull refresh puts between the new items and the ones seen
 * before (content type 1200) is a text row.
 */
public class PortalAdapter extends BaseAdapter {

    /**
     * Compared with each item's contentType; items with this value never reach ContainerFactory.
     */
    private static final int SEPARATOR = 1200;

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

    /**
     * The live list is returned, so a change made through it shows only after
     * notifyDataSetChanged.
     */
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
        // Card types are 0 to count-1 and the separator is count; a factory count of 5, for
        // example, gives 6 types with the separator as type 5.
        return ContainerFactory.getContainerCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // This is the one slot no card uses, so the ListView never hands a card view to a
        // separator row or the other way round.
        if (getItem(position).contentType == SEPARATOR) {
            return ContainerFactory.getContainerCount();
        }
        return ContainerFactory.getContainerViewType(getItem(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (getItem(position).contentType == SEPARATOR) {
            // A recycled separator row is reused as it is, since its text never changes.
            if (convertView == null) {
                TextView row = new TextView(context);
                row.setGravity(Gravity.CENTER);
                int padding = DisplayUtils.dpToPx(context, 8);
                row.setPadding(padding, padding, padding, padding);
                row.setText(VideoSdkResources.string.news_portal_last_read);
                convertView = row;
            }
        } else if (convertView == null) {
            convertView = ContainerFactory.createContainer(context, getItem(position));
        } else {
            ((BaseView) convertView).updateView(getItem(position));
        }
        return convertView;
    }
}
