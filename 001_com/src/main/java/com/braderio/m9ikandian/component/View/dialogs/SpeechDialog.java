/*
 * Shows a voice-interaction dialog whose screens (idle, listening, help, remote-command list,
 * search list, retry, executing, no network) are switched by setState, which shows one of four
 * layered panels and swaps the animated image. Clicks on the dialog's controls and a 5-second
 * listening timeout drive the moves between states, and SpeechListener callbacks report them to
 * the host. Three auto-scrolling strips send KeywordPacket messages through ConnectionManager and
 * switch to the executing screen, while executeAction turns action codes into TcpManager key codes
 * or VolumePacket messages. onCreate registers with ObjectNotifier for network codes and dismiss
 * unregisters. The static currentState and SpeechManager.isDialogDismissed are shared with other
 * code.
 */
package com.braderio.m9ikandian.component.View.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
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
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.network.TcpManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 语音交互视图
 */
public class SpeechDialog extends Dialog implements View.OnClickListener,ObjectListener{

    private LinearLayout llBanner;
    private ImageView imgXf;
    /**
     * Layout resource passed to setContentView in onCreate; only the constructors that take a
     * layoutId set it, the one-argument constructor leaves it 0.
     */
    int layoutId;
    /**
     * setState shows one of these four panels per state: layer1 for idle, layer2 for listening,
     * executing and no network, layer3 for help, layer4 for the remote and search lists.
     */
    private RelativeLayout rlLayer1;
    private RelativeLayout rlLayer2;
    private RelativeLayout rlLayer3;
    private RelativeLayout rlLayer4;
    private ImageView imgCloseMain;
    private ImageView imgCloseFind;
    private TextView tvTopTitle;
    private TextView tvTopTitleFind;
    private Button btnHelp;
    private RelativeLayout rlControlTypeOne;
    private RelativeLayout rlControlTypeTwo;
    private ImageView imgNotice;
    private ImageView imgNetIcon;
    private ImageView imgBackOne;
    private ImageView imgBackTwo;
    private TextView tvCtlIntro;
    private LinearLayout llContentIntro;
    private ScrollView svIntro;
    private TextView tvCommand;
    /**
     * Filled by initCommandLists and inflated row by row into llContentIntro when the REMOTE or
     * SEARCH state is entered.
     */
    private List<String> remoteCommands;
    private List<String> movieNames;
    /**
     * Used for Glide loads, row inflation, colour lookups, the toast in executeAction and the
     * network check in onCreate.
     */
    Context context;
    private SpeechListener listener;
    /**
     * Created with no looper argument, so it is bound to the thread that constructs the dialog;
     * both delayed runnables and the onValue work are posted here.
     */
    private Handler mHandler = new Handler();
    /**
     * Assigned only in initScrollViews; dismiss stops the auto-scroll of each.
     */
    private VerticalScrollView scrollOne;
    private VerticalScrollView scrollTwo;
    private VerticalScrollView scrollThree;

    /**
     * 判断当前页面位置（语音对话框默认位置、帮助说明位置）
     */
    private int mode=0;
    /**
     * currentState is static, so its value is shared by every SpeechDialog and carries over after
     * dismissal; onCreate resets it to STATE_IDLE. The img_xf click
     * handler branches on it.
     */
    public static int currentState=1;
    /**
     * Values 1 to 8 stored in currentState; a value matching none of them makes setState change
     * currentState but no view.
     */
    public static final int  STATE_IDLE=1;
    public static final int  STATE_LISTENING=2;
    public static final int  STATE_HELP=3;
    public static final int  STATE_REMOTE=4;
    public static final int  STATE_SEARCH=5;
    public static final int  STATE_RETRY=6;
    public static final int  STATE_EXECUTING=7;
    public static final int  STATE_NO_NETWORK=8;

    /**
     * The only constructor that sets mode; the other two leave it 0, which selects the help-screen
     * paths in onClick and setState.
     */
    public SpeechDialog(Context context, int themeResId, int layoutId,int mode,SpeechListener listenerr) {
        super(context, themeResId);
        this.mode=mode;
        this.context = context;
        this.layoutId=layoutId;
        listener=listenerr;
    }

    /**
     * Uses the default dialog theme and leaves mode at 0.
     */
    public SpeechDialog(Context context, int layoutId,SpeechListener listenerr) {
        super(context);
        this.context = context;
        this.layoutId=layoutId;
        listener=listenerr;
    }

