package com.braderio.m9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.text.format.Formatter;
import android.view.View;
import android.widget.TextView;

import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.View.AppListControlPop;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.backend.BackendServer;
import com.braderio.tvbox.Received;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The TV's apps: listed, launched, uninstalled, updated, and its memory cleaned, against the TV stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TvAppsTest {

    private TvBox tv;
    private BackendServer backend;

    @Before
    public void connect() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("server.base", backend.baseUrl());
        tv = TvBox.start(0, 0);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        await(() -> AppConfig.isConnected && AppConfig.tvVersionCode == tv.versionCode());
    }

    @After
    public void stop() throws Exception {
        ConnectionManager.getInstance().disconnect();
        tv.stop();
        backend.stop();
        System.clearProperty("server.base");
        AppConfig.tvVersionCode = 0;
        AppConfig.isConnected = false;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        for (Class<?> singleton : new Class<?>[] {ConnectionManager.class, IntegerNotifier.class}) {
            Field instance = singleton.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.call());
    }

    private static void tap(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void theTvsAppsShowInThePopupAndATapOpensOneOnTheTv() throws Exception {
        FragmentActivity screen = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        new AppListControlPop().show(screen.getSupportFragmentManager(), "apps");
        shadowOf(Looper.getMainLooper()).idle();
        AppListControlPop pop = (AppListControlPop) screen.getSupportFragmentManager().findFragmentByTag("apps");
        ViewPager pages = (ViewPager) pop.getView().findViewById(R.id.vp_app_list_control_pop);
        await(() -> pages.getAdapter() != null && pages.getAdapter().getCount() == 1);
        RecyclerView grid = (RecyclerView) pages.findViewById(R.id.rv_app_list_control_pop);
        await(() -> grid.getAdapter().getItemCount() == 4);

        tap(grid, 1);
        Received launch = tv.awaitPacket(18, 5000);
        assertNotNull(launch);
        assertTrue(launch.body, launch.body.contains("\"packageName\":\"com.example.tvvideo\""));
    }

    @Test
    public void selectedAppsAreUninstalledAndLeaveTheListWhenTheTvReportsIt() throws Exception {
        MyAppsActivity apps = Robolectric.buildActivity(MyAppsActivity.class).setup().get();
        RecyclerView grid = (RecyclerView) apps.findViewById(R.id.rv_my_apps_ac);
        await(() -> grid.getAdapter().getItemCount() == 4);

        apps.findViewById(R.id.tv_msg_right).performClick();
        tap(grid, 2);
        tap(grid, 3);
        assertEquals("删除 (2)", ((TextView) apps.findViewById(R.id.tv_del_num_bar)).getText().toString());
        apps.findViewById(R.id.rl_delete_show_bar).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        android.support.v4.app.DialogFragment confirm = (android.support.v4.app.DialogFragment)
                apps.getSupportFragmentManager().getFragments().get(0);
        confirm.getDialog().findViewById(R.id.tv_right_com_dialog).performClick();

        Received uninstall = tv.awaitPacket(41, 5000);
        assertNotNull(uninstall);
        await(() -> grid.getAdapter().getItemCount() == 2);
    }

    @Test
    public void theTvsMemoryIsReadCleanedAndTheFreedAmountShown() throws Exception {
        DiskCleanupActivity clean = Robolectric.buildActivity(DiskCleanupActivity.class).setup().get();
        View start = clean.findViewById(R.id.tv_start_clean_fg);
        await(() -> start.getVisibility() == View.VISIBLE);
        assertEquals("内存已用\n75.0%", ((TextView) clean.findViewById(R.id.tv_percent_clean_fg)).getText().toString());

        start.performClick();
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return clean.findViewById(R.id.view2).getVisibility() == View.VISIBLE;
        });
        assertEquals(Formatter.formatFileSize(clean, (3L << 29) / 4),
                ((TextView) clean.findViewById(R.id.tv_clean_total_clean_fg)).getText().toString());
        assertEquals("清理完成!", ((TextView) clean.findViewById(R.id.tv_prompt_clean_fg)).getText().toString());
    }
}
