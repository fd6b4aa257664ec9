package com.qihoo360.videosdk.video.widget;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list adapter over rows of several kinds (comments, related videos, text rows such as titles,
 * "more" and "no comments"): rows are added at the end, inserted or removed. While it holds no row,
 * it shows the empty text as its one row, once one is set.
 */
public abstract class BaseCommentAdapter<T> extends BaseAdapter {

    private final List<Object> items = new ArrayList<Object>();
    private String emptyText;

    public BaseCommentAdapter() {
    }

    public BaseCommentAdapter(List<T> list) {
        if (list != null) {
            items.addAll(list);
        }
    }

    public void addItem(Object item) {
        items.add(item);
    }

    public void addItems(List<?> list) {
        appendItems(list);
    }

    public <E> void appendItems(Collection<?> collection) {
        if (collection != null) {
            items.addAll(collection);
        }
    }

    public void insertItems(List<?> list, int position) {
        items.addAll(position, list);
    }

    public void removeItem(Object item) {
        items.remove(item);
    }

    public void removeItem(int position) {
        items.remove(position);
    }

    public void clear() {
        items.clear();
    }

    /** The row shown while there is no other. */
    public void setEmptyText(String text) {
        emptyText = text;
    }

    /** Adds a text row (a "more" row, or the no-comments row) at the end. */
    public void setMoreText(String text) {
        items.add(text);
    }

    @Override
    public int getCount() {
        return items.isEmpty() && emptyText != null ? 1 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.isEmpty() ? emptyText : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
