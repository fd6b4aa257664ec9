/*
 * Shows a program's detail web page in a WebView and links it to play, collect, feedback, screen
 * capture and remote-control actions for a TV device. The page calls back through JitvAppClass
 * into dispatch, which fills the play-source dialog, the collect icon and the program fields that
 * the feedback dialog reads. Clicks mostly run page functions with webView.loadUrl("javascript:
 * ...") and get their answers back through dispatch. The activity also listens to
 * ConnectionManager, so playback packets update the play tip and missing-device states show a
 * Wi-Fi popup. readArguments must run first because it builds jitvAppClass and baseUrl, which
 * configureWebView then uses.
 */
package com.braderio.m9ikandian.component.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.listener.ControlListener;
import com.braderio.m9ikandian.common.command.listener.ConnectionManager.ConnectionState;
import com.braderio.m9ikandian.common.command.model.BasePacket;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.command.model.response.PlayResult;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.CommonUtils;
import com.braderio.m9ikandian.common.util.Logger;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.SlideControlPanel;
import com.braderio.m9ikandian.component.activity.capture.ScreenCaptureActivity;
import com.braderio.m9ikandian.component.dialog.DialogSelectPlaySource;
import com.braderio.m9ikandian.component.dialog.FeedbackDialog;
import com.braderio.m9ikandian.component.receiver.LoginReceiver;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.utils.TextDecoder;
import com.braderio.m9ikandian.utils.core.BytesDecoder;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.braderio.m9ikandian.entity.PlaySourceModel;
import com.braderio.m9ikandian.entity.httpparam.CollectParam;
import com.braderio.m9ikandian.entity.user.PlaySource;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as both the ControlListener for device connection events and the JavascriptListener that
 * receives named calls from the detail page.
 */
