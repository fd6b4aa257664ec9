/*
 * Runs a voice-search dialog as a small state machine. setState records the state in the static
 * currentState and swaps the visible layer, icons and titles to match. Mic clicks move between
 * idle, finding and not heard. A 5000 ms timeoutTask on mHandler ends a search that hears nothing,
 * and network notifications from onValue are posted to the same handler. setState is public, and
 * only STATE_EXECUTING uses its command text; handleAction and sendKey send keys or packets to the
 * TV. Five auto-scrolling lists show sample commands, and dismiss stops the timer and scrolling,
 * unregisters from ObjectNotifier and tells the listener.
 */
package com.braderio.m9ikandian.component.View.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.util.Util;
import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.command.model.VolumePacket;
import com.braderio.m9ikandian.common.packet.payload.KeywordPacket;
import com.braderio.m9ikandian.common.listener.ObjectListener;
import com.braderio.m9ikandian.common.listener.ObjectNotifier;
import com.braderio.m9ikandian.common.search.SpeechManager;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.verticalview.TabAdapter;
import com.braderio.m9ikandian.component.View.verticalview.VerticalScrollView;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.common.util.NetworkUtils;

import java.util.List;

/**
 * Voice-search dialog whose state decides which layer and icons show. Network changes arrive
 * through onValue from ObjectNotifier, between onCreate and dismiss.
 */
public class SpeechDialog2 extends Dialog implements View.OnClickListener,ObjectListener {

    /**
     * onValue matches STATE_WIFI, STATE_WAN and STATE_NO_NET against notifier values. setState has
     * no drawing branch for those three, so passing one only records it.
     */
    public static final int STATE_IDLE = 1;
    public static final int STATE_FINDING = 2;
    public static final int STATE_WIFI = 3;
    public static final int STATE_WAN = 4;
    public static final int STATE_NO_NET = 5;
    public static final int STATE_NOT_HEARD = 6;
    public static final int STATE_EXECUTING = 7;
    public static final int STATE_NETWORK_ERROR =8;
    /**
     * This field is static, so every instance shares one state. setState writes it through the
     * instance, and a new dialog starts idle (onCreate).
     */
    public static int currentState = STATE_IDLE;
    /**
     * Used for Glide loads through its application context and for the toast in handleAction.
     */
    Context context;
    int layoutId;
    private SpeechListener listener;
    private ImageView micIcon;
    private ImageView closeMainBtn;
    private ImageView closeFindBtn;
    private TextView topTitle;
    private TextView commandText;
    private TextView findTitle;
    private LinearLayout bannerLayout;
    private ImageView noticeIcon;
    private ImageView netIcon;
    /**
     * layer1 holds the idle view and layer2 the finding, executing and error views. Every drawing
     * branch of setState shows exactly one of the two.
     */
    private RelativeLayout layer1;
    private RelativeLayout layer2;
    /**
     * Only mode 0 lets STATE_FINDING send the reset KeywordPacket. The two shorter constructors
     * leave mode at 0.
     */
    private int mode=0;
    private VerticalScrollView scrollOne;
    private VerticalScrollView scrollTwo;
    private VerticalScrollView scrollThree;
    private VerticalScrollView scrollFour;
    private VerticalScrollView scrollFive;
    private LinearLayout introLayout;
    /**
     * Optional texts for the fifteen sample entries, indexed 0 to 14 in initScrollViews. A null or
     * short list falls back to the built-in defaults.
     */
    private List<String> commands;

    /**
     * Bound to the looper of the thread that builds the dialog. onValue, timeoutTask and
     * resetHintTask all run through it, so their view changes happen on that thread.
     */
    private Handler mHandler=new Handler();

    public SpeechDialog2(Context context) {
        super(context);
        this.context = context;
    }

    public SpeechDialog2(Context context, int themeResId,int layoutId,int mode, List<String> commands,SpeechListener listener) {
        super(context, themeResId);
        this.commands=commands;
        this.mode=mode;
        this.context = context;
        this.layoutId = layoutId;
        this.listener = listener;
    }
    /**
     * mode stays 0 and commands stays null with this constructor, so every sample entry uses its
     * default text.
     */
    public SpeechDialog2(Context context,  int layoutId,SpeechListener listener) {
        super(context);
        this.context = context;
        this.layoutId = layoutId;
        this.listener = listener;
    }


