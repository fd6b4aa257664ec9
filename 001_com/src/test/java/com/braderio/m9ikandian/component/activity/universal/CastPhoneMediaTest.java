package com.braderio.m9ikandian.component.activity.universal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.braderio.m9ikandian.MediaStoreRows;
import com.braderio.m9ikandian.RealSleep;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.search.UpnpPlayer;
import com.braderio.m9ikandian.common.util.UpnpUtils;
import com.braderio.m9ikandian.component.activity.UPNPTypeActivity;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.backend.BackendServer;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** Casting the phone's own media: the TV stand-in really fetches each file from the phone. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RealSleep.class)
public class CastPhoneMediaTest {

    private TvBox tv;
    private BackendServer backend;
    private MediaStoreRows media;

    @Before
    public void connect() throws Exception {
        media = MediaStoreRows.install();
        // NetworkUtils.isWiFiActive reads each network's type by name
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        for (NetworkInfo network : cm.getAllNetworkInfo()) {
            ReflectionHelpers.setField(network, "mTypeName", network == wifi ? "WIFI" : "MOBILE");
        }
        // the phone's Wi-Fi address, where the TV fetches the cast files
        WifiInfo address = ShadowWifiInfo.newInstance();
        shadowOf(address).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE))
                .setConnectionInfo(address);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        backend = BackendServer.start(0);
        System.setProperty("server.base", backend.baseUrl());
        tv = TvBox.start(0, 0);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        await(() -> AppConfig.tvVersionCode == tv.versionCode());
    }

    @After
    public void stop() throws Exception {
        UpnpUtils.resetUpnpState();
        ConnectionManager.getInstance().disconnect();
        tv.stop();
        backend.stop();
        System.clearProperty("server.base");
        AppConfig.tvVersionCode = 0;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        for (Class<?> singleton : new Class<?>[] {ConnectionManager.class, IntegerNotifier.class, UpnpPlayer.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** A file of the given size in a folder of the phone's storage, with its MediaStore row. */
    static File addMedia(String folder, String name, int size, String table, ContentValues values) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), folder);
        dir.mkdirs();
        File file = new File(dir, name);
        FileOutputStream out = new FileOutputStream(file);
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
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        return true;
    }

    static boolean fetched(TvBox tv, File file) {
        String last = tv.fetched().isEmpty() ? "" : tv.fetched().get(tv.fetched().size() - 1);
        return last.endsWith(file.getAbsolutePath() + " " + file.length());
    }

    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static ContentValues taken(long date) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DATE_TAKEN, date);
        values.put(MediaStore.Images.Media.DATE_ADDED, date / 1000);
        return values;
    }

    @Test
    public void listsFoldersCastsThePickedPictureMovesThroughTheListAndPlaysASlideShow() throws Exception {
        addMedia("DCIM/Camera", "a.jpg", 300, "images", taken(1000));
        addMedia("DCIM/Camera", "b.jpg", 400, "images", taken(2000));
        addMedia("Pictures/Screenshots", "c.jpg", 500, "images", taken(3000));

        Intent type = new Intent(RuntimeEnvironment.getApplication(), UPNPTypeActivity.class)
                .putExtra(UPNPTypeActivity.EXTRA_UPNP_TYPE, UPNPTypeActivity.TYPE_PICTURE);
        UPNPTypeActivity host = Robolectric.buildActivity(UPNPTypeActivity.class, type).setup().get();
        RecyclerView folders = (RecyclerView) host.findViewById(R.id.rcv_upup_video);
        try { await(() -> folders.getAdapter() != null && laidOut(host) && folders.getChildCount() == 3); } catch (AssertionError e) {
            for (View v = folders; v != null && v.getParent() instanceof View; v = (View) v.getParent()) System.out.println("DEBUGP " + v + " " + v.getHeight());
            System.out.println("DEBUGF " + folders.getAdapter() + " " + (folders.getAdapter() == null ? -1 : folders.getAdapter().getItemCount()) + " " + folders.getChildCount() + " " + folders.getWidth() + "x" + folders.getHeight() + " " + folders.getLayoutManager());
            throw e; }
        assertEquals("全部图片", ((TextView) folders.getChildAt(0).findViewById(R.id.tv_item_fileName)).getText().toString());

        int camera = "Camera".equals(((TextView) folders.getChildAt(1).findViewById(R.id.tv_item_fileName)).getText().toString()) ? 1 : 2;
        folders.getChildAt(camera).findViewById(R.id.rlt_item_pictrue_upnppicture).performClick();
        UpnpImageActivity grid = next(host, UpnpImageActivity.class);
        RecyclerView images = (RecyclerView) grid.findViewById(R.id.rv_upnp_images_videos);
        await(() -> laidOut(grid) && images.getChildCount() == 2);
        images.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_item_recycler_images_videos).performClick();
        UpnpShowImagesActivity viewer = next(grid, UpnpShowImagesActivity.class);
        File first = new File(UpnpPlayer.getInstance().getPlayList().get(0).getPath());
        File second = new File(UpnpPlayer.getInstance().getPlayList().get(1).getPath());
        await(() -> fetched(tv, first));

        ViewPager pager = (ViewPager) viewer.findViewById(R.id.vp_showing_images);
        pager.setCurrentItem(1);
        await(() -> fetched(tv, second));
        pager.setCurrentItem(0);
        await(() -> fetched(tv, first));

        // The slide show moves on by itself after the interval (5 s).
        viewer.findViewById(R.id.tv_upnp_play_auto).performClick();
        await(() -> fetched(tv, second) && pager.getCurrentItem() == 1);
        assertEquals("2", ((TextView) viewer.findViewById(R.id.tv_current_position)).getText().toString());
    }
}