    /**
     * Leaves layoutId 0 and listener null; every listener call in this class checks for null
     * first.
     */
    public SpeechDialog(Context context) {
        super(context);
        this.context = context;
    }
    @Override
    public void onValue(Object value) {//监听网络是否断开

        // The notifier value is unboxed to int, so a non-Integer value throws ClassCastException
        // before anything is posted.
        final int code = (int) value;
        // setState changes views, so the work is posted to mHandler instead of running on the
        // notifier's calling thread.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                // Codes 3 and 4 log and, when the dialog is in STATE_NO_NETWORK, return it to
                // STATE_IDLE.
                if ((code == 3 || code == 4) && currentState == STATE_NO_NETWORK) {
                    setState(STATE_IDLE, null);
                }
                if (code == 3) {
                    Log.i("speechStrat", "wifi");
                } else if (code == 4) {
                    Log.i("speechStrat", "wan");
                } else if (code == 5) {//连接无网络执行设置网络断开页面
                    Log.i("speechStrat","no_net");
                    // Code 5 switches to the network-error screen; codes other than 3, 4 and 5
                    // only reach this Runnable and do nothing.
                    setState(STATE_NO_NETWORK,null);
                }
            }
        });
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before every findViewById below, which look up ids in this layout.
        setContentView(layoutId);
        initCommandLists();

        // Paired with the unregister in dismiss; onValue is called for each notified value from
        // here on.
        ObjectNotifier.getInstance().register(this);
        imgXf = (ImageView) findViewById(R.id.img_xf);
        imgBackTwo = (ImageView) findViewById(R.id.img_back_two);
        imgBackOne = (ImageView) findViewById(R.id.img_back_one);
        imgCloseMain = (ImageView) findViewById(R.id.img_close_main);
        imgCloseFind = (ImageView) findViewById(R.id.img_close_find);
        btnHelp = (Button) findViewById(R.id.btn_help);
        svIntro=(ScrollView)findViewById(R.id.sv_intro);
        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvCtlIntro = (TextView) findViewById(R.id.tv_ctl_intro);
        tvCommand = (TextView) findViewById(R.id.tv_command);
        tvTopTitleFind = (TextView) findViewById(R.id.tv_top_title_find);
        llBanner=(LinearLayout)findViewById(R.id.ll_bannner);
        imgNotice = (ImageView)findViewById(R.id.img_notice);
        imgNetIcon = (ImageView)findViewById(R.id.img_net_icon);
        rlLayer1 = (RelativeLayout) findViewById(R.id.rl_layer1);
        rlLayer2 = (RelativeLayout) findViewById(R.id.rl_layer2);
        rlLayer3 = (RelativeLayout) findViewById(R.id.rl_layer3);
        rlLayer4 = (RelativeLayout) findViewById(R.id.rl_layer4);
        llContentIntro = (LinearLayout) findViewById(R.id.sv_content_intro_add);
        rlControlTypeOne = (RelativeLayout) findViewById(R.id.rl_conrol_type_one);
        rlControlTypeTwo = (RelativeLayout) findViewById(R.id.rl_conrol_type_two);
        rlControlTypeOne.setOnClickListener(this);
        rlControlTypeTwo.setOnClickListener(this);
        btnHelp.setOnClickListener(this);
        imgNotice.setOnClickListener(this);
        imgXf.setOnClickListener(this);
        imgBackTwo.setOnClickListener(this);
        imgBackOne.setOnClickListener(this);
        imgCloseMain.setOnClickListener(this);
        imgCloseFind.setOnClickListener(this);
        // Util.isOnMainThread lets the GIF load only when onCreate runs on the main thread;
        // otherwise imgXf keeps the image from the layout.
        if (Util.isOnMainThread()) {
            Glide
                    .with(context.getApplicationContext())
                    .load(Integer.valueOf(R.mipmap.icon_gif_speech))
                    .asGif()
                    .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                    .into(imgXf);
        }
        // Must run in onCreate, since dismiss dereferences the three scroll views it assigns.
        initScrollViews();
        // Set after all views are bound and before the network check, so a missing connection can
        // override it with STATE_NO_NETWORK right away.
        currentState = STATE_IDLE;
        if(!NetworkUtils.isNetworkConnected(context)){
            setState(STATE_NO_NETWORK,null);
        }

    }

    /**
     * 初始化命令列表
     */
    private void initCommandLists() {
        // Rebuilt on each onCreate; each entry carries literal double quotes so the list rows show
        // the phrase in quotes.
        remoteCommands = new ArrayList<>();

        movieNames = new ArrayList<>();
        remoteCommands.add("\"增大音量\"");
        remoteCommands.add("\"减小音量\"");
        remoteCommands.add("\"返回\"");
        remoteCommands.add("\"回到首页\"");
        remoteCommands.add("\"静音\"");
        remoteCommands.add("\"取消播放\"");
        remoteCommands.add("\"开始播放\"");
        remoteCommands.add("\"关机\"");
        remoteCommands.add("\"首页\"");
        remoteCommands.add("\"取消投屏\"");

        movieNames.add("\"播放湖南卫视\"");
        movieNames.add("\"西游记\"");
        movieNames.add("\"CCTV\"");
        movieNames.add("\"快乐大本营\"");
        movieNames.add("\"奔跑吧兄弟\"");
        movieNames.add("\"我要看新闻\"");
        movieNames.add("\"我是歌手\"");
        movieNames.add("\"成龙\"");
        movieNames.add("\"周星驰\"");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            // Ignored in STATE_NO_NETWORK, so the network-error screen stays until onValue gets
            // code 3 or 4; otherwise returns to idle and calls onReturn.
            case R.id.img_notice://提示语

                if(currentState!=STATE_NO_NETWORK){
                    setState(STATE_IDLE,null);
                    if(listener!=null){
                        listener.onReturn();
                    }
                }



                break;
            case R.id.img_xf://语音识别(gif动画)
                //状态改变setState()
                Log.i("SpeechManager", "current:" + currentState);
                // Clicks cycle IDLE to LISTENING, LISTENING to RETRY and RETRY to LISTENING;
                // clicks in any other state do nothing.
                if (currentState ==STATE_IDLE) {//收听状态
                    setState(STATE_LISTENING,null);
                    if(listener!=null){
                        listener.onStartListening();
                    }

                }else if(currentState==STATE_LISTENING) {//识别状态
                    // setState(STATE_RETRY) calls setState(STATE_IDLE) while the dialog is not
                    // dismissed, so currentState ends as IDLE and the next click starts listening
                    // again; the RETRY branch below is reached only after isDialogDismissed was
                    // set.
                    setState(STATE_RETRY,null);
                }else if(currentState==STATE_RETRY){//点识别状态
                    setState(STATE_LISTENING,null);
                    if(listener!=null){
                        listener.onStartListening();
                    }

                }




                break;
            // Both close buttons go through the dismiss override, which stops the timers and
            // scrolling and calls onDismissed.
            case R.id.img_close_main://关闭

                this.dismiss();

                break;
            case R.id.img_close_find://关闭

                this.dismiss();

                break;
            // onUserAction fires before the state change; mode 0 opens the help panel, any other
            // mode goes straight to the movie-search list.
            case R.id.btn_help://帮助

                if(listener!=null){
                    listener.onUserAction();
                }
                if(mode==0){
                    setState(STATE_HELP,null);
                }else {
                    setState(STATE_SEARCH,null);
                }
                break;
            case R.id.img_back_one://返回键

                setState(STATE_IDLE,null);
                if(listener!=null){
                    listener.onReturn();
                }

                break;
            case R.id.rl_conrol_type_one://遥控

                if(listener!=null){
                    listener.onUserAction();
                }
               setState(STATE_REMOTE,null);

                break;
            case R.id.rl_conrol_type_two://电影

                if(listener!=null){
                    listener.onUserAction();
                }
                setState(STATE_SEARCH, null);

                break;
            // In mode 0 the lists were opened from the help panel, so back returns there without
            // calling onReturn; other modes go back to idle and call onReturn.
            case R.id.img_back_two://返回键

                if(mode==0){
                    setState(STATE_HELP, null);
                }else {
                    setState(STATE_IDLE, null);
                    if (listener != null) {
                        listener.onReturn();
                    }
                }

                break;

        }

    }

    /**
     *
     * @param action 当识别到控制命令时，直接按照 action 规定的命令集合去执行
     */
    public void executeAction(int action){

        // Codes 1, 2 and 3 send key codes 4, 6 and 5; codes outside 1 to 7 send nothing.
        switch (action) {
            case 1:
                sendKeyCode(4);
                break;
            case 2:
                sendKeyCode(6);
                break;
            case 3:
                sendKeyCode(5);
                break;
            case 4://av增加音量
                // A VolumePacket with key 7 is used only when the TV version is at least
                // BasePacket.versionThreshold and AppConfig.supportsVolumePacket is set; otherwise
                // raw key code 7 is sent over TCP.
                if(AppConfig.tvVersionCode>= BasePacket.versionThreshold&&AppConfig.supportsVolumePacket){
                    VolumePacket packet = new VolumePacket();
                    packet.setKey(7);
                    ConnectionManager.getInstance().sendMessage(packet);
                }else {
                    sendKeyCode(7);
                }
                break;
            case 5://av减小音量
                if(AppConfig.tvVersionCode>=BasePacket.versionThreshold&&AppConfig.supportsVolumePacket){
                    VolumePacket packet = new VolumePacket();
                    packet.setKey(8);
                    ConnectionManager.getInstance().sendMessage(packet);
                }else {
                    sendKeyCode(8);
                }
                break;
            // Mute always sends a VolumePacket with current volume 0, whatever the TV version.
            case 6://静音
                VolumePacket packet = new VolumePacket();
                packet.setCurVolume(0);
                ConnectionManager.getInstance().sendMessage(packet);

                break;
            case 7:
                // This is the only action that checks AppConfig.isConnected before sending.
                if(!AppConfig.isConnected){//电视未连接
                    ToastHelper.showShortToast(context,"您尚未连接电视，无需使用到此功能！");
                }else {
                    sendKeyCode(9);
                }
                break;
        }
    }

    /**
     * 发送数值类型的遥控命令
     */
    public void sendKeyCode(int keyCode) {
        // Goes through TcpManager, unlike KeywordPacket and VolumePacket messages, which go
        // through ConnectionManager.
        TcpManager.getInstance().sendKey(keyCode);
    }


    /**
     * @param state int 状态枚举值，text 语义识别的文字
     */
    public void setState(int state,String text) {
        // Stored before any view change, so a nested call such as RETRY to IDLE leaves the inner
        // state in currentState.
        currentState=state;
        Log.i("SpeechManager","current_status:"+currentState);

        // Each branch sets visibility of the same shared controls, so a state never has to undo
        // the previous one; each branch except LISTENING clears the pending listening timeout.
        if(state==STATE_IDLE){
            imgXf.setVisibility(View.VISIBLE);
            if (Util.isOnMainThread()) {
                Glide
                        .with(context.getApplicationContext())
                        .load(Integer.valueOf(R.mipmap.icon_gif_speech))
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imgXf);
            }
            imgNotice.setVisibility(View.GONE);
            imgNetIcon.setVisibility(View.GONE);
            btnHelp.setVisibility(View.VISIBLE);
            rlLayer1.setVisibility(View.VISIBLE);
            rlLayer2.setVisibility(View.GONE);
            rlLayer3.setVisibility(View.GONE);
            rlLayer4.setVisibility(View.GONE);
            mHandler.removeCallbacks(timeoutRunnable);
        }else if(state==STATE_LISTENING){
            // keyWordReceived is a static one-shot flag: it is cleared here, and in mode 0 a
            // KeywordPacket with type 4, key 0 and an empty keyword is sent once before listening
            // starts.
            if(KeywordPacket.keyWordReceived){
                KeywordPacket.keyWordReceived=false;
                if(mode==0){
                    sendCommand(4,0,"");
                }
            }
            imgXf.setVisibility(View.VISIBLE);
            if (Util.isOnMainThread()) {
                Glide
                        .with(context.getApplicationContext())
                        .load(Integer.valueOf(R.mipmap.icon_gif_finding))
                        .asGif()
                        .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                        .into(imgXf);
            }
            imgNotice.setVisibility(View.GONE);
            tvCommand.setText("");
            tvTopTitleFind.setText("识别中");
            tvCommand.setVisibility(View.GONE);
            imgNetIcon.setVisibility(View.GONE);
            btnHelp.setVisibility(View.VISIBLE);
            rlLayer1.setVisibility(View.GONE);
            rlLayer2.setVisibility(View.VISIBLE);
            rlLayer3.setVisibility(View.GONE);
            rlLayer4.setVisibility(View.GONE);
            // Cancels a pending hint reset so the "识别中" title is not overwritten 2 seconds after
            // an earlier executing state.
            mHandler.removeCallbacks(resetHintRunnable);
            // Removing before posting keeps a single pending timeout; timeoutRunnable runs 5000 ms
            // after the last entry into LISTENING.
            mHandler.removeCallbacks(timeoutRunnable);
            mHandler.postDelayed(timeoutRunnable,5000);
        }else if(state==STATE_HELP){
            imgXf.setVisibility(View.GONE);
            imgNotice.setVisibility(View.VISIBLE);
            imgNetIcon.setVisibility(View.GONE);
            btnHelp.setVisibility(View.VISIBLE);
            rlLayer1.setVisibility(View.GONE);
            rlLayer2.setVisibility(View.GONE);
            rlLayer3.setVisibility(View.VISIBLE);
            rlLayer4.setVisibility(View.GONE);
            mHandler.removeCallbacks(timeoutRunnable);

        }else if(state==STATE_REMOTE){
            imgXf.setVisibility(View.GONE);
            imgNotice.setVisibility(View.VISIBLE);
            imgNetIcon.setVisibility(View.GONE);
            tvCtlIntro.setText("遥控电视");
            // Cleared before filling so repeated visits do not stack rows; this list adds the 10
            // remote commands, the search list adds the 9 movie names.
            llContentIntro.removeAllViews();
            for(int i=0;i<remoteCommands.size();i++){
                String command=remoteCommands.get(i);
                View add_view = LayoutInflater.from(context).inflate(R.layout.item_scroll_text, null);
                TextView tvContent = (TextView)add_view.findViewById(R.id.tv_item_text);
                tvContent.setText(command);
                tvContent.setTextColor(context.getResources().getColor(R.color.white));
                llContentIntro.addView(add_view);

            }
            // Resets the scroll position so each list opens at its first row.
            svIntro.scrollTo(0,0);
            btnHelp.setVisibility(View.VISIBLE);
            rlLayer1.setVisibility(View.GONE);
            rlLayer2.setVisibility(View.GONE);
            rlLayer3.setVisibility(View.GONE);
            rlLayer4.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(timeoutRunnable);
        }else if(state==STATE_SEARCH){
            imgXf.setVisibility(View.GONE);
            imgNotice.setVisibility(View.VISIBLE);
            imgNetIcon.setVisibility(View.GONE);
            tvCtlIntro.setText("搜索影视");
            btnHelp.setVisibility(View.VISIBLE);
            llContentIntro.removeAllViews();
            for(int i=0;i<movieNames.size();i++){
                String movieName=movieNames.get(i);
                View add_view = LayoutInflater.from(context).inflate(R.layout.item_scroll_text, null);
                TextView tvContent = (TextView)add_view.findViewById(R.id.tv_item_text);
                tvContent.setText(movieName);
                tvContent.setTextColor(context.getResources().getColor(R.color.white));
                llContentIntro.addView(add_view);

            }
            svIntro.scrollTo(0, 0);
            rlLayer1.setVisibility(View.GONE);
            rlLayer2.setVisibility(View.GONE);
            rlLayer3.setVisibility(View.GONE);
            rlLayer4.setVisibility(View.VISIBLE);
            mHandler.removeCallbacks(timeoutRunnable);
        }else if(state==STATE_RETRY){
            // The title is set first, then the IDLE branch resets the panels, and only afterwards
            // are notice and the speech image swapped; placing these two lines before the IDLE
            // call would let it undo them.
            if(!SpeechManager.isDialogDismissed){//dialog未销毁
                tvTopTitle.setText("点击按钮重新说话");
                setState(STATE_IDLE,null);
                imgNotice.setVisibility(View.VISIBLE);
                imgXf.setVisibility(View.GONE);
            }
           // When the dialog is already dismissed, only currentState and this timer change.
           mHandler.removeCallbacks(timeoutRunnable);


        }else if(state==STATE_EXECUTING){
            imgXf.setVisibility(View.GONE);
            imgNotice.setVisibility(View.VISIBLE);
            tvCommand.setVisibility(View.VISIBLE);
            // Shows the description passed by the caller, for example "主页命令" from the strip's
            // "回到主页" item.
            tvCommand.setText(text);
            tvTopTitleFind.setText("正在电视上执行");
            imgNetIcon.setVisibility(View.GONE);
            btnHelp.setVisibility(View.VISIBLE);
            rlLayer1.setVisibility(View.GONE);
            rlLayer2.setVisibility(View.VISIBLE);
            rlLayer3.setVisibility(View.GONE);
            rlLayer4.setVisibility(View.GONE);
            mHandler.removeCallbacks(timeoutRunnable);
            // After 2000 ms resetHintRunnable changes only the title text; the state stays
            // EXECUTING.
            mHandler.postDelayed(resetHintRunnable,2000);

        }else if(state==STATE_NO_NETWORK){
            imgXf.setVisibility(View.GONE);
            imgNetIcon.setVisibility(View.VISIBLE);
            imgNotice.setVisibility(View.VISIBLE);
            tvCommand.setVisibility(View.GONE);
            tvTopTitleFind.setText("网络中断，请检查网络");
            // The help button is hidden and the notice click is ignored in this state, so only a
            // network code 3 or 4 from onValue or a close button leaves it.
            btnHelp.setVisibility(View.GONE);
            rlLayer1.setVisibility(View.GONE);
            rlLayer2.setVisibility(View.VISIBLE);
            rlLayer3.setVisibility(View.GONE);
            rlLayer4.setVisibility(View.GONE);
            mHandler.removeCallbacks(timeoutRunnable);
        }


    }

    /**
     * Acts only if the dialog is still LISTENING when it runs; in any other state it does nothing.
     * onListenTimeout is called before the switch to RETRY.
     */
    public Runnable timeoutRunnable=new Runnable() {
        @Override
        public void run() {
            if(currentState==STATE_LISTENING){
                Log.i("SpeechManager", "delay");
                if(listener!=null){
                    listener.onListenTimeout();
                }
                setState(STATE_RETRY,null);
            }

        }
    };

    /**
     * Changes only the title text and checks no state.
     */
    public Runnable resetHintRunnable=new Runnable() {
        @Override
        public void run() {
            tvTopTitleFind.setText("点击按钮开始说话");
        }
    };



    /**
     * Callers use type 0 with a key code for strip commands, type 5 with key 0 for mute and type 4
     * with key 0 when listening starts.
     */
    public void sendCommand(int type,int key,String keyWord){
        KeywordPacket packet = new KeywordPacket();
        packet.key = key;
        packet.type = type;
        packet.keyWord=keyWord;
        ConnectionManager.getInstance().sendMessage(packet);
    }

    @Override
    public void dismiss() {
        // The static flag set next makes later RETRY transitions skip their view changes.
        super.dismiss();
        SpeechManager.isDialogDismissed=true;
        if(mHandler!=null){
            mHandler.removeCallbacks(timeoutRunnable);
        }
        // Requires onCreate to have run, since these three fields are assigned only in
        // initScrollViews.
        scrollOne.stopAutoScroll();
        scrollTwo.stopAutoScroll();
        scrollThree.stopAutoScroll();
        // Matches the register call in onCreate, so onValue is not called after dismissal.
        ObjectNotifier.getInstance().unregister(this);
        if(listener!=null){
            listener.onDismissed();
        }

    }

    /**
     * 初始化三组自动滚动的命令列表，点击命令直接发送到电视
     */
    private void initScrollViews() {
        // Each strip gets direction 1, a four-label adapter and a click handler, and starts
        // auto-scrolling only after its adapter is set.
        scrollOne = (VerticalScrollView) findViewById(R.id.mscroll_one);
        scrollOne.setDirection(1);
        scrollOne.setTabAdapter(new TabAdapter(R.layout.vertical_scroll_item,
                new String[]{"回到主页", "返回", "确定", "大声点"}) {
            @Override
            public void bindView(View view, final String text) {
                TextView tvItem = (TextView) view.findViewById(R.id.item_text);
                tvItem.setText(text);
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The branch is chosen by exact label match; for example "大声点" sends type
                        // 0, key 7 and shows "调大声音命令". A label matching no branch sends nothing
                        // but still calls onUserAction.
                        if (text.equals("回到主页")) {
                            SpeechDialog.this.sendCommand(0, 5, "回到主页");
                            SpeechDialog.this.setState(STATE_EXECUTING, "主页命令");
                        } else if (text.equals("返回")) {
                            SpeechDialog.this.sendCommand(0, 6, "返回");
                            SpeechDialog.this.setState(STATE_EXECUTING, "返回命令");
                        } else if (text.equals("确定")) {
                            SpeechDialog.this.sendCommand(0, 4, "确定");
                            SpeechDialog.this.setState(STATE_EXECUTING, "确定命令");
                        } else if (text.equals("大声点")) {
                            SpeechDialog.this.sendCommand(0, 7, "大声点");
                            SpeechDialog.this.setState(STATE_EXECUTING, "调大声音命令");
                        }
                        if (SpeechDialog.this.listener != null) {
                            SpeechDialog.this.listener.onUserAction();
                        }
                    }
                });
            }
        });
        scrollOne.startAutoScroll();
        scrollTwo = (VerticalScrollView) findViewById(R.id.mscroll_two);
        scrollTwo.setDirection(1);
        scrollTwo.setTabAdapter(new TabAdapter(R.layout.vertical_scroll_item,
                new String[]{"调小音量", "静音", "退出播放", "取消"}) {
            @Override
            public void bindView(View view, final String text) {
                TextView tvItem = (TextView) view.findViewById(R.id.item_text);
                tvItem.setText(text);
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (text.equals("调小音量")) {
                            SpeechDialog.this.sendCommand(0, 8, "调小音量");
                            SpeechDialog.this.setState(STATE_EXECUTING, "调小声音命令");
                        } else if (text.equals("静音")) {
                            // Unlike the other items, mute sends type 5 with key 0, not a type 0
                            // key command.
                            SpeechDialog.this.sendCommand(5, 0, "静音");
                            SpeechDialog.this.setState(STATE_EXECUTING, "静音命令");
                        } else if (text.equals("退出播放")) {
                            SpeechDialog.this.sendCommand(0, 6, "退出播放");
                            SpeechDialog.this.setState(STATE_EXECUTING, "返回命令");
                        } else if (text.equals("取消")) {
                            SpeechDialog.this.sendCommand(0, 6, "取消");
                            SpeechDialog.this.setState(STATE_EXECUTING, "返回命令");
                        }
                        if (SpeechDialog.this.listener != null) {
                            SpeechDialog.this.listener.onUserAction();
                        }
                    }
                });
            }
        });
        scrollTwo.startAutoScroll();
        scrollThree = (VerticalScrollView) findViewById(R.id.mscroll_three);
        scrollThree.setDirection(1);
        scrollThree.setTabAdapter(new TabAdapter(R.layout.vertical_scroll_item,
                new String[]{"增大音量", "待机", "退出", "下一步"}) {
            @Override
            public void bindView(View view, final String text) {
                TextView tvItem = (TextView) view.findViewById(R.id.item_text);
                tvItem.setText(text);
                tvItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (text.equals("增大音量")) {
                            SpeechDialog.this.sendCommand(0, 7, "增大音量");
                            SpeechDialog.this.setState(STATE_EXECUTING, "调大声音命令");
                        } else if (text.equals("待机")) {
                            // "待机" sends key 9, the same key that executeAction sends for action
                            // 7, but without the connection check.
                            SpeechDialog.this.sendCommand(0, 9, "待机");
                            SpeechDialog.this.setState(STATE_EXECUTING, "待机命令");
                        } else if (text.equals("退出")) {
                            SpeechDialog.this.sendCommand(0, 6, "退出");
                            SpeechDialog.this.setState(STATE_EXECUTING, "返回命令");
                        } else if (text.equals("下一步")) {
                            SpeechDialog.this.sendCommand(0, 4, "下一步");
                            SpeechDialog.this.setState(STATE_EXECUTING, "确定命令");
                        }
                        if (SpeechDialog.this.listener != null) {
                            SpeechDialog.this.listener.onUserAction();
                        }
                    }
                });
            }
        });
        scrollThree.startAutoScroll();
    }

    /**
     * onStartListening fires after the switch to STATE_LISTENING. onListenTimeout fires only from
     * timeoutRunnable. onDismissed fires once dismiss cleanup has finished.
     */
    public interface SpeechListener{
        void onStartListening();
        /**
         * Fires on the notice click outside STATE_NO_NETWORK, on the first back button and on the
         * second back button when mode is not 0.
         */
        void onReturn();
        /**
         * Fires on the help, remote and search taps and on every strip item tap.
         */
        void onUserAction();
        void onListenTimeout();
        void onDismissed();
    }


}
