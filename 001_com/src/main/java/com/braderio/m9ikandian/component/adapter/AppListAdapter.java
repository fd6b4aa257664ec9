package com.braderio.m9ikandian.component.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.entity.AppInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * One page of the TV's app list: given the whole list, shows the APP_NUM_PER_PAGE apps of its
 * page (name and icon).
 */
public class AppListAdapter extends ClickableRecyclerAdapter<AppListAdapter.AppViewHolder> {
    private static final int APP_NUM_PER_PAGE = 8;

    private List<AppInfoModel> appList = new ArrayList<>();
    private int page;

    public AppListAdapter(int page) {
        this.page = page;
    }

    /**
     * Only swaps the reference. The caller must notify the adapter for rows to change.
     */
    public void setAppList(List<AppInfoModel> appList) {
        this.appList = appList;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, int position) {
        AppViewHolder viewHolder = (AppViewHolder) holder;
        AppInfoModel app = appList.get(page * APP_NUM_PER_PAGE + position);
        viewHolder.nameText.setText(app.appName);
        // A null or "" icon URL makes the loader cancel the view's pending load and clear it.
        ImageLoader.loadImage(app.appIcon, viewHolder.iconImage, false);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new AppViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_uninstall, parent, false));
    }

    /**
     * The apps left from this page's start, at most APP_NUM_PER_PAGE: 19 apps give 8, 8 and 3.
     */
    @Override
    public int getItemCount() {
        int count = appList.size() - page * APP_NUM_PER_PAGE;
        return Math.max(0, Math.min(APP_NUM_PER_PAGE, count));
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconImage;
        private TextView nameText;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name_uninstall_item);
            iconImage = (ImageView) itemView.findViewById(R.id.iv_icon_uninstall_item);
        }
    }
}
