/*
 * Exercises two settings screens under Robolectric through their real views. The first test starts
 * HomeTabMgrActivity with shown and hidden tab lists, reorders them through its TabDragCallback,
 * and moves tabs between the lists by tapping. It then reads both lists back from the result
 * intent after finish. The second test picks a live player in LivePlayerSelectActivity and checks
 * that SettingPrefs keeps it and that a PlayListPacket built afterwards names that player's
 * package. The ConnectionManager singleton is reset after each test.
 */
package com.braderio.m9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;

import com.braderio.m9ikandian.Singletons;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.PlayListPacket;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.entity.HomeTabInfo;
import com.cantv.remote.assistant.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsAndLivePlayerTest {

    @After
    public void reset() throws Exception {
        Singletons.reset(ConnectionManager.class);
    }

    /**
     * Builds tab objects from JSON that uses the same string as id and name, so the result lists
     * can be compared by name alone.
     */
    private static ArrayList<HomeTabInfo> tabs(String... names) {
        ArrayList<HomeTabInfo> tabs = new ArrayList<HomeTabInfo>();
        for (String name : names) {
            tabs.add(GsonUtil.fromJson("{\"id\":\"" + name + "\",\"name\":\"" + name + "\"}", HomeTabInfo.class));
        }
        return tabs;
    }

    /**
     * Reads a serialized tab list from the result intent and returns only the names, in list
     * order. The unchecked cast relies on the activity storing a List of HomeTabInfo under that
     * key.
     */
    private static List<String> names(Intent data, String extra) {
        List<String> names = new ArrayList<String>();
        for (HomeTabInfo tab : (List<HomeTabInfo>) data.getSerializableExtra(extra)) {
            names.add(tab.getName());
        }
        return names;
    }

    @Test
    public void movedTabsComeBackToTheMainScreenInTheirNewOrder() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomeTabMgrActivity.class)
                .putExtra(HomeTabMgrActivity.EXTRA_TAB_SHOW, tabs("推荐", "电影", "电视剧", "综艺"))
                .putExtra(HomeTabMgrActivity.EXTRA_TAB_HIDE, tabs("体育"));
        HomeTabMgrActivity screen = Robolectric.buildActivity(HomeTabMgrActivity.class, intent).setup().get();
        RecyclerView shown = screen.findViewById(R.id.rv_show_home_tab_ac);
        RecyclerView hidden = screen.findViewById(R.id.rv_hint_home_tab_ac);
        // View holders exist only after measure and layout, so each list gets a 1080 by 1920 frame
        // before findViewHolderForAdapterPosition is called.
        shown.measure(0, 0);
        shown.layout(0, 0, 1080, 1920);
        hidden.measure(0, 0);
        hidden.layout(0, 0, 1080, 1920);

        // drag 综艺 onto 电影's place, and try to drag onto the fixed first tab
        HomeTabMgrActivity.TabDragCallback drag = screen.new TabDragCallback();
        // Moving position 3 onto 1 gives [推荐, 综艺, 电影, 电视剧]. The second move targets position 0,
        // and the expected result shows that the first tab stays where it is.
        drag.onMove(shown, shown.findViewHolderForAdapterPosition(3), shown.findViewHolderForAdapterPosition(1));
        drag.onMove(shown, shown.findViewHolderForAdapterPosition(2), shown.findViewHolderForAdapterPosition(0));
        // Ending the drag lets the adapter settle its new order. The layout pass after it
        // refreshes the holders for the new positions.
        drag.clearView(shown, shown.findViewHolderForAdapterPosition(1));
        shown.measure(0, 0);
        shown.layout(0, 0, 1080, 1920);
        // a quick tap on 电视剧 hides it, a tap on 体育 shows it
        RecyclerView.ViewHolder tv = shown.findViewHolderForAdapterPosition(3);
        long now = SystemClock.uptimeMillis();
        // A fresh down event comes just before the click, so the item sees a tap rather than a
        // held press. Position 3 now holds 电视剧.
        tv.itemView.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        tv.itemView.performClick();
        // The only hidden tab, 体育, is tapped and joins the end of the shown list, as the first
        // expected list confirms.
        hidden.findViewHolderForAdapterPosition(0).itemView.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        screen.finish();
        // Finishing sets the result read here. 电视剧 is now the only hidden tab.
        assertEquals(HomeTabMgrActivity.RESULT_CODE_TAB, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals("[推荐, 综艺, 电影, 体育]", names(data, HomeTabMgrActivity.EXTRA_TAB_SHOW).toString());
        assertEquals("[电视剧]", names(data, HomeTabMgrActivity.EXTRA_TAB_HIDE).toString());
    }

    @Test
    public void theChosenLivePlayerIsSavedAndPlaysLiveChannels() {
        LivePlayerSelectActivity screen = Robolectric.buildActivity(LivePlayerSelectActivity.class).setup().get();
        RecyclerView players = screen.findViewById(R.id.rv_select_live_player_ac);
        players.measure(0, 0);
        players.layout(0, 0, 1080, 1920);
        // Clicking the second row picks that player. The screen saves it and finishes itself, as
        // the next two checks show.
        players.findViewHolderForAdapterPosition(1).itemView.performClick();

        assertEquals("hdpfans.com", SettingPrefs.getLivePlayer(screen).packageName);
        assertTrue(screen.isFinishing());
        // The live-channel JSON gives no package, so the package name the packet reports comes
        // from the saved player.
        PlayListPacket packet = new PlayListPacket();
        packet.applyPlayListJson("{\"ctrlType\":\"com_play\",\"list\":[{\"playType\":1,\"playName\":\"CCTV-1\"}]}");
        assertEquals("hdpfans.com", packet.getPlayPackageName());
    }
}
