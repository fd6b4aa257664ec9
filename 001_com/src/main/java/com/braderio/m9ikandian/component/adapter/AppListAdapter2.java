/*
 * Binds a list of AppInfoModel entries to item_uninstall rows, showing each app's name and loading
 * its icon from a URL through ImageLoader. The adapter keeps the caller's list reference rather
 * than a copy, so the caller's own edits appear after a notify. setAppList swaps the reference
 * without notifying, so the caller must trigger the refresh. Row clicks are handled by
 * ClickableRecyclerAdapter, which routes binding to onBindItem.
 */
package com.braderio.m9ikandian.component.adapter;

import android.graphics.Bitmap;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppListAdapter2 extends ClickableRecyclerAdapter<AppListAdapter2.AppViewHolder> {

    private List<AppInfoModel> appList = new ArrayList<>();
    private Map<String, Bitmap> iconCache = new HashMap<String, Bitmap>();

    public AppListAdapter2(List<AppInfoModel> itemList) {
        // Stores the reference as given; a null list would fail in getItemCount.
        appList = itemList;
    }

    public void setAppList(List<AppInfoModel> appList) {
        this.appList = appList;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        // This cast holds because onCreateViewHolder only ever creates AppViewHolder instances.
        AppViewHolder viewHolder = (AppViewHolder) holder;
        viewHolder.nameText.setText(appList.get(position).appName);
        loadIcon(position, viewHolder, appList.get(position).appIcon);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final AppViewHolder holder = new AppViewHolder(
                LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_uninstall, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    /**
     * A null or "" URL makes the loader cancel the view's pending load and clear the view.
     */
    private void loadIcon(final int index, final AppViewHolder holder, final String url) {
        // The icon goes straight into the holder's ImageView on every bind, so a recycled row gets
        // the new app's icon or, per the note above, a cleared view.
        ImageLoader.loadImage(url,holder.iconImage,false);
    }

    public class AppViewHolder extends RecyclerView.ViewHolder {

        private ImageView iconImage;
        private TextView nameText;

        public AppViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_name_uninstall_item);
            TextView sizeText = (TextView) itemView.findViewById(R.id.tv_size_uninstall_item);
            // These ids must exist in item_uninstall, or the bind that uses the view will throw.
            iconImage = (ImageView) itemView.findViewById(R.id.iv_icon_uninstall_item);

        }
    }
}
