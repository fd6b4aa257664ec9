/*
 * Tests of the three kinds of push strategy that PushStrategyFactory returns for boxes 6, 13 and
 * 14. Each test starts the box services on a random loopback host, a backend, Wi-Fi and a screen
 * for dialogs, then points the current device at that host. The tests drive the strategy through
 * doPush and checkAndConnect, and watch the lines the box services log, advancing the main
 * looper's clock where the strategy waits on timers.
 */
package com.braderio.m9ikandian.common.push;

import static com.braderio.m9ikandian.PhoneAppLauncher.setWifi;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.util.SparseArray;

import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.protocol.ProtocolBase;
import com.braderio.m9ikandian.common.command.protocol.SofaProtocol;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.tvbox.BoxServices;

import java.time.Duration;
import java.util.Random;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Installing the TV app on a box that lacks it: each kind of strategy the factory returns, against
 * a box stand-in on a loopback address of its own (the box's ports are fixed).
 */
@RunWith(RobolectricTestRunner.class)
public class PushStrategiesTest {

    private String host;
    private BoxServices box;
    private BackendServer backend;
    private FragmentActivity screen;

    @Before
    public void start() throws Exception {
        Random random = new Random();
        host = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(256) + "." + (2 + random.nextInt(250));
        box = BoxServices.start(host);
        backend = startBackend();
        setWifi(true);
        screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        M9iApp.setCurrentActivity(screen);
        // The tests need the app to start out unconnected, since a connected app would not look
        // for a missing TV app.
        AppConfig.isConnected = false;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp(host);
    }

    @After
    public void stop() {
        box.stop();
        stopBackend(backend);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
    }

    /** Runs the main looper, its clock going on by step, until the condition holds, for at most 10 s. */
    private static void await(Duration step, Callable<Boolean> condition) throws Exception {
        // Each pass moves the looper's clock by step and then sleeps 10 ms of real time, so
        // network threads can answer. With a step of one second, a 6.5 s timer fires within about
        // seven passes.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
        // Checking once more after the loop turns a timeout into an assertion failure.
        assertTrue(condition.call());
    }

    private PushStrategy strategyFor(int boxId) {
        // The box id is also set on the current device, because the strategy reads the device as
        // well as the factory argument.
        SearchDeviceManagerAll.currentDevice.setBoxId(boxId);
        return PushStrategyFactory.create(boxId, host);
    }

    @Test
    public void theInstallCommandGoesToTheBoxWithTheProgressDialogAndIsSentAgainWhenTheTvAppDoesNotAnswer() throws Exception {
        PushStrategy push = strategyFor(6);
        push.doPush(true);
        // A step of zero runs only the tasks already due, so this waits for the dialog without
        // moving the clock.
        await(Duration.ZERO, () -> screen.getSupportFragmentManager().findFragmentByTag("push_server") != null);
        assertTrue(box.await("install {\"cmd\":1008}", 1, 5000));
        assertTrue(box.await("install {\"cmd\":1005", 1, 5000));
        String install = null;
        for (String line : box.received()) {
            // The last matching line wins, so the assertion below checks the most recent install
            // command.
            install = line.startsWith("install {\"cmd\":1005") ? line : install;
        }
        assertTrue(install, install.contains("\"packageName\":\"com.braderio.t9ikandian\"")
                && install.contains("\"appDownloadUrl\":\"" + AppConfig.highUrl.replace("/", "\\/") + "\""));

        // the command channel finds no TV app on the box: the start is asked for, then the install sent again
        push.checkAndConnect();
        // A count of 2 asks for a second install line, which is the repeated send. Each pass waits
        // only 10 ms for it while the clock moves on by one second.
        await(Duration.ofSeconds(1), () -> box.await("install {\"cmd\":1005", 2, 10));
        assertTrue(ShadowToast.showedToast(M9iApp.getInstance().getString(com.cantv.remote.assistant.android.R.string.is_install_tv_server)));
    }

    @Test
    public void anAdbBoxIsConnectedThenTheTvAppStartedOnIt() throws Exception {
        PushStrategy push = strategyFor(13);
        push.checkAndConnect();
        // no TV app answers: after 6.5 s the push connects over ADB
        await(Duration.ofSeconds(1), () -> box.await("adb CNXN", 1, 10));
        // A second checkAndConnect, now that the ADB link is up, is what sends the shell command
        // that starts the TV app.
        push.checkAndConnect();
        await(Duration.ofSeconds(1), () -> box.await("adb shell:monkey -p com.braderio.t9ikandian", 1, 10));
    }

    @Test
    public void aSofaBoxGetsTheTvAppUploaded() throws Exception {
        SparseArray<ProtocolBase> protocols = new SparseArray<ProtocolBase>();
        // Box 14's strategy is given one protocol of type 101 on the current device, and the
        // upload goes through it.
        protocols.put(101, new SofaProtocol(101));
        PushStrategy push = strategyFor(14);
        SearchDeviceManagerAll.currentDevice.setProtocolTypes(protocols);
        push.doPush(false);
        int apkSize;
        try (java.io.InputStream apk = M9iApp.getInstance().getAssets().open("tv_server.apk")) {
            // The expected upload line carries the size of the packaged APK, taken from the asset
            // stream's available byte count.
            apkSize = apk.available();
        }
        assertTrue(box.await("upload " + apkSize, 1, 5000));
    }
}
