/*
 * Plays a playlist on a remote device: each item is served over HTTP from this phone, and its URL
 * is pushed to the device through ConnectionManager. One background thread, started by start and
 * ended by release, handles the current item with showImage or playMedia. In loop mode it first
 * moves to the next item through advance. Other threads steer it through shared fields:
 * setPlayStatus feeds the reported position, requestClear ends the current item, and setPlayList,
 * setCurrent and the mode flags choose what plays next. PlayerCallback receives progress, music
 * titles and index changes.
 */
package com.braderio.m9ikandian.common.search;

import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.PathRequest;
import com.braderio.m9ikandian.common.packet.payload.PlayRequest;
import com.braderio.m9ikandian.common.packet.payload.SeekRequest;
import com.braderio.m9ikandian.common.util.NetworkUtils;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.engine.dlna.DlnaController;
import com.braderio.m9ikandian.entity.IconifiedText;

import java.util.ArrayList;
import java.util.Random;

public class UpnpPlayer implements Runnable {
    public static final String MIME_VIDEO = "video/mp4";
    public static final String MIME_AUDIO = "audio/mp3";
    public static final String MIME_IMAGE = "image/jpeg";
    private static UpnpPlayer instance;
    final String TAG = UpnpPlayer.class.getName();
    public boolean playing;
    /**
     * Set by requestClear or by the image timer. The item loop that sees it clears it and returns,
     * so one request ends one item.
     */
    private volatile boolean clearRequested;
    private PlayerCallback callback;
    private String baseUrl;
    private ArrayList<IconifiedText> playList;
    /**
     * Seconds the current image has been shown; separate from the local count in playMedia.
     */
    private int count;
    IconifiedText emptyItem;
    /**
     * Latest position string from setPlayStatus, read once a second by playMedia. -10 means stop,
     * -1 is looked at only every fifth second, and an empty string counts as 0.
     */
    private volatile String playStatus;
    private DlnaController dlnaControl;
    private Thread playerThread;
    public boolean loopMode;
    public boolean sequenceMode;
    public boolean randomMode;
    public boolean playingMusic;
    /**
     * Seconds per image in loop mode; 5 unless setImageDuration changes it.
     */
    private int imageDuration;
    /**
     * When set, the next advance keeps the current item and clears the flag.
     */
    private boolean skipPending;
    /**
     * Ends the run loop and both item loops; cleared again only when start creates a new thread.
     */
    private volatile boolean released;

    private UpnpPlayer() {
        boolean off = false;
        this.clearRequested = off;
        this.baseUrl = null;
        this.playList = new ArrayList();
        this.emptyItem = new IconifiedText();
        this.loopMode = off;
        this.sequenceMode = off;
        this.randomMode = off;
        this.imageDuration = 5;
        this.skipPending = off;
        this.released = off;
        this.playingMusic = off;
    }

    public static UpnpPlayer getInstance() {
        if (instance == null) {
            instance = new UpnpPlayer();
        }
        return instance;
    }

    public void start() {
        if (this.dlnaControl == null) {
            // The controller stays cached until release shuts it down and clears it.
            this.dlnaControl = DlnaController.getInstance(53254);
        }
        if (!isReady()) {
            DlnaController.getInstance(53254);
        }
        // Only one player thread at a time; release nulls it so that a later start can make a new
        // one. Priority 1 is the lowest Java thread priority.
        if (this.playerThread == null) {
            this.released = false;
            this.playerThread = new Thread(this);
            this.playerThread.setPriority(1);
            this.playerThread.start();
        }
    }

