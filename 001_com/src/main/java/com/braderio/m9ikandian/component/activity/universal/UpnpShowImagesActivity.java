/*
 * Presents a list of images and mp4 videos as a swipeable pager with a horizontal thumbnail strip,
 * and mirrors the shown item to the remote player through UpnpPlayer and UpnpUtils. Swipes,
 * thumbnail taps and player index reports all feed the shared currentIndex. The updatingPosition
 * flag stops an index that came from the player or a tap from being sent back out by
 * onPageSelected. In native mode nothing is cast until IntegerNotifier reports a connection value
 * of 1, which hands the list to the player and leaves native mode. Auto play, play mode and
 * interval are applied to UpnpPlayer's flags from the button and the settings popup, and back()
 * resets them on exit.
 */
package com.braderio.m9ikandian.component.activity.universal;

import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cantv.remote.assistant.android.R;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.listener.ObjectObserver;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.common.util.ImageLoader2;
import com.braderio.m9ikandian.common.util.ToastHelper;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.component.View.ControlSearchPop;
import com.braderio.m9ikandian.component.View.UpnpImageSettingPopup;
import com.braderio.m9ikandian.component.View.UpnpSeekBar;
import com.braderio.m9ikandian.component.adapter.ImagePagerAdapter;
import com.braderio.m9ikandian.component.adapter.ShowPictureAdapter;
import com.braderio.m9ikandian.component.base.BaseActivity;
import com.braderio.m9ikandian.component.dialog.DialogUpnpConnect;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.utils.helper.PreferenceUtils;
import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.m9ikandian.uikit.UpnpRecyclerView;

import java.util.ArrayList;

public class UpnpShowImagesActivity extends BaseActivity implements ViewPager.OnPageChangeListener, View.OnTouchListener, UpnpPlayer.PlayerCallback, ObjectObserver, UpnpImageSettingPopup.ImageSettingListener, ShowPictureAdapter.ShowPictureListener, DialogUpnpConnect.OnDialogClickListener, UpnpRecyclerView.ThumbnailSelectListener {

    private ViewPager viewPager;
    private UpnpRecyclerView thumbnailList;
    private TextView autoPlayButton;
    private ImageView toListButton;
    public static final int CLOSE_REQUEST = 0x35;
    private UpnpSeekBar seekBar;
    private ShowPictureAdapter thumbnailAdapter;
    private ImagePagerAdapter pagerAdapter;

    private ImageView backButton;
    private TextView totalCountText;
    private ArrayList<IconifiedText> imageList;
    private TextView currentPositionText;
    private int currentIndex;
    private LinearLayout playControlLayout;
    private RelativeLayout topBar;
    private PopupWindow popupWindow;

