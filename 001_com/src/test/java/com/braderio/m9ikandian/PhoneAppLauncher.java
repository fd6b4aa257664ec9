package com.braderio.m9ikandian;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.tvbox.TvBox;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts the phone app under Robolectric as a device would (the Application from the manifest,
 * then its MAIN/LAUNCHER activity, with the permissions it asks for granted and on Wi-Fi), with
 * the back-end and TV stand-ins on 127.0.0.1, lets it run for -Dlaunch.seconds (10 by default),
 * follows the screens it opens and prints what the screen in front shows each time that changes.
 * -Dlaunch.guide=done starts as after a first run, past the guide.
 * Run from the project's top (stubs in the same build, so its current classes are used):
 * mvn -B -q -pl stubs,001_com test -Dtest=PhoneAppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.seconds=20
 * Its name keeps it out of the ordinary test run. The tests start the app through the same helpers.
 */
// The home page's search hints loop with SystemClock.sleep: it waits for real, as on a phone.
@Config(shadows = RealSleep.class)
@RunWith(RobolectricTestRunner.class)
public class PhoneAppLauncher {

    /** Starts the back-end stand-in on a free port and points server.base at it. */
    public static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("server.base", server.baseUrl());
        return server;
    }

    /** Stops the back-end stand-in that startBackend started and clears server.base. */
    public static void stopBackend(BackendServer server) {
        server.stop();
        System.clearProperty("server.base");
    }

    /** What a phone gives the app: a device id, Wi-Fi, and the permissions the splash screen asks for. */
    public static void preparePhone() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
        setWifi(true);
    }

    /**
     * Wi-Fi as the phone's one network, connected (on) or not. Robolectric's networks have no type
     * name, which the app compares, so each is named too.
     */
    public static NetworkInfo setWifi(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        ShadowConnectivityManager network = shadowOf(manager);
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, on ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        network.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        for (NetworkInfo each : manager.getAllNetworkInfo()) {
            if (each != wifi) {
                shadowOf(each).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            }
            ReflectionHelpers.setField(each, "mTypeName", each.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        network.setActiveNetworkInfo(on ? wifi : null);
        return wifi;
    }

    /** Starts the activity an intent names (the launcher's when intent is null). */
    public static Activity start(Intent intent) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        if (intent == null) {
            intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        }
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> screen = Robolectric.buildActivity(type, intent).setup();
        STARTED.add(screen);
        return screen.get();
    }

    private static final List<ActivityController<? extends Activity>> STARTED = new ArrayList<ActivityController<? extends Activity>>();

    /** The controller of a screen start() opened, to pause or resume it as another one covers or leaves it. */
    public static ActivityController<? extends Activity> controllerOf(Activity screen) {
        for (ActivityController<? extends Activity> controller : STARTED) {
            if (controller.get() == screen) {
                return controller;
            }
        }
        throw new IllegalArgumentException("not started: " + screen);
    }

    /**
     * Destroys every screen start() opened, as leaving the app does, so that no loop of theirs
     * (the home page's search hints) runs on into the next test.
     */
    public static void closeAll() {
        for (ActivityController<? extends Activity> screen : STARTED) {
            if (!screen.get().isDestroyed()) {
                screen.pause().stop().destroy();
            }
        }
        STARTED.clear();
    }

    /**
     * Starts each screen the app has asked to open since the last call (Robolectric hands the
     * newest first), in the order asked, as the system would, and returns the last one (the one
     * in front), or current when none was asked for.
     */
    public static Activity follow(Activity current) throws Exception {
        List<Intent> started = new ArrayList<Intent>();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            started.add(0, next);
        }
        for (Intent intent : started) {
            if (intent.getComponent() != null) {
                current = start(intent);
            }
        }
        return current;
    }

    /** Runs the main looper, without moving its clock, until done (at most 10 s). */
    public static boolean await(Callable<Boolean> done) throws Exception {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return true;
            }
            Thread.sleep(20);
        }
        return false;
    }

    /** Runs the main looper until the condition holds, for at most 10 s, and fails the test if it never does. */
    public static void assertSoon(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    /** The visible texts of the activity, then of each dialog shown over it. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ": ");
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts(dialog.getWindow().getDecorView(), out.append("\n  dialog: "));
            }
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    @Test
    public void run() throws Exception {
        BackendServer server = startBackend();
        TvBox tv = TvBox.start(0, 0);
        System.setProperty("lan.address", "127.0.0.1");
        preparePhone();
        long seconds = Long.getLong("launch.seconds", 10);
        if ("done".equals(System.getProperty("launch.guide"))) {
            AppPrefs.setGuideVersion(RuntimeEnvironment.getApplication(), 1);
        }
        Activity activity = start(null);
        String last = null;
        for (long ms = 0; ms <= seconds * 1000; ms += 100) {
            activity = follow(activity);
            String now = screen(activity);
            if (!now.equals(last)) {
                System.out.println(String.format("%5.1fs %s", ms / 1000.0, now));
                last = now;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("back end received: " + server.received());
        tv.stop();
        stopBackend(server);
    }
}
