/*
 * Shows discovered devices as rows, followed by one footer row of select, help and no-device
 * buttons, and connects to a device when its row is tapped. Each row's label, spinner and rename
 * hint come from comparing its IP with SearchDeviceManagerAll.currentDevice and reading
 * AppConfig.isConnected. A tap on another device switches currentDevice through connectDev and
 * starts a 12-second ConnectTimeoutThread. The static connectThread field is shared by all
 * adapters and by auto-connect, so only the newest attempt can time out and reset the device. A
 * long press opens the rename dialog, whose onRename callback rebinds the rows.
 */
package com.braderio.m9ikandian.component.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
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
import com.braderio.m9ikandian.component.activity.ComWebActivity;
import com.braderio.m9ikandian.component.dialog.RenameDevDialog;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.network.discovery.UdpReceiveThread;

import java.util.ArrayList;
import java.util.List;

public class SearchDevAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements RenameDevDialog.RenameListener {

    public static final int TYPE_HEADER = 0;
    public static final int TYPE_ITEM = 1;
    public static final int TYPE_FOOTER = 2;
    /**
     * Created once per adapter with this adapter as its RenameListener, so a completed rename
     * reaches onRename.
     */
    private final RenameDevDialog renameDialog;
    private RecyclerView recyclerView;
    private int headerCount = 1;
    private int footerCount = 1;
    private Context mContext;
    private LayoutInflater inflater;
    private List<DevInfo> devList = new ArrayList<>();
    OnSearchActionListener listener;
    /**
     * Static, so there is one pending timeout for the whole app. Each startConnectTimer call
     * replaces it, and the running thread compares itself against it.
     */
    private static ConnectTimeoutThread connectThread;

