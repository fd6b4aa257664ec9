/*
 * Shows the apps that have updates and lets the user start, cancel, wait on or open each one.
 * requestUpdateList posts the JSON from the intent to one of two endpoints, chosen by EXTRA_FROM.
 * onSuccess hands the returned list to the shared AppUpdateManager singleton. The inner adapter
 * draws each row from the manager's per-package state and progress maps. Row buttons and the
 * update-all button change state through the manager and then refresh the list. The manager holds
 * this adapter from initView until onDestroy. The update-all mode is a static flag, so it outlives
 * a single instance.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.d.c_2;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.AppLaunchInfo;
import com.braderio.m9ikandian.common.util.AppUpdateManager;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.adapter.ClickableRecyclerAdapter;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.DeviceInfo;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.UpdateAppInfoModel;
import com.braderio.m9ikandian.entity.bean.AppInfoBean;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateAppListActivity extends AppCompatActivity implements View.OnClickListener, ClickFilter, HttpCallback2 {

    /**
     * Intent key for the JSON string posted as the "data" form field in requestUpdateList.
     */
    public static final String EXTRA_POST_JSON = "extra_post_json";
    /**
     * Intent key picking the endpoint: 2 and 1 select different URLs, and an absent value reads as
     * -1, for which no request is made and the list stays empty.
     */
    public static final String EXTRA_FROM = "extra_from";

    private final String LOG_TAG = UpdateAppListActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private AppListAdapter adapter;
    /**
     * Icons are keyed by row position rather than package name, so a bitmap stays tied to
     * whichever app sits at that index.
     */
    private Map<Integer, Bitmap> iconCache = new HashMap<>();
    /**
     * Read by the adapter for every row and the count; onSuccess replaces it with the server's
     * list.
     */
    private List<AppInfoBean> updateList = new ArrayList<>();
    private TextView updateAllButton;
    /**
     * True means the button will start all updates and false means it will cancel them; being
     * static, the mode survives this activity being recreated.
     */
    private static boolean isUpdateAll = true;
    /**
     * The five STATE_ values are matched against the manager's state map in onBindItem and stored
     * as the action button's tag for its click handler.
     */
    public static final int STATE_UPDATE = 1;
    public static final int STATE_CANCEL = 2;
    public static final int STATE_UPDATING = 3;
    public static final int STATE_WAITING = 4;
    public static final int STATE_OPEN = 5;
    private ControlSearchPop popupHelper;
    private TitleBar titleBar;
    private AppUpdateManager updateManager;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_app_list);
        popupHelper = new ControlSearchPop(this);
        updateManager = AppUpdateManager.getInstance();
        initView();
        initTitleBar();
        requestUpdateList();
    }

    private void initTitleBar() {
        RelativeLayout container = (RelativeLayout) findViewById(R.id.rl_add_title_update_app_ac);
        titleBar = new TitleBar.Builder(this)
                .title("更新").leftImage(R.mipmap.play_detail_break).backgroundRes(R.color.titlebar_bg)
                .clickFilter(this).build();
        container.addView(titleBar);
    }

    private void requestUpdateList() {
        Intent intent = getIntent();
        String postJson = intent.getStringExtra(EXTRA_POST_JSON);
        int from = intent.getIntExtra(EXTRA_FROM, -1);
        // With any from value other than 1 or 2, nothing is requested.
        if (from == 2) {
            RequestHelper.uploadFiles(M9iApp.getInstance().getLiteHttp(),
                    "https://www.apphost.example/jitvui/action/appliction/getUpdateAplication.action",
                    new String[] { "data" }, new String[] { postJson },
                    ApiUrls.CONST_ID_7, this);
        } else if (from == 1) {
            RequestHelper.uploadFiles(M9iApp.getInstance().getLiteHttp(),
                    "https://www.apphost.example/jitvui/action/appliction/getUpdateGame.action",
                    new String[] { "data" }, new String[] { postJson },
                    ApiUrls.CONST_ID_7, this);
        }
    }

    private void initView() {
        updateAllButton = (TextView) findViewById(R.id.tv_update_all_applist_ac);
        assert updateAllButton != null;
        updateAllButton.setOnClickListener(this);
        // The label and background follow the static mode, so a reopened screen shows the action
        // the next press will take.
        if (isUpdateAll) {
            updateAllButton.setText("一键更新");
            updateAllButton.setBackgroundResource(R.drawable.selector_tv_update_app_list_ac);
        } else {
            updateAllButton.setText("一键取消");
            updateAllButton.setBackgroundResource(R.drawable.selector_tv_onekey_cancel_update_app_list_ac);
        }

        recyclerView = (RecyclerView) findViewById(R.id.rv_update_applist_ac);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AppListAdapter();
        // The manager gets the adapter here, and onDestroy sets it back to null so the manager
        // stops holding this activity's adapter.
        updateManager.setAdapter(adapter);
        recyclerView.setAdapter(adapter);
        // With no item animator, the frequent notifyItemChanged calls redraw rows without the
        // default change animation.
        recyclerView.setItemAnimator(null);
    }

    @Override protected void onDestroy() {
        updateManager.setAdapter(null);
        super.onDestroy();
    }

    @Override public void onSuccess(int id, String data) {
        Log.e(LOG_TAG, "update Applist: " + data);
        if (id == ApiUrls.CONST_ID_7) {
            UpdateAppInfoModel updateAppInfoModel = GsonUtil.fromJson(data, UpdateAppInfoModel.class);
            // A result of "0" leaves the current list and manager state untouched; any other
            // result clears the manager before it takes the new list.
            if (!"0".equals(updateAppInfoModel.getResult())) {
                updateManager.clear();
                // getItemCount and onBindItem read this field, so assigning it before
                // notifyDataSetChanged is what makes the new rows show.
                updateList = updateAppInfoModel.getData();
                updateManager.setUpdateList(updateList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override public void onFailure(int action, c_2 error, int statusCode) {

    }

    /**
     * The button is disabled while the manager call and relabelling run, and the static mode flips
     * only after the action for the old mode was taken.
     */
    @Override public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_update_all_applist_ac:
                v.setEnabled(false);
                if (!isUpdateAll) {
                    updateManager.cancelAll();
                    updateAllButton.setText("一键更新");
                    updateAllButton.setBackgroundResource(R.drawable.selector_tv_update_app_list_ac);
                } else {
                    updateManager.updateAll(updateList);
                    updateAllButton.setText("一键取消");
                    updateAllButton.setBackgroundResource(R.drawable.selector_tv_onekey_cancel_update_app_list_ac);
                }
                adapter.notifyDataSetChanged();
                isUpdateAll = !isUpdateAll;
                v.setEnabled(true);
                break;
        }
    }

    /**
     * Id 53 only builds a JSON object; id 100 shows the search popup anchored on the title bar;
     * true is returned for any id.
     */
    @Override public boolean allowClick(int viewId) {
        switch (viewId) {
            case 53:
                // the built command is not sent
                JSONObject param = new JSONObject();
                try {
                    param.put("controlType", "24");
                    param.put("deviceId", DeviceInfo.getDeviceId(AppConfig.mContext));
                    param.put("deviceName", DeviceInfo.getDeviceName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case 100:
                popupHelper.showPopup(titleBar, 0, 0, NetworkUtils.isWiFiActive(this));
                break;
        }
        return true;
    }

    /**
     * AppListAdapter Recycler Adapter
     */
    public class AppListAdapter extends ClickableRecyclerAdapter<AppListAdapter.AppViewHolder> {

        /**
         * Caches the row views of item_update_applist so each bind skips findViewById.
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            TextView infoView, nameView, actionButton;
            TextView scoreView;
            ProgressBar progressBar;

            public AppViewHolder(View itemView) {
                super(itemView);
                iconView = (ImageView) itemView.findViewById(R.id.iv_icon_update_applist_item);
                nameView = (TextView) itemView.findViewById(R.id.tv_name_update_applist_item);
                scoreView = (TextView) itemView.findViewById(R.id.tv_score_update_applist_item);
                infoView = (TextView) itemView.findViewById(R.id.tv_info_update_applist_item);
                actionButton = (TextView) itemView.findViewById(R.id.tv_start_update_applist_item);
                progressBar = (ProgressBar) itemView.findViewById(R.id.pb_update_applist_item);
            }
        }

        @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.item_update_applist, parent, false);
            AppViewHolder appViewHolder = new AppViewHolder(itemView);
            return appViewHolder;
        }

        /**
         * Binds one app row: its label, tag and progress come from the manager's state for the
         * package, then the icon, the texts and a click handler that acts on the tagged state.
         */
        @Override public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
            AppViewHolder viewHolder = (AppViewHolder) holder;
            final AppInfoBean appInfo = updateList.get(position);
            final String packageName = appInfo.getPackageName();
            String icon = appInfo.getAppIcon();
            // The default background is reset on each bind because STATE_UPDATING sets white, and
            // a recycled holder would otherwise keep it.
            viewHolder.actionButton.setBackgroundResource(R.drawable.shape_tv_update_applist_item);
            // The state map must hold an entry for each package in updateList, because the Integer
            // it returns is unboxed into an int here.
            final int state = updateManager.getStateMap().get(packageName);
            if (state == STATE_UPDATE) {
                viewHolder.actionButton.setText("更新");
                viewHolder.actionButton.setTag(STATE_UPDATE);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else if (state == STATE_CANCEL) {
                viewHolder.actionButton.setText("取消");
                viewHolder.actionButton.setTag(STATE_CANCEL);
                viewHolder.progressBar.setVisibility(View.VISIBLE);
                // The bar's value is set only when the progress map has an entry for this package.
                if (updateManager.getProgressMap().get(packageName) != null) {
                    int progress = updateManager.getProgressMap().get(packageName);
                    viewHolder.progressBar.setProgress(progress);
                }
            } else if (state == STATE_UPDATING) {
                viewHolder.actionButton.setText("更新中...");
                viewHolder.actionButton.setTag(STATE_UPDATING);
                viewHolder.actionButton.setBackgroundResource(R.color.white);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else if (state == STATE_WAITING) {
                viewHolder.actionButton.setText("等待下载");
                viewHolder.actionButton.setTag(STATE_WAITING);
                viewHolder.progressBar.setVisibility(View.GONE);
            } else if (state == STATE_OPEN) {
                viewHolder.actionButton.setText("打开");
                viewHolder.actionButton.setTag(STATE_OPEN);
                viewHolder.progressBar.setVisibility(View.GONE);
            }
            loadIcon(position, viewHolder, icon);
            // Download volume and size must be numeric strings, as both are parsed here.
            int volumn = Integer.valueOf(appInfo.getAppDownloadVolume());
            long length = Long.valueOf(appInfo.getAppSize());
            String volumnString = "" + volumn;
            // Volumes from 10000 up are shown in 万 units with two decimals; for example 123456
            // becomes 12.3456, printed as "12.35万".
            if (volumn >= 10000) {
                volumnString = String.format("%.2f", (volumn / 10000.0)) + "万";
            }
            viewHolder.nameView.setText(appInfo.getAppName());
            viewHolder.infoView.setText(appInfo.getAppInfo());
            // Fills the row's format string with the score, the volume text and the size made
            // readable by Formatter, such as 5242880 bytes as about 5 MB.
            viewHolder.scoreView.setText(String.format(getString(R.string.tv_data_update_applist_item), appInfo.getAppScore(),
                    volumnString, Formatter.formatFileSize(UpdateAppListActivity.this, length)));
            // A new listener is set on each bind, and it captures this bind's position and app.
            viewHolder.actionButton.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The tag set above carries the state the row showed when it was bound.
                    switch ((int) v.getTag()) {
                        case STATE_UPDATE:
                            // Starting an update refreshes only this row.
                            updateManager.startUpdate(packageName, appInfo);
                            notifyItemChanged(position);
                            break;
                        case STATE_CANCEL:
                            // Cancelling refreshes every row, not just this one.
                            updateManager.cancelUpdate(packageName, appInfo);
                            notifyDataSetChanged();
                            break;
                        // A row that is already updating ignores clicks.
                        case STATE_UPDATING:

                            break;
                        case STATE_WAITING:
                            updateManager.handleWaiting(packageName);
                            notifyItemChanged(position);
                            break;
                        case STATE_OPEN:
                            // Opening sends a launch packet that carries only the package name
                            // over the device connection.
                            AppLaunchInfo launchInfo = new AppLaunchInfo();
                            launchInfo.packageName = packageName;
                            ConnectionManager.getInstance().sendMessage(launchInfo);
                            break;
                    }
                }
            });
        }

        /**
         * Tracks the current updateList field, which onSuccess may swap for a new list.
         */
        @Override public int getItemCount() {
            return updateList.size();
        }

        /**
         * Shows a cached bitmap when there is one; otherwise it shows the placeholder and loads
         * the image. On load the bitmap is cached and shown only if the holder still sits at the
         * same position: a holder bound at row 3 that was scrolled to row 12 before the load ended
         * caches the icon under 3 but does not display it.
         */
        private void loadIcon(final int position, final AppViewHolder holder, String iconUrl) {
            // Rows without an icon URL show the placeholder.
            if (!TextUtils.isEmpty(iconUrl)) {
                Bitmap iconBitmap = iconCache.get(position);
                if (iconBitmap == null) {
                    holder.iconView.setImageResource(R.mipmap.ic_launcher);
                    ImageLoader.getInstance(UpdateAppListActivity.this).loadImage(iconUrl, new ImageLoader.ImageCallback() {

                        @Override public void onBitmapLoaded(Bitmap bitmap) {
                            iconCache.put(position, bitmap);
                            if (holder.getAdapterPosition() == position) {
                                holder.iconView.setImageBitmap(bitmap);
                            }
                        }
                    });
                } else {
                    holder.iconView.setImageBitmap(iconBitmap);
                }
            } else {
                holder.iconView.setImageResource(R.mipmap.ic_launcher);
            }
        }
    }

}
