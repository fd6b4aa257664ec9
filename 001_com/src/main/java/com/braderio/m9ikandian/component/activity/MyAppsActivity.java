/*
 * Shows the apps installed on the connected TV in a four-column grid and lets the user launch them
 * or uninstall several at once. When the activity starts, it asks the TV for its app list if a
 * connection exists, then merges in the last-launch times saved in the local database and sorts by
 * them. A tap sends a launch packet. A long tap or the manage label switches on uninstall mode,
 * where the canUninstall flag on each AppInfoModel and selectedCount together track what is
 * ticked. Confirming sends one batch uninstall packet, and per-app results arrive later through
 * onMessage. Connection changes come in through onValue and onMessage.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.b.a.d.c_2;
import com.b.a.j.b.e;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.packet.payload.AppLaunchInfo;
import com.braderio.m9ikandian.common.packet.payload.AppListPacket;
import com.braderio.m9ikandian.common.packet.payload.AppNamePacket;
import com.braderio.m9ikandian.common.command.model.response.AppUninstallMessage;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.common.util.ImageLoadListener;
import com.braderio.m9ikandian.common.util.ImageLoader;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.ReRoundImageView;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.adapter.ClickableRecyclerAdapter;
import com.braderio.m9ikandian.component.base.BaseLoadingActivity;
import com.braderio.m9ikandian.component.dialog.ComDialog;
import com.braderio.m9ikandian.database.AppDBManager;
import com.braderio.m9ikandian.entity.AppFromTvModel;
import com.braderio.m9ikandian.entity.AppInfoModel;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the observer for connection-state integers, the receiver for TV control packets, the
 * filter for title-bar key clicks, and the callback for HTTP replies, all in one object.
 */
public class MyAppsActivity extends BaseLoadingActivity implements ObjectObserver, ControlListener, ClickFilter, HttpCallback2 {

    private RecyclerView appGrid;//应用列表
    private List<AppInfoModel> appList = new ArrayList<>();//应用列表数据
    private ControlSearchPop devicePopup;  //连接电视的对话框popupWindow
    /**
     * Must stay equal to the number of items whose canUninstall flag is true; it is kept in step
     * by hand in setAppChecked, the select-all branch, exitUninstallMode and onMessage.
     */
    private int selectedCount;//选中的 要卸载的个数

    /**
     * Keyed by icon URL and only filled once an icon finishes loading, so rebinding a row reuses
     * the bitmap instead of loading it again.
     */
    private Map<String, Bitmap> iconCache = new HashMap<>();//app图标缓存
    private AppBatchAdapter appAdapter;//app列表的adapter


    private TitleBar titleBar;
    /**
     * Decides what the next tap on the select-all label does; every path that leaves or re-enters
     * uninstall mode resets it to false.
     */
    private boolean allSelected = false;

    private ImageView controlImage;
    private TextView searchDevText; //搜索设备
    private TextView statusText;
    private RelativeLayout notConnectLayout;
    private ImageView headerIcon;
    private ImageView backImage;
    private TextView selectAllText; //全选
    private TextView manageText; //管理
    private TextView cancelText; //取消
    private RelativeLayout deleteBar; //蓝色删除状态的显示条
    private TextView deleteCountText; //底部删除显示的个数
    private ComDialog confirmDialog;
    /**
     * While true, taps toggle selection instead of launching, and rows show checkboxes and sizes.
     */
    private boolean canUninstall; //是否处于卸载模式


