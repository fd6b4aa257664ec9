/*
 * Shows discovered TV boxes (DevInfo) in item_search_dev rows and drives connecting to them. Each
 * bind compares the row's IP with SearchDeviceManagerAll.currentDevice and reads
 * AppConfig.isConnected, then shows one of three states: connected, connecting (spinner), or a
 * connect button. A tap on the current device resets it through ConnectionManager. A tap on
 * another device checks Wi-Fi, unbinds the old box when needed, makes the tapped device current,
 * asks TcpManager to connect and usually starts a 12-second timeout thread. A long press opens a
 * rename dialog whose callback re-binds the list.
 */
package com.braderio.m9ikandian.component.adapter;

import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.push.PushStrategy;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.FeatureFlags;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.dialog.RenameDevDialog;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.network.discovery.UdpReceiveThread;

import java.util.ArrayList;
import java.util.List;

public class DevListAdapter extends ClickableRecyclerAdapter<DevListAdapter.DevViewHolder> implements RenameDevDialog.RenameListener {

    private List<DevInfo> devList = new ArrayList<>();
    /**
     * One dialog serves every row; the adapter registers itself so onRename can refresh the list.
     */
    private final RenameDevDialog renameDialog;
    /**
     * Holds the latest timeout thread; a sleeping thread compares itself with this field to learn
     * whether a newer attempt has replaced it.
     */
    private ConnectTimeoutThread connectThread;
    private RecyclerView recyclerView;
    /**
     * The Handler is bound to the thread that builds the adapter, so runnables posted from the
     * timeout thread run there and may touch views.
     */
    private Handler mHandler = new Handler();

    public DevListAdapter(List<DevInfo> devList) {
        this.devList = devList;
        renameDialog = new RenameDevDialog();
        renameDialog.setListener(this);
    }

    public void refreshView() {
        notifyDataSetChanged();
    }

