/*
 * Tests casting the phone's own music, videos and pictures to a fake TV box, plus music playback
 * on the phone when no TV is connected. connect fakes Wi-Fi with a loopback address, starts the
 * back end and the box, and brings up the phone's file server; connectTv then joins the box and
 * waits for its version handshake. Each test writes real files with MediaStore rows through
 * addMedia, walks from the type screen into a folder and a player screen using next and laidOut,
 * and waits with await. The box records which files it fetched, and fetched checks that record.
 * stop ends the player thread before resetting the static singletons.
 */
package com.braderio.m9ikandian.component.activity.universal;

import static com.braderio.m9ikandian.PhoneAppLauncher.setWifi;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.m9ikandian.MediaStoreRows;
import com.braderio.m9ikandian.RealSleep;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.component.activity.UPNPTypeActivity;
import com.braderio.m9ikandian.component.View.titlebar.TitleBar;
import com.braderio.m9ikandian.engine.dlna.DlnaController;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.backend.BackendServer;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Casting the phone's own media: the TV stand-in really fetches each file from the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class CastPhoneMediaTest {

    private TvBox tv;
    private BackendServer backend;
    /**
     * MediaStore rows installed for this test; addMedia inserts through the content resolver into
     * them.
     */
    private MediaStoreRows media;

    @Before
    public void connect() throws Exception {
        media = MediaStoreRows.install();
        setWifi(true);
        // the phone's Wi-Fi address, where the TV fetches the cast files
        WifiInfo address = ShadowWifiInfo.newInstance();
        shadowOf(address).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(address);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        backend = startBackend();
        // The box starts on its own ports here; the phone only joins it when a test calls
        // connectTv.
        tv = TvBox.start(0, 0);
        // A fresh device record with no IP; connectTv fills in the address, and the test without a
        // TV leaves it empty.
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        // The phone's file server runs already, on a free port, so UpnpPlayer takes it rather
        // than binding its fixed port (which another test run on this machine may hold).
        DlnaController.getInstance(0);
    }

    private void connectTv() throws Exception {
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        // Waits until the box's version code has reached AppConfig, so the connection is fully up
        // before the test goes on.
        await(() -> AppConfig.tvVersionCode == tv.versionCode());
    }

    @After
    public void stop() throws Exception {
        // The player's thread ends first, so nothing it still does meets the reset's nulls.
        Thread thread = ReflectionHelpers.getField(UpnpPlayer.getInstance(), "playerThread");
        // released is set before the interrupt, and join waits at most 5 s for the thread to end.
        ReflectionHelpers.setField(UpnpPlayer.getInstance(), "released", true);
        if (thread != null) {
            thread.interrupt();
            thread.join(5000);
        }
        UpnpUtils.resetUpnpState();
        ConnectionManager.getInstance().disconnect();
        tv.stop();
        stopBackend(backend);
        AppConfig.tvVersionCode = 0;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        // The singletons are reset last, after the box, the back end and the static fields have
        // been cleared.
        Singletons.reset(ConnectionManager.class, IntegerNotifier.class, UpnpPlayer.class);
    }

    /** Runs the main looper until the condition holds, for at most 30 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        // Each round idles the main looper by 10 ms of simulated time and also sleeps 10 ms of
        // real time, so both posted UI work and background threads can advance. After 3000 rounds
        // the final call decides the assert.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** A file of the given size in a folder of the phone's storage, with its MediaStore row. */
    static File addMedia(String folder, String name, int size, String table, ContentValues values) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        // The folder name becomes the MediaStore folder the screens group by, for example
        // "Music/Pop" appears as "Pop".
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
        // The file holds size zero bytes, so its length equals the size put in the row: 700 for
        // x1.mp3. fetched compares this length with what the box reports.
        out.write(new byte[size]);
        out.close();
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        values.put(MediaStore.MediaColumns.SIZE, size);
        RuntimeEnvironment.getApplication().getContentResolver()
                .insert(Uri.parse("content://media/external/" + table + "/media"), values);
        return file;
    }

    /** Lays the screen out now, as the next frame would. */
    static boolean laidOut(Activity activity) {
        View root = activity.getWindow().getDecorView();
        // Measuring exactly 480 by 800 and laying out creates the RecyclerView and ListView
        // children that the tests read by index.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // Always true, so it can sit inside an await condition and lay the screen out again on
        // every poll.
        return true;
    }

    static boolean fetched(TvBox tv, File file) {
        // An empty record becomes "" so the check is false rather than throwing. Otherwise the
        // last fetch must name the file's absolute path and end with a space and its length, for
        // example " 600" for x2.mp3.
        String last = tv.fetched().isEmpty() ? "" : tv.fetched().get(tv.fetched().size() - 1);
        return last.contains(file.getAbsolutePath()) && last.endsWith(" " + file.length());
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        // Takes the next started intent off the queue, checks its target class, and builds that
        // activity through setup.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ContentValues song(String title, String artist) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Audio.Media.TITLE, title);
        values.put(MediaStore.Audio.Media.ARTIST, artist);
        // 200000 ms is the duration shown as 00:03:20, that is 200 s, on the phone player.
        values.put(MediaStore.Audio.Media.DURATION, 200000);
        values.put(MediaStore.Audio.Media.DATE_ADDED, 1);
        return values;
    }

    /** The music tab's "Pop" folder, listed by initial letter, "B" picked on the letter bar. */
    private UpnpMusicActivity openPopFolder() throws Exception {
        Intent type = new Intent(RuntimeEnvironment.getApplication(), UPNPTypeActivity.class)
                .putExtra(UPNPTypeActivity.EXTRA_UPNP_TYPE, UPNPTypeActivity.TYPE_MUSIC);
        UPNPTypeActivity host = Robolectric.buildActivity(UPNPTypeActivity.class, type).setup().get();
        RecyclerView folders = (RecyclerView) host.findViewById(R.id.rcv_upup_video_music);
        // Two rows are expected: the all-music row at index 0 and the one folder, "Pop", at index
        // 1.
        await(() -> folders.getAdapter() != null && laidOut(host) && folders.getChildCount() == 2);
        assertEquals("全部音乐", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_item__video_recycler_name)).getText().toString());
        assertEquals("Pop", ((TextView) folders.getChildAt(1).findViewById(R.id.tv_item__video_recycler_name)).getText().toString());
        folders.getChildAt(1).findViewById(R.id.rlt_item__video_recycler).performClick();
        UpnpMusicActivity songs = next(host, UpnpMusicActivity.class);
        ListView list = (ListView) songs.findViewById(R.id.rv_upnp_music);
        laidOut(songs);
        // Apple comes first although Banana was added first, so the list is ordered by title
        // rather than by insertion.
        assertEquals("Apple", ((IconifiedText) list.getAdapter().getItem(0)).getText());
        assertEquals("Banana", ((IconifiedText) list.getAdapter().getItem(1)).getText());
        View letters = songs.findViewById(R.id.letter_bar);
        // A y of 1.5/27 of the bar's height puts the touch in the middle of the second of 27 equal
        // bands. The assert below shows it selects position 1, that is Banana.
        letters.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, letters.getHeight() * 1.5f / 27, 0));
        assertEquals(1, list.getSelectedItemPosition());
        return songs;
    }

    @Test
    public void listsSongsByFolderAndLetterCastsOneAndControlsItOnTheTv() throws Exception {
        connectTv();
        addMedia("Music/Pop", "x1.mp3", 700, "audio", song("Banana", "Zed"));
        addMedia("Music/Pop", "x2.mp3", 600, "audio", song("Apple", "Yan"));
        UpnpMusicActivity songs = openPopFolder();
        ListView list = (ListView) songs.findViewById(R.id.rv_upnp_music);
        // Clicking child 1 picks Banana, and the play list keeps that order, so get(1) below is
        // Banana too.
        list.performItemClick(list.getChildAt(1), 1, 1);
        UpnpShowMusicActivity player = next(songs, UpnpShowMusicActivity.class);
        assertEquals("Banana", UpnpPlayer.getInstance().getPlayList().get(1).getText());
        // The player pushes the song, and once more when the screen has taken over the play list.
        await(() -> tv.received().stream().filter(r -> r.ctrlType == 47).count() == 2 && tv.playState().equals("playing")
                && fetched(tv, new File(UpnpPlayer.getInstance().currentItem.getPath().split("\\?\\?")[0])));

        player.findViewById(R.id.iv_upnp_music_play).performClick();
        // Each click on the play button toggles the box between paused and playing; the box waits
        // up to 5 s for each change.
        assertTrue(tv.awaitPlayState("paused", 5000));
        player.findViewById(R.id.iv_upnp_music_play).performClick();
        assertTrue(tv.awaitPlayState("playing", 5000));

        SeekBar position = (SeekBar) player.findViewById(R.id.upnp_seekbar_video_music);
        // setProgress from code does not end a drag, so onStopTrackingTouch is called by hand;
        // that is what sends the seek to 60000 ms, or 1:00 of the 200000 ms song.
        position.setMax(200000);
        position.setProgress(60000);
        shadowOf(position).getOnSeekBarChangeListener().onStopTrackingTouch(position);
        await(() -> tv.playPosition() >= 60000);

        player.findViewById(R.id.iv_upnp_music_voice).performClick();
        SeekBar volume = (SeekBar) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.upnp_vertical_seekbar);
        // The popup shows the TV's volume; setting its range and then its level there are
        // changes too, a step up each.
        await(() -> volume.getMax() == tv.maxVolume() && volume.getProgress() == 5);
        await(() -> tv.received().stream().filter(r -> r.ctrlType == 43 && r.body.contains("\"keyCode\":7")).count() == 2);
        int before = tv.curVolume();
        volume.setProgress(volume.getProgress() - 2);
        // Lowering the bar by two steps must lower the box's volume, compared with the level read
        // just before.
        await(() -> tv.curVolume() < before);

        // The title bar's mode button: list order, then random, then one song again.
        player.findViewById(100).performClick();
        // One click moves from list order to random, which shows in the player's randomMode flag
        // and in the toast text.
        assertTrue(UpnpPlayer.getInstance().randomMode);
        assertEquals("随机播放", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutATvTheSongsPlayOnThePhone() throws Exception {
        File banana = addMedia("Music/Pop", "x1.mp3", 700, "audio", song("Banana", "Zed"));
        File apple = addMedia("Music/Pop", "x2.mp3", 600, "audio", song("Apple", "Yan"));
        // ShadowMediaPlayer gets a duration for each file, 200000 ms for Banana and 100000 ms for
        // Apple, since it cannot read real audio.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(banana.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(200000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(apple.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(100000, 0));
        UpnpMusicActivity songs = openPopFolder();
        ListView list = (ListView) songs.findViewById(R.id.rv_upnp_music);
        list.performItemClick(list.getChildAt(1), 1, 1);
        UpnpShowMusicActivity player = next(songs, UpnpShowMusicActivity.class);
        TextView duration = (TextView) player.findViewById(R.id.tv_upnp_durition);
        // 200000 ms shows as 00:03:20, which confirms Banana, the clicked song, is playing on the
        // phone.
        await(() -> "00:03:20".equals(duration.getText().toString()));

        player.findViewById(R.id.iv_upnp_music_next).performClick();
        // Only Apple has 100000 ms, shown as 00:01:40, so next after Banana at index 1 goes on to
        // Apple at index 0.
        await(() -> "00:01:40".equals(duration.getText().toString()));
        // Nothing was fetched, so no file went to the box.
        assertTrue(tv.fetched().isEmpty());
    }

    @Test
    public void listsVideosCastsOneAndThePositionReportsMoveTheSeekBar() throws Exception {
        connectTv();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        // 3725000 ms is 3725 s, that is 1 h 2 min 5 s, shown below as "01:02:05".
        values.put(MediaStore.Video.Media.DURATION, 3725000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, 1000);
        File clip = addMedia("Movies", "clip.mp4", 900, "video", values);
        Intent type = new Intent(RuntimeEnvironment.getApplication(), UPNPTypeActivity.class)
                .putExtra(UPNPTypeActivity.EXTRA_UPNP_TYPE, UPNPTypeActivity.TYPE_VIDEO);
        UPNPTypeActivity host = Robolectric.buildActivity(UPNPTypeActivity.class, type).setup().get();
        RecyclerView videos = (RecyclerView) host.findViewById(R.id.rcv_upup_video_music);
        // The video screen lists single files, not folders, so the one clip is the only row.
        await(() -> videos.getAdapter() != null && laidOut(host) && videos.getChildCount() == 1);
        assertEquals("clip.mp4", ((TextView) videos.getChildAt(0).findViewById(R.id.tv_item_video_recycler_videoname)).getText().toString());
        videos.getChildAt(0).findViewById(R.id.rlt_item_video_recycler).performClick();
        UpnpShowMusicActivity player = next(host, UpnpShowMusicActivity.class);
        await(() -> fetched(tv, clip) && tv.playState().equals("playing"));

        // The TV's position reports move the seek bar; its texts are h:m:s.
        SeekBar position = (SeekBar) player.findViewById(R.id.upnp_seekbar_video_music);
        TextView current = (TextView) player.findViewById(R.id.tv_upnp_current_time);
        // The seek bar's maximum is the clip's duration in ms, and a position of at least 1000 ms
        // means the box has sent at least one report.
        await(() -> position.getProgress() >= 1000 && position.getMax() == 3725000);
        // At 1 to 9 s into the clip the current-time text reads 00:00:01 to 00:00:09.
        assertTrue(current.getText().toString(), current.getText().toString().matches("00:00:0[1-9]"));
        assertEquals("01:02:05", ((TextView) player.findViewById(R.id.tv_upnp_durition)).getText().toString());
    }

    private static ContentValues taken(long date) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        // DATE_TAKEN is in milliseconds and DATE_ADDED in seconds, so taken(2000) stores 2000 and
        // 2.
        values.put(MediaStore.Images.Media.DATE_ADDED, date / 1000);
        return values;
    }

    @Test
    public void listsFoldersCastsThePickedPictureMovesThroughTheListAndPlaysASlideShow() throws Exception {
        connectTv();
        addMedia("DCIM/Camera", "a.jpg", 300, "images", taken(1000));
        addMedia("DCIM/Camera", "b.jpg", 400, "images", taken(2000));
        addMedia("Pictures/Screenshots", "c.jpg", 500, "images", taken(3000));

        Intent type = new Intent(RuntimeEnvironment.getApplication(), UPNPTypeActivity.class)
                .putExtra(UPNPTypeActivity.EXTRA_UPNP_TYPE, UPNPTypeActivity.TYPE_PICTURE);
        UPNPTypeActivity host = Robolectric.buildActivity(UPNPTypeActivity.class, type).setup().get();
        RecyclerView folders = (RecyclerView) host.findViewById(R.id.rcv_upup_video);
        // Three rows: the all-pictures row first, then the Camera and Screenshots folders.
        await(() -> folders.getAdapter() != null && laidOut(host) && folders.getChildCount() == 3);
        assertEquals("全部图片", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_item_fileName)).getText().toString());

        // The two folder rows may come in either order, so the Camera row is found by its text.
        int camera = "Camera".equals(((TextView) folders.getChildAt(1).findViewById(R.id.tv_item_fileName)).getText().toString()) ? 1 : 2;
        folders.getChildAt(camera).findViewById(R.id.rlt_item_pictrue_upnppicture).performClick();
        UpnpImageActivity grid = next(host, UpnpImageActivity.class);
        RecyclerView images = (RecyclerView) grid.findViewById(R.id.rv_upnp_images_videos);
        // Camera holds a.jpg and b.jpg, so the grid shows two cells.
        await(() -> laidOut(grid) && images.getChildCount() == 2);
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_recycler_images_videos).performClick();
        ActivityController<UpnpShowImagesActivity> shown =
                Robolectric.buildActivity(UpnpShowImagesActivity.class, shadowOf(grid).getNextStartedActivity()).setup();
        UpnpShowImagesActivity viewer = shown.get();
        // The first two play-list entries are the two Camera pictures, in the grid's order.
        File first = new File(UpnpPlayer.getInstance().getPlayList().get(0).getPath());
        File second = new File(UpnpPlayer.getInstance().getPlayList().get(1).getPath());
        await(() -> fetched(tv, first));

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_showing_images);
        // Paging in the viewer casts each shown picture again, including going back to the first.
        pager.setCurrentItem(1);
        await(() -> fetched(tv, second));
        pager.setCurrentItem(0);
        await(() -> fetched(tv, first));

        // The slide show moves on by itself after the interval (5 s).
        viewer.findViewById(R.id.tv_upnp_play_auto).performClick();
        await(() -> fetched(tv, second) && pager.getCurrentItem() == 1);
        // The position text counts from 1, so the second picture shows "2".
        assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_current_position)).getText().toString());

        // The cast queue, cut to the first picture while the second shows, becomes the viewer's list.
        viewer.findViewById(R.id.iv_upnp_to_list).performClick();
        Intent toQueue = shadowOf(viewer).getNextStartedActivityForResult().intent;
        UpnpImageListActivity queue = Robolectric.buildActivity(UpnpImageListActivity.class, toQueue).setup().get();
        RecyclerView queued = (RecyclerView) queue.findViewById(R.id.rv_upnp_images_videos);
        await(() -> laidOut(queue) && queued.getChildCount() == 2);
        queued.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.iv_item_recycler_images_videos).performClick();
        queue.findViewById(TitleBar.BREAK_ID).performClick();
        // pause, stop and restart, then the result, then resume: the order in which an activity
        // gets a result back from one it started.
        shown.pause().stop().restart();
        shadowOf(viewer).receiveResult(toQueue, shadowOf(queue).getResultCode(), shadowOf(queue).getResultIntent());
        shown.resume();
        // After the queue is cut to one picture, the viewer shows "/1" as the count and "1" as the
        // position.
        assertEquals("/1", ((TextView) viewer.findViewById(R.id.tv_upnp_count)).getText().toString());
        assertEquals("1", ((TextView) viewer.findViewById(R.id.tv_current_position)).getText().toString());
    }
}