    public SearchDevAdapter(Context context, List<DevInfo> devList, OnSearchActionListener listener) {
        this.devList = devList;
        this.mContext = context;
        this.listener = listener;
        inflater = LayoutInflater.from(context);
        renameDialog = new RenameDevDialog();
        renameDialog.setListener(this);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Swaps the list reference only. Call refresh afterwards so the row count is updated.
     */
    public void setData(List<DevInfo> devs) {
        this.devList = devs;
    }

    public int getDevCount() {
        return devList.size();
    }

    /**
     * With headerCount 1, only position 0 counts as a header.
     */
    public boolean isHeaderPosition(int position) {
        return headerCount != 0 && position < headerCount;
    }

    /**
     * With headerCount 1 and three devices, positions from 4 upward count as footer.
     */
    public boolean isFooterPosition(int position) {
        return footerCount != 0 && position >= headerCount + getDevCount();
    }

    @Override
    public int getItemViewType(int position) {
        int devCount = getDevCount();
        // Rows are devices first, then the footer. With three devices, positions 0 to 2 are items
        // and position 3 is the footer.
        if (footerCount != 0 && position >= devCount) {
            return TYPE_FOOTER;
        }
        return TYPE_ITEM;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        // Item rows and the footer each inflate their own layout.
        if (viewType == TYPE_ITEM) {
            holder = new DevViewHolder(inflater.inflate(R.layout.item_search_dev, parent, false));
        } else if (viewType == TYPE_FOOTER) {
            holder = new FooterViewHolder(inflater.inflate(R.layout.item_search_kanshang_footer, parent, false));
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DevViewHolder) {
            DevViewHolder devViewHolder = (DevViewHolder) holder;
            // The adapter position indexes devList directly, because getItemCount counts no header
            // row.
            final DevInfo devInfo = devList.get(position);
            final String ip = devInfo.getIp();
            String boxName = devInfo.getBoxName();
            devViewHolder.nameView.setText(boxName);
            devViewHolder.ipView.setText(ip);

            // There are three row states: the current device connected, the current device still
            // connecting, or any other device ready to connect.
            if (SearchDeviceManagerAll.hasCurrentBox()) {
                if (ip.equals(SearchDeviceManagerAll.currentDevice.getIp())) {
                    // Connected state: the label is shown in the main color on white, the spinner
                    // is hidden and the rename hint is shown.
                    if (AppConfig.isConnected) {
                        devViewHolder.connectView.setVisibility(View.VISIBLE);
                        devViewHolder.connectView.setText("已连接");
                        devViewHolder.connectView.setTextColor(M9iApp.mContext.getResources().getColor(R.color.main));
                        devViewHolder.connectView.setBackgroundColor(Color.WHITE);
                        devViewHolder.progressBar.setVisibility(View.INVISIBLE);
                        devViewHolder.changeNameView.setVisibility(View.VISIBLE);
                    } else {
                        // Connecting state: the spinner replaces the label and the rename hint is
                        // hidden.
                        devViewHolder.connectView.setVisibility(View.INVISIBLE);
                        devViewHolder.progressBar.setVisibility(View.VISIBLE);
                        devViewHolder.connectView.setBackgroundColor(Color.WHITE);
                        devViewHolder.changeNameView.setVisibility(View.GONE);
                    }
                } else {
                    // Not the current device: a plain connect label on the stroked background,
                    // with the spinner and rename hint hidden.
                    devViewHolder.connectView.setVisibility(View.VISIBLE);
                    devViewHolder.progressBar.setVisibility(View.INVISIBLE);
                    devViewHolder.connectView.setText("连接");
                    devViewHolder.connectView.setTextColor(0xFF303030);
                    devViewHolder.changeNameView.setVisibility(View.GONE);
                    devViewHolder.connectView.setBackgroundResource(R.drawable.shape_com_stroke_bg);
                }
            } else {
                // No current box: every row gets the same connectable state as a non-current
                // device.
                devViewHolder.connectView.setTextColor(0xFF303030);
                devViewHolder.connectView.setBackgroundResource(R.drawable.shape_com_stroke_bg);
                devViewHolder.connectView.setText("连接");
                devViewHolder.connectView.setVisibility(View.VISIBLE);
                devViewHolder.progressBar.setVisibility(View.INVISIBLE);
                devViewHolder.changeNameView.setVisibility(View.GONE);
            }

            devViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the current device, connected or not, resets the connection and
                    // rebinds the rows.
                    if (ip.equals(SearchDeviceManagerAll.currentDevice.getIp())) {
                        // 点击的是当前的设备。
                        ConnectionManager.getInstance().resetDevice();
                        notifyDataSetChanged();
                    } else {
                        // 点击的不是当前的设备。
                        if (!NetworkUtils.isWiFiActive(M9iApp.getInstance())) {
                            // 判断是否连接的是Wi-Fi。
                            ToastHelper.showShortToast(M9iApp.getInstance(), M9iApp.getInstance().getString(R.string.please_conn_your_wifi_first));
                            // Without active Wi-Fi the tap only shows a toast; currentDevice and
                            // the rows stay as they were.
                            return;
                        }
                        // The old box is unbound only when one is current and the tapped device
                        // has a positive box id.
                        if (SearchDeviceManagerAll.hasCurrentBox() && devInfo.getBoxId() > 0) {
                            ConnectionManager.getInstance().unbindDevice();
                        }
                        // Observers receive 2 when an attempt starts.
                        IntegerNotifier.getInstance().notifyObservers(2);
                        // connectDev runs before the rebind. Rows then bind against the new
                        // currentDevice with isConnected false, so the tapped row shows its
                        // spinner.
                        connectDev(devInfo, ip);
                        notifyDataSetChanged();
                        // 开启超时线程。
                        startConnectTimer(ip, SearchDevAdapter.this);
                        // The helper activity opens only when the device's MAC is not in
                        // UdpReceiveThread.seenMacs, its canPush is not 1 and its protocol list is
                        // empty.
                        if (!UdpReceiveThread.seenMacs.contains(devInfo.getMac())) {
                            if (devInfo.getCanPush() != 1 && devInfo.getProtocolTypes().size() == 0) {
                                PushStrategy.openHelperActivity();
                            }
                        }
                    }
                }
            });
            devViewHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    renameDialog.showWithDevInfo(devInfo, M9iApp.getInstance().getNavigator().getSupportFragmentManager());
                    // Returning true consumes the long press, so the row's click handler does not
                    // also run.
                    return true;
                }
            });

        } else if (holder instanceof HelpViewHolder) {
            HelpViewHolder helpViewHolder = (HelpViewHolder) holder;
            helpViewHolder.helpView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onHelpClick();
                        Intent helpIntent = new Intent(mContext, ComWebActivity.class);
                        helpIntent.putExtra("extra_show_title", true);
                        helpIntent.putExtra("extra_title_name", "示例电视连接帮助");
                        helpIntent.putExtra("extra_url", "https://www.tvhelper.example/jitvui/page/deviceConnectionUseHelp/tvusehelp.html");
                        mContext.startActivity(helpIntent);
                    }
                }
            });
        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // Forwards to the listener only; nothing happens when the listener is null.
            footerViewHolder.selectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onSelectClick();
                    }
                }
            });
            // Starts ComWebActivity with URL and title extras, then tells the listener if there is
            // one.
            footerViewHolder.helpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, ComWebActivity.class);
                    intent.putExtra("extra_url", "http://203.0.113.10:8090/jitv-tvui-web/page/deviceConnectionUseHelp/useHelp.html");
                    intent.putExtra("extra_url", "https://www.tvhelper.example/jitvui/page/deviceConnectionUseHelp/useHelp.html");
                    intent.putExtra("extra_title_name", mContext.getString(R.string.title_help_and_feedback));
                    mContext.startActivity(intent);
                    if (listener != null) {
                        listener.onHelpClick();
                    }
                }
            });
            footerViewHolder.noDeviceButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onNoDeviceClick();
                    }
                }
            });
        }
    }

    /**
     * Switches the app to a new device, and the order of steps matters. The flags are cleared
     * first. pendingUrl is built from the previous currentDevice's IP before currentDevice is
     * replaced. The UI connection is opened before the command connection to the same IP. The
     * method is static so it can run without an adapter.
     */
    public static void connectDev(DevInfo devInfo, String ip) {
        // Cleared so rows show the connecting state, and so the timeout check can fire until a
        // connection sets the flag again.
        AppConfig.isConnected = false;
        AppConfig.deviceReady = false;
        TcpManager.needsReinit = true;
        // Uses the IP of the device being left, with FeatureFlags.codeClose after the colon.
        // currentDevice is only switched on the next line.
        ApiUrls.pendingUrl = "http://" + SearchDeviceManagerAll.currentDevice.getIp() + ":" + FeatureFlags.codeClose;
        // 设备切换，更新为新设备。
        SearchDeviceManagerAll.currentDevice = devInfo;
        ConnectionManager.getInstance().connectTo(ip, FeatureFlags.codeOpen, "com.braderio.t9ikandian");
        // UI连接敲定设备后，命令连接。
        TcpManager.getInstance().connectBox(ip, devInfo.getBoxId());
    }

    /**
     * Auto-connect starts it too, with no adapter; an adapter's rows are refreshed when it fires.
     */
    public static void startConnectTimer(final String ip, SearchDevAdapter adapter) {
        // SystemClock.sleep does not stop on interrupt, so an older thread still wakes after its
        // 12 seconds. It then does nothing, because connectThread no longer points to it.
        if (connectThread != null) {
            connectThread.interrupt();
        }
        // The field is replaced before start, so the new thread already sees itself as the newest
        // when it checks.
        connectThread = new ConnectTimeoutThread(ip, adapter);
        connectThread.start();
    }

    @Override
    public void onRename(DevInfo devInfo) {
        // Rebinds the rows so a renamed device shows its new name.
        notifyDataSetChanged();
    }

    public void setRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // Devices plus the footer: three devices give four rows.
        return getDevCount() + footerCount;
    }

    public class DevViewHolder extends RecyclerView.ViewHolder {

        private TextView nameView;
        private TextView ipView;
        private TextView connectView;
        private ProgressBar progressBar;
        private RelativeLayout itemLayout;
        private TextView changeNameView;

        public DevViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.item_tv_name_search_dev);
            ipView = (TextView) itemView.findViewById(R.id.item_tv_ip_search_dev);
            connectView = (TextView) itemView.findViewById(R.id.item_tv_connn_search_dev);
            progressBar = (ProgressBar) itemView.findViewById(R.id.item_pb_wait_search_dev);
            itemLayout = (RelativeLayout) itemView.findViewById(R.id.item_rl_search_dev);
            changeNameView = (TextView) itemView.findViewById(R.id.item_tv_can_change_name_search_dev);
        }
    }

    public class HelpViewHolder extends RecyclerView.ViewHolder {

        private TextView helpView;

        public HelpViewHolder(View itemView) {
            super(itemView);
            helpView = (TextView) itemView.findViewById(R.id.tv_search_item_help);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        private TextView selectButton;
        private TextView helpButton;
        private TextView noDeviceButton;

        public FooterViewHolder(View itemView) {
            super(itemView);
            selectButton = (TextView) itemView.findViewById(R.id.btn_select);
            helpButton = (TextView) itemView.findViewById(R.id.btn_help);
            noDeviceButton = (TextView) itemView.findViewById(R.id.btn_no_device);
        }
    }

    public interface OnSearchActionListener {
        void onSelectClick();

        void onHelpClick();

        void onNoDeviceClick();
    }

    /**
     * Waits on its own thread for 12 seconds. If the attempt for ip is still the newest and still
     * unconnected, it resets the device on the main thread.
     */
    private static class ConnectTimeoutThread extends Thread {

        private String ip;
        private SearchDevAdapter adapter;

        public ConnectTimeoutThread(String ip, SearchDevAdapter adapter) {
            this.ip = ip;
            this.adapter = adapter;
        }

        @Override
        public void run() {
            // A tap at time 0 is checked at about 12 s. A connection made before then leaves
            // isConnected true and skips the reset.
            SystemClock.sleep(12000);
            // 12秒后判断是否连接成功。
            if (connectThread == this &&    // 当前是最后一次调用连接的线程。
                    !AppConfig.isConnected &&   // 当前并没有连接成功。
                    SearchDeviceManagerAll.currentDevice.getIp().equals(ip)) {      // 连接的设备依然是当前设备。
                // The reset is posted to the main thread. Unbinding, the toast and
                // notifyDataSetChanged therefore run there rather than on this worker.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked again when the post runs, as a connect or a newer attempt may
                        // have come meanwhile.
                        if (connectThread != ConnectTimeoutThread.this || AppConfig.isConnected
                                || !ip.equals(SearchDeviceManagerAll.currentDevice.getIp())) {
                            return;
                        }
                        // Observers receive 3 on timeout, in contrast to the 2 sent when the
                        // attempt began.
                        IntegerNotifier.getInstance().notifyObservers(3);
                        ConnectionManager.getInstance().unbindDevice();
                        // A fresh DevInfo replaces the timed-out device as currentDevice.
                        SearchDeviceManagerAll.currentDevice = new DevInfo();
                        ToastHelper.showShortToast(M9iApp.getInstance(), M9iApp.getInstance().getString(R.string.conn_time_out));
                        // With a null adapter the state is still reset; only the rebind is
                        // skipped.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }
        }
    }

}
