/*
 * Shows a popup for finding and connecting to devices on the local network, with two pages: a list
 * of found devices and a grid of boxes that can each be searched on their own. A global search
 * (devSearcher) and a single-box search (boxSearcher) both report back through listener callbacks.
 * The static flag sRefreshEnabled decides which search's callbacks may redraw the list. Wi-Fi
 * changes and connection codes from IntegerNotifier arrive while the popup is shown, and a
 * one-second Timer animates a fake percentage on the search button. showPopup registers the
 * listeners and dismiss unregisters the Wi-Fi and notifier ones.
 */
package com.braderio.m9ikandian.component.View;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.box.BoxInfo;
import com.braderio.m9ikandian.common.box.BoxInfoList;
import com.braderio.m9ikandian.common.box.BoxInfoManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.SingleSearchDevManager;
import com.braderio.m9ikandian.common.search.SoundManager;
import com.braderio.m9ikandian.common.util.TipUtils;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.adapter.BoxListAdapter;
import com.braderio.m9ikandian.component.adapter.SearchDevAdapter;
import com.braderio.m9ikandian.component.activity.DevHelperActivity;
import com.braderio.m9ikandian.component.activity.MainActivity;
import com.braderio.m9ikandian.component.base.BasePopupWindow;
import com.braderio.m9ikandian.component.receiver.WifiReceiver;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.uikit.NoDeviceSearchView;
import com.braderio.m9ikandian.uikit.NoWifiSearchView;
import com.braderio.m9ikandian.uikit.RippleBackground;
import com.braderio.m9ikandian.uikit.SearchingView;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 控制设备搜索弹层
 */