    @Override
    protected int getContentLayoutId() {
        return R.layout.my_apps_activity;
    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    //填充内容
    @Override
    protected void initView() {
        //状态
        statusText = (TextView) findView(R.id.tv_status_my_apps_ac);
        statusText.setText(R.string.state_starup_app_my_apps_ac);
        //没有连接的电视布局
        notConnectLayout = (RelativeLayout) findView(R.id.rl_not_conn_my_apps_ac);
        //搜索设备
        searchDevText = (TextView) findView(R.id.tv_show_search_dev_my_apps_ac);
        searchDevText.setOnClickListener(this);
        TextPaint borderPaint = searchDevText.getPaint();
        // Replaces the paint flags with only the underline flag, so the search link shows
        // underlined.
        borderPaint.setFlags(Paint.UNDERLINE_TEXT_FLAG);
        //控制状态的图片
        controlImage = (ImageView) findView(R.id.iv_show_ctrl_my_apps_ac);
        controlImage.setOnClickListener(this);

        //蓝色的删除条
        deleteBar = (RelativeLayout) findView(R.id.rl_delete_show_bar);
        //点击删除的监听,判断是否有选中的
        deleteBar.setOnClickListener(this);

        //返回键
        backImage = (ImageView) findView(R.id.img_msg_back);
        //返回键的监听
        backImage.setOnClickListener(this);
        //全选状态
        selectAllText = (TextView) findView(R.id.tv_msg_left);
        //全选的监听
        selectAllText.setOnClickListener(this);
        //管理文字
        manageText = (TextView) findView(R.id.tv_msg_right);
        //管理的监听
        manageText.setOnClickListener(this);
        //取消状态
        cancelText = (TextView) findView(R.id.tv_msg_right_cancel);
        //取消监听
        cancelText.setOnClickListener(this);
        //删除条的文字
        deleteCountText = (TextView) findView(R.id.tv_del_num_bar);

        // 初始化应用列表
        appGrid = (RecyclerView) findView(R.id.rv_my_apps_ac);
        // Each row holds four app tiles.
        appGrid.setLayoutManager(new GridLayoutManager(MyAppsActivity.this, 4));//显示4列
        appAdapter = new AppBatchAdapter();
        appGrid.setAdapter(appAdapter);

    }

    @Override
    protected void onDestroy() {
        // Unregisters the two listeners added in initContentData; without this, packets and state
        // changes would keep reaching a destroyed activity.
        ConnectionManager.getInstance().removeReceiveListener(this);
        IntegerNotifier.getInstance().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void initContentData() {
        setPageName("MyAppsActivity");
        // Registers for TV packets and connection-state values; both are undone in onDestroy.
        ConnectionManager.getInstance().addReceiveListener(this);
        IntegerNotifier.getInstance().register(this);

        appAdapter.setOnItemClickListener(new ClickableRecyclerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                AppInfoModel appInfoModel = appList.get(position);
                if (canUninstall) {//处于卸载模式
                    // The item at index 0 can never be selected for uninstall.
                    if (position != 0) {
                        AppBatchAdapter.AppViewHolder holder = (AppBatchAdapter.AppViewHolder) vh;
                        // Works out the new state from the holder's checkbox rather than the
                        // model, then writes it back through setAppChecked so the count and the
                        // flag change together.
                        boolean isCheck = !holder.checkBox.isChecked();
                        holder.checkBox.setChecked(isCheck);

                        if (isCheck) {
                            holder.itemBackground.setBackgroundResource(R.drawable.shape_uninstall_item_selected);
                        } else {
                            holder.itemBackground.setBackgroundColor(Color.WHITE);
                        }
                        setAppChecked(holder.checkBox.isChecked(), appInfoModel);

                    }
                } else {//打开应用，更新数据库
                    onAppClicked(appInfoModel, position);
                }
            }
        });
        appAdapter.setOnItemLongClickListener(new ClickableRecyclerAdapter.ItemLongClickListener() {
            @Override
            public void onItemLongClick(RecyclerView.ViewHolder vh, int position) {
                // Only enters uninstall mode and pre-selects the pressed item; a long press while
                // already in uninstall mode, or on index 0, does nothing.
                if (position != 0 && !canUninstall) {
                    canUninstall = true;
                    // selectedCount is 0 here because exitUninstallMode resets it, so this makes
                    // the pressed item the first selection and the bar reads a count of 1.
                    selectedCount++;
                    appList.get(position).canUninstall = true;
                    appAdapter.notifyDataSetChanged();
                    statusText.setText(R.string.state_uninstall_my_apps_ac);
                    updateDeleteCount(selectedCount);
                    manageText.setVisibility(View.GONE);
                    backImage.setVisibility(View.GONE);
                    cancelText.setVisibility(View.VISIBLE);
                    selectAllText.setVisibility(View.VISIBLE);
                    controlImage.setVisibility(View.GONE);
                    deleteBar.setVisibility(View.VISIBLE);
                    selectAllText.setText("全选");
                    allSelected = false;
                }
            }
        });
        confirmDialog = new ComDialog.Builder(this)
                .setTitle("卸载提示")
                .setMessage("要卸载所选择的应用吗？")
                .build();
        confirmDialog.setButtonListener(new ComDialog.OnButtonClickListener() {
            @Override
            public void onLeftClick() {

            }

            @Override
            public void onRightClick() {
                // Collects every flagged app into one list packet so the TV receives the whole
                // batch in a single message.
                AppListPacket appUninstallMessages = new AppListPacket();
                List<AppNamePacket> appUninstallMessageList = new ArrayList<AppNamePacket>();
                for (AppInfoModel appInfo : appList) {
                    if (appInfo.canUninstall) {//卸载
                        AppNamePacket appNamePacket = new AppNamePacket();
                        appNamePacket.packageName = appInfo.packageName;
                        appNamePacket.appName = appInfo.appName;
                        appUninstallMessageList.add(appNamePacket);
                    }
                }
                appUninstallMessages.setList(appUninstallMessageList);
                ConnectionManager.getInstance().sendMessage(appUninstallMessages);
                openNewControl();
                // The flags are cleared only after the packet has been built from them; reversing
                // these steps would send an empty list.
                exitUninstallMode();
                resetToNormalMode();
            }
        });
        // AppConfig.isConnected is only checked once here; later connections are handled by
        // onValue and by the connect case in onMessage.
        if (AppConfig.isConnected) {
            manageText.setVisibility(View.VISIBLE);
            notConnectLayout.setVisibility(View.GONE);
            loadAppList();
        } else {
            notConnectLayout.setVisibility(View.VISIBLE);
        }
        //搜索设备
        devicePopup = new ControlSearchPop(this);

        // Sends a page-visit record, tagged with the hash of its own URL; onSuccess and onFailure
        // only react to the app-list tag, so replies to this request are ignored.
        RequestHelper.uploadFiles(liteHttp,
                "https://www.tvremote.example/tvui/action/insertRecordingByPage.action"
                , new String[]{"deviceId", "pageId", "userToken"},
                new String[]{PhoneInfo.mDeviceId, "myApplication.html", AppPrefs.getToken(this)},
                "https://www.tvremote.example/tvui/action/insertRecordingByPage.action".hashCode(), this);
    }

