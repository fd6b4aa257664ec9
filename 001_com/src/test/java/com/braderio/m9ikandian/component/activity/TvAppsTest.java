/*
 * Drives the screens that list, launch, uninstall, update and clean the TV's apps against a TvBox
 * server on a local port and a BackendServer. connect() opens the ConnectionManager to the TvBox
 * and waits until the connection reports the TV's version. Each test then clicks through a screen
 * and waits, with tv.awaitPacket or assertSoon, for the packet the TV receives or for the UI to
 * change. stop() undoes this in order: disconnect, stop the TV, wait for the disconnect to be
 * seen, drain the main looper, then reset the static AppConfig fields, the current device and the
 * singletons, so each test starts with no connection.
 */
package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.assertSoon;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.View.AppListControlPop;
import com.braderio.m9ikandian.component.dialog.DialogPushServer;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.backend.BackendServer;
import com.braderio.tvbox.Received;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The TV's apps: listed, launched, uninstalled, updated, and its memory cleaned, against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvAppsTest {

    private TvBox tv;
    private BackendServer backend;

    @Before
    public void connect() throws Exception {
        backend = startBackend();
        tv = TvBox.start(0, 0);
        // Gives the current device the same loopback address the connection below uses.
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        // Matching tvVersionCode shows the handshake completed and the TV's version was read over
        // this connection, not just that the socket opened.
        assertSoon(() -> AppConfig.isConnected && AppConfig.tvVersionCode == tv.versionCode());
    }

    @After
    public void stop() throws Exception {
        ConnectionManager.getInstance().disconnect();
        tv.stop();
        // the channel's last state reaches its handlers before the channel goes
        assertSoon(() -> !AppConfig.isConnected);
        // Runs any callbacks the disconnect posted before the static fields below are reset, so
        // they cannot set state again afterwards.
        shadowOf(Looper.getMainLooper()).idle();
        stopBackend(backend);
        AppConfig.tvVersionCode = 0;
        AppConfig.isConnected = false;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        // Connection and notifier singletons hold listeners from this test; resetting them makes
        // the next test build fresh ones.
        Singletons.reset(ConnectionManager.class, IntegerNotifier.class);
    }

    /** The row's view, the list laid out anew first. */
    private static View row(RecyclerView list, int position) {
        // Width is exact at 1080 and height at most 1920. findViewHolderForAdapterPosition returns
        // null for rows not laid out in that space, and .itemView would then throw.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static void tap(RecyclerView list, int position) {
        row(list, position).performClick();
    }

    @Test
    public void theTvsAppsShowInThePopupAndATapOpensOneOnTheTv() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        M9iApp.setCurrentActivity(screen);
        // The popup reads the current activity set just above; the fragment is shown
        // asynchronously, so the looper is idled before looking it up by its tag.
        new AppListControlPop().show(screen.getSupportFragmentManager(), "apps");
        shadowOf(Looper.getMainLooper()).idle();
        AppListControlPop pop = (AppListControlPop) screen.getSupportFragmentManager().findFragmentByTag("apps");
        ViewPager pages = (ViewPager) pop.getView().findViewById(R.id.vp_app_list_control_pop);
        assertSoon(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        RecyclerView grid = (RecyclerView) pages.findViewById(R.id.rv_app_list_control_pop);
        // The adapter fills once the TV's app list arrives, so the count of 4 is waited for.
        // Position 1 is tapped; the assertion message is the packet body, so a failure shows what
        // was sent.
        assertSoon(() -> grid.getAdapter().getItemCount() == 4);

        tap(grid, 1);
        Received launch = tv.awaitPacket(18, 5000);
        assertNotNull(launch);
        assertTrue(launch.body, launch.body.contains("\"packageName\":\"com.example.tvvideo\""));
    }

    @Test
    public void selectedAppsAreUninstalledAndLeaveTheListWhenTheTvReportsIt() throws Exception {
        MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) apps.findViewById(R.id.rv_my_apps_ac);
        assertSoon(() -> grid.getAdapter().getItemCount() == 4);

        // Entering selection mode and picking rows 2 and 3 gives a count of 2. Select-all then
        // selects 3 of the 4 apps.
        apps.findViewById(R.id.tv_msg_right).performClick();
        tap(grid, 2);
        tap(grid, 3);
        assertEquals("删除 (2)", ((TextView) apps.findViewById(R.id.tv_del_num_bar)).getText().toString());
        // select-all leaves out the first app, which cannot be uninstalled
        apps.findViewById(R.id.tv_msg_left).performClick();
        assertEquals("删除 (3)", ((TextView) apps.findViewById(R.id.tv_del_num_bar)).getText().toString());
        apps.findViewById(R.id.rl_delete_show_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The confirmation dialog is the activity's only fragment at this point, so index 0 is
        // taken. Its right button confirms the uninstall.
        android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment)
                apps.getSupportFragmentManager().getFragments().get(0);
        confirm.getDialog().findViewById(R.id.tv_right_com_dialog).performClick();

        Received uninstall = tv.awaitPacket(41, 5000);
        assertNotNull(uninstall);
        // 4 apps minus the 3 uninstalled leaves 1: the first app, which select-all skipped.
        assertSoon(() -> grid.getAdapter().getItemCount() == 1);
    }

    @Test
    public void theTvsMemoryIsReadCleanedAndTheFreedAmountShown() throws Exception {
        DiskCleanupActivity clean = Robolectric.buildActivity(DiskCleanupActivity.class).setup().get();
        View start = clean.findViewById(R.id.tv_start_clean_fg);
        // The start button shows once the TV's memory figures have arrived, and the percentage is
        // shown with them.
        assertSoon(() -> start.getVisibility() == View.VISIBLE);
        assertEquals("内存已用\n75.0%", ((TextView) clean.findViewById(R.id.tv_percent_clean_fg)).getText().toString());

        start.performClick();
        assertSoon(() -> {
            // Each poll advances the main looper clock by 100 ms, so delayed messages the cleaning
            // screen posts can run until view2 shows.
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return clean.findViewById(R.id.view2).getVisibility() == View.VISIBLE;
        });
        // (3L << 29) / 4 = 1610612736 / 4 = 402653184 bytes. It is formatted through Formatter
        // against the activity, so the expected text follows the same units and locale as the
        // shown text.
        assertEquals(Formatter.formatFileSize(clean, (3L << 29) / 4),
                ((TextView) clean.findViewById(R.id.tv_clean_total_clean_fg)).getText().toString());
        assertEquals("清理完成!", ((TextView) clean.findViewById(R.id.tv_prompt_clean_fg)).getText().toString());
    }

    @Test
    public void appsWithUpdatesAreListedAndAnUpdateRunsOnTheTv() throws Exception {
        String tvApps;
        // Fetches the backend's app list. The delimiter \A matches only at the start of input, so
        // next() returns the whole response as one string.
        try (java.util.Scanner in = new java.util.Scanner(new java.net.URL(ApiUrls.pendingUrl + "/applist/apps").openStream(), "UTF-8")) {
            tvApps = in.useDelimiter("\\A").next();
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UpdateAppListActivity.class)
                .putExtra(UpdateAppListActivity.EXTRA_POST_JSON, tvApps).putExtra(UpdateAppListActivity.EXTRA_FROM, 2);
        UpdateAppListActivity updates = Robolectric.buildActivity(UpdateAppListActivity.class, intent).setup().get();
        M9iApp.setCurrentActivity(updates);
        RecyclerView list = (RecyclerView) updates.findViewById(R.id.rv_update_applist_ac);
        assertSoon(() -> list.getAdapter().getItemCount() == 1);
        // Only one app has an update; its row is checked by name before its button is used.
        View row = row(list, 0);
        assertEquals("影视大全", ((TextView) row.findViewById(R.id.tv_name_update_applist_item)).getText().toString());

        row.findViewById(R.id.tv_start_update_applist_item).performClick();
        Received install = tv.awaitPacket(32, 5000);
        assertNotNull(install);
        assertTrue(install.body, install.body.contains("\"packageName\":\"com.example.tvvideo\""));
        // Once the update is done, the same button reads 打开 and opens the app. The row is looked
        // up again each time because the list may rebind it after the update.
        assertSoon(() -> "打开".equals(((TextView) row(list, 0).findViewById(R.id.tv_start_update_applist_item)).getText().toString()));
        row(list, 0).findViewById(R.id.tv_start_update_applist_item).performClick();
        Received open = tv.awaitPacket(18, 5000);
        assertNotNull(open);
        assertTrue(open.body, open.body.contains("com.example.tvvideo"));
        // Finishes the activity inside the test so it is not left as the current activity.
        updates.finish();
    }

    @Test
    public void aVideoPushedToTheTvInstallsItsPlayerWithProgressThenPlays() throws Exception {
        AppConfig.playResultReceived = false;
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        M9iApp.setCurrentActivity(screen);
        // After this call the test advances the install itself through tv.step(): the first step
        // should show 50%, the second 100%, and the third leads to the play result.
        tv.setInstallStepMs(-1);
        // the TV lacks the player and asks (39); the phone says yes, as IsInstallPlayDialog does
        ConnectionManager.getInstance().addReceiveListener(packet -> {
            if (packet.getCtrlType() == 39) {
                ConnectionManager.getInstance().sendMessage(packet);
            }
        });
        // Pushing a play list makes the TV receive a packet naming the player package. The TV has
        // to install that player before it plays.
        new PlayListPacket().applyPlayListJson("{\"ctrlType\":\"com_play\",\"list\":[{\"packageName\":\"com.example.tvplayer\","
                + "\"appName\":\"播放器\",\"playName\":\"新闻\",\"id\":\"v1\",\"appId\":\"5\"}]}");
        Received play = tv.awaitPacket(1, 5000);
        assertNotNull(play);
        assertTrue(play.body, play.body.contains("\"packageName\":\"com.example.tvplayer\""));

        // The push_server dialog appears once the install starts; its progress text follows the
        // steps the TV reports.
        assertSoon(() -> screen.getSupportFragmentManager().findFragmentByTag("push_server") != null);
        DialogPushServer dialog = (DialogPushServer) screen.getSupportFragmentManager().findFragmentByTag("push_server");
        tv.step();
        assertSoon(() -> "50%".equals(((TextView) dialog.getView().findViewById(R.id.tv_progress_dialog_push_server)).getText().toString()));
        // closed, the dialog leaves the download to the floating notification, which follows the TV
        dialog.getView().findViewById(R.id.iv_close_dialog_push_server).performClick();
        assertSoon(() -> notificationBar() != null);
        tv.step();
        assertSoon(() -> notificationBar().getProgress() == 100);
        tv.step();
        assertSoon(() -> AppConfig.playResultReceived);
        // Once playback is reported, the floating notification and the dialog are both gone and
        // the toast tells the user to watch the TV.
        assertNull(notificationBar());
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("push_server"));
        assertEquals("准备播放，请观看电视", ShadowToast.getTextOfLatestToast());
        // Resets the static flag so a later test does not see this play result.
        AppConfig.playResultReceived = false;
    }

    /** The progress bar of the floating download notification, while it shows. */
    private static ProgressBar notificationBar() {
        WindowManager windows = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(windows)).getViews()) {
            View bar = view.findViewById(R.id.pb_progress_download_notification);
            if (bar != null) {
                return (ProgressBar) bar;
            }
        }
        return null;
    }
}