    @Override
    public void run() {
        Log.e(this.TAG, "upnp runing give me gun");
        while (!this.released) {
            // The item is played while this object's monitor is held, so one pass can last as long
            // as the whole item.
            synchronized (this) {
                // Without loop mode nothing here changes the current item, so the same item is
                // handled again on the next pass unless another thread replaces or clears it.
                if (this.loopMode) {
                    advance();
                }
                if (this.currentItem != null) {
                    this.playing = true;
                    // State 2 while an item is handled and 4 while idle; an idle pass polls again
                    // after one second.
                    AppConfig.upnpState = 2;
                    if (TextUtils.equals(this.currentItem.getMimeType(), MIME_IMAGE)) {
                        showImage(this.currentItem);
                        this.playingMusic = false;
                    } else {
                        playMedia(this.currentItem);
                    }
                } else {
                    AppConfig.upnpState = 4;
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        Log.e(this.TAG, "upnp stoped just back ");
        this.playing = false;
    }

    private void advance() {
        if (!this.skipPending && this.playList != null) {
            // Sequence mode wraps around: with 3 items and index 2, the next index is 3, which is
            // out of range, so play goes back to item 0. Random mode may pick the current item
            // again, and with neither mode set the item stays.
            if (this.sequenceMode) {
                this.currentIndex++;
                if (this.currentIndex < this.playList.size()) {
                    this.currentItem = this.playList.get(this.currentIndex);
                } else {
                    this.currentIndex = 0;
                    this.currentItem = this.playList.get(this.currentIndex);
                }
            } else if (this.randomMode) {
                this.currentIndex = new Random().nextInt(this.playList.size());
                this.currentItem = this.playList.get(this.currentIndex);
            }
        }
        // The skip flag covers one call only, and the callback hears the index even when it did
        // not change.
        this.skipPending = false;
        if (this.callback != null) {
            this.callback.onIndexChanged(this.currentIndex);
        }
    }

    private void playMedia(IconifiedText file) {
        int totleLength;
        this.playStatus = "";
        int count = 1;
        boolean isRunOne = true;
        // Audio also sends its title to the callback. For both kinds the length used below is the
        // item's duration, which is compared directly with the reported position.
        if (TextUtils.equals(file.getMimeType(), MIME_AUDIO)) {
            this.playingMusic = true;
            UpnpUtils.upnpTimeoutFlag = false;
            Log.e(this.TAG, "upnp is playMusic");
            int duration = file.getDuration();
            if (this.callback != null) {
                this.callback.onMusicTitle(file.getText());
            }
            totleLength = duration;
        } else {
            this.playingMusic = false;
            totleLength = file.getDuration();
            Log.e(this.TAG, "upnp is playVideo");
        }
        Log.e(this.TAG, file.getPath());
        if (this.baseUrl == null) {
            this.baseUrl = "http://" + NetworkUtils.getLocalIp() + ":" + this.dlnaControl.getPort();
            Log.e(this.TAG, "m_PrevPositive is " + this.baseUrl);
        }
        String fullPath = this.baseUrl + file.getPath();
        // The file server learns the file before the TV is told to fetch it.
        this.dlnaControl.setPath(file.getPath());
        pushUrl(fullPath);
        Log.e(this.TAG, "push success is  17039370fullPath = " + fullPath);
        file.setState(1);
        while (true) {
            try {
                // Polls once a second. A clear request ends this item and is consumed, so it does
                // not also end the next one.
                if (this.clearRequested) {
                    this.clearRequested = false;
                    Log.e(this.TAG, "++++  mClear || mSeek=");
                    return;
                }
                int s_leng = 0;
                if (!(this.playStatus == null || this.playStatus.isEmpty())) {
                    s_leng = Integer.parseInt(this.playStatus);
                }
                Log.e(this.TAG, "++++  s_leng=" + s_leng + "  duration=" + totleLength + " isRunOne=" + isRunOne + " count=" + count);
                // A position of -1 is skipped except on every fifth poll, and -10 ends play; after
                // the first poll, 0 and -1 are not reported. With duration 120, a status of 125
                // ends the item, while 60 sends onProgress(60, 120).
                if (s_leng != -1 || count % 5 == 0) {
                    if (s_leng == -10) {
                        Log.e(this.TAG, "Received STOP signal, out!");
                        this.playStatus = "0";
                        return;
                    } else if (isRunOne || !(s_leng == 0 || s_leng == -1)) {
                        Log.e(this.TAG, String.format("s_leng is %d duration is %d", new Object[]{Integer.valueOf(s_leng), Integer.valueOf(totleLength)}));
                        if (s_leng >= totleLength) {
                            this.playStatus = "0";
                            return;
                        }
                        if (this.callback != null) {
                            this.callback.onProgress(s_leng, totleLength);
                        }
                    }
                    isRunOne = false;
                }
                // release ends play even when the device reports no status.
                if (this.released) {
                    return;
                }
                count++;
                SystemClock.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void pushUrl(String url) {
        PathRequest pathRequest = new PathRequest();
        pathRequest.path = url;
        ConnectionManager.getInstance().sendMessage(pathRequest);
    }

    public int currentIndex;
    public IconifiedText currentItem;


    private void showImage(IconifiedText file) {
        Log.e(this.TAG, "upnp is playImage");
        if (this.baseUrl == null) {
            this.baseUrl = "http://" + NetworkUtils.getLocalIp() + ":" + this.dlnaControl.getPort();
            Log.e(this.TAG, "m_PrevPositive is " + this.baseUrl);
        }
        String fullPath = this.baseUrl + file.getPath();
        // The file server learns the file before the TV is told to fetch it.
        this.dlnaControl.setPath(file.getPath());
        pushUrl(fullPath);
        Log.e(this.TAG, "fullPath = " + fullPath);
        file.setState(1);
        // The image timer restarts for each image.
        this.count = 0;
        while (true) {
            try {
                if (this.clearRequested) {
                    this.clearRequested = false;
                    break;
                }
                this.count++;
                // In loop mode the timer raises the clear flag on reaching imageDuration. With 5,
                // the flag is set on the fifth poll and the loop breaks on the next one, about
                // five seconds after the push. Outside loop mode the image stays until
                // requestClear or release.
                if (this.loopMode) {
                    if (this.count == this.imageDuration) {
                        this.clearRequested = true;
                        this.count = 0;
                    }
                }
                if (this.released) {
                    break;
                }
                SystemClock.sleep(1000);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * True only when a controller exists and reports itself running.
     */
    public boolean isReady() {
        if (this.dlnaControl != null) {
            return this.dlnaControl.isRunning();
        }
        return false;
    }

    /**
     * Sends the given string as a seek request over the same connection as the play commands.
     */
    public void pushPath(String url) {
        SeekRequest request = new SeekRequest();
        request.seek = url;
        ConnectionManager.getInstance().sendMessage(request);
    }

    public void setPlayStatus(String status) {
        this.playStatus = status;
    }

    public void pause() {
        PlayRequest request = new PlayRequest();
        request.play = "pause";
        ConnectionManager.getInstance().sendMessage(request);
    }

    public void resume() {
        PlayRequest request = new PlayRequest();
        request.play = "resume";
        ConnectionManager.getInstance().sendMessage(request);
    }

    public void stop() {
        PlayRequest request = new PlayRequest();
        request.play = "stop";
        ConnectionManager.getInstance().sendMessage(request);
    }

    /**
     * Shuts the controller down but keeps the reference, so start will not fetch a new one;
     * release clears it.
     */
    public void disconnect() {
        if (this.dlnaControl != null) {
            this.dlnaControl.shutdown();
        }
    }

    public void stopAndReset() {
        stop();
        clearPlayList();
    }

    /**
     * The volatile flag makes the player loops exit, and the interrupt can cut short the idle
     * sleep in run. baseUrl is cleared so the next item rebuilds it from the current IP.
     */
    public void release() {
        this.released = true;
        if (this.baseUrl != null) {
            this.baseUrl = null;
        }
        if (this.playerThread != null) {
            this.playerThread.interrupt();
            this.playerThread = null;
        }
        if (this.dlnaControl != null) {
            this.dlnaControl.shutdown();
            this.dlnaControl = null;
        }
    }

    /**
     * With both cleared, the run loop idles until setPlayList supplies new items.
     */
    private void clearPlayList() {
        if (this.currentItem != null) {
            this.currentItem = null;
        }
        if (this.playList != null) {
            this.playList = null;
        }
    }

    public void requestClear() {
        this.clearRequested = true;
    }

    /**
     * An empty list or an out-of-range index is ignored, leaving the old list in place. The items
     * are copied into this player's own list, which is recreated if stopAndReset had cleared it.
     */
    public void setPlayList(ArrayList<IconifiedText> list, int index) {
        if (list != null && list.size() != 0 && index < list.size() && index >= 0) {
            if (this.playList == null) {
                this.playList = new ArrayList();
            }
            this.playList.clear();
            this.playList.addAll(list);
            this.currentIndex = index;
            this.currentItem = this.playList.get(this.currentIndex);
        }
    }

    public ArrayList<IconifiedText> getPlayList() {
        return this.playList;
    }

    /**
     * No bounds check is made; the next advance uses the index as given.
     */
    public void setCurrent(IconifiedText file, int index) {
        this.currentItem = file;
        this.currentIndex = index;
    }

    /**
     * Also resets the image timer, so the current image gets a full imageDuration.
     */
    public void enableLoop() {
        this.loopMode = true;
        this.count = 0;
    }

    public void disableModes() {
        this.loopMode = false;
        this.sequenceMode = false;
        this.randomMode = false;
    }

    public void setImageDuration(int duration) {
        this.imageDuration = duration;
    }

    public void resetCount() {
        this.count = 0;
    }

    public void skipAdvance() {
        this.skipPending = true;
    }

    /**
     * Removes the prefix plus one more character, such as a separator. /sdcard/a.mp4 with /sdcard
     * gives a.mp4, and an original equal to the prefix gives an empty string.
     */
    public String stripPrefix(String original, String filter) {
        if (original.startsWith(filter)) {
            return original.substring(Math.min(filter.length() + 1, original.length()), original.length());
        }
        return original;
    }

    public void setCallback(PlayerCallback callback) {
        this.callback = callback;
    }


    /**
     * Called on the player thread, not on the thread that set the callback.
     */
    public interface PlayerCallback {
        void onProgress(int position, int duration);

        void onMusicTitle(String title);

        void onIndexChanged(int index);
    }
}