    private void addToUninstallQueue(AppInfoModel appInfo) {
        AppNamePacket appUninstallMessage = new AppNamePacket();
        appUninstallMessage.packageName = appInfo.packageName;
        appUninstallMessage.appName = appInfo.appName;
        ConnectionManager.getInstance().sendMessage(appUninstallMessage);
    }

    /**
     * 打开新的控制界面
     */
    private void openNewControl() {
        startActivity(new Intent(MyAppsActivity.this, NewControlActivity.class));
        overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
    }

    private void onAppClicked(AppInfoModel appInfoModel, int position) {
        AppLaunchInfo appLaunchInfo = new AppLaunchInfo();
        appLaunchInfo.packageName = appInfoModel.packageName;
        appLaunchInfo.appName = appInfoModel.appName;
        ConnectionManager.getInstance().sendMessage(appLaunchInfo);
        // Index 0 is launched but never timestamped or moved.
        if (position != 0) {
            appInfoModel.time = System.currentTimeMillis();
            AppDBManager appDBManager = AppDBManager.getInstance(MyAppsActivity.this);
            // Stores the launch time so the next list load can sort this app near the front.
            appDBManager.saveAppInfo(appInfoModel);
            // Moves the launched app to index 1, just behind the fixed first item; for example,
            // clicking position 5 puts it at 1 and shifts the old items 1 to 4 down to 2 to 5.
            appList.add(1, appList.remove(position));
            appAdapter.notifyDataSetChanged();
        }
    }


