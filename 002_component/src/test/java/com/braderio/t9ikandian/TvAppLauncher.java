package com.braderio.t9ikandian;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braderio.backend.BackendServer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the TV app under Robolectric as a device would, with the back-end stand-in on 127.0.0.1,
 * lets it run for -Dlaunch.seconds (10 by default) and prints what its screen shows each time
 * that changes. Run from the project's top (stubs in the same build, so its current classes are used):
 * mvn -B -q -pl stubs,002_component test -Dtest=TvAppLauncher -Dsurefire.failIfNoSpecifiedTests=false -Dlaunch.seconds=20
 * Its name keeps it out of the ordinary test run. The tests start the app through the same helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class TvAppLauncher {

    /** Starts the back-end stand-in on a free port and points server.base at it. */
    static BackendServer startBackend() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("server.base", server.baseUrl());
        return server;
    }

    /** The Application is made from the manifest; this starts its MAIN/LAUNCHER activity. */
    static ActivityController<? extends Activity> launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    /** Runs the main looper, without moving its clock, until done (at most 10 s). */
    static boolean await(Callable<Boolean> done) throws Exception {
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

    /** The visible texts of the activity, then of each dialog and popup shown over it. */
    static String screen(Activity activity) {
        StringBuilder out = new StringBuilder(activity.getClass().getSimpleName() + ": ");
        texts(activity.getWindow().getDecorView(), out);
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                texts(dialog.getWindow().getDecorView(), out.append("\n  dialog ").append(dialog.getClass().getSimpleName()).append(": "));
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing()) {
            texts(popup.getContentView(), out.append("\n  popup: "));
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
        long seconds = Long.getLong("launch.seconds", 10);
        Activity activity = launch().get();
        String last = null;
        List<String> shown = new ArrayList<String>();
        for (long ms = 0; ms <= seconds * 1000; ms += 100) {
            String now = screen(activity);
            if (!now.equals(last)) {
                shown.add(String.format("%5.1fs %s", ms / 1000.0, now));
                System.out.println(shown.get(shown.size() - 1));
                last = now;
            }
            Thread.sleep(100);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
        System.out.println("back end received: " + server.received());
        server.stop();
    }
}