    @Override
    public void onBindItem(RecyclerView.ViewHolder holder, final int position) {
        DevViewHolder devViewHolder = (DevViewHolder) holder;
        final DevInfo dev = devList.get(position);
        final String ip = dev.getIp();
        final String boxName = dev.getBoxName();
        devViewHolder.nameText.setText(boxName);
        devViewHolder.ipText.setText(ip);
        // There are three display states: the current device connected, the current device still
        // connecting, and any other row (or no current device) showing the connect button.
        if (SearchDeviceManagerAll.hasCurrentBox()) {
            if (ip.equals(SearchDeviceManagerAll.currentDevice.getIp())) {
                if (AppConfig.isConnected) {
                    // Only the connected row shows the rename hint.
                    devViewHolder.stateText.setVisibility(View.VISIBLE);
                    devViewHolder.stateText.setText("已连接");
                    devViewHolder.stateText.setTextColor(0xFF29B603);
                    devViewHolder.stateText.setBackgroundColor(0xFFFFFFFF);
                    devViewHolder.progressBar.setVisibility(View.INVISIBLE);
                    devViewHolder.renameHintText.setVisibility(View.VISIBLE);
                } else {
                    // While the current device is still connecting, the spinner takes the label's
                    // place.
                    devViewHolder.stateText.setVisibility(View.INVISIBLE);
                    devViewHolder.progressBar.setVisibility(View.VISIBLE);
                    devViewHolder.stateText.setBackgroundColor(0xFFFFFFFF);
                    devViewHolder.renameHintText.setVisibility(View.GONE);
                }
            } else {
                devViewHolder.stateText.setVisibility(View.VISIBLE);
                devViewHolder.progressBar.setVisibility(View.INVISIBLE);
                devViewHolder.stateText.setText("连接");
                devViewHolder.stateText.setTextColor(0xFF303030);
                devViewHolder.renameHintText.setVisibility(View.GONE);
                devViewHolder.stateText.setBackgroundResource(R.drawable.shape_com_stroke_bg);
            }
        } else {
            devViewHolder.stateText.setTextColor(0xFF303030);
            devViewHolder.stateText.setBackgroundResource(R.drawable.shape_com_stroke_bg);
            devViewHolder.stateText.setText("连接");
            devViewHolder.stateText.setVisibility(View.VISIBLE);
            devViewHolder.progressBar.setVisibility(View.INVISIBLE);
            devViewHolder.renameHintText.setVisibility(View.GONE);
        }

        devViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row already selected, connected or not, resets that device instead
                // of connecting again.
                if (ip.equals(SearchDeviceManagerAll.currentDevice.getIp())) {
                    ConnectionManager.getInstance().resetDevice();
                    notifyDataSetChanged();
                } else {
                    // Without Wi-Fi the tap ends here, before any connection state is changed.
                    if (!NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                        ToastHelper.showShortToast(M9iApp.getInstance(),  M9iApp.getInstance().getString(R.string.please_conn_your_wifi_first));
                        return;
                    }
                    if (SearchDeviceManagerAll.hasCurrentBox() && dev.getBoxId() > 0) {
                        ConnectionManager.getInstance().unbindDevice();
                    }
                    IntegerNotifier.getInstance().notifyObservers(2);//2:点击连接按钮
                    // connectDevice replaces currentDevice, so the box id and protocol checks
                    // below read the tapped device.
                    connectDevice(dev, ip);
                    // Re-binds at once so the tapped row shows the spinner and the previous row
                    // returns to the connect button.
                    notifyDataSetChanged();
                    if (SearchDeviceManagerAll.currentDevice.getBoxId() != 9) {
                        startConnectTimeout(ip);
                    }

                    // Opens the helper screen only when UdpReceiveThread has not seen this MAC,
                    // canPush is not 1, and the device lists no protocol types.
                    if (!UdpReceiveThread.seenMacs.contains(dev.getMac()) && dev.getCanPush() != 1 && SearchDeviceManagerAll.currentDevice.getProtocolTypes().size() == 0) {
                        PushStrategy.openHelperActivity();
                    }
                }
            }
        });

        devViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                renameDialog.showWithDevInfo(dev, M9iApp.getInstance().getNavigator().getSupportFragmentManager());
                // Returning true consumes the long press, so the click listener does not also
                // fire.
                return true;
            }
        });
    }

    private void connectDevice(DevInfo newDevice, String ip) {
        // Clearing these flags first makes bind show the connecting state, and the timeout treats
        // the device as unconnected until TcpManager reports success.
        AppConfig.isConnected = false;
        AppConfig.deviceReady = false;
        TcpManager.needsReinit=true;
        // Built from the old currentDevice IP, before the next line replaces it; swapping the two
        // lines would point it at the new device.
        ApiUrls.pendingUrl = "http://" + SearchDeviceManagerAll.currentDevice.getIp() + ":" + FeatureFlags.codeClose;
        SearchDeviceManagerAll.currentDevice=newDevice;
        TcpManager.getInstance().connectBox(ip, newDevice.getBoxId());
    }

    private void startConnectTimeout(String ip) {
        if (connectThread != null) {
            // SystemClock.sleep does not end early when interrupted, so the old thread still
            // finishes its wait; the connectThread == this check in run is what stops it from
            // acting.
            connectThread.interrupt();
        }
        connectThread = new ConnectTimeoutThread(ip);
        connectThread.start();
    }

    @Override
    public void onRename(DevInfo devInfo) {
        // Re-binds every row rather than one position, so the new name shows wherever the device
        // is listed.
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        final DevViewHolder holder = new DevViewHolder(
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.item_search_dev, viewGroup, false));
        return holder;
    }

    @Override
    public int getItemCount() {
        return devList.size();
    }

    public void setRecyclerView(RecyclerView parentView) {
        recyclerView = parentView;
    }

    public class DevViewHolder extends RecyclerView.ViewHolder {

        private TextView nameText;//名称
        private TextView ipText;//ip
        private TextView stateText;//是否连接
        private ProgressBar progressBar;//连接进度条
        private RelativeLayout searchItemLayout;//整个item
        private TextView renameHintText; //可修改名称的提示

        public DevViewHolder(View viewG) {
            super(viewG);
            nameText = (TextView) viewG.findViewById(R.id.item_tv_name_search_dev);
            ipText = (TextView) viewG.findViewById(R.id.item_tv_ip_search_dev);
            stateText = (TextView) viewG.findViewById(R.id.item_tv_connn_search_dev);
            progressBar = (ProgressBar) viewG.findViewById(R.id.item_pb_wait_search_dev);
            searchItemLayout = (RelativeLayout) viewG.findViewById(R.id.item_rl_search_dev);
            renameHintText = (TextView) viewG.findViewById(R.id.item_tv_can_change_name_search_dev);
        }
    }

    private class ConnectTimeoutThread extends Thread {

        private String ip;

        public ConnectTimeoutThread(String ip) {
            this.ip = ip;
        }

        @Override
        public void run() {
            SystemClock.sleep(12000);
            // For example: tap device A at 0 s, then B at 5 s; A's thread wakes at 12 s, sees
            // connectThread now refers to B's thread, and does nothing.
            if (connectThread == this && !AppConfig.isConnected && SearchDeviceManagerAll.currentDevice.getIp().equals(ip)) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the post runs, as a connect or a newer attempt may
                        // have come meanwhile.
                        if (connectThread != ConnectTimeoutThread.this || AppConfig.isConnected
                                || !ip.equals(SearchDeviceManagerAll.currentDevice.getIp())) {
                            return;
                        }
                        IntegerNotifier.getInstance().notifyObservers(3);//断开或者是连接超时。
                        // The device is unbound while currentDevice still refers to it, and only
                        // then replaced with an empty DevInfo before the rows are re-bound.
                        ConnectionManager.getInstance().unbindDevice();
                        SearchDeviceManagerAll.currentDevice = new DevInfo();
                        ToastHelper.showShortToast(M9iApp.getInstance(), M9iApp.getInstance().getString(R.string.conn_time_out));
                        notifyDataSetChanged();
                    }
                });
            }
        }
    }

}