public class ControlSearchPop extends BasePopupWindow implements View.OnClickListener, SearchDeviceManagerAll.SearchListener, SingleSearchDevManager.DevSearchListener, ObjectObserver, BoxListAdapter.BoxActionListener, SearchDevAdapter.OnSearchActionListener,
        WifiReceiver.WifiStateListener {
    /**
     * True selects global-search mode: onDevicesChanged and onSearchFinished update the UI only
     * when true, while onDevListChanged and onSearchTimeout only when false. onBoxClick clears it;
     * showPopup, onSearchClick and dismiss set it again.
     */
    public static boolean sRefreshEnabled = true; //单个盒子搜索时设为false，全局搜索时设为true
    /**
     * Guards against starting a second global search: showPopup and onWifiStateChanged call
     * startSearch only while this is true and set it false first, and onSearchFinished sets it
     * back.
     */
    public static boolean sSearchFinished = true;//全局搜索是否完成，从开始搜索到搜索完成算一次搜索过程
    /**
     * Page of the box grid (devListContainer shown); STATE_TWO is the device list page, also
     * passed to switchPage as the literal 2.
     */
    private static final int STATE_ONE = 1;
    private static final int STATE_TWO = 2;
    private final String LOG_TAG = "ControlSearchPop";

    private TextView wifiNameText; //当前wifi名称
    private GridLayoutManager singleLayoutManager;
    private BoxListAdapter singleAdapter;
    private RecyclerView singleDevList;
    /**
     * The list object owned by BoxInfoList, read live by the span lookup, so its size must match
     * what singleAdapter shows.
     */
    private ArrayList<BoxInfo> boxList;
    private RelativeLayout devListContainer;
    private RelativeLayout scrollTipContainer;//可滚动提示

    private AnimationDrawable scrollTipAnim; //可滚动动画
    private boolean isScanning; //当前是否在扫描
    /**
     * Percentage shown on the search button while scanning; only written on the main thread and
     * reset to 0 when scanning stops.
     */
    private int scanProgress; //扫描进度数字递增
    private Timer mTimer;

    public SearchResultListener resultListener;
    private SearchDevAdapter devAdapter; //我的设备适配器



    private NoWifiSearchView wifiTipView;
    private NoDeviceSearchView noDeviceTipView;

    private RelativeLayout devSearchContainer;
    private RecyclerView devRecyclerView;
    private LinearLayoutManager devLayoutManager;
    /**
     * Reassigned from whichever searcher is currently in charge; always the list last passed to
     * devAdapter.
     */
    private List<DevInfo> devInfos;
    private SearchingView connectingView;
    private RippleBackground rippleAnim;
    private SearchDeviceManagerAll devSearcher;
    private TextView searchButton;
    private SingleSearchDevManager boxSearcher;
    /**
     * Created with no Looper argument, so it posts to the thread that constructed the popup; timer
     * ticks and notifier values are routed through it.
     */
    private Handler mHandler = new Handler();


    public ControlSearchPop(Context context) {
        super(context);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.search_dev_control_pop;
    }

    @Override
    protected void initView() {

        scrollTipContainer = (RelativeLayout) findView(R.id.rl_scroll_tip_control_pop); //可滚动显示
        devSearchContainer = (RelativeLayout) findView(R.id.rl_devs_search_control_pop_two); //设备列表
        // 箭头动画
        ImageView scrollTipIcon = (ImageView) findView(R.id.iv_scroll_tip_control_pop);
        // The icon's drawable must be an AnimationDrawable or this cast throws.
        scrollTipAnim = (AnimationDrawable) scrollTipIcon.getDrawable();

        devInfos = SearchDeviceManagerAll.getDevices();
        wifiNameText = (TextView) findView(R.id.tv_wifi_name_search_control_pop);
        //第一页列表
        devRecyclerView = (RecyclerView) findView(R.id.rv_search_control_pop);
        devLayoutManager = new LinearLayoutManager(mContext);
        devRecyclerView.setLayoutManager(devLayoutManager);
        devAdapter = new SearchDevAdapter(mContext, devInfos, this);
        devAdapter.setRecyclerView(devRecyclerView);
        devRecyclerView.setAdapter(devAdapter);
        devRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                updateScrollTip();
            }


            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }
        });

        findView(R.id.rl_search_bg_control_pop).setOnClickListener(this); //点击空白处关闭窗口
        //搜索按钮点击事件
        searchButton = (TextView) findView(R.id.tv_search_search_control_pop);
        searchButton.setOnClickListener(this);

        boxList = BoxInfoList.getInstance().getBoxes();//第二页盒子列表
        devListContainer = (RelativeLayout) findView(R.id.rl_dev_lists);
        singleDevList = (RecyclerView) findView(R.id.rv_singl_conrol_pop);
        singleLayoutManager = new GridLayoutManager(mContext, 3);
        singleLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int i) {
                // The first item and the one just after the last box fill all 3 columns, every
                // other item takes one. With 4 boxes, positions 0 and 5 span the row and 1 to 4
                // sit three per row.
                return i == 0 || i == boxList.size() + 1 ? 3 : 1;
            }
        });
        singleDevList.setLayoutManager(singleLayoutManager);
        singleAdapter = new BoxListAdapter(mContext, boxList, this);
        singleAdapter.setRecyclerView(singleDevList);
        singleDevList.setAdapter(singleAdapter);


        findView(R.id.tv_set_wifi_bg_control_pop).setOnClickListener(this);
        rippleAnim = (RippleBackground) findView(R.id.rl_search_anim);

    }

    @Override
    protected void loadData() {
        // Fills the device list at once when boxes are already known, before any search reports
        // back.
        if (BoxInfoManager.getInstance().getBoxCount() > 0) {
            notifyDataSetChanged();
        }
        Log.i(LOG_TAG, "init()");
        devSearcher = SearchDeviceManagerAll.getInstance(M9iApp.getInstance()); //全局设备搜索
        devSearcher.addListener(this);
        //针对单个盒子IP搜索设备
        boxSearcher = SingleSearchDevManager.getInstance(M9iApp.getInstance());
        boxSearcher.addListener(this);

        rippleAnim.startRippleAnimation();//开启设备搜索水波纹波动
        // The SSID may come wrapped in double quotes, which are stripped before it is put into the
        // string resource, so "Home" with quotes shows as Home.
        wifiNameText.setText(String.format(mContext.getResources().getString(R.string.this_wifi_name), NetworkUtils.getWifiSsid(AppConfig.mContext).replace("\"", "")));

    }


    /**
     * Runs on a confirmed connection: stops listening to the global search, redraws the list,
     * stops the arrow animation and closes the popup. The dismiss call is wrapped so that an
     * exception from the window is only logged.
     */
    public void onDeviceConnected() {
        if (devSearcher != null) {
            devSearcher.removeListener(this);
        }
        devAdapter.notifyDataSetChanged();
        //扫描箭头暂停动画
        if (scrollTipAnim != null) {
            scrollTipAnim.stop();
        }
        try {
            this.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void dismiss() {

        IntegerNotifier.getInstance().unregister(this);
        WifiReceiver.removeListener(this);

        // When a current device exists and is not already first (compared by IP), it is removed
        // and reinserted at index 0 so the next opening lists it first.
        if (devInfos != null && devInfos.size() > 0 && SearchDeviceManagerAll.hasCurrentBox()) //如果存在已绑定设备，将设备提前至列表首位
            if (!SearchDeviceManagerAll.currentDevice.getIp().equals(devInfos.get(0).getIp())) {
                devInfos.remove(SearchDeviceManagerAll.currentDevice);
                devInfos.add(0, SearchDeviceManagerAll.currentDevice);
            }
        rippleAnim.stopRippleAnimation(); //暂停搜索动画
        // Restores global-search mode so a later opening is not left in single-box mode.
        sRefreshEnabled = true; //搜索到已有盒子刷新UI
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search_search_control_pop:
                // Without Wi-Fi a tap only shows a toast; while a scan runs further taps are
                // ignored.
                if (!NetworkUtils.isWiFiActive(mContext)) {
                    ToastHelper.showShortToast(mContext, "请先连接wifi");
                    return;
                }
                if (!isScanning) {
                    hideNoDeviceTip();
                    hideWifiTip();
                    setScanning(true);
                    // Shows the starting value, which is 0 after setScanning(false), until the
                    // first timer tick one second later.
                    searchButton.setText(scanProgress + "%");
                    // With no boxes, defaults are loaded before startSearch is called.
                    if (BoxInfoManager.getInstance().getBoxCount() <= 0) {//若盒子列表为空则加载默认的盒子列表
                        BoxInfoManager.getInstance().loadDefaults();
                    }
                    //启动搜索
                    devSearcher.startSearch();
                    // Re-reads the global list after the search starts so the adapter points at
                    // the current list object.
                    devInfos = SearchDeviceManagerAll.getDevices();
                    devAdapter.refresh();
                }
                break;
            case R.id.rl_search_bg_control_pop://点击空白区域
                dismiss();
                break;
            default:
                break;

        }
    }

    /**
     * Stopping cancels the timer and resets both the number and the button label, so the next
     * start counts from 0 again.
     */
    private void setScanning(boolean isScanning) {
        this.isScanning = isScanning;
        if (isScanning) {
            startScanTimer();
        } else {
            if (mTimer != null) {
                mTimer.cancel();
            }
            scanProgress = 0;
            searchButton.setText("扫描");
        }
    }

    private void startScanTimer() {

        // Cancels any earlier timer first so only one schedule ever advances the progress.
        if (mTimer != null) {
            mTimer.cancel();
            scanProgress = 0;
        }
        mTimer = new Timer();
        final Timer timer = mTimer;
        mTimer.schedule(new TimerTask() {
            public void run() {
                //每秒执行一次
                // The Timer thread must not touch views or scanProgress, so the update is posted
                // to mHandler. isScanning and the current timer are checked there so that a tick
                // already queued when scanning stops or restarts cannot change the progress.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isScanning && mTimer == timer) {
                            // Adds 6 per second up to 80, then 3 per second, and never shows more
                            // than 99. Traced: 6, 12 … 78, 84 after 14 ticks, then 87 … 99 after
                            // 19 ticks; the next step gives 102, which is clamped back to 99, so
                            // the value holds there until scanning stops.
                            if (scanProgress > 80) {
                                scanProgress += 3;
                            } else {
                                scanProgress += 6;
                            }
                            if (scanProgress > 100) {
                                scanProgress = 99;
                            }
                            searchButton.setText(scanProgress + "%");
                        }
                    }
                }); //刷新到ui界面
            }
        }, 1000, 1000);
    }


    /**
     * devicesChanged接口实现
     */
    @Override
    public void onDevicesChanged() {
        //针对全局设备搜索或者盒子列表的单个IP设备搜索
        if (sRefreshEnabled) {
            // Global search found or lost a device: redraw the list and drop the connecting
            // placeholder.
            notifyDataSetChanged();
            hideConnectingView();
        }


    }

    //刷新列表
    private void notifyDataSetChanged() {
        //实时接收新添加或者删除的设备
        devInfos = SearchDeviceManagerAll.getDevices();
        // Refreshes the adapter with the latest global list and shows the no-device tip (type 0)
        // when it is empty.
        devAdapter.setData(devInfos);
        if (devInfos.size() == 0) {
            showNoDeviceTip(0);
        } else {
            hideNoDeviceTip();
        }
        //设备tab适配器刷新
        devAdapter.refresh();
        devAdapter.notifyDataSetChanged();
    }

    //全局搜索设备结束
    @Override
    public void onSearchFinished(SearchDeviceManagerAll.SearchListener listener) {
        Log.i(LOG_TAG, "搜索完成");
        // Set in both modes so a later showPopup or Wi-Fi change can start a new search, but the
        // UI is only touched in global mode.
        sSearchFinished = true;
        if (sRefreshEnabled) {
            setScanning(false);
            hideConnectingView();
            //如果没有搜索到任何设备
            if (SearchDeviceManagerAll.getDevices().size() == 0) {
                showNoDeviceTip(0);
            } else {
                hideNoDeviceTip();
                devInfos = SearchDeviceManagerAll.getDevices();
                devAdapter.setData(devInfos);
                devAdapter.notifyDataSetChanged();

            }

        }
    }

    private void showWifiTip(int type) {
        if (wifiTipView == null) {
            wifiTipView = new NoWifiSearchView(mContext);
            // Created and added to the container once on first use; later calls only make it
            // visible again.
            devSearchContainer.addView(wifiTipView);
            // 检查wifi时点击事件
            wifiTipView.setOnClickListener(new NoWifiSearchView.NoWifiActionListener() {

                @Override
                public void onClick(View view, int position) {
                    // Position 0 opens the system Wi-Fi settings screen; positions 1 and 2 swap
                    // this tip for the no-device tip of the same type.
                    if (position == 0) {
                        mContext.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                    } else if (position == 1) {
                        showNoDeviceTip(1);
                        hideWifiTip();
                    } else if (position == 2) {
                        showNoDeviceTip(2);
                        hideWifiTip();
                    }
                }

            });
        } else {
            wifiTipView.setVisibility(View.VISIBLE);

        }
        // The type is applied every time, so one view instance serves every Wi-Fi tip variant; the
        // ripple is hidden while it shows.
        wifiTipView.setType(type);
        rippleAnim.setVisibility(View.GONE);

    }


    private void hideWifiTip() {
        if (wifiTipView != null) {
            wifiTipView.setVisibility(View.GONE);
        }
    }


    private void showNoDeviceTip(int type) {
        if (noDeviceTipView == null) {
            noDeviceTipView = new NoDeviceSearchView(mContext);
            //点击事件
            noDeviceTipView.setOnClickListener(new NoDeviceSearchView.NoDeviceActionListener() {

                @Override
                public void onClick(View view, int position, int row) {
                    // Row 0, positions 0 and 1 switch to the Wi-Fi tip of type 1 or 2 and position
                    // 2 opens the helper screen; row 1 changes this tip to type 1 or 2 or opens
                    // the main screen.
                    switch (row) {//第一行按钮
                        case 0:
                            if (position == 0) {
                                showWifiTip(1);
                                hideNoDeviceTip();
                            } else if (position == 1) {
                                showWifiTip(2);
                                hideNoDeviceTip();
                            } else if (position == 2) {
                                Intent m9iIntent = new Intent(mContext, DevHelperActivity.class);
                                mContext.startActivity(m9iIntent);
                            }
                            break;
                        case 1:
                            if (position == 0) {
                                showNoDeviceTip(1);
                            } else if (position == 1) {
                                showNoDeviceTip(2);
                            } else if (position == 2) {
                                openMainActivity();
                            }
                            break;
                        default:
                            break;
                    }

                }

            });
            // 无盒子界面
            devSearchContainer.addView(noDeviceTipView);

        } else {
            noDeviceTipView.setVisibility(View.VISIBLE);
        }
        noDeviceTipView.setType(type);
        rippleAnim.setVisibility(View.GONE);
    }

    //跳转至我的设备列表
    private void openMainActivity() {
        Intent intent = new Intent(mContext, MainActivity.class);
        // The boolean extra is read by MainActivity; the popup closes after starting it.
        intent.putExtra("com.action.changepagerbocast", true);
        mContext.startActivity(intent);
        this.dismiss();
    }


    private void hideNoDeviceTip() {
        if (noDeviceTipView != null) {
            noDeviceTipView.setVisibility(View.GONE);
        }

    }


    /**
     * Reads the static flag, so the answer is shared by every instance of this popup.
     */
    public boolean isSearchFinished() {
        return sSearchFinished;
    }

    /**
     * 显示
     * flag 是否连接wifi
     */

    public void showPopup(View target, int offsetX, int offsetY, boolean flag) {
        // Order matters: show the window, force global mode and the device page, start a search
        // unless one is still running, then update the UI for the given Wi-Fi state and finally
        // register listeners.
        showAsDropDown(target, offsetX, offsetY); //展示窗口
        if (scrollTipAnim != null) //箭头动画
        {
            scrollTipAnim.start();
        }
        sRefreshEnabled = true;
        switchPage(STATE_TWO);
        if (sSearchFinished) //若上次搜索已完成，打开窗口后重新搜索
        {
            sSearchFinished = false;
            devSearcher.startSearch();
        }
        if (flag) {
            //搜索设备

            hideWifiTip();
            devInfos = SearchDeviceManagerAll.getDevices();
            // With Wi-Fi but no devices yet, nothing is redrawn here; the search callbacks fill
            // the list later.
            if (devInfos == null || devInfos.size() <= 0) {
            } else {
                rippleAnim.setVisibility(View.VISIBLE);
                // Stops the spoken prompt about connecting to a TV, since devices are already
                // listed.
                TipUtils.dismiss(mContext, SoundManager.SOUND_PLEASE_CONN_TV);
                if (devRecyclerView != null) {
                    devRecyclerView.smoothScrollToPosition(0);
                }
                notifyDataSetChanged();
                wifiNameText.setText(String.format(mContext.getResources().getString(R.string.this_wifi_name), NetworkUtils.getWifiSsid(AppConfig.mContext).replace("\"", "")));
            }
        } else {//未连接wifi
            showWifiTip(0);
            ToastHelper.showShortToast(mContext, "请先连接wifi");
        }
        //设备搜索
        if (devSearcher != null) {
            devSearcher.addListener(this);
        }

        // The box searcher is registered under the devSearcher check; both are set in loadData.
        if (devSearcher != null) {
            boxSearcher.addListener(this);
        }
        // These two registrations are undone in dismiss.
        WifiReceiver.addListener(this);
        IntegerNotifier.getInstance().register(this);
        rippleAnim.startRippleAnimation(); //搜索动画
    }

    @Override
    public void onValue(Object value) {
        // The value must be an Integer; the work is posted to mHandler so the views are changed on
        // the handler's thread.
        final int code = (int) value; //val 应该是int
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                //code 是1 当前设备连接成功
                if (code == 1) {
                    onDeviceConnected();
                    //语音提示重新绑定成功
                    TipUtils.dismissAndShowRes(mContext, SoundManager.SOUND_CONN_TV_SUCCESS, R.string.voice_conn_tv_success);
                    if (resultListener != null) {
                        resultListener.onResult(1);
                    }
                } else if (code == 3) {
                    if (resultListener != null) {
                        resultListener.onResult(0);
                    }
                }
            }
        });


    }

    public void setResultListener(SearchResultListener listener) {
        this.resultListener = listener;
    }

    public void refreshAdapter() {
        devAdapter.notifyDataSetChanged();
    }

    @Override
    public void onWifiStateChanged(boolean isWifi, String ssid) {
        // Shows the SSID exactly as received, without the quote stripping used in loadData and
        // showPopup.
        if (wifiNameText != null) wifiNameText.setText(ssid);
        // On Wi-Fi the placeholder and scan timer start at once, but a new global search begins
        // only if the previous one has finished. Without Wi-Fi the tips are replaced by the Wi-Fi
        // tip of type 0.
        if (isWifi) {
            showConnectingView();
            hideWifiTip();
            hideNoDeviceTip();
            if (devSearcher != null) {
                setScanning(true);
                searchButton.setText(scanProgress + "%");
                if (sSearchFinished) {
                    sSearchFinished = false;
                    devSearcher.startSearch();
                }
            }

        } else {
            hideConnectingView();
            hideNoDeviceTip();
            showWifiTip(0);
        }

    }

    /**
     * Added to the container once and reused afterwards, like the tip views.
     */
    private void showConnectingView() {
        if (connectingView == null) {
            connectingView = new SearchingView(mContext);
            devSearchContainer.addView(connectingView);
        } else {
            connectingView.setVisibility(View.VISIBLE);
        }
    }

    private void hideConnectingView() {
        if (connectingView != null) {
            connectingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectClick() {//点击我的盒子：打开第二页盒子列表
        switchPage(STATE_ONE);
    }


    @Override
    public void onHelpClick() {
        dismiss();
    }

    @Override
    public void onNoDeviceClick() {
        openMainActivity();
    }


    /**
     * 列表未滚动到底部时显示可滚动提示，否则隐藏
     */
    public void updateScrollTip() {
        // At the bottom when the visible extent plus the scroll offset reaches the range: range
        // 1000, extent 400, offset 600 gives 1000 ≥ 1000, so the hint hides; at offset 500 it
        // shows.
        if (devRecyclerView.computeVerticalScrollExtent() + devRecyclerView.computeVerticalScrollOffset() >= devRecyclerView.computeVerticalScrollRange()) {
            scrollTipAnim.stop();
            scrollTipContainer.setVisibility(View.GONE);
        } else {
            scrollTipAnim.start();
            scrollTipContainer.setVisibility(View.VISIBLE);
        }
    }


    private void switchPage(int mode) {
        // Both lists are scrolled to the top on every switch, whichever page is shown; the ripple
        // is visible only on the device page.
        boolean isSelect = (mode == STATE_ONE);
        if (isSelect) {//盒子标题
            rippleAnim.setVisibility(View.GONE);
            devListContainer.setVisibility(View.VISIBLE);
            devRecyclerView.setVisibility(View.GONE);
            singleDevList.scrollToPosition(0);
            devRecyclerView.scrollToPosition(0);
        } else {
            rippleAnim.setVisibility(View.VISIBLE);
            devListContainer.setVisibility(View.GONE);
            devRecyclerView.setVisibility(View.VISIBLE);
            singleDevList.scrollToPosition(0);
            devRecyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onBoxClick(int position) {
        switchPage(2);

        // Switches to single-box mode before clearing, so global callbacks stop touching the list
        // during this search.
        sRefreshEnabled = false;
        if (boxList != null && boxList.size() > 0) {
            // The position from the adapter is used directly as an index into boxList.
            BoxInfo box = boxList.get(position);
            Log.i(LOG_TAG, "正在搜索设备：" + box.getBoxName());
            devSearcher.clearDevices();
            boxSearcher.clearDevices();
            // After both searchers are cleared, the current device is added back so it stays
            // listed while the chosen box is searched.
            devInfos = SearchDeviceManagerAll.getDevices();
            if (SearchDeviceManagerAll.hasCurrentBox() && SearchDeviceManagerAll.currentDevice != null) {
                devInfos.add(SearchDeviceManagerAll.currentDevice);
            }
            devAdapter.notifyDataSetChanged();
            boxSearcher.restartSearch(box);
        }
    }

    @Override
    public void onSearchClick() {
        Log.i(LOG_TAG, "全局重新搜索");
        // Back to global mode: both searchers are cleared and the box searcher's now-cleared list
        // is shown until the global search reports.
        sRefreshEnabled = true;
        switchPage(2);
        boxSearcher.clearDevices();
        devSearcher.clearDevices();
        devInfos = boxSearcher.getDevList();
        devAdapter.setData(devInfos);
        devAdapter.notifyDataSetChanged();
        //开始全局搜索
        devSearcher.startSearch();
    }

    @Override
    public void onDevListChanged() {
        // Single-box mode only: shows the box searcher's list and scrolls both lists to the top.
        if (!sRefreshEnabled) {
            hideConnectingView();
            devInfos = boxSearcher.getDevList();
            devAdapter.setData(devInfos);
            devAdapter.notifyDataSetChanged();
            singleDevList.scrollToPosition(0);
            devRecyclerView.scrollToPosition(0);
        }
    }


    /**
     * Receives the outcome of the connection codes handled in onValue; set with setResultListener.
     */
    public interface SearchResultListener {
        /**
         * @param state 1 设备连接成功，否则为 0
         */
        void onResult(int state);
    }

    @Override
    public void onSearchTimeout() {
        Log.i(LOG_TAG, "单一搜索完成");
        if (!sRefreshEnabled) {
            hideConnectingView();
            //如果没有搜索到任何设备
            if (boxSearcher.getDevList().size() == 0) {
                showNoDeviceTip(0);
            } else {
                hideNoDeviceTip();

            }

        }
    }
}
