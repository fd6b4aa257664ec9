/*
 * Plays a list of audio or video items either on the phone or on a remote renderer driven through
 * the UpnpPlayer singleton, and switches between the two with the static flags isNativePlayback
 * and isMusicMode. handleIntent reads the list and start index. initView picks the list, thumbnail
 * or video surface for the mode. initContentData sets the player's loop flags and then starts
 * local playback or leaves playback to the remote side. The shared index currentPosition is moved
 * by getNextPath, list taps, the list dialog and remote index callbacks, after which callers
 * reload the local MediaPlayer or VideoView or refresh the highlight and thumbnail. A Timer polls
 * local playback to feed the seek bar, and a popup vertical seek bar sends volume key codes over
 * TCP while a volume query sets its range.
 */
package com.braderio.m9ikandian.component.activity.universal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.AckPacket;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.common.util.ImageLoader2;
import com.braderio.m9ikandian.common.util.RequestHelper;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.UpnpSeekBar;
import com.braderio.m9ikandian.component.View.titlebar.ClickFilter;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.component.adapter.MusicListAdapter;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.dialog.DialogUpnpConnect;
import com.braderio.m9ikandian.component.dialog.DialogUpnplist;
import com.braderio.m9ikandian.component.fragment.UpnpMusicFragment;
import com.braderio.m9ikandian.component.fragment.UpnpPictureFragment;
import com.braderio.m9ikandian.common.util.DensityUtil;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.utils.helper.PreferenceUtils;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.m9ikandian.entity.TvVolume;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.TcpManager;
import com.braderio.m9ikandian.network.callback.HttpCallback2;
import com.braderio.m9ikandian.uikit.VerticalSeekBar;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * upnp 投屏到电视上后显示正在播放的音乐/视频缩略图
 */