    @Override
    protected View createTitleBarView() {
        //用上面的自定义的标题,不再调用基类的titleBar(),直接返回null
        return null;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {

        switch (id) {
            //标题的返回也是普通的返回
            case R.id.img_msg_back:
                back();
                break;
            //全选的监听事件
            case R.id.tv_msg_left:
                // Clearing goes over every item including index 0, while selecting below starts at
                // index 1, which matches the rule that index 0 is never selectable.
                if (allSelected) {//如果已经全选,点击取消全选
                    allSelected = false;
                    selectAllText.setText("全选");
                    for (int i = 0; i < appList.size(); i++) {
                        appList.get(i).canUninstall = false;
                    }
                    selectedCount = 0;
                    updateDeleteCount(selectedCount);
                    appAdapter.notifyDataSetChanged();
                } else {//说明现在是不全选的状态,所以点击之后应该全选
                    allSelected = true;
                    selectAllText.setText("全不选");
                    for (int i = 1; i < appList.size(); i++) {
                        appList.get(i).canUninstall = true;
                    }
                    // Everything except index 0 is selected; the max keeps an empty list at 0
                    // instead of -1.
                    selectedCount = Math.max(0, appList.size() - 1);
                    updateDeleteCount(selectedCount);
                    appAdapter.notifyDataSetChanged();
                }
                break;
            //管理监听事件
            case R.id.tv_msg_right:
                // Enters uninstall mode without selecting anything, unlike a long press;
                // selectedCount keeps whatever value it has, normally 0.
                manageText.setVisibility(View.GONE);
                backImage.setVisibility(View.GONE);
                cancelText.setVisibility(View.VISIBLE);
                selectAllText.setVisibility(View.VISIBLE);
                controlImage.setVisibility(View.GONE);
                deleteBar.setVisibility(View.VISIBLE);
                deleteCountText.setText("删除");
                selectAllText.setText("全选");
                allSelected = false;
                if (!canUninstall) {
                    canUninstall = true;
                    appAdapter.notifyDataSetChanged();
                    statusText.setText(R.string.state_uninstall_my_apps_ac);
                    updateDeleteCount(selectedCount);
                }
                break;
            //取消的监听事件
            case R.id.tv_msg_right_cancel:
                manageText.setVisibility(View.VISIBLE);
                backImage.setVisibility(View.VISIBLE);
                cancelText.setVisibility(View.GONE);
                selectAllText.setVisibility(View.GONE);
                controlImage.setVisibility(View.VISIBLE);
                deleteBar.setVisibility(View.GONE);
                deleteCountText.setText("删除");
                deleteBar.setBackgroundColor(getResources().getColor(R.color.btn_delete_one));
                selectAllText.setText("全选");
                allSelected = false;
                if (canUninstall) {
                    exitUninstallMode();
                }
                break;
            //控制状态图标的监听事件
            case R.id.iv_show_ctrl_my_apps_ac:
                openNewControl();
                break;
            case R.id.rl_delete_show_bar:
                // Opens the confirmation only when something is ticked; the dialog's right button
                // then sends the batch.
                if (selectedCount > 0) {
                    confirmDialog.show(getSupportFragmentManager(), "");
                } else {
                    ToastHelper.showShortToast(this, getString(R.string.please_select_uninstall_app));
                }

                break;
            case R.id.tv_show_search_dev_my_apps_ac:
                devicePopup.showPopup(titleBarStub, 0, 0, NetworkUtils.isWiFiActive(this));
                break;
            default:
                break;
        }
    }

    @Override
    public boolean allowClick(int keyCode) {
        // Key code 100 behaves like tapping the delete bar and 53 like back; the method always
        // returns false.
        switch (keyCode) {
            case 100:
                if (selectedCount > 0) {
                    confirmDialog.show(getSupportFragmentManager(), "");
                } else {
                    ToastHelper.showShortToast(this, getString(R.string.please_select_uninstall_app));
                }
                break;
            case 53:
                back();
                break;
        }
        return false;
    }


    //加载电视已经安装了的app列表
    @Override
    public void onSuccess(int tag, String jsonString) {
        // Matches the tag that loadAppList sends with, which is the hash of the app-list base URL.
        if (tag == ApiUrls.pendingUrl.hashCode()) {
            AppFromTvModel appFromTvModel = GsonUtil.fromJson(jsonString, AppFromTvModel.class);
            appList.clear();
            // The TV's list replaces the current list outright, so any local order or selection
            // made earlier is dropped.
            appList.addAll(appFromTvModel.getData());
            List<AppInfoModel> dataBaseApps = AppDBManager.getInstance(MyAppsActivity.this).getAppInfoList();//去数据库取得信息
            if (dataBaseApps != null) {
                for (AppInfoModel tvApp : appList) {//电视的app
                    for (AppInfoModel databaseApp : dataBaseApps) {//数据库里面的app
                        // Copies the saved launch time onto the TV app with the same package name;
                        // apps with no database entry keep the time they arrived with.
                        if (tvApp.packageName.equals(databaseApp.packageName)) {//包名相同
                            tvApp.time = databaseApp.time;//把数据库的时间赋值给TvApp
                            dataBaseApps.remove(tvApp);//数据库里面的 并且显示在当面列表中的  删除
                            break;
                        }
                    }
                }
            }

            // Sorting puts the most recently launched apps first.
            sortAppsByTime();
            appAdapter.notifyDataSetChanged();
            // Pairs with showLoading in loadAppList.
            hideLoading();


        }
    }

    /**
     * 根据时间排序
     */
    private void sortAppsByTime() {
        Collections.sort(appList, new TimeComparator());
    }

    /**
     * Orders apps by time in descending order, so an app with time 200 comes before one with 100.
     * Ties return 0, and Collections.sort is stable, so equal times keep the TV's order.
     */
    private class TimeComparator implements Comparator {
        @Override
        public int compare(Object o1, Object o2) {
            return compareByTime((AppInfoModel) o1, (AppInfoModel) o2);
        }

        public int compareByTime(AppInfoModel appInfo1, AppInfoModel appInfo2) {
            if (appInfo1.time > appInfo2.time) {
                return -1;
            } else if (appInfo1.time < appInfo2.time) {
                return 1;
            }
            return 0;
        }
    }


    @Override
    public void onFailure(int tag, c_2 error, int httpCode) {
        // Only a failed app-list request shows a toast and closes the loading view; failures of
        // the page-visit upload pass silently.
        if (tag == ApiUrls.pendingUrl.hashCode()) {
            ToastHelper.showShortToast(this, "请求电视端数据失败");
            hideLoading();
        }
    }

    @Override
    public void onBackPressed() {
        back();
    }

    private void back() {
        // In uninstall mode, back leaves the mode and restores the title bar instead of closing
        // the screen.
        if (canUninstall) {
            exitUninstallMode();
            resetToNormalMode();
        } else {
            finish();
        }
    }

    /**
     * Restores the title bar and delete bar to browsing layout; it only changes views and leaves
     * the selection state to exitUninstallMode.
     */
    private void resetToNormalMode() {
        manageText.setVisibility(View.VISIBLE);
        backImage.setVisibility(View.VISIBLE);
        cancelText.setVisibility(View.GONE);
        selectAllText.setVisibility(View.GONE);
        controlImage.setVisibility(View.VISIBLE);
        deleteBar.setVisibility(View.GONE);
        deleteCountText.setText("删除");
        deleteBar.setBackgroundColor(getResources().getColor(R.color.btn_delete_one));
        selectAllText.setText("全选");
        allSelected = false;
    }

    /**
     * 退出卸载模式
     */
    private void exitUninstallMode() {
        // Resets the count, every item flag and the mode together, so the three cannot disagree
        // afterwards.
        selectedCount = 0;
        for (AppInfoModel appInfo : appList) {
            appInfo.canUninstall = false;
        }
        canUninstall = false;
        appAdapter.notifyDataSetChanged();
        statusText.setText(R.string.state_starup_app_my_apps_ac);
    }

    @Override
    public void onMessage(BasePacket packet) {
        switch (packet.getCtrlType()) {
            case 27://卸载
                // Removes the first list entry whose package matches the uninstalled one and
                // lowers the count by one, never below 0, without checking whether that entry was
                // ticked.
                String pkgName = ((AppUninstallMessage) packet).getPackageName();
                if (pkgName != null) {
                    for (int i = 0; i < appList.size(); i++) {//电视里面的app
                        if (pkgName.equals(appList.get(i).packageName)) {
                            ToastHelper.showShortToast(this, appList.get(i).appName + " 卸载成功！");
                            appList.remove(i);
                            if (selectedCount > 0) {
                                selectedCount--;
                                updateDeleteCount(selectedCount);
                            }

                            appAdapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
                break;
            case 100://连接
                // After a reconnect, the list is only fetched if nothing has been loaded yet, so
                // an already shown list is not reloaded.
                if (appList.size() == 0) {
                    loadAppList();
                }

                break;
            default:
                break;
        }
    }


    //连接发生变化
    @Override
    public void onValue(Object o) {
        // Only the value 1 is acted on; other values leave the views as they are.
        Integer state = (Integer) o;
        boolean isConn = state == 1;
        if (isConn) {
            // Posts the view changes to the UI thread, because views may only be touched there.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    notConnectLayout.setVisibility(View.GONE);
                    manageText.setVisibility(View.VISIBLE);
                }
            });
        }
    }


    private void loadAppList() {
        // Tags the request with the base URL's hash so onSuccess and onFailure can pick out its
        // reply.
        RequestHelper.getWithParams(liteHttp, ApiUrls.pendingUrl + "/applist/apps", (e) null, ApiUrls.pendingUrl.hashCode(), this);
        showLoading();
    }


    /**
     * Binds rows straight from appList, so any change to that list must be followed by a notify
     * call.
     */
    private class AppBatchAdapter extends ClickableRecyclerAdapter<AppBatchAdapter.AppViewHolder> {

        @Override
        public void onBindItem(RecyclerView.ViewHolder holder, int position) {
            AppViewHolder appViewHolder = (AppViewHolder) holder;
            AppInfoModel appInfo = appList.get(position);
            appViewHolder.appNameText.setText(appInfo.appName);
            // appSize is parsed as a decimal count of bytes and shown in megabytes; an empty value
            // is shown as the unknown label.
            String appSize = TextUtils.isEmpty(appInfo.appSize) ? "未知" : formatSize(Long.valueOf(appInfo.appSize));
            appViewHolder.appSizeText.setText(appSize);

            Bitmap cachedIcon = iconCache.get(appInfo.appIcon);
            if (cachedIcon == null) {
                // On a cache miss the loader shows the image itself; the listener only stores the
                // result so later binds can set the bitmap directly.
                ImageLoader.displayImage(appInfo.appIcon, appViewHolder.appIconView, R.mipmap.image_load_error, new ImageLoadListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        iconCache.put(appInfo.appIcon, loadedImage);
                    }
                });
            } else {
                appViewHolder.appIconView.setImageBitmap(cachedIcon);
            }
            // In uninstall mode every row shows its size, but only rows after index 0 get a
            // checkbox.
            if (canUninstall) {
                if (position != 0) {
                    appViewHolder.checkBox.setVisibility(View.VISIBLE);
                } else {
                    appViewHolder.checkBox.setVisibility(View.GONE);
                }
                appViewHolder.appSizeText.setVisibility(View.VISIBLE);
            } else {
                appViewHolder.checkBox.setVisibility(View.GONE);
                appViewHolder.appSizeText.setVisibility(View.GONE);
            }
            // The checkbox and background are set from the model every time, because recycled
            // holders keep the state of the item they showed before.
            if (appInfo.canUninstall) {
                appViewHolder.checkBox.setChecked(true);
                appViewHolder.itemBackground.setBackgroundResource(R.drawable.shape_uninstall_item_selected);
            } else {
                appViewHolder.checkBox.setChecked(false);
                appViewHolder.itemBackground.setBackgroundColor(Color.WHITE);
            }
            // The listener is replaced on every bind so it refers to this position's model. By the
            // time onClick runs the checkbox has already toggled, so isChecked gives the new
            // state.
            appViewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean checked = appViewHolder.checkBox.isChecked();
                    if (checked) {
                        appViewHolder.itemBackground.setBackgroundResource(R.drawable.shape_uninstall_item_selected);
                    } else {
                        appViewHolder.itemBackground.setBackgroundColor(Color.WHITE);
                    }
                    setAppChecked(checked, appInfo);
                }
            });
        }

        @Override
        public AppViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.item_batch_uninstall, null);
            return new AppViewHolder(view);
        }

        @Override
        public int getItemCount() {
            return appList.size();
        }

        /**
         * app item view holder
         */
        public class AppViewHolder extends RecyclerView.ViewHolder {
            public ReRoundImageView appIconView;
            public TextView appNameText;
            public TextView appSizeText;
            public CheckBox checkBox;
            public RelativeLayout itemBackground;

            public AppViewHolder(View itemView) {
                super(itemView);
                appNameText = (TextView) itemView.findViewById(R.id.tv_name_item_batch_uninstall);
                appSizeText = (TextView) itemView.findViewById(R.id.tv_size_item_batch_uninstall);
                appIconView = (ReRoundImageView) itemView.findViewById(R.id.iv_icon_item_batch_uninstall);
                checkBox = (CheckBox) itemView.findViewById(R.id.cb_item_batch_uninstall);
                itemBackground = (RelativeLayout) itemView.findViewById(R.id.view_item_batch_uninstall_bg);
            }
        }
    }

    /**
     * 格式化packetSize   byte  -->  M
     *
     * @param packetSize
     * @return String
     */
    private String formatSize(long packetSize) {
        // For example, 5242880 bytes gives 5.0 and prints "5.00M", while 524288 gives 0.5. Because
        // the pattern "#.00" drops the leading zero, that would print ".50", so the second branch
        // adds "0" to make "0.50M".
        float size = 0;
        size = packetSize / 1024.0f / 1024.0f;
        DecimalFormat df = new DecimalFormat("#.00");
        if (size >= 1.0f) {
            return df.format(size) + "M";
        } else {
            return "0" + df.format(size) + "M";
        }
    }

    /**
     * 设置app为选中状态，勾选或取消勾选后更新选中个数
     *
     * @param isCheck
     * @param appInfo
     */
    private void setAppChecked(boolean isCheck, AppInfoModel appInfo) {
        // Unchecking when the count is already 0 would make it negative, so callers must only
        // uncheck items that were counted.
        if (isCheck) {
            selectedCount++;
            appInfo.canUninstall = true;
        } else {
            selectedCount--;
            appInfo.canUninstall = false;
        }
        updateDeleteCount(selectedCount);
    }

    //设置删除的个数
    private void updateDeleteCount(int selectedCount) {
        // With 0 the bar shows the plain delete label in the first colour; with 3 it shows the
        // label followed by "(3)" in the second colour.
        if (selectedCount == 0) {
            deleteCountText.setText("删除");
            deleteBar.setBackgroundColor(getResources().getColor(R.color.btn_delete_one));
        } else {
            deleteCountText.setText("删除 (" + selectedCount + ")");
            deleteBar.setBackgroundColor(getResources().getColor(R.color.btn_delete_two));
        }
    }
}