public class PlayDetailActivity extends NextUrlActivity implements ControlListener,
	    JitvAppClass.JavascriptListener {

    /**
     * Read with a default of true, so an intent without this extra shows the big play button;
     * false hides it and shows the tip text instead.
     */
    public static final String EXTRA_SHOW_BIG_PLAY = "showBigPlay";
    private final String LOG_TAG = PlayDetailActivity.class.getSimpleName();
    /**
     * Mode 1 is used for any URL without selectchannel=zhibotai, and mode 2 for a URL with it;
     * playMode decides which page functions collect and auto-play call.
     */
    private final int initialMode = 1;
    private final int liveMode = 2;
    private boolean showBigPlay;
    private JitvAppClass jitvAppClass;
    /**
     * Cleared after the first automatic postData, so the page is auto-played at most once per
     * activity instance.
     */
    private boolean autoPostPending = true;
    /**
     * Starts equal to showBigPlay and is what dispatch answers for "appPlay".
     */
    private boolean appPlayPending;
    private int playMode;
    private ImageView bigPlayButton;
    private DialogSelectPlaySource selectSourceDialog;
    private SlideControlPanel controlPanel;
    /**
     * Kept in the saved instance state so a recreated activity reloads the same page.
     */
    String baseUrl = null;
    String fromPage = "homePlayDetailUrl";
    boolean showFlag = false;
    private TextView playButton;
    private RelativeLayout networkNoAccessLayout;
    private LoginReceiver loginReceiver;
    /**
     * Taken from the "new" extra; only the value 10086 has an effect, starting auto-play in
     * onTitleLoaded and opening MainActivity in finish.
     */
    private int newSource;
    private Handler mHandler = new Handler();
    /**
     * These four fields start empty and are filled by the "videoInfo" page call; feedback stays
     * blocked until all four are non-empty.
     */
    private String programId = "";
    private String playAppName = "";
    private String programName = "";
    private String programType = "";
    private String currentAppId;
    private TextView collectButton;
    private TextView playTipText;
    private ControlSearchPop wifiTipPopup;
    private View popAnchorView;
    private static final int signRequestCode = 1;
    
	public PlayDetailActivity(){
		super();
	}
    
    @Override    
    public void readArguments(Bundle savedInstanceState) {
        // The layout has to be inflated before initDataFromIntent, which looks up views inside it.
        inflateStub(R.layout.activity_play_detail);
        
        initDataFromIntent();

        jitvAppClass = new JitvAppClass(this, this);
        jitvAppClass.setLiteHttp(liteHttp);

        jitvAppClass.setIdentifyResponse(this);
        jitvAppClass.setLoginResponse(this);
        jitvAppClass.setJavascriptListener(this);
        // Registered here and removed in onDestroy, so this activity gets onStateChanged and
        // onMessage for its whole life.
        ConnectionManager.getInstance().addReceiveListener(this);

        // On restore, the saved baseUrl replaces the one just built from the intent. If the web
        // view is still null after the one retry, the page is not configured.
        if (savedInstanceState != null) {
            baseUrl = savedInstanceState.getString("baseUrl");
            if (getWebView() != null)
                configureWebView(webView);
            else
                // the web view may not exist yet; retry once after a short wait
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (getWebView() != null)
                            configureWebView(webView);
                    }
                }, 1000);

        }
        wifiTipPopup = new ControlSearchPop(this);
        popAnchorView = findViewById(R.id.view_show_pop_play_detail_ac);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Stores the URL after appendUserParams has run, so a restored page keeps the user
        // parameters.
        outState.putString("baseUrl", baseUrl);
    }

    @Override
    public void onTitleLoaded(String title) {
        // playButton is assigned in configureWebView, so that method must already have run.
        // Attaching the listener only now means taps before the title arrives do nothing.
        playButton.setOnClickListener(this);
        // After 700 ms, postData runs once on its own only for the 10086 source in mode 1. The big
        // play button is made clickable in every case.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (newSource == 10086) {
                    if (autoPostPending) {
                        if (playMode == initialMode) {
                            autoPostPending = false;
                            webView.loadUrl("javascript: postData()");
                        }
                    }
                }
                bigPlayButton.setOnClickListener(PlayDetailActivity.this);
            }
        }, 700);
    }

    /**
     * Reads the extras, chooses the play mode and sets which play controls are visible; called
     * from readArguments and again from onNewIntent.
     */
    private void initDataFromIntent() {
        showBigPlay = getIntent().getBooleanExtra(EXTRA_SHOW_BIG_PLAY, true);
        appPlayPending = showBigPlay;
        // webpage address
        baseUrl = getIntent().getStringExtra("url");
        // User parameters are appended before the mode check, so the selectchannel test runs on
        // the full URL.
        baseUrl = CommonUtils.appendUserParams(baseUrl);
        View liveControlPad = findViewById(R.id.iv_live_white_detail_control_ac);
        View channelControlPad = findViewById(R.id.iv_pingdao_detail_control_ac);
        bigPlayButton = (ImageView) findViewById(R.id.iv_big_play_detail_control_ac);
        playTipText = (TextView) findViewById(R.id.play_text_tip);
        playTipText.setVisibility(View.GONE);
        // With a null URL, the mode, showFlag, fromPage and newSource keep their earlier values,
        // and the tip text stays hidden because of the line above.
        if (baseUrl != null) {
            if (baseUrl.contains("selectchannel=zhibotai")) {
                playMode = liveMode;
                bigPlayButton.setVisibility(View.GONE);
                liveControlPad.setVisibility(View.VISIBLE);
                channelControlPad.setVisibility(View.VISIBLE);
            } else {
                playMode = initialMode;
                bigPlayButton.setVisibility(View.VISIBLE);
                liveControlPad.setVisibility(View.GONE);
                channelControlPad.setVisibility(View.GONE);
            }
            // For example, showBigPlay=false in mode 1 hides the button and shows the first tip,
            // while mode 2 shows the second tip.
            if (!showBigPlay) {
                bigPlayButton.setVisibility(View.GONE);
                switch (playMode) {
                    case initialMode:
                        playTipText.setText("单击或滑动，控制电视播放");
                        break;
                    case liveMode:
                        playTipText.setText("正在电视上播放...");
                        break;
                    default:
                        playTipText.setText("");
                }
                playTipText.setVisibility(View.VISIBLE);
            } else {
                playTipText.setText("");
            }
            showFlag = getIntent().getBooleanExtra("show", false);
            fromPage = getIntent().getStringExtra("from");

            Logger.d("playDetail url is = " + baseUrl);
            // Published to the shared static AppConfig.playDetailUrl for code outside this
            // activity.
            AppConfig.playDetailUrl = baseUrl;
            newSource = getIntent().getIntExtra("new", 0);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent must return the new intent before initDataFromIntent reads its extras;
        // configureWebView then loads the new baseUrl.
        setIntent(intent);
        initDataFromIntent();
        configureWebView(webView);
    }

    @Override
    public void loadData() {

    }

    @Override
    public void configureWebView(WebView view) {
        // The null check keeps repeated calls from onNewIntent or a restore from registering the
        // receiver twice; onDestroy unregisters it.
        if (loginReceiver == null) {
            loginReceiver = new LoginReceiver(webView);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_login_success");
            registerReceiver(loginReceiver, filter);
        }
        controlPanel = (SlideControlPanel) findViewById(R.id.iv_play_detail_control_ac);
        final RelativeLayout collectLayout = (RelativeLayout) findViewById(R.id.rv_play_detail_columns_ac);
        final ImageView breakButton = (ImageView) findViewById(R.id.iv_play_detail_break_ac);
        final TextView feedbackButton = (TextView) findViewById(R.id.iv_feedback_play_detail_ac);
        final TextView shareButton = (TextView) findViewById(R.id.iv_play_detail_share_ac);
        final TextView cutButton = (TextView) findViewById(R.id.iv_play_detail_cut_ac);
        collectButton = (TextView) findViewById(R.id.iv_play_detail_collect_ac);
        final TextView popControlButton = (TextView) findViewById(R.id.iv_play_detail_popcontrol_ac);
        playButton = (TextView) findViewById(R.id.iv_play_detail_play_ac);

        // The interface must be added before loadUrl so the page's scripts can reach JitvAppClass
        // as soon as they run.
        webView.addJavascriptInterface(jitvAppClass, "JitvAppClass");

        webView.loadUrl(baseUrl);

        // A new dialog is built on every configure, so any play sources set earlier are gone until
        // the page sends "windowReady" again.
        selectSourceDialog = new DialogSelectPlaySource();
        selectSourceDialog.setWebView(webView);

        feedbackButton.setOnClickListener(this);
        shareButton.setOnClickListener(this);
        cutButton.setOnClickListener(this);
        collectButton.setOnClickListener(this);
        breakButton.setOnClickListener(this);
        popControlButton.setOnClickListener(this);

        controlPanel.setVisibility(View.VISIBLE);
        collectLayout.setVisibility(View.VISIBLE);
        breakButton.setVisibility(View.VISIBLE);
    }

    private void openControlActivity() {
        // Opens the control screen only when the app's navigator is this activity.
        if (M9iApp.getInstance().getNavigator() instanceof PlayDetailActivity) {
            startActivity(new Intent(this, NewControlActivity.class));
            overridePendingTransition(R.anim.push_up_in, R.anim.push_static_out);
        }
    }

    /**
     * Replaces every compound drawable of the view and sets just the top one, at the drawable's
     * minimum size.
     */
    private void setTopDrawable(TextView target, int drawableId) {
        Drawable drawable = getResources().getDrawable(drawableId);
        // 这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        target.setCompoundDrawables(null, drawable, null, null);
    }

    @Override
    public void finish() {
        // The 10086 source opens MainActivity before closing; result code 2 is set in every case.
        if (newSource == 10086) {
            startActivity(new Intent(this, MainActivity.class));
        }
        setResult(2);
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_big_play_detail_control_ac:
            case R.id.iv_play_detail_play_ac:
                webView.loadUrl("javascript: postData()");
                break;
            case R.id.iv_feedback_play_detail_ac:
                // The four program fields come from the "videoInfo" page call; if any is still
                // empty, only an error toast is shown.
                if (!"".equals(programType) && !"".equals(programId) &&
                        !"".equals(programName) && !"".equals(playAppName)) {
                    FeedbackDialog feedbackDialog = new FeedbackDialog();
                    Bundle btwBd = new Bundle();
                    // In mode 1 the selected source's app name overrides the one from videoInfo.
                    // If several are selected the last one wins, and if none is, the earlier value
                    // stays.
                    if (initialMode == playMode) {
                        List<PlaySource> sources = selectSourceDialog.getPlaySources();
                        for (int i = 0; i < sources.size(); i++) {
                            PlaySource source = sources.get(i);
                            if (source.isSelected()) {
                                playAppName = source.getAppName();
                            }
                        }
                    }
                    btwBd.putString("programID", programId);
                    btwBd.putString("playType", programType);
                    btwBd.putString("playAppName", playAppName);
                    btwBd.putString("programName", programName);
                    feedbackDialog.setArguments(btwBd);
                    feedbackDialog.show(getSupportFragmentManager(), "");
                } else {
                    ToastHelper.showShortToast(PlayDetailActivity.this, "获取节目信息失败");
                }
                break;
            case R.id.iv_play_detail_collect_ac:
                // Collecting needs Wi-Fi; without it the method returns before any page function
                // runs.
                if(!NetworkUtils.isWiFiActive(this)){
                    ToastHelper.showShortToast(PlayDetailActivity.this, getString(R.string.please_conn_wifi_first));
                    return;
                }
                // The page reports the result back through dispatch, as "collect" in mode 1 or
                // "isCollectLive" in mode 2.
                if (playMode == initialMode) {
                    webView.loadUrl("javascript: addCollect()");
                } else if (playMode == liveMode) {
                    webView.loadUrl("javascript: toCollectChannelLive()");
                }
                break;
            case R.id.iv_play_detail_cut_ac:
                // Capture opens only when the current device has a non-empty IP and capture is
                // supported; otherwise the popup is shown with the current Wi-Fi flag.
                if(!TextUtils.isEmpty(SearchDeviceManagerAll.currentDevice.getIp()) && AppConfig.captureSupported){
                    Intent intent = new Intent(this, ScreenCaptureActivity.class);
                    startActivity(intent);
                }
                else{
                    wifiTipPopup.showPopup(popAnchorView,0,0,NetworkUtils.isWiFiActive(this));
                }
                break;
            case R.id.iv_play_detail_popcontrol_ac:
                openControlActivity();
                break;
            case R.id.iv_play_detail_break_ac://返回点击
                finish();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        // Only request code 3 is handled, and it calls returnSignTwo whatever the result code is.
        switch (requestCode) {
            case 3:
                webView.loadUrl("javascript: returnSignTwo()");
                break;
        }
    }

    /**
     * Shows the pressed icon and the bg_wifi color when collected, and the unpressed icon and
     * text_color otherwise.
     */
    private void setCollectState(boolean hasCollected) {
        if (hasCollected) {
            setTopDrawable(collectButton, R.mipmap.play_detail_collect_press);
            collectButton.setTextColor(getResources().getColor(R.color.bg_wifi));
        } else {
            setTopDrawable(collectButton, R.mipmap.play_detail_collect_nopress);
            collectButton.setTextColor(getResources().getColor(R.color.text_color));
        }
    }

    @Override
    public void onSuccess(int id, String result) {
        showLoadingDelayed(false);
        Log.i(LOG_TAG, "onSuccess: " + result);
        if (id == "https://www.video-portal.example/jitvui/action/collect/selectCollect.action".hashCode()) {
            try {
                JSONObject resultObject = new JSONObject(result);
                // optInt gives 0 when "ok" is missing, so a reply without it shows not collected;
                // on a parse error the icon is left as it was.
                int ok = resultObject.optInt("ok");
                //0表示未收藏，1表示已收藏
                setCollectState(ok == 1);
            } catch (JSONException e) {

                e.printStackTrace();
            }

        } else if (id == ApiUrls.CONST_ID_1) {
            PlayListPacket playListPacket = new PlayListPacket();
            playListPacket.applyPlayListJson(result);

            if (playListPacket.getFirstEntity() != null) {

            }
        }

    }

    @Override
    public Object dispatch(String funtionName, final String param) {
        if ("collect".equals(funtionName)) {
            handleCollectResult(param);
        } else if ("clickVideoSource".equals(funtionName)) {
            selectSourceDialog.show(getSupportFragmentManager(), "");
        } else if ("windowReady".equals(funtionName)) {
            Log.e(LOG_TAG, "playSources" + param);
            PlaySourceModel playSourceModel = GsonUtil.fromJson(param, PlaySourceModel.class);
            List<PlaySource> playSources = playSourceModel.getData();
            // The first source becomes the default selection; an empty list leaves nothing
            // selected, which the feedback branch then keeps as is.
            if (playSources.size() > 0) {
                PlaySource source = playSources.get(0);
                source.setSelected(true);
            }
            selectSourceDialog.setPlaySources(playSources);
        } else if ("setImgUrl".equals(funtionName)) {
            // An empty URL is ignored; otherwise the image is loaded into the control panel and
            // the overlay view is shown.
            if (!TextUtils.isEmpty(param)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ImageLoader.getInstance().displayImage(param, controlPanel);
                        ImageView imgMeng = (ImageView) findViewById(R.id.img_meng);
                        imgMeng.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if ("postImg".equals(funtionName)) {
            Log.e(LOG_TAG, "postImg: " + param);
            try {
                JSONObject resultObject = new JSONObject(param);
                resultObject.optString("bgImg");
                resultObject.optString("bgImg");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("getLiveCollectState".equals(funtionName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only "1" counts as collected; any other value shows not collected.
                    setCollectState("1".equals(param));
                }
            });
        } else if ("isCollectLive".equals(funtionName)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Code 1 clears the icon and 3 sets it; 2 and any other value only show a
                    // toast and leave the icon as it was.
                    if ("1".equals(param)) {
                        ToastHelper.showShortToast(PlayDetailActivity.this, "取消收藏成功！");
                        setCollectState(false);
                    } else if ("2".equals(param)) {
                        ToastHelper.showShortToast(PlayDetailActivity.this, "取消收藏失败！");
                    } else if ("3".equals(param)) {
                        ToastHelper.showShortToast(PlayDetailActivity.this, "收藏成功！");
                        setCollectState(true);
                    } else {
                        ToastHelper.showShortToast(PlayDetailActivity.this, "收藏失败！");
                    }
                }
            });
        } else if ("appPlay".equals(funtionName)) {
            // With appPlayPending false (showBigPlay=false), the first call returns false and sets
            // the flag, and each later call returns true; with the default true every call returns
            // true.
            if (!appPlayPending) {
                appPlayPending = true;
                return false;
            }
            return true;
        } else if ("videoInfo".equals(funtionName)) {
            // The param is decoded by BytesDecoder, turned into a String with the platform
            // charset, then run through TextDecoder. If the first step throws, returnValue stays
            // null and the method returns null; if TextDecoder throws, the text from the middle
            // step is parsed.
            String returnValue = null;
            byte[] data = null;
            try {
                data = BytesDecoder.decode(param);
                returnValue = new String(data);
                returnValue = TextDecoder.decode(returnValue);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(returnValue)) {
                return null;
            }
            MovieInfo detialInfo = GsonUtil.fromJson(returnValue, MovieInfo.class);

            // These fields feed the feedback dialog; the collect-state query that follows is
            // answered in onSuccess.
            programId = detialInfo.getVideoId();
            programName = detialInfo.getName();
            playAppName = detialInfo.getVideoSource();
            programType = detialInfo.getType();
            AppConfig.playName = detialInfo.getName();
            getWithParams("https://www.video-portal.example/jitvui/action/collect/selectCollect.action",
                    new CollectParam(PhoneInfo.mDeviceId, programId),
                    "https://www.video-portal.example/jitvui/action/collect/selectCollect.action".hashCode(),this);
        }
        return null;
    }

    private void handleCollectResult(final String param) {
        // "0" clears and "1" sets the collect icon, "2" only shows a toast, and any other value
        // does nothing. The toasts are called directly, while the icon update is posted to the UI
        // thread.
        if ("0".equals(param)) {
            ToastHelper.showShortToast(this, "已取消收藏");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCollectState(false);
                }
            });
        } else if ("1".equals(param)) {
            ToastHelper.showShortToast(this, "收藏成功");
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    setCollectState(true);
                }
            });
        } else if ("2".equals(param)) {
            ToastHelper.showShortToast(this, "收藏失败，请重新收藏");
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        networkNoAccessLayout = (RelativeLayout) findViewById(R.id.network_no_access);
        // Connectivity is checked again on every start, so the no-network layer reflects the state
        // on return.
        if (NetworkUtils.isNetworkConnected(this)) {
            networkNoAccessLayout.setVisibility(View.GONE);
        } else {
            networkNoAccessLayout.setVisibility(View.VISIBLE);
        }

        Button refreshBtn = (Button) findViewById(R.id.network_refresh);

        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page reloads only when a network is present; otherwise the no-network layer
                // stays up.
                if (NetworkUtils.isNetworkConnected(PlayDetailActivity.this)) {
                    webView.reload();
                    networkNoAccessLayout.setVisibility(View.GONE);
                } else {
                    networkNoAccessLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Matches the registrations in readArguments and configureWebView; the receiver exists
        // only if configureWebView ran.
        ConnectionManager.getInstance().removeReceiveListener(this);
        if (loginReceiver != null){
            unregisterReceiver(loginReceiver);
        }
        super.onDestroy();
    }

    @Override
    public void onStateChanged(ConnectionState state) {
        // Only IDLE is handled: if no box is selected, the Wi-Fi popup is shown; other states do
        // nothing.
        switch (state) {
            case IDLE:
                if(!SearchDeviceManagerAll.hasCurrentBox()) {
                    wifiTipPopup.showPopup(popAnchorView, 0, 0, NetworkUtils.isWiFiActive(this));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onMessage(BasePacket packet) {
        // Only control type 13 is handled, and that packet is cast to PlayResult to keep its app
        // id.
        switch (packet.getCtrlType()) {
            case 13:
                playTipText.setVisibility(View.VISIBLE);
                // If the big button is showing, it is hidden and animated out, and the mode's tip
                // text is set when the animation ends; if it is already hidden, the second tip is
                // set at once.
                if (bigPlayButton.getVisibility() == View.VISIBLE) {
                    bigPlayButton.setVisibility(View.GONE);
                    Animation anim = AnimationUtils.loadAnimation(this, R.anim.play_detail_play);
                    bigPlayButton.startAnimation(anim);
                    anim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            switch (playMode) {
                                case initialMode:
                                    playTipText.setText("单击或滑动，控制电视播放");
                                    break;
                                case liveMode:
                                    playTipText.setText("正在电视上播放...");
                                    break;
                                default:
                                    playTipText.setText("");
                            }
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }
                    });
                } else {
                    playTipText.setText("正在电视上播放...");
                }
                PlayResult playResult = (PlayResult) packet;
                currentAppId = playResult.getAppId();
                break;
        }
    }
}
