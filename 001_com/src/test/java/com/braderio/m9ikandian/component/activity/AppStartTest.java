/*
 * Runs the launcher flow end to end against a local back end on a prepared phone. splash starts
 * SplashActivity with an optional Intent, waits for its tag request and for tabs saved in the
 * database, then lets its 2 s elapse. follow is then used to reach the screen the splash opened.
 * The tests cover a first run through the guide, a storage permission refused and later granted,
 * and a deep link and a push that each open a screen over the main one. tearDown calls closeAll,
 * stops the back end and resets the ConnectionManager singleton.
 */
package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.await;
import static com.braderio.m9ikandian.PhoneAppLauncher.closeAll;
import static com.braderio.m9ikandian.PhoneAppLauncher.follow;
import static com.braderio.m9ikandian.PhoneAppLauncher.preparePhone;
import static com.braderio.m9ikandian.PhoneAppLauncher.start;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.braderio.m9ikandian.Singletons;
import com.braderio.m9ikandian.RealSleep;
import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.database.AppDBManager;
import com.braderio.m9ikandian.entity.PhoneInfo;
import com.cantv.remote.assistant.android.R;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

// The home page's search hints loop with SystemClock.sleep: it waits for real, as on a phone.
@Config(shadows = RealSleep.class)
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * The requests a start makes. On a first run each must be sent exactly once.
     */
    private static final String[] STARTUP_REQUESTS = {"/jitvui/action/selectTag.action", "/jitvui/action/device/getDevice.action",
            "/jitvui/action/collect/addchanneltocollect.action", "/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action",
            "/jitvui/dic/menu/get.action"};

    private BackendServer backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        preparePhone();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        stopBackend(backend);
        Singletons.reset(ConnectionManager.class);
    }

    private boolean tabsSaved() {
        return AppDBManager.getInstance(app).getHomeTabList().size() > 0;
    }

    /** Starts the launcher, waits for its requests to be answered and for its 2 s on screen. */
    private Activity splash(Intent intent) throws Exception {
        final Activity splash = start(intent);
        // The wait ends when selectTag was answered and tabs reached the database, or when
        // selectTag was sent twice even with no saved tabs. assertTrue fails if neither holds in
        // time.
        assertTrue(await(() -> backend.received("/jitvui/action/selectTag.action").size() > 0 && tabsSaved()
                || backend.received("/jitvui/action/selectTag.action").size() > 1));
        // Advancing the clock by the splash's 2 s lets it open its next screen.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return splash;
    }

    @Test
    public void firstRunShowsTheGuideThenTheMainScreenWithTheTabs() throws Exception {
        // With no guide version stored yet, the splash must open the guide.
        Activity guide = follow(splash(null));
        for (String path : STARTUP_REQUESTS) {
            assertEquals(path, 1, backend.received(path).size());
        }
        assertTrue(guide instanceof GuideActivity);

        ViewPager pager = guide.findViewById(R.id.vp_guide_ac);
        // Jumps straight to the third guide page.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        // The pager keeps more than the last page as fragments, so only the start button that is
        // visible gets clicked.
        for (Fragment page : ((GuideActivity) guide).getSupportFragmentManager().getFragments()) {
            View start = page.getView().findViewById(R.id.tv_start_guide_fr);
            if (start.getVisibility() == View.VISIBLE) {
                start.performClick();
            }
        }
        Activity main = follow(guide);
        assertTrue(main instanceof MainActivity);
        // The main screen's tab JSON must include the tab name the back end served.
        assertTrue(((MainActivity) main).getTabInfos().contains("\"name\":\"电视剧\""));
        // Finishing the guide stores guide version 1. The other tests set this ahead of time to
        // skip the guide.
        assertEquals(1, AppPrefs.getGuideVersion(app));
    }

    @Test
    public void storageRefusedThenGrantedInTheSettingsGoesOnWithTheStart() throws Exception {
        AppPrefs.setGuideVersion(app, 1);
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Clearing the cached device id makes the start derive it again while storage is refused.
        PhoneInfo.mDeviceId = null;
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        // asked before the prompt is answered, the device's own requests still name the device
        String register = "/jitvui/action/DeviceRegister/addOrUpDeviceRegisterByDeviceId.action";
        assertTrue(await(() -> !backend.received(register).isEmpty()
                && !backend.received("/jitvui/action/collect/addchanneltocollect.action").isEmpty()));
        assertEquals("860000000000001", backend.received(register).get(0).param("deviceId"));
        assertEquals("860000000000001", backend.received("/jitvui/action/collect/addchanneltocollect.action").get(0).param("deviceId"));
        // Answers the permission prompt as denied, as the user would.
        splash.get().onRequestPermissionsResult(4, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        // After a second, the settings prompt is the first fragment, and its right button must
        // open the app's details settings.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        DialogFragment dialog = (DialogFragment) splash.get().getSupportFragmentManager().getFragments().get(0);
        dialog.getView().findViewById(R.id.tv_right_com_dialog).performClick();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(app).getNextStartedActivity().getAction());
        // While storage is refused, the tag request is never made.
        assertTrue(backend.received("/jitvui/action/selectTag.action").isEmpty());

        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Cycling the lifecycle back to resumed stands for returning from the settings. With the
        // permission now granted, the start must go on.
        splash.pause().stop().restart().start().resume();
        assertTrue(await(() -> backend.received("/jitvui/action/selectTag.action").size() > 0));
        splash.pause().stop().destroy();
    }

    @Test
    public void aDeepLinkAndAPushOpenTheirScreenOverTheMainScreen() throws Exception {
        AppPrefs.setGuideVersion(app, 1);
        String movie = "https://www.tvhome.example/jitvui/newVideoDetails.html?id=101";
        // A link in the app's own scheme, carrying the detail page URL as its url parameter.
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("jikandian://?url=" + movie));
        // Resolves the link through the manifest's intent filters and makes it explicit, so the
        // activity declared for the scheme is the one started.
        link.setClassName(app, app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
        splash(link);
        // Robolectric hands the newest first: the detail screen was opened over the main screen
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(movie, detail.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        String live = "https://www.tvhome.example/jitvui/live.html?selectchannel=zhibotai";
        // A system push names a live page in its url extra. It must open the live detail screen,
        // again over the main screen.
        splash(new Intent(app, SplashActivity.class).putExtra("extra_push_type", "system").putExtra("url", live));
        detail = shadowOf(app).getNextStartedActivity();
        assertEquals(PlayLiveDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(live, detail.getStringExtra("url"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
