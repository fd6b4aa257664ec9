/*
 * Runs the TV app from its manifest under Robolectric against one BackendServer shared by all
 * tests, with server.base pointing the app's requests there. Each test launches the launcher
 * activity and waits, through started, until the recommendations fill the screen. It then drives
 * the app with key presses and broadcasts and checks views, shown fragments, started intents and
 * the server's request log. The server and the ConnectionManager singleton outlive each test, so
 * tests compare request counts before and after and undo any phone they connect.
 */
package com.braderio.t9ikandian;

import static com.braderio.t9ikandian.TvAppLauncher.await;
import static com.braderio.t9ikandian.TvAppLauncher.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.PermissionInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.braderio.backend.BackendServer;
import com.braderio.t9ikandian.application.TvServiceApp;
import com.braderio.t9ikandian.component.fragment.MainFragment;
import com.braderio.t9ikandian.tv.common.view.DevInfoDialog;
import com.braderio.t9ikandian.tv.component.dialog.QRCodeDialog;
import com.braderio.t9ikandian.tv.component.dialog.UpdateDialog;
import com.braderio.t9ikandian.tv.component.service.connection.ConnectionManager;
import com.braderio.t9ikandian.tv.entity.UpdateInfo;

import java.util.concurrent.TimeUnit;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The TV app's jobs, started from its manifest against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvAppTest {

    /**
     * Path of the recommendations request, counted in the server's log to see when the app asks
     * again.
     */
    private static final String RECOMMEND = "/jitvui/action/tv/recommend.action";

    private static BackendServer server;

    /**
     * One server serves the whole class, so its request log keeps earlier tests' requests; each
     * test takes its counts just before its checks.
     */
    @BeforeClass
    public static void startBackend() throws Exception {
        server = TvAppLauncher.startBackend();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
        // Cleared so that later test classes in the same JVM don't send their requests to the
        // stopped server.
        System.clearProperty("server.base");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The launcher activity once its recommendations are shown. */
    private static Activity started(ActivityController<? extends Activity> controller) throws Exception {
        final Activity activity = controller.get();
        // The third slot gets its name only after the recommendations answer arrives and is
        // handled on the main looper, which await runs for up to 10 s.
        assertTrue(await(() -> text(activity, R.id.tv_hold_three_name).length() > 0));
        return activity;
    }

    /**
     * Returns the first fragment of the given type in the activity's fragment manager, or null;
     * dialog fragments such as QRCodeDialog and UpdateDialog are found this way.
     */
    private static <T extends Fragment> T shown(Activity activity, Class<T> type) {
        for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        return null;
    }

    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        // Runs what the key handling posted, so the assertions see its effects.
        shadowOf(activity.getMainLooper()).idle();
    }

    @Test
    public void startsFromItsManifestAsksItsPermissionsAndShowsTheRecommendations() throws Exception {
        // Counted before launch, since the shared server already holds other tests' requests.
        int requests = server.received(RECOMMEND).size();
        Activity activity = started(launch());
        assertTrue(RuntimeEnvironment.getApplication() instanceof TvServiceApp);
        assertEquals(requests + 1, server.received(RECOMMEND).size());

        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Granting the first permission is what makes the app ask for the second one, write
        // external storage.
        activity.onRequestPermissionsResult(1, new String[] {Manifest.permission.READ_PHONE_STATE},
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        assertEquals("欢乐喜剧人", text(activity, R.id.tv_hold_two_name));
        assertEquals("动物世界", text(activity, R.id.tv_hold_three_name));
        assertEquals("山河故人", text(activity, R.id.tv_hold_vp_name));
        assertEquals("年度口碑剧集", text(activity, R.id.tv_hold_vp_remark));
        // Moving the looper clock moves the big slot's carousel: a new video shows by 3 s, and
        // another with its remark by 5 s more.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals("星际远航", text(activity, R.id.tv_hold_vp_name));
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        assertEquals("美食之旅", text(activity, R.id.tv_hold_vp_name));
        assertEquals("跟着镜头吃遍全国", text(activity, R.id.tv_hold_vp_remark));
    }

    @Test
    public void okOnATilePlaysItsFirstResourceWithAPhoneConnectedElseShowsTheQrCode() throws Exception {
        Activity activity = started(launch());

        assertTrue(activity.findViewById(R.id.rlt_hold_two).requestFocusFromTouch());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_hold_two_hold_play).getVisibility());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // No phone is connected yet, so OK opens the QR code dialog instead of playing.
        QRCodeDialog qr = shown(activity, QRCodeDialog.class);
        assertTrue(qr.getDialog().isShowing());
        assertTrue(((ImageView) qr.getView().findViewById(R.id.iv_qr_code)).getDrawable() instanceof BitmapDrawable);
        // Drops the intents started so far, so that the next one read is the play intent.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();

        // ConnectionManager is a process-wide singleton, so the phone is removed in finally even
        // if a step fails, restoring the count for other tests.
        ConnectionManager.getInstance().onPhoneConnected("192.168.1.20");
        try {
            qr.dismiss();
            assertTrue(activity.findViewById(R.id.rlt_hold_one).requestFocus());
            press(activity, KeyEvent.KEYCODE_ENTER);
        } finally {
            ConnectionManager.getInstance().onPhoneDisconnected("192.168.1.20");
        }
        // The play intent was started while the phone was connected, and it carries the first
        // resource's URL.
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals("http://video.tv.example/play/101", play.getDataString());
    }

    @Test
    public void okOnATileWhoseListCameEmptyDoesNothing() throws Exception {
        Activity activity = started(launch());
        // Replaces the shown recommendations with groups whose lists are empty. With no phone
        // connected, a tile holding a video would open the QR dialog, so the dialog's absence
        // shows that OK did nothing.
        shown(activity, MainFragment.class).onResponse("{\"list\":[{\"type\":\"bigHorizonVideo\",\"list\":[]},"
                + "{\"type\":\"smallHorizonVideo\",\"list\":[]}]}");
        assertTrue(activity.findViewById(R.id.rlt_hold_one).requestFocusFromTouch());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(activity.findViewById(R.id.rlt_hold_two).requestFocusFromTouch());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertNull(shown(activity, QRCodeDialog.class));
    }

    @Test
    public void menuKeyShowsAndHidesThePopupFivePressesShowDeviceInfoBroadcastsRefreshOrUpdate() throws Exception {
        ActivityController<? extends Activity> controller = launch();
        Activity activity = started(controller);

        press(activity, KeyEvent.KEYCODE_MENU);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        press(activity, KeyEvent.KEYCODE_MENU);
        assertFalse(popup.isShowing());

        // Advances the clock a second before the burst of five presses that opens DevInfoDialog.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        for (int i = 0; i < 5; i++) {
            press(activity, KeyEvent.KEYCODE_MENU);
        }
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof DevInfoDialog && info.isShowing());
        String shown = ((TextView) info.findViewById(R.id.tv_devinfo_notification)).getText().toString();
        // The text begins with TvDeviceInfo.printfInfo's "model:" and ends with a last line
        // reading 1; on failure the assertion message shows the whole text.
        assertTrue(shown, shown.startsWith("model:") && shown.endsWith("\n1"));

        int requests = server.received(RECOMMEND).size();
        // A connectivity change makes the app request the recommendations once more.
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue(await(() -> server.received(RECOMMEND).size() == requests + 1));

        UpdateInfo update = new UpdateInfo();
        update.setVersionName("2.0");
        // The extra key is EXTRA_MUST_UPDATE for any update; mustUpdate is still false here, so
        // the dialog must be cancelable.
        activity.sendBroadcast(new Intent("action_update").putExtra("EXTRA_MUST_UPDATE", update));
        shadowOf(activity.getMainLooper()).idle();
        assertTrue(shown(activity, UpdateDialog.class).isCancelable());
        // Other apps can't send these: the receiver asks the sender for a signature permission.
        String permission = null;
        // Reads the permission of the receiver registered for action_update from Robolectric's
        // receiver list; if several match, the last one is kept.
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction("action_update")) permission = registered.broadcastPermission;
        }
        assertEquals(PermissionInfo.PROTECTION_SIGNATURE, activity.getPackageManager().getPermissionInfo(permission, 0).protectionLevel);

        // Destroys the first activity and launches a new one, so that shown finds the forced
        // dialog and not the cancelable one left from the first broadcast.
        controller.pause().stop().destroy();
        activity = started(launch());
        update.setMustUpdate(true);
        activity.sendBroadcast(new Intent("action_update").putExtra("EXTRA_MUST_UPDATE", update));
        shadowOf(activity.getMainLooper()).idle();
        UpdateDialog forced = shown(activity, UpdateDialog.class);
        assertNotNull(forced);
        assertFalse(forced.isCancelable());
    }
}