public class UpnpShowMusicActivity extends BaseActivity implements View.OnTouchListener, UpnpPlayer.PlayerCallback, ObjectObserver, UpnpSeekBar.ProgressListener, ClickFilter, MusicListAdapter.OnItemClickListener,
        DialogUpnpConnect.OnDialogClickListener, DialogUpnplist.OnUpnpListListener, HttpCallback2 {

    private ImageView voiceButton, playButton;
    private VideoView videoView;
    private TextView tipsText;
    private ImageView videoImage, tipImage;
    private RecyclerView recyclerView;
    private MusicListAdapter musicAdapter;
    private ImageView nextButton, lastButton;
    private ImageView listButton;
    private ControlSearchPop actionPopup;
    private UpnpSeekBar seekBar;
    private MediaPlayer mediaPlayer;
    private DialogUpnpConnect connectDialog;

    /**
     * Playable audio sources built from playList by buildAudioPaths, one per entry in the same
     * order, so an index into playList is also an index here; it must be rebuilt whenever playList
     * is replaced.
     */
    private ArrayList<String> audioPaths;
    /**
     * Index into playList shared by both modes; getNextPath, onItemClick, the list dialog
     * callbacks and onIndexChanged all write it, and playVideo and startAudioPlayback read it to
     * choose what to load.
     */
    private int currentPosition;


    /**
     * 是否在本机播放
     * true         用手机上的播放器播放
     * false        投到电视上播放，手机只做控制
     */
    public static boolean isNativePlayback = false;

    /**
     * 是否是音乐模式
     * true == 音乐  false == 视频
     */
    public static boolean isMusicMode = true;
    /**
     * 播放列表
     */
    private ArrayList<IconifiedText> playList = new ArrayList<>();
    /**
     * Set in initView from isMusicMode and passed to the TitleBar builder in createTitleBarView.
     */
    private String title;

    /**
     * Cycle state for switchPlayMode: 1 sets loop and sequence, 2 sets loop and random, 0 clears
     * all three flags. Music starts at 1 and video at 0, matching the flags set in
     * initContentData.
     */
    private int playMode;
    /**
     * At most one timer is live, because startProgressTimer cancels any earlier one before
     * scheduling a new one.
     */
    private Timer progressTimer;
    private LinearLayout rootLayout;
    private VerticalSeekBar verticalSeekBar;
    /**
     * Play state used only in remote mode, where togglePlayPause flips it after each press; it
     * starts true, so the first press sends pause.
     */
    private boolean isPlaying = true;
    private TitleBar titleBar;
    /**
     * Read from the "control" extra. When it is false in remote mode, initContentData restarts the
     * renderer session, and handleIntent shows the watch-on-TV toast for music.
     */
    private boolean isControllable;
    /**
     * Non-null only while the volume popup is showing; dispatchTouchEvent checks it to dismiss the
     * popup on the next touch.
     */
    private PopupWindow popupWindow;

    String TAG = "UpnpShowMusicActivity";
    /**
     * Preference keys for the one-time tip, used as they stand; showTipsOnce stores false under a
     * key after the tip's first display.
     */
    private String musicFirstTipKey = "fristMuiscNoWife";
    private String videoFirstTipKey = "fristVideoNoWife";

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_show_musics;
    }

    @Override
    protected void handleIntent(Intent intent) {
        isControllable = intent.getBooleanExtra("control", false);
        // getParcelableArrayListExtra returns null when the extra is absent, and the check below
        // covers that case.
        playList = intent.getParcelableArrayListExtra("list");
        currentPosition = intent.getIntExtra("currentPosition", 0);
        isNativePlayback = intent.getBooleanExtra("native", false);

        // If the list is missing or the start index falls past its end, playback falls back to the
        // first group of the fragment's static list at index 0. For example, a 3-item list with
        // currentPosition 3 takes this fallback.
        if (playList == null || playList.size() <= currentPosition) {
            if (isMusicMode)
                playList = UpnpMusicFragment.musicList.get(0).getPathList();
            else
                playList = UpnpPictureFragment.pictureList.get(0).getPathList();
            currentPosition = 0;
        }

        // Remote playback without control in music mode only tells the user to watch on the TV.
        // Local playback instead calls UpnpUtils.resetUpnpState before anything plays on the
        // phone.
        if (!isNativePlayback) {
            if (!isControllable && isMusicMode) {
                ToastHelper.getInstance().showLongMessage("开始播放,请在电视上欣赏");
            }
        }else {
            UpnpUtils.resetUpnpState();
        }

    }

    @Override
    protected void initView() {
        //recyclerview
        recyclerView = (RecyclerView) findViewById(R.id.rv_upnp_show_music);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        //几个按钮
        listButton = (ImageView) findViewById(R.id.iv_upnp_music_list);
        nextButton = (ImageView) findViewById(R.id.iv_upnp_music_next);
        playButton = (ImageView) findViewById(R.id.iv_upnp_music_play);
        lastButton = (ImageView) findViewById(R.id.iv_upnp_music_last);
        voiceButton = (ImageView) findViewById(R.id.iv_upnp_music_voice);

        videoView = (VideoView) findViewById(R.id.iv_upnp_show_music_video_view);
        seekBar = (UpnpSeekBar) findViewById(R.id.upnp_seekbar);
        // All five buttons go to the base class click handling, which dispatches to onClick(View,
        // int) by id.
        listButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        playButton.setOnClickListener(this);
        lastButton.setOnClickListener(this);
        voiceButton.setOnClickListener(this);

        rootLayout = (LinearLayout) findViewById(R.id.rv_upnp_show_music_boss);
        // Any touch on the root layout hides the first-use tip through onTouch.
        rootLayout.setOnTouchListener(this);

        videoImage = (ImageView) findViewById(R.id.iv_upnp_show_video_image);
        tipsText = (TextView) findView(R.id.tv_tips_on_play_video);
        //如果是音乐播放模式，隐藏图片
        if (isMusicMode) {
            recyclerView.setVisibility(View.VISIBLE);
            videoImage.setVisibility(View.GONE);
            videoView.setVisibility(View.GONE);
            title = "音乐";
            rootLayout.setBackgroundColor(Color.parseColor("#FFFFFF"));
        } else {
            if (isNativePlayback) {
                videoImage.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
            } else {
                videoImage.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            }
            rootLayout.setBackgroundColor(Color.parseColor("#000000"));
            recyclerView.setVisibility(View.GONE);
            title = "视频";
        }
        // Popup used by showNetworkMenu when the voice button is pressed in local mode.
        actionPopup = new ControlSearchPop(UpnpShowMusicActivity.this);

    }

    @Override
    protected void initContentData() {
        //设置进度条长度
        setDuration(currentPosition);
        // 设置循环状态下的三种播放模式
        if (isMusicMode) {
            // These values must agree with the playMode cycle in switchPlayMode, so the first
            // title-bar press moves music from list play to random.
            playMode = 1;
            UpnpPlayer.getInstance().loopMode = true;
            UpnpPlayer.getInstance().sequenceMode = true;
            UpnpPlayer.getInstance().randomMode = false;
        } else {
            playMode = 0;
            UpnpPlayer.getInstance().loopMode = false;
            UpnpPlayer.getInstance().sequenceMode = false;
            UpnpPlayer.getInstance().randomMode = false;
        }
        // start playback
        if (!isNativePlayback && !isControllable) {
            UpnpPlayer.getInstance().skipAdvance();
            UpnpPlayer.getInstance().requestClear();
        }
        if (isNativePlayback) {  //本地模式
            tipsText.setVisibility(View.GONE);
            // The seek listener is registered only for local playback, and onSeekTo also ignores
            // seeks outside local mode.
            seekBar.setOnUpnpSeekBarChangeListener(UpnpShowMusicActivity.this);

            // In local mode the voice button shows a tips icon and opens the network menu instead
            // of the volume popup (see onClick).
            voiceButton.setImageResource(R.mipmap.icon_upnp_show_music_tips);

            if (isMusicMode) {  //音乐播放模式
                // The list adapter reports taps to onItemClick; setPosition marks the row
                // currently playing.
                musicAdapter = new MusicListAdapter(this, playList);
                recyclerView.setAdapter(musicAdapter);
                musicAdapter.setPosition(currentPosition);
                musicAdapter.setOnItemClickListener(this);
                // showTipsOnce runs after playback starts, so the tip overlays the running player.
                startAudioPlayback();
                showTipsOnce(musicFirstTipKey);
            } else {
                showTipsOnce(videoFirstTipKey);
                playVideo();
            }
        } else {  //不是本地模式

            // In remote mode the VideoView reference is dropped, so onPause, the timer and
            // togglePlayPause treat local video as absent; playVideo finds the view again if local
            // video is started later.
            videoView = null;
            if (isMusicMode) {
                musicAdapter = new MusicListAdapter(this, playList);
                recyclerView.setAdapter(musicAdapter);
                musicAdapter.setPosition(currentPosition);
                musicAdapter.setOnItemClickListener(this);
                tipsText.setVisibility(View.GONE);
            } else {
                tipsText.setVisibility(View.VISIBLE);
                showCurrentPicture();
            }
            voiceButton.setImageResource(R.mipmap.icon_upnp_voice);
        }
        // An AckPacket is sent on the connection after setup in both modes.
        ConnectionManager.getInstance().sendMessage(new AckPacket());

    }


    /**
     * playVideo always plays playList at currentPosition; it ignores any path a caller was
     * holding.
     */
    private void playVideo() {

        if (videoView == null) {
            // The view is looked up again because remote mode and onPause set the field to null.
            videoView = (VideoView) findViewById(R.id.iv_upnp_show_music_video_view);
        }
        videoView.setVideoPath(playList.get(currentPosition).getPath());
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                String currentPath = getNextPath(1);
                playVideoPath(currentPath);
                return true;
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                String currentPath = getNextPath(1);
                playVideoPath(currentPath);
            }
        });
        videoView.start();
        // The progress timer starts only after start(), and its first read comes one second later.
        startProgressTimer();
    }

    private void startAudioPlayback() {

        // Each call creates a fresh player and rebuilds audioPaths from the current playList, so
        // after onPause or a failure the play button can start over from currentPosition.
        mediaPlayer = new MediaPlayer();
        audioPaths = new ArrayList<>();
        buildAudioPaths();
        if (audioPaths.size() > 0) {
            try {
                mediaPlayer.setDataSource(audioPaths.get(currentPosition));

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                // Preparation is asynchronous; the listeners set just after this line start
                // playback and the timer once the source is ready.
                mediaPlayer.prepareAsync();

                setAudioListeners();

            } catch (IOException e) {
                e.printStackTrace();
                // A bad source releases this player and resets the play button through
                // dropFailedAudio.
                dropFailedAudio(mediaPlayer);
            }
        }
    }

    /**
     * Each entry keeps only the text before its last "??". For example, "a.mp3??x??y" becomes
     * "a.mp3??x".
     */
    public void buildAudioPaths() {
        audioPaths = new ArrayList<>();
        // 去掉路径中最后一个 "??" 及其后面的部分
        for (IconifiedText iconifiedText : playList) {
            int index = iconifiedText.getPath().lastIndexOf("??");
            String audioPath = iconifiedText.getPath().substring(0, index);
            audioPaths.add(audioPath);
        }
    }

    /**
     * loadVideoThumb can return a cached bitmap at once and also report through the callback
     * later. Both paths set the image, or the placeholder shape when no bitmap is available.
     */
    private void showCurrentPicture() {
        Bitmap bitmap = ImageLoader2.getInstance().loadVideoThumb(
                playList.get(currentPosition).getPath(),
                videoImage.getLayoutParams().width,
                videoImage.getLayoutParams().height,
                new ImageLoader2.LoadCallback() {
                    @Override
                    public void onLoaded(Bitmap bitmap, String url) {
                        if (bitmap != null) {
                            videoImage.setImageBitmap(bitmap);
                        } else {
                            videoImage.setImageResource(R.drawable.shape_upnp_image_bg);
                        }
                    }
                }
        );
        if (bitmap != null) {
            videoImage.setImageBitmap(bitmap);
        } else {
            videoImage.setImageResource(R.drawable.shape_upnp_image_bg);
        }
        // The title is updated only once the title bar exists.
        if(titleBar != null)
            titleBar.setTitle(playList.get(currentPosition).getText());
    }

    private void setDuration(int current) {
        // Uses the duration stored on the list item, not one measured from playback.
        seekBar.setDuration(playList.get(current).getDuration());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration here enables onValue, and setCallback routes onProgress and onIndexChanged
        // to this activity while it is in front.
        IntegerNotifier.getInstance().register(this);
        UpnpPlayer.getInstance().setCallback(this);
        // Video mode titles the bar with the current item's text; music keeps the mode title.
        if (!isMusicMode)
            titleBar.setTitle(playList.get(currentPosition).getText());
    }

    @Override
    protected void onPause() {
        super.onPause();
        IntegerNotifier.getInstance().unregister(this);
        // Local playback is fully released on pause, not just paused. After resuming, a press of
        // play rebuilds the player or video through togglePlayPause.
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
        // The timer is cancelled as well, so no poll reads a released player.
        cancelTimer();
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!isNativePlayback) {
            // Only remote playback checks the renderer's status each time the activity becomes
            // visible.
            UpnpUtils.checkUpnpStatus();
        }
    }

    private void cancelTimer() {
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * @param key 第一次使用提示
     */
    private void showTipsOnce(String key) {
        // A missing key reads as true. The key is set to false before the tip is shown, so the tip
        // appears only once per key.
        boolean isFrist = (boolean) PreferenceUtils.get(this, key, true);
        if (isFrist) {
            PreferenceUtils.put(this, key, false);
            tipImage = (ImageView) findViewById(R.id.iv_upnp_show_muisc_tips);
            tipImage.setVisibility(View.VISIBLE);
            tipImage.setOnClickListener(this);
            // The tip hides itself after 3000 ms. A tap or touch that hid it earlier sets tipImage
            // to null, and the delayed runnable then does nothing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tipImage != null) {
                        tipImage.setVisibility(View.GONE);
                        tipImage = null;
                    }
                }
            }, 3000);
        }
    }

    @Override
    protected View createTitleBarView() {
        ImageView imageView = new ImageView(this);
        // Only music gets the mode icon on the "TV" tab, whose image switchPlayMode later changes.
        if (isMusicMode) {
            imageView.setImageResource(R.mipmap.icon_upnp_model);
        }
        titleBar = new TitleBar.Builder(this)
                .title(title)
                .addTab(imageView, "TV")
                .backgroundRes(R.color.titlebar_bg)
                .clickFilter(this)
                .build();

        return titleBar;
    }

    @Override
    protected void refresh() {

    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.iv_upnp_show_muisc_tips:
                if (tipImage != null) {
                    tipImage.setVisibility(View.GONE);
                    tipImage = null;
                }
                break;
            case R.id.iv_upnp_music_voice:
                //本地模式
                if (isNativePlayback) {
                    // In local mode this button opens the network menu anchored to the title bar.
                    showNetworkMenu(titleBar);
                } else {
                    //遥控模式
                    if(popupWindow != null){
                        popupWindow.dismiss();
                        popupWindow = null;
                    }else{
                        popupWindow = showVolumePopup(voiceButton);
                    }
                }

                break;
            case R.id.iv_upnp_music_last:
                // getNextPath runs in both modes and pushes the new index to UpnpPlayer itself
                // when remote, so the returned path is played only in local mode; a null path
                // plays nothing.
                String prePath = getNextPath(-1);
                if (prePath != null && isNativePlayback) {
                    if (isMusicMode)
                        playAudio(mediaPlayer, prePath);
                    else
                        playVideoPath(prePath);
                }
                break;
            case R.id.iv_upnp_music_play:
                togglePlayPause();
                break;

            case R.id.iv_upnp_music_next:
                String nextPath = getNextPath(1);
                if (nextPath != null && isNativePlayback) {
                    if (isMusicMode)
                        playAudio(mediaPlayer, nextPath);
                    else
                        playVideoPath(nextPath);
                }

                break;
            case R.id.iv_upnp_music_list:
                // The dialog gets the current list and index and reports back through
                // onSelectionConfirmed and onPositionChanged.
                DialogUpnplist dialogUpnplist = new DialogUpnplist();
                dialogUpnplist.setData(playList, currentPosition, UpnpShowMusicActivity.this);
                dialogUpnplist.setOnUpnpListListener(this);
                dialogUpnplist.show(getSupportFragmentManager(), "");
                break;
        }
    }

    /**
     * Cycles 0 → 1 → 2 → 0, sets the player's three flags to match, and updates the tab icon and
     * toast. For example, starting from music's initial 1, one press gives random play.
     */
    private void switchPlayMode() {
        if (playMode == 0) {  //列表播放
            playMode = 1;
            UpnpPlayer.getInstance().loopMode = true;
            UpnpPlayer.getInstance().sequenceMode = true;
            UpnpPlayer.getInstance().randomMode = false;
            if (titleBar.getTabView(0) != null) {
                ((ImageView) titleBar.getTabView(0)).setImageResource(R.mipmap.icon_upnp_model);
            }

            ToastHelper.showShortToast(this, "列表播放");
        } else if (playMode == 1) {  //随机播放
            playMode = 2;
            UpnpPlayer.getInstance().loopMode = true;
            UpnpPlayer.getInstance().sequenceMode = false;
            UpnpPlayer.getInstance().randomMode = true;
            if (titleBar.getTabView(0) != null) {
                ((ImageView) titleBar.getTabView(0)).setImageResource(R.mipmap.icon_upnp_model_random);
            }

            ToastHelper.showShortToast(this, "随机播放");
        } else if (playMode == 2) {   //重复播放
            playMode = 0;
            UpnpPlayer.getInstance().loopMode = false;
            UpnpPlayer.getInstance().sequenceMode = false;
            UpnpPlayer.getInstance().randomMode = false;
            if (titleBar.getTabView(0) != null) {
                ((ImageView) titleBar.getTabView(0)).setImageResource(R.mipmap.icon_upnp_model_one);
            }
            ToastHelper.showShortToast(this, "重复播放");
        }
    }

    public String getNextPath(int step) {
        String nextPath = null;
        // Random play picks a uniform index from the whole list, which can be the same item again;
        // step is ignored then.
        if (UpnpPlayer.getInstance().loopMode && UpnpPlayer.getInstance().randomMode) {
            currentPosition = new Random().nextInt(playList.size());
        } else {
            // Sequential steps wrap around the list. With 5 items, index 4 plus 1 gives 5, so the
            // index becomes 0; index 0 minus 1 gives -1, so the index becomes 4.
            int position = currentPosition + step;
            if (position < 0) {
                currentPosition = playList.size() - 1;
            } else if (position >= playList.size()) {
                currentPosition = 0;
            } else {
                currentPosition += step;
            }
        }
        // Remote mode pushes the list and new index to UpnpPlayer and resets the seek bar length
        // right here, so callers need nothing else for the TV.
        if (!isNativePlayback) {
            UpnpPlayer.getInstance().skipAdvance();
            UpnpPlayer.getInstance().setPlayList(playList, currentPosition);
            UpnpPlayer.getInstance().requestClear();
            setDuration(currentPosition);
        }
        // Music updates the highlighted row in both modes, and only local music returns the
        // stripped audio path. Local video returns the raw path. Remote video refreshes the
        // thumbnail and returns null.
        if (isMusicMode) {
            Log.e("currentPosition", "currentPosition = " + currentPosition);
            recyclerView.scrollToPosition(currentPosition);
            musicAdapter.setPosition(currentPosition);
            musicAdapter.notifyDataSetChanged();
            if (isNativePlayback)
                nextPath = audioPaths.get(currentPosition);

        } else if (isNativePlayback) {
            nextPath = playList.get(currentPosition).getPath();
        } else {
            showCurrentPicture();
        }
        return nextPath;
    }

    private void togglePlayPause() {
        // Local mode recreates a released player or video, and otherwise pauses or resumes it and
        // swaps the button icon.
        if (isNativePlayback) {  //本地模式播放音乐
            if (isMusicMode) {
                if (mediaPlayer == null) {
                    startAudioPlayback();
                } else {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        playButton.setImageResource(R.mipmap.icon_upnp_play);
                    } else {
                        mediaPlayer.start();
                        playButton.setImageResource(R.mipmap.icon_upnp_stop);
                    }
                }
            } else {
                if (videoView == null) {
                    playVideo();
                } else {
                    if (videoView.isPlaying()) {
                        videoView.pause();
                        playButton.setImageResource(R.mipmap.icon_upnp_play);
                    } else {
                        videoView.start();
                        playButton.setImageResource(R.mipmap.icon_upnp_stop);
                    }

                }
            }

        } else {
            // Remote mode does not query the renderer. It sends pause or resume based on isPlaying
            // alone, prints any exception from the call, and flips the flag afterwards.
            if (isPlaying) {
                playButton.setImageResource(R.mipmap.icon_upnp_play);
                try {
                    UpnpPlayer.getInstance().pause();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                playButton.setImageResource(R.mipmap.icon_upnp_stop);
                try {
                    UpnpPlayer.getInstance().resume();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            isPlaying = !isPlaying;
        }

    }

    @Override
    public void onBackPressed() {
        // back() does its cleanup and calls finish() before the default back handling runs.
        back();
        super.onBackPressed();
    }

    private void showExitDialog() {
        // This activity is the dialog's listener, so confirming leads to onDialogClick and then
        // back().
        connectDialog = new DialogUpnpConnect();
        connectDialog.setDialogTexts("退出提示", "是否退出当前电视投屏？", "取消", "确定");
        connectDialog.setOnDialogClickListener(this);
        connectDialog.show(getSupportFragmentManager(), "");
    }


    @Override
    public boolean allowClick(int id) {
        // Title-bar click ids: 53 leaves through back(), and 100 cycles the play mode, only for
        // remote music.
        switch (id) {
            case 53:
                back();
                break;
            case 100:
                // 切换播放模式
                if (!isNativePlayback) {
                    if (isMusicMode)
                        switchPlayMode();
                }
                break;
        }
        return false;
    }

    @Override
    public void onDialogClick(View view) {
        // Any click reported by the exit dialog leaves the screen.
        back();
    }

    private void back() {
        // Video mode stops and resets the shared player on exit in either playback mode; both
        // modes clear the image cache.
        if (!isMusicMode)
            UpnpPlayer.getInstance().stopAndReset();
        ImageLoader2.getInstance().clearCache();
        finish();
    }

    @Override
    public void onProgress(int current, int duration) {
        // Progress reported by UpnpPlayer goes to the same seek bar that the local timer updates.
        if (seekBar != null) {
            seekBar.updateProgress(current, duration);
        }
    }


    @Override
    public void onIndexChanged(final int index) {
        // Only remote mode takes the renderer's index, so the phone's list and thumbnail follow
        // what the TV is playing.
        if (!isNativePlayback) {
            currentPosition = index;
            Log.e(TAG, "currentPosition back " + currentPosition);
            // UI work is posted to the main thread, so this callback can arrive on another thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (isMusicMode) {
                        recyclerView.smoothScrollToPosition(index);
                        musicAdapter.setPosition(currentPosition);
                        musicAdapter.notifyDataSetChanged();
                    } else {
                        showCurrentPicture();
                    }
                }
            });
        }
    }

    @Override
    public void onMusicTitle(String title) {
    }


    protected void showNetworkMenu(View v) {
        if (actionPopup != null) {
            // The popup receives whether WiFi is active at the moment of the press.
            actionPopup.showPopup(v, 0, 0, NetworkUtils.isWiFiActive(this));
        }
    }


    // UPNP列表返回选好的数据
    @Override
    public void onSelectionConfirmed(ArrayList<IconifiedText> playList, int position) {
        if (playList.size() > 0) {
            // Position -1 restarts the newly chosen list from its first item on the renderer and,
            // in local mode, on the phone as well.
            if (position == -1) {

                this.playList = playList;
                this.currentPosition = 0;
                UpnpPlayer.getInstance().setPlayList(this.playList, this.currentPosition);
                UpnpPlayer.getInstance().skipAdvance();
                UpnpPlayer.getInstance().requestClear();

                if (isNativePlayback){
                    // For music, audioPaths is rebuilt because playList was just replaced.
                    if (isMusicMode)
                        buildAudioPaths();
                    // In local mode, music reads the stripped path from the freshly rebuilt
                    // audioPaths, while video uses the raw list path.
                    String path = isMusicMode ? audioPaths.get(this.currentPosition) : this.playList.get(this.currentPosition).getPath();
                    if (path != null){
                        if (isMusicMode)
                            playAudio(mediaPlayer, path);
                        else
                            playVideoPath(path);
                    }
                }

            } else {
                // Any other position adopts the list and index without starting playback here;
                // onPositionChanged handles playing the chosen item.
                this.playList = playList;
                this.currentPosition = position;
                UpnpPlayer.getInstance().setPlayList(this.playList, this.currentPosition);
                // The rebuild keeps audioPaths aligned with the replaced list for later taps and
                // steps.
                if (isNativePlayback && isMusicMode)
                    buildAudioPaths();

            }

            // Music refreshes the adapter with the new list and scrolls to the current row; video
            // shows the current thumbnail.
            if (isMusicMode) {
                musicAdapter.setPosition(currentPosition);
                musicAdapter.updateData(this.playList);
                musicAdapter.notifyDataSetChanged();
                recyclerView.smoothScrollToPosition(currentPosition);
            } else {
                showCurrentPicture();
            }
        } else {
            // An empty selection stops the renderer and leaves the screen.
            UpnpPlayer.getInstance().stopAndReset();
            back();
        }
    }

    // UPNP列表选择了某个位置
    @Override
    public void onPositionChanged(int position) {
        // Only local playback acts on the choice; it plays the entry at position directly.
        if (isNativePlayback) {
            if (isMusicMode) {
                if (mediaPlayer != null && audioPaths != null && audioPaths.size() >= position)
                    playAudio(mediaPlayer, audioPaths.get(position));
            } else {
                playVideoPath(playList.get(position).getPath());
            }
        }
    }

    //单项点击
    @Override
    public void onItemClick(int position) {
        // currentPosition is set first, because startAudioPlayback and playVideo both load the
        // item at that index.
        currentPosition = position;
        // Local mode reads the path from audioPaths.
        if (isNativePlayback) {
            String path = audioPaths.get(currentPosition);
            if (path != null && isNativePlayback) {
                if (isMusicMode) {
                    if (mediaPlayer == null) {
                        startAudioPlayback();
                    } else {
                        playAudio(mediaPlayer, path);
                    }
                } else {
                    if (videoView == null) {
                        playVideo();
                    } else {
                        playVideoPath(path);
                    }
                }
            }
        } else {
            // Remote mode asks UpnpUtils to play the tapped item from the current list.
            UpnpUtils.playItemAt(playList, position);
        }
    }


    /**
     * @param value 为 1 且当前是本地模式时，切回电视上播放
     */
    @Override
    public void onValue(Object value) {
        // The value is cast to int, so it is expected to arrive boxed as an Integer; 1 while in
        // local mode hands playback to the TV.
        boolean isNative = (int) value == 1;
        if (isNativePlayback && isNative) {//  本地模式 申请退出
            // The renderer gets the list and current index and starts before the local players are
            // released, so playback continues from the same item.
            UpnpPlayer.getInstance().skipAdvance();
            UpnpPlayer.getInstance().setPlayList(playList, currentPosition);
            UpnpPlayer.getInstance().start();

            // Local release and view changes run on the main thread; video mode switches back to
            // the thumbnail and the tips text.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    isNativePlayback = false;
                    voiceButton.setImageResource(R.mipmap.icon_upnp_voice);
                    cancelTimer();
                    if (mediaPlayer != null) {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    }

                    if (videoView != null) {
                        videoView.stopPlayback();
                        videoView.setVisibility(View.GONE);
                        videoView = null;
                    }

                    if (!isMusicMode){
                        videoImage.setVisibility(View.VISIBLE);
                        tipsText.setVisibility(View.VISIBLE);
                        showCurrentPicture();
                    }
                }
            });
        }
    }


    private void setAudioListeners() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Playback and the progress timer start only once asynchronous preparation
                // finishes.
                mp.start();
                startProgressTimer();
            }
        });

        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion advances to the next item only when the player reports more than 1000
                // ms played. A completion at or below that leaves playback stopped.
                if (mp.getCurrentPosition() > 1000) {
                    Log.e("currentPosition", "currentPosition =  setOnCompletionListener " + currentPosition);

                    // getNextPath moves the index, and playAudio reloads this same player with the
                    // returned path.
                    String nextPath = getNextPath(1);
                    playAudio(mp, nextPath);

                }
            }
        });
    }

    private void playVideoPath(String path) {
        // Without a view, playVideo plays playList at currentPosition rather than the given path.
        if (videoView == null) {
            playVideo();
        } else {
            playButton.setImageResource(R.mipmap.icon_upnp_stop);
            videoView.setVideoPath(path);
            videoView.start();
        }
    }

    private void playAudio(MediaPlayer mp, String nextPath) {
        if (mp == null) {
            startAudioPlayback();
        } else {
            // reset() returns a used player to its idle state, which setDataSource needs.
            mp.reset();

            playButton.setImageResource(R.mipmap.icon_upnp_stop);
            try {
                mp.setDataSource(nextPath);
                // This prepare is synchronous, so loading the next track blocks the calling thread
                // until the source is ready; startAudioPlayback uses prepareAsync instead.
                mp.prepare();
                mp.start();
            } catch (IllegalArgumentException | SecurityException | IllegalStateException | IOException e) {
                e.printStackTrace();
                // Any of these failures releases the player and shows the play icon with a toast.
                dropFailedAudio(mp);
            }
        }
    }

    private void dropFailedAudio(MediaPlayer mp) {
        mp.release();
        // The field is cleared only when it holds this player, so togglePlayPause and playAudio
        // will build a new one rather than touch the released one.
        if (mp == mediaPlayer)
            mediaPlayer = null;
        playButton.setImageResource(R.mipmap.icon_upnp_play);
        ToastHelper.showShortToast(this, "播放失败");
    }

    @Override
    public void onSeekTo(int currentProgress) {
        // Seeks apply only to local playback; remote progress comes from onProgress.
        if (isNativePlayback) {
            if (isMusicMode) {
                if (mediaPlayer != null)
                    mediaPlayer.seekTo(currentProgress);

            } else {
                if (videoView != null)
                    videoView.seekTo(currentProgress);
            }
        }
    }


    public void startProgressTimer() {
        // Cancelling first keeps a single timer even when playback restarts.
        cancelTimer();
        progressTimer = new Timer();
        // The task runs on the Timer's own thread: the first read comes after 1000 ms, then one
        // every 500 ms. Exceptions, such as reads from a player being released, are printed so
        // that the timer keeps running.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    if (isMusicMode) {
                        if (mediaPlayer != null) {
                            seekBar.updateProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
                        }
                    } else {
                        // Video mode reads from the VideoView instead of the MediaPlayer.
                        if (videoView != null) {
                            seekBar.updateProgress(videoView.getCurrentPosition(), videoView.getDuration());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000, 500);
    }


    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Hides the tip and returns false, so the touch is not consumed.
        if (tipImage != null) {
            tipImage.setVisibility(View.GONE);
            tipImage = null;
        }
        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean b= false;
        // While the volume popup is open, the next touch anywhere dismisses it and is consumed, so
        // views under the touch never receive it.
        if(popupWindow != null){
            popupWindow.dismiss();
            popupWindow = null;
            b = true;
        }else {
            b = super.dispatchTouchEvent(ev);
        }
        return b;
    }

    public PopupWindow showVolumePopup(View v) {
        // Volume info is requested with "/getVolumeInfo".hashCode() as the request code, and
        // onSuccess matches on that code.
        RequestHelper.getWithCallback(M9iApp.getInstance().getLiteHttp(), ApiUrls.pendingUrl + "/getVolumeInfo", "/getVolumeInfo".hashCode(), this);
        View layout = M9iApp.getInstance().getNavigator().getLayoutInflater().inflate(R.layout.item_upnp_popo, null);
        // The popup is 24 dp by 225 dp.
        popupWindow = new PopupWindow(layout, DensityUtil.dip2px(AppConfig.mContext, 24), DensityUtil.dip2px(AppConfig.mContext, 225), true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(false);
        int h = DensityUtil.dip2px(AppConfig.mContext, 225);
        int w = DensityUtil.dip2px(AppConfig.mContext, 24);
        int location[] = new int[2];
        v.getLocationOnScreen(location);
        // The popup sits above the anchor: x = anchor left + w/2 − 20 px and y = anchor top − h.
        // For example, if dip2px gives 48 and 450 and the anchor is at (100, 1500), the popup
        // opens at (104, 1050).
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] + w / 2 - 20, location[1] - h);
        verticalSeekBar = (VerticalSeekBar) layout.findViewById(R.id.upnp_vertical_seekbar);
            verticalSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Last progress seen while connected. It starts at 0, so the first change sends key 7
            // unless progress drops below 0.
            int lastProgress = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                verticalSeekBar.setProgress(progress);
                if(ConnectionManager.getInstance().isConnected()){
                    // Each change event while connected sends one key: 8 when progress fell below
                    // the last value, and 7 otherwise, including an equal value.
                    if(lastProgress > progress){
                        TcpManager.getInstance().sendKey(8);
                    }else {
                        TcpManager.getInstance().sendKey(7);
                    }
                    lastProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        return popupWindow;
    }

    @Override
    public void onSuccess(int type, String json) {
        // Only the volume request is handled. The popup's seek bar takes the TV's maximum and
        // current volume if the popup has been built.
        if (type == "/getVolumeInfo".hashCode() && json != null) {
            TvVolume tvVolume;
            tvVolume = GsonUtil.fromJson(json, TvVolume.class);
            if (verticalSeekBar != null) {
                verticalSeekBar.setMax(tvVolume.getMaxVolume());
                verticalSeekBar.setPosition(tvVolume.getCurVolume());
            }
        }
    }

    /**
     * On failure nothing is done, so the seek bar keeps its default range.
     */
    @Override
    public void onFailure(int type, com.b.a.d.c_2 error, int code) {

    }

}