    /**
     * Request code for the list picker; onActivityResult replaces the list only for this code.
     */
    private int REQUEST_LIST = 3030;
    /**
     * True while a player-reported or already-sent index is being applied, so the page-change
     * handler does not send that item to the player again.
     */
    private boolean updatingPosition = false;
    /**
     * Set from the "native" extra. In this mode the auto-play button opens the Wi-Fi tip instead
     * of toggling playback, and onValue may later switch casting on.
     */
    private boolean nativeMode;
    /**
     * Set when a new list arrives in onActivityResult and consumed by the next onResume, which
     * rebuilds both adapters.
     */
    private boolean listChanged = false;
    private ImageView musicTipView;
    private UpnpImageSettingPopup settingsPopup;
    /**
     * Handed to the settings popup, and to UpnpPlayer.setImageDuration once the user picks a new
     * value.
     */
    private int playInterval = 5;
    // 0 = off, 1 = in order, 2 = random
    private int playMode = 1;
    /**
     * Preference key that records whether the tip image has already been shown.
     */
    private String firstShowKey = "UPNPIMAGEFIRST";
    private ControlSearchPop wifiTipPopup;


    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_upnp_show_images;
    }

    @Override
    protected void handleIntent(Intent intent) {
        imageList = intent.getParcelableArrayListExtra("list");
        currentIndex = intent.getIntExtra("currentPosition", 0);
        nativeMode = intent.getBooleanExtra("native", false);
        // A casting session shows a toast; a native session resets the UPnP state through
        // UpnpUtils instead.
        if (!nativeMode) {
            ToastHelper.getInstance().showLongMessage("开始播放,请在电视上欣赏");
        } else
            UpnpUtils.resetUpnpState();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.vp_showing_images);
        viewPager.addOnPageChangeListener(this);
        thumbnailList = (UpnpRecyclerView) findViewById(R.id.rv_npnp_show_image);
        thumbnailList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        toListButton = (ImageView) findViewById(R.id.iv_upnp_to_list);
        autoPlayButton = (TextView) findViewById(R.id.tv_upnp_play_auto);
        toListButton.setOnClickListener(this);
        autoPlayButton.setOnClickListener(this);
        seekBar = (UpnpSeekBar) findViewById(R.id.upnp_seekbar);
        backButton = (ImageView) findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        currentPositionText = (TextView) findViewById(R.id.tv_current_position);
        totalCountText = (TextView) findViewById(R.id.tv_upnp_count);
        playControlLayout = (LinearLayout) findViewById(R.id.llt_upnp_playControrl);
        topBar = (RelativeLayout) findViewById(R.id.lt_upnp_show_image_top);
        findViewById(R.id.iv_upnp_show_image_top_setting).setOnClickListener(this);
        // Any touch on the root layout goes to onTouch, which dismisses the tip image.
        findViewById(R.id.llt_upnp_show_image_boss).setOnTouchListener(this);
    }

    @Override
    protected void initContentData() {
        // The pager and the thumbnail strip share the same imageList, and both are placed on
        // currentIndex so the first page and the highlighted thumbnail agree.
        pagerAdapter = new ImagePagerAdapter(this, imageList, viewPager.getMeasuredWidth(), viewPager.getMeasuredHeight());
        viewPager.setAdapter(pagerAdapter);
        thumbnailAdapter = new ShowPictureAdapter(this, imageList);
        thumbnailList.setAdapter(thumbnailAdapter);
        thumbnailAdapter.setSelectedPosition(currentIndex);
        thumbnailAdapter.setListener(this);
        thumbnailList.setOnItemScrollChangeListener(this);
        viewPager.setCurrentItem(currentIndex);
        thumbnailList.scrollToPosition(currentIndex);
        // Native mode only shows the first-time tip; the preference is set to false here as well
        // as inside showMusicTips.
        if (nativeMode) {
            autoPlayButton.setText("开始投屏");
            showMusicTips(firstShowKey);
            PreferenceUtils.put(this, firstShowKey, false);
        } else {
            // In casting mode the player gets the list at currentIndex, with loop off, sequence on
            // and random off, matching the playMode of 1 set below.
            UpnpPlayer.getInstance().skipAdvance();
            UpnpPlayer.getInstance().setPlayList(imageList, currentIndex);
            UpnpPlayer.getInstance().requestClear();
            UpnpPlayer.getInstance().loopMode = false;
            UpnpPlayer.getInstance().sequenceMode = true; // 默认为顺序播放
            UpnpPlayer.getInstance().randomMode = false;
            autoPlayButton.setText("自动播放");
        }
        // Registers for the connection values that onValue handles; onPause unregisters.
        IntegerNotifier.getInstance().register(this);
        playMode = 1;
    }

    @Override
    protected void onResume() {
        super.onResume();
        UpnpPlayer.getInstance().setCallback(this);
        // removeAllViews drops the pages built for the old list before the pager adapter receives
        // the new one.
        if (listChanged) {
            listChanged = false;
            viewPager.removeAllViews();
            pagerAdapter.setData(imageList);
            pagerAdapter.notifyDataSetChanged();
            thumbnailAdapter.setData(imageList);
            thumbnailAdapter.notifyDataSetChanged();
        }
        // Refreshes the counter and the video controls. imageList must not be empty here, because
        // updateCurrentItem reads the item at currentIndex.
        updateCurrentItem(currentIndex);
        M9iApp.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        IntegerNotifier.getInstance().unregister(this);
        // Clearing native mode on pause means that after returning, the auto-play button toggles
        // playback instead of showing the Wi-Fi tip.
        nativeMode = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        M9iApp.getInstance().setCurrentActivity(this);
        // Only a casting session asks UpnpUtils to check the UPnP status.
        if (!nativeMode) {
            UpnpUtils.checkUpnpStatus();
        }

    }

    @Override
    protected View createTitleBarView() {
        return null;
    }

    @Override
    protected void refresh() {

    }

    /**
     * Shows the tip only while the stored flag is true, which is the default, and writes false at
     * once so it does not appear again; it hides itself after 3000 ms. Setting musicTipView to
     * null marks it as dismissed, so the timer, click and touch paths each act on it at most once.
     */
    private void showMusicTips(String key) {
        boolean show = (boolean) PreferenceUtils.get(this, key, true);
        if (show) {
            PreferenceUtils.put(UpnpShowImagesActivity.this, key, false);
            musicTipView = (ImageView) findViewById(R.id.iv_upnp_show_muisc_tips);
            musicTipView.setVisibility(View.VISIBLE);
            musicTipView.setOnClickListener(this);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (musicTipView != null) {
                        musicTipView.setVisibility(View.GONE);
                        musicTipView = null;
                    }
                }
            }, 3000);
        }
    }

    @Override
    protected void onClick(View v, int id) {
        switch (id) {
            case R.id.iv_back:
                back();
                break;
            case R.id.iv_upnp_show_muisc_tips:
                if (musicTipView != null) {
                    musicTipView.setVisibility(View.GONE);
                    musicTipView = null;
                }
                break;
            case R.id.iv_upnp_show_image_top_setting:
                showSettingsPopup(topBar);
                break;
            case R.id.tv_upnp_play_auto:
                // In native mode the button does not play anything; it shows the Wi-Fi tip and
                // passes whether Wi-Fi is active.
                if (nativeMode) {
                    showWifiTip(topBar);
                } else
                    togglePlayback();
                break;
            case R.id.iv_upnp_to_list:
                Intent intent = new Intent(this, UpnpImageListActivity.class);
                intent.putExtra("list", imageList);
                intent.putExtra("currentPosition", currentIndex);
                // The picked list comes back in onActivityResult under REQUEST_LIST.
                startActivityForResult(intent, REQUEST_LIST);
                break;
        }
    }

    private void showSettingsPopup(View v) {
        // Created once and reused; the current interval and mode are pushed in on every show so
        // the popup reflects the latest values.
        if (settingsPopup == null) {
            settingsPopup = new UpnpImageSettingPopup(this);
            settingsPopup.setListener(this);
        }
        settingsPopup.setSettings(playInterval, playMode);
        settingsPopup.showAsDropDown(v);
    }

    protected void showWifiTip(View view) {
        if (wifiTipPopup == null) {
            wifiTipPopup = new ControlSearchPop(this);
        }
        wifiTipPopup.showPopup(view, 0, 0, NetworkUtils.isWiFiActive(this));

    }

    /**
     * UpnpPlayer.loopMode is the on/off state of auto play. Turning it on maps playMode to the
     * player's flags: 1 sets sequence and 2 sets random. A playMode of 0 is first raised to 1, so
     * starting from off plays in order, and the button text changes to match.
     */
    private void togglePlayback() {
        if (UpnpPlayer.getInstance().loopMode) {
            UpnpPlayer.getInstance().disableModes();
            autoPlayButton.setText("自动播放");
        } else {
            UpnpPlayer.getInstance().enableLoop();
            if (playMode == 0)
                playMode = 1;
            if (playMode == 0) {
                UpnpPlayer.getInstance().sequenceMode = false;
                UpnpPlayer.getInstance().randomMode = false;
            } else if (playMode == 1) {
                UpnpPlayer.getInstance().sequenceMode = true;
                UpnpPlayer.getInstance().randomMode = false;
            } else if (playMode == 2) {
                UpnpPlayer.getInstance().sequenceMode = false;
                UpnpPlayer.getInstance().randomMode = true;
            }
            autoPlayButton.setText("暂停播放");
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // On a user swipe, syncs the thumbnails and plays the item. notifyItemChanged is called
        // with the old index before currentIndex changes and the new index after. The counter
        // updates either way.
        if (!updatingPosition) {
            thumbnailAdapter.setSelectedPosition(position);
            thumbnailAdapter.notifyItemChanged(currentIndex);
            currentIndex = position;
            thumbnailAdapter.notifyItemChanged(currentIndex);
            thumbnailList.scrollToPosition(currentIndex);
            UpnpUtils.playItemAt(imageList, position);
        }
        updateCurrentItem(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Stores the mode and applies it at once. If auto play is running, skipAdvance and
     * requestClear run before any flags change. Modes 1 and 2 turn looping on with sequence or
     * random order, and 0 disables all modes; any other value is only stored.
     */
    private void setPlayMode(int mode) {
        playMode = mode;
        if (UpnpPlayer.getInstance().loopMode) {
            UpnpPlayer.getInstance().skipAdvance();
            UpnpPlayer.getInstance().requestClear();
        }
        if (mode == 1) {
            UpnpPlayer.getInstance().enableLoop();
            UpnpPlayer.getInstance().sequenceMode = true;
            UpnpPlayer.getInstance().randomMode = false;
            autoPlayButton.setText("暂停播放");
        } else if (mode == 2) {
            UpnpPlayer.getInstance().enableLoop();
            UpnpPlayer.getInstance().sequenceMode = false;
            UpnpPlayer.getInstance().randomMode = true;
            autoPlayButton.setText("暂停播放");
        } else if (mode == 0) {
            UpnpPlayer.getInstance().disableModes();
            autoPlayButton.setText("自动播放");
        }
    }


    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * On a thumbnail tap, the old thumbnail is redrawn before the new one is highlighted, and the
     * item is cast. The pager is then moved with updatingPosition set, so onPageSelected does not
     * cast the item a second time.
     */
    @Override
    public void onItemClick(View view, int position) {
        thumbnailAdapter.setSelectedPosition(position);
        thumbnailAdapter.notifyItemChanged(currentIndex);
        currentIndex = position;
        UpnpUtils.playItemAt(imageList, position);
        thumbnailAdapter.notifyItemChanged(currentIndex);
        updatingPosition = true;
        viewPager.setCurrentItem(position);
        updatingPosition = false;
        updateCurrentItem(position);
    }

    /**
     * Every caller has already set currentIndex to position, so the mime check and the counter
     * refer to the same item. Only an exact "video/mp4" shows the seek bar.
     */
    private void updateCurrentItem(int position) {
        boolean isVideo = TextUtils.equals(imageList.get(position).getMimeType(), "video/mp4");
        updateCounter(currentIndex);
        showPlaybackControls(isVideo);
    }

    @Override
    public void onThumbnailAction(View view, int position) {

    }

    /**
     * Player progress is applied on the UI thread; the seek bar is only visible for video items.
     */
    @Override
    public void onProgress(final int current, final int duration) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (seekBar != null)
                    seekBar.updateProgress(current, duration);
            }
        });
    }

    @Override
    public void onIndexChanged(final int index) {
        // The flag is raised before posting and lowered at the end of the runnable. The
        // onPageSelected fired by setCurrentItem inside it therefore skips recasting the index the
        // player just reported.
        updatingPosition = true;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                thumbnailAdapter.setSelectedPosition(index);
                thumbnailAdapter.notifyItemChanged(currentIndex);
                currentIndex = index;
                thumbnailAdapter.notifyItemChanged(currentIndex);
                viewPager.setCurrentItem(currentIndex);
                thumbnailList.scrollToPosition(currentIndex);
                updateCounter(currentIndex);
                updatingPosition = false;

            }
        });
    }

    @Override
    public void onMusicTitle(String title) {

    }

    /**
     * Shown one-based: a currentIndex of 0 in a list of 12 items reads "1" and "/12".
     */
    private void updateCounter(int current) {
        totalCountText.setText("/" + imageList.size());
        currentPositionText.setText(current + 1 + "");
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request with RESULT_CODE_LIST replaces the list. A non-empty list restarts the
        // player at index 0, and listChanged makes onResume rebuild the adapters.
        if (requestCode == REQUEST_LIST && resultCode == UpnpImageListActivity.RESULT_CODE_LIST) {
            imageList = data.getParcelableArrayListExtra("list");
            listChanged = true;
            currentIndex = 0;
            if (imageList != null && imageList.size() > 0) {
                UpnpPlayer.getInstance().setPlayList(imageList, 0);
                UpnpPlayer.getInstance().requestClear();
            }
        }
    }


    /**
     * Video items show the seek bar on a solid black bar; images hide it and use the gradient
     * background.
     */
    public void showPlaybackControls(boolean isVideo) {
        if (isVideo) {
            seekBar.setVisibility(View.VISIBLE);
            playControlLayout.setBackgroundColor(Color.parseColor("#000000"));
        } else {
            seekBar.setVisibility(View.GONE);
            playControlLayout.setBackgroundResource(R.drawable.shape_upnp_gradient);
        }
    }

    @Override
    public void onDialogClick(View v) {
        back();
    }

    /**
     * Shared exit path for the back button, system back and the dialog. It stops and resets the
     * player, clears the loop and sequence flags and the image cache, then finishes.
     */
    private void back() {
        UpnpPlayer.getInstance().stopAndReset();
        UpnpPlayer.getInstance().loopMode = false;
        UpnpPlayer.getInstance().sequenceMode = false;
        ImageLoader2.getInstance().clearCache();
        finish();
    }

    /**
     * Stores the interval for the next settings display, passes it to the player and calls
     * resetCount after the change.
     */
    @Override
    public void onTimeSelected(int interval) {
        playInterval = interval;
        UpnpPlayer.getInstance().setImageDuration(playInterval);
        UpnpPlayer.getInstance().resetCount();
    }

    @Override
    public void onPlayModeSelected(int status) {
        setPlayMode(status);
    }

    @Override
    public void onValue(Object value) {
        // value must be an Integer; 1 means connected, and any other value changes nothing.
        boolean connected = (int) value == 1 ? true : false;
        // Acts only in native mode. Clearing nativeMode inside the runnable makes later connection
        // values do nothing.
        if (nativeMode && connected)
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    UpnpPlayer.getInstance().requestClear();
                    UpnpPlayer.getInstance().setPlayList(imageList, currentIndex);
                    UpnpPlayer.getInstance().start();
                    autoPlayButton.setText("自动播放");
                    nativeMode = false;
                }
            });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        if (musicTipView != null) {
            musicTipView.setVisibility(View.GONE);
            musicTipView = null;
        }
        // Returning false leaves the touch unconsumed, so the layout's normal handling continues.
        return false;
    }
}