    @Override
    public void onValue(final Object value) {
        // The observed value must be an Integer, or this cast throws. STATE_NO_NET shows the network
        // error; STATE_WIFI and STATE_WAN are logged and bring a network error back to idle.
        final int netState = (Integer) value;

        // The check below runs when the post executes, so it reads currentState at that moment,
        // not at notification time.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only a recovery from STATE_NETWORK_ERROR resets to idle. A connection change
                // during a search or a result leaves the current view alone.
                if ((netState == STATE_WIFI || netState == STATE_WAN) && currentState == STATE_NETWORK_ERROR) {
                    setState(STATE_IDLE, null);
                }
                if (netState == STATE_WIFI) {
                    Log.i("speechStrat", "wifi");
                } else if (netState == STATE_WAN) {
                    Log.i("speechStrat", "wan");
                } else if (netState == STATE_NO_NET) {
                    Log.i("speechStrat", "no_net");
                    setState(STATE_NETWORK_ERROR,null);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // Reset first, since currentState is static and may still hold a previous dialog's state.
        // The dialog then registers with ObjectNotifier, so onValue receives network changes until
        // dismiss unregisters it.
        currentState = STATE_IDLE;

        //register listener
        ObjectNotifier.getInstance().register(this);

        //init Views
        micIcon = (ImageView) findViewById(R.id.img_xf);
        closeMainBtn = (ImageView) findViewById(R.id.img_close_main);
        closeFindBtn = (ImageView) findViewById(R.id.img_close_find);
        topTitle = (TextView) findViewById(R.id.tv_top_title);
        commandText = (TextView) findViewById(R.id.tv_command);
        findTitle = (TextView) findViewById(R.id.tv_top_title_find);
        bannerLayout = (LinearLayout) findViewById(R.id.ll_bannner);
        noticeIcon = (ImageView) findViewById(R.id.img_notice);
        netIcon = (ImageView) findViewById(R.id.img_net_icon);
        layer1 = (RelativeLayout) findViewById(R.id.rl_layer1);
        layer2=(RelativeLayout) findViewById(R.id.rl_layer2);
       introLayout=(LinearLayout)findViewById(R.id.sv_content_intro_add);

        //Add listeners
        noticeIcon.setOnClickListener(this);
        micIcon.setOnClickListener(this);
        closeMainBtn.setOnClickListener(this);
        closeFindBtn.setOnClickListener(this);
        // The GIF is loaded only when Util.isOnMainThread reports the main thread. On any other
        // thread, micIcon keeps the image from its layout.
        if (Util.isOnMainThread()) {
            Glide.with(context.getApplicationContext()).load(R.mipmap.icon_gif_sea_speech).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(micIcon);
        }

        initScrollViews();

        // If there is no connection at creation, the dialog opens straight into the error view.
        // Later changes arrive through onValue.
        if(!NetworkUtils.isNetworkConnected(context)){
            setState(STATE_NETWORK_ERROR,null);
        }
    }

    /**
     * Posted 5000 ms after entering STATE_FINDING. If the search is still running then, it
     * notifies onTimeout and moves to STATE_NOT_HEARD. In any other state a late run does nothing.
     */
    public Runnable timeoutTask=new Runnable() {
        @Override
        public void run() {
            if(currentState==STATE_FINDING){
                Log.i("SpeechManager","delay");
                if(listener!=null){
                    listener.onTimeout();
                }
                setState(STATE_NOT_HEARD,null);
            }
        }
    };

    /**
     * Posted 2000 ms after STATE_EXECUTING to replace the executing title with the retry hint.
     * Entering STATE_FINDING removes it so the finding title is not overwritten.
     */
    public Runnable resetHintTask=new Runnable() {
        @Override
        public void run() {
            findTitle.setText("没听清楚,点击按钮重新说话:");
        }
    };

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.img_xf:
                Log.i("SpeechManager","current:"+currentState);
                // From idle, a click starts listening and notifies the listener. From finding, it
                // stops as not heard without a listener call. From not heard, it starts again.
                // Executing and network-error states hide the mic, so it gets no clicks there.
                if(currentState==STATE_IDLE) {
                    setState(STATE_FINDING, null);
                    if (listener != null) {
                        listener.onListenStart();
                    }
                }
                else if(currentState==STATE_FINDING){
                    setState(STATE_NOT_HEARD,null);
                }else if(currentState==STATE_NOT_HEARD){
                    setState(STATE_FINDING,null);
                    if (listener != null) {
                        listener.onListenStart();
                    }
                }
                break;
            case R.id.img_notice:
                // The notice icon returns to idle and notifies the listener, except during a
                // network error. That view stays until onValue reports STATE_WIFI or STATE_WAN.
                if(currentState!=STATE_NETWORK_ERROR){
                    setState(STATE_IDLE,null);
                    if (listener != null) {
                        listener.onNoticeClick();
                    }
                }
                break;
            // Both close icons only dismiss, which runs the full cleanup in the overridden
            // dismiss.
            case R.id.img_close_main:
                dismiss();
                break;
            case R.id.img_close_find:
                dismiss();
                break;
        }
    }

    /**
     * Maps actions 1–7 to a key or a packet; any other value does nothing. Actions 4 and 5 send a
     * VolumePacket only when the TV version reaches BasePacket.versionThreshold and key
     * packets are supported; otherwise they send the plain key. Action 6 always sends a packet
     * with volume 0.
     */
    public void handleAction(int action){
        switch (action){
            case 1:
                // Actions 1 to 3 and 7 always go as raw keys through TcpManager, while packets go
                // through ConnectionManager.
                sendCommand(4);
                break;
            case 2:
                sendCommand(6);
                break;
            case 3:
                sendCommand(5);
                break;
            case 4:

                if(AppConfig.tvVersionCode>= BasePacket.versionThreshold&&AppConfig.supportsVolumePacket) {
                    VolumePacket packet=new VolumePacket();
                    packet.setKey(7);
                    ConnectionManager.getInstance().sendMessage(packet);
                }else {
                    sendCommand(7);
                }

                break;
            case 5:
                if(AppConfig.tvVersionCode>= BasePacket.versionThreshold&&AppConfig.supportsVolumePacket) {
                    VolumePacket packet=new VolumePacket();
                    packet.setKey(8);
                    ConnectionManager.getInstance().sendMessage(packet);
                }else {
                    sendCommand(8);
                }
                break;
            case 6:
                VolumePacket packet=new VolumePacket();
                packet.setCurVolume(0);
                ConnectionManager.getInstance().sendMessage(packet);
                break;
            case 7:
                // With no connected TV, action 7 shows a toast and returns before any key is sent.
                if(!AppConfig.isConnected){
                    ToastHelper.showShortToast(context,"您尚未连接电视，无需使用到此功能！");
                    return;
                }
                sendCommand(9);
                break;
        }
    }

    /**
     * Raw key codes go over TcpManager, unlike the KeywordPacket and VolumePacket messages sent
     * through ConnectionManager.
     */
    public void sendCommand(int command) {
        TcpManager.getInstance().sendKey(command);
    }

    /**
     * Writes the shared static state first, then redraws. The command argument is read only by the
     * STATE_EXECUTING branch.
     */
    public void setState(final int state,String command) {
        this.currentState=state;
        Log.i("SpeechManager","current_status:"+currentState);
        if (state == STATE_IDLE) {
            micIcon.setVisibility(View.VISIBLE);
            if(Util.isOnMainThread()) {
                Glide.with(context.getApplicationContext()).load(R.mipmap.icon_gif_sea_speech).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(micIcon);
            }
            noticeIcon.setVisibility(View.GONE);
            netIcon.setVisibility(View.GONE);
            layer1.setVisibility(View.VISIBLE);
            layer2.setVisibility(View.GONE);
            // Cancels a pending search timeout. resetHintTask is not removed here, so a hint
            // queued by STATE_EXECUTING can still change findTitle.
            mHandler.removeCallbacks(timeoutTask);
        } else if (state == STATE_FINDING) {
            // When KeywordPacket.keyWordReceived is set, it is cleared. In mode 0, a packet with
            // type 4, key 0 and an empty keyword is sent before the finding view appears; other
            // modes only clear the flag.
            if (KeywordPacket.keyWordReceived) {
                KeywordPacket.keyWordReceived = false;
                if(mode==0) {
                    sendKey(4, 0, "");
                }
            }
            micIcon.setVisibility(View.VISIBLE);
            if(Util.isOnMainThread()) {
                Glide.with(context.getApplicationContext()).load(R.mipmap.icon_gif_sea_finding).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(micIcon);
            }
            noticeIcon.setVisibility(View.GONE);
            commandText.setText("");
            findTitle.setText("识别中");
            commandText.setVisibility(View.GONE);
            netIcon.setVisibility(View.GONE);
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.VISIBLE);
            // Both tasks are removed before the timeout is posted again. A repeated start
            // therefore restarts the 5000 ms window instead of stacking two timeouts.
            mHandler.removeCallbacks(resetHintTask);
            mHandler.removeCallbacks(timeoutTask);
            mHandler.postDelayed(timeoutTask,5000);
        } else if (state == STATE_NOT_HEARD) {
            // While the dialog is open, the not-heard view is built by drawing idle and then
            // overriding it. The nested call sets currentState to STATE_IDLE and shows layer1,
            // then the next two lines swap the mic for the notice icon. After a dismiss, only the
            // timeout is removed and currentState stays STATE_NOT_HEARD.
            if(!SpeechManager.isDialogDismissed) {
                topTitle.setText("没听清楚,点击按钮重新说话");
                setState(STATE_IDLE, null);
                noticeIcon.setVisibility(View.VISIBLE);
                micIcon.setVisibility(View.GONE);
            }
            mHandler.removeCallbacks(timeoutTask);
        } else if (state == STATE_EXECUTING) {
            micIcon.setVisibility(View.GONE);
            noticeIcon.setVisibility(View.VISIBLE);
            commandText.setVisibility(View.VISIBLE);
            // The command text is shown exactly as given; no other branch reads this argument.
            commandText.setText(command);
            findTitle.setText("正在电视上执行");
            netIcon.setVisibility(View.GONE);
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(timeoutTask);
            // The executing title stays for 2000 ms, then resetHintTask swaps in the retry hint.
            mHandler.postDelayed(resetHintTask,2000);
        }else if(state==STATE_NETWORK_ERROR){
            // Hiding the mic stops listening clicks. The notice icon shows, but onClick ignores it
            // while this state holds.
            micIcon.setVisibility(View.GONE);
            netIcon.setVisibility(View.VISIBLE);
            noticeIcon.setVisibility(View.VISIBLE);
            commandText.setVisibility(View.GONE);
            findTitle.setText("网络中断，请检查网络");
            layer1.setVisibility(View.GONE);
            layer2.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(timeoutTask);
        }
    }

    /**
     * 发送关键词
     */
    public void sendKey(int serviceId, int key, String keyword) {
        // serviceId is stored as the packet type. setState calls this with type 4, key 0 and an
        // empty keyword.
        KeywordPacket packet = new KeywordPacket();
        packet.key = key;
        packet.type = serviceId;
        packet.keyWord = keyword;
        ConnectionManager.getInstance().sendMessage(packet);
    }

    @Override
    public void dismiss() {
        // The flag set after super.dismiss makes a later setState(STATE_NOT_HEARD) skip redrawing
        // views of a closed dialog.
        super.dismiss();
        SpeechManager.isDialogDismissed=true;
        if(mHandler!=null){
            mHandler.removeCallbacks(timeoutTask);
        }
        // The scroll views are assigned in onCreate, so these calls assume the dialog was created.
        // They halt the auto-scroll started in initScrollViews.
        scrollOne.stopAutoScroll();
        scrollTwo.stopAutoScroll();
        scrollThree.stopAutoScroll();
        scrollFour.stopAutoScroll();
        scrollFive.stopAutoScroll();
        ObjectNotifier.getInstance().unregister(this);
        // The listener hears onDismiss last, after the timer, scrolling and notifier registration
        // are cleaned up.
        if(listener!=null){
            listener.onDismiss();
        }
    }

    /**
     * Builds five auto-scrolling lists of three entries each. List n, counting 0 to 4, takes
     * command indices n, n+5 and n+10; for example, the third list uses 2, 7 and 12, so a 15-entry
     * list fills them column by column.
     */
    private void initScrollViews() {
        scrollOne = (VerticalScrollView) findViewById(R.id.mscroll_one);
        scrollOne.setDirection(1);
        scrollOne.setTabAdapter(new TabAdapter(R.layout.vertical_scroll_search_item, new String[]{
                getCommandText(0,"欢乐颂2"),
                getCommandText(5,"青云志"),
                getCommandText(10,"铁血将军")}) {
            @Override
            public void bindView(View itemView, final String tabName) {
                TextView textView = (TextView) itemView.findViewById(R.id.item_text);
                textView.setText(tabName);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onTabItemClick();
                        }
                        // For every tapped entry, onTabItemClick fires before onItemSelected
                        // receives the entry text.
                        selectCommand(tabName);
                    }
                });
            }
        });
        scrollOne.startAutoScroll();

        scrollTwo = (VerticalScrollView) findViewById(R.id.mscroll_two);
        scrollTwo.setDirection(1);
        scrollTwo.setTabAdapter(new TabAdapter(R.layout.vertical_scroll_search_item, new String[]{
                getCommandText(1,"跨界歌王2017"),
                getCommandText(6,"步步惊心"),
                getCommandText(11,"爱情公寓")}){
            @Override
            public void bindView(View itemView, final String tabName) {
                TextView textView = (TextView) itemView.findViewById(R.id.item_text);
                textView.setText(tabName);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onTabItemClick();
                        }
                        selectCommand(tabName);
                    }
                });
            }
        });
        scrollTwo.startAutoScroll();

        scrollThree = (VerticalScrollView) findViewById(R.id.mscroll_three);
        scrollThree.setDirection(1);
        scrollThree.setTabAdapter(new TabAdapter(R.layout.vertical_scroll_search_item, new String[]{
                getCommandText(2,"湖南卫视"),
                getCommandText(7,"人民的名义"),
                getCommandText(12,"神犬小七")}){
            @Override
            public void bindView(View itemView, final String tabName) {
                TextView textView = (TextView) itemView.findViewById(R.id.item_text);
                textView.setText(tabName);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onTabItemClick();
                        }
                        selectCommand(tabName);
                    }
                });
            }
        });
        scrollThree.startAutoScroll();

        scrollFour = (VerticalScrollView) findViewById(R.id.mscroll_four);
        scrollFour.setDirection(1);
        scrollFour.setTabAdapter(new TabAdapter(R.layout.vertical_scroll_search_item, new String[]{
                getCommandText(3,"我是歌手"),
                getCommandText(8,"武林外传"),
                getCommandText(13,"湄公河行动")}){
            @Override
            public void bindView(View itemView, final String tabName) {
                TextView textView = (TextView) itemView.findViewById(R.id.item_text);
                textView.setText(tabName);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onTabItemClick();
                        }
                        selectCommand(tabName);
                    }
                });
            }
        });
        scrollFour.startAutoScroll();

        // The last list takes indices 4, 9 and 14, the highest index any entry reads.
        scrollFive = (VerticalScrollView) findViewById(R.id.mscroll_five);
        scrollFive.setDirection(1);
        scrollFive.setTabAdapter(new TabAdapter(R.layout.vertical_scroll_search_item, new String[]{
                getCommandText(4,"奔跑吧兄弟"),
                getCommandText(9,"极限挑战"),
                getCommandText(14,"射雕英雄传")}){
            @Override
            public void bindView(View itemView, final String tabName) {
                TextView textView = (TextView) itemView.findViewById(R.id.item_text);
                textView.setText(tabName);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(listener!=null){
                            listener.onTabItemClick();
                        }
                        selectCommand(tabName);
                    }
                });
            }
        });
        scrollFive.startAutoScroll();
    }

    /**
     * Returns commands.get(idx) only when the list is non-null and longer than idx. For example,
     * with 10 commands, idx 12 gives defaultContent.
     */
    public String getCommandText(int idx,String defaultContent){
        if(commands!=null&&commands.size()>0&&commands.size()>idx){
            return commands.get(idx);
        }
        return defaultContent;
    }

    /**
     * Forwards the entry text unchanged. With no listener set, a tap has no effect.
     */
    private void selectCommand(String command){
        if(listener!=null){
            listener.onItemSelected(command);
        }
    }

    /**
     * Called from onClick, timeoutTask, the list entries and dismiss. onTimeout fires only when a
     * search is still in STATE_FINDING 5000 ms after it began.
     */
    public interface SpeechListener {
        void onListenStart();
        void onNoticeClick();
        void onItemSelected(String command);
        void onTabItemClick();
        void onDismiss();
        void onTimeout();
    }
}
