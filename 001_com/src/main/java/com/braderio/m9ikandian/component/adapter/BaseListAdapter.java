package com.braderio.m9ikandian.component.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView/GridView adapter over a list that its rows may change (a row removing its own entry,
 * then calling notifyDataSetChanged). Subclasses build the row views.
 *
 * @param <T> the entries shown
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    private final List<T> dataList = new ArrayList<>();

    public List<T> getDataList() {
        return dataList;
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
