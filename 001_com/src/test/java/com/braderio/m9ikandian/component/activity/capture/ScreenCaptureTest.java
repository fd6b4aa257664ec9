/*
 * Takes a TV screenshot through the capture screen against a fake TV box and a local back end, and
 * follows the picture through the screenshot screens. The picture is first shown in the pager,
 * then opened from the grid into the detail view, then deleted in the grid's edit mode. setUp
 * connects the phone's ConnectionManager to the box and waits for the version handshake; tearDown
 * undoes that and clears the shared static state in reverse order. Screens are chained with next,
 * which starts the activity the previous one asked for.
 */
package com.braderio.m9ikandian.component.activity.capture;

import static com.braderio.m9ikandian.PhoneAppLauncher.assertSoon;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.m9ikandian.MediaStoreRows;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.util.ImageStore;
import com.braderio.backend.BackendServer;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;

import java.io.File;
import java.net.BindException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScreenCaptureTest {

    /**
     * Fake TV box bound to the fixed capture port; stays null until a bind succeeds.
     */
    private TvBox tv;
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // Installs the MediaStore rows the screenshot screens read, before any activity is built.
        MediaStoreRows.install();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        backend = startBackend();
        // The activity asks the box on the fixed capture port; another test run on this machine
        // may hold it for a while.
        for (int i = 0; tv == null; i++) {
            try {
                tv = TvBox.start(0, 0, TvBox.DEFAULT_CAPTURE_PORT);
            } catch (BindException e) {
                if (i == 240) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        // The activity works with the current device record, so it gets the box's loopback address
        // and box id 1 before connecting.
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        SearchDeviceManagerAll.currentDevice.setBoxId(1);
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        // Waits until the box's version code has reached AppConfig, which shows the connection and
        // handshake are done before any test begins.
        assertSoon(() -> AppConfig.tvVersionCode == tv.versionCode());
    }

    @After
    public void tearDown() throws Exception {
        ConnectionManager.getInstance().disconnect();
        tv.stop();
        stopBackend(backend);
        // These are static fields, so they are reset by hand; otherwise the next test would start
        // with this test's connection and version already in place.
        AppConfig.tvVersionCode = 0;
        Singletons.reset(ConnectionManager.class, IntegerNotifier.class);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the given string exactly,
     * spaces included. Returns null when no view in the tree matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Takes the next started intent off the queue, checks that it targets the expected class, and
     * builds that activity through setup so it is resumed and ready for clicks.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void capturesTheTvScreenShowsItInPagerGridAndDetailAndDeletesIt() throws Exception {
        ScreenCaptureActivity pager = Robolectric.buildActivity(ScreenCaptureActivity.class).setup().get();
        View root = pager.getWindow().getDecorView();
        // Before any capture, the tips view shows and icon_sina is disabled because there is no
        // picture yet.
        assertEquals(View.VISIBLE, pager.findViewById(R.id.tips).getVisibility());
        assertFalse(pager.findViewById(R.id.icon_sina).isEnabled());

        withText(root, "截 屏").performClick();
        // The capture arrives asynchronously from the box, so this waits until one stored path
        // exists and the pager shows the "1/1" page count.
        assertSoon(() -> ImageStore.getImagePaths().size() == 1 && withText(root, "1/1") != null);
        String path = ImageStore.getImagePaths().get(0);
        assertTrue(new File(path).length() > 0);
        assertTrue(pager.findViewById(R.id.icon_sina).isEnabled());
        assertEquals(View.VISIBLE, pager.findViewById(R.id.capture_tips).getVisibility());

        pager.findViewById(R.id.gallery).performClick();
        ScreenCaptureGridActivity grid = next(pager, ScreenCaptureGridActivity.class);
        GridView cells = (GridView) grid.findViewById(R.id.grid);
        // populateItems makes the adapter's cells children of the GridView, since there is no real
        // layout pass here; without it getChildAt(0) would be null.
        shadowOf(cells).populateItems();
        assertEquals(1, cells.getAdapter().getCount());

        cells.performItemClick(cells.getChildAt(0), 0, 0);
        ScreenCaptureDetailActivity detail = next(grid, ScreenCaptureDetailActivity.class);
        ViewPager detailPager = (ViewPager) detail.findViewById(R.id.pager);
        assertEquals(1, detailPager.getAdapter().getCount());
        // A tap on the picture goes back to the pager at that page, closing the grid too.
        detail.findViewById(R.id.imageView).performClick();
        assertTrue(detail.isFinishing());
        assertTrue(grid.isFinishing());

        // A fresh grid is built because the first one is already finishing.
        grid = Robolectric.buildActivity(ScreenCaptureGridActivity.class).setup().get();
        cells = (GridView) grid.findViewById(R.id.grid);
        // Edit mode comes first, so the following click on the cell deletes the picture instead of
        // opening it.
        grid.findViewById(R.id.tv_capture_edit).performClick();
        shadowOf(cells).populateItems();
        cells.getChildAt(0).performClick();
        assertEquals(0, cells.getAdapter().getCount());
        assertTrue(ImageStore.getImagePaths().isEmpty());
        // Deleting removes the picture from three places: the grid's adapter, the ImageStore path
        // list and the file itself.
        assertFalse(new File(path).exists());
    }
}
