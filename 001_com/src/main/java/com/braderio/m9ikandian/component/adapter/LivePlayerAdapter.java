/*
 * Lists a fixed set of two live-player apps, built in init, and marks with an icon the one whose
 * package equals selectedPackage. Tapping an unmarked row makes it the selection and rebinds all
 * rows. It also saves "package,name" through SettingPrefs and finishes the navigator activity when
 * that activity is a LivePlayerSelectActivity. Tapping the marked row does nothing.
 */
package com.braderio.m9ikandian.component.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.activity.LivePlayerSelectActivity;
import com.braderio.m9ikandian.entity.user.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class LivePlayerAdapter extends ClickableRecyclerAdapter<LivePlayerAdapter.LivePlayerViewHolder> {

    private List<AppInfo> appList = new ArrayList<>();

    /**
     * The constructor argument replaces this initial value. A null argument matches no row,
     * because equals(null) returns false.
     */
    private String selectedPackage = "com.elinkway.tvlive2";

    public LivePlayerAdapter(String pkg) {
        this.selectedPackage = pkg;
        init();
    }

    /**
     * The order of the adds sets the row order.
     */
    private void init() {
        AppInfo appInfo1 = new AppInfo("电视家", "com.elinkway.tvlive2");
        AppInfo appInfo2 = new AppInfo("HDP直播", "hdpfans.com");

        appList.add(appInfo1);
        appList.add(appInfo2);
    }

    /**
     * Does not rebind. Callers must notify the adapter for the mark to move.
     */
    public void setSelectedPackage(String selectedPackage) {
        this.selectedPackage = selectedPackage;
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        LivePlayerViewHolder viewHolder = (LivePlayerViewHolder) holder;
        final AppInfo appInfo = appList.get(position);
        viewHolder.nameView.setText(appInfo.appName);
        // Decides each row's mark afresh on every bind, so a recycled holder never keeps a stale
        // icon.
        if (appInfo.packageName.equals(selectedPackage)) {
            viewHolder.selectedIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.selectedIcon.setVisibility(View.GONE);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!appInfo.packageName.equals(selectedPackage)) {
                    selectedPackage = appInfo.packageName;
                    // Rebinds every row so the old mark is hidden and the new one is shown.
                    notifyDataSetChanged();
                    // Stores the package and name joined by a comma, so package a.b with name X is
                    // saved as "a.b,X".
                    SettingPrefs.setLivePlayer(M9iApp.getInstance(), String.format("%s,%s", appInfo.packageName, appInfo.appName));
                    // Closes the picker only when it is the current navigator activity.
                    Activity target = M9iApp.getInstance().getNavigator();
                    if (target instanceof LivePlayerSelectActivity) {
                        target.finish();
                    }
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder
    onCreateViewHolder(ViewGroup parent, int viewType) {
        LivePlayerViewHolder holder = new LivePlayerViewHolder(LayoutInflater.
                from(parent.getContext()).inflate(R.layout.item_live_player, parent, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return appList.size();
    }

    public class LivePlayerViewHolder extends RecyclerView.ViewHolder {

        TextView nameView;
        ImageView selectedIcon;

        public LivePlayerViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_name_live_player_item);
            selectedIcon = (ImageView) itemView.findViewById(R.id.iv_select_live_player_item);
        }
    }

}
