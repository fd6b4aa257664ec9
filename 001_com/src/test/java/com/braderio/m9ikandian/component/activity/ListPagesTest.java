/*
 * Drives the list pages for push messages, a section, reservations and a play detail. The tests
 * call their JitvAppClass bridge and URL handlers directly, then check the URLs their web views
 * load and the activities they start. After each call from the page the main looper is idled, so
 * posted UI work runs before the assertions. Only the section test starts the backend and installs
 * ShadowWaitingClock, because its hint rotation sleeps on a background thread. The reservation
 * test resets the ReserveDialogPrefs singleton before it starts.
 */
package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.assertSoon;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.util.ReserveDialogPrefs;
import com.braderio.m9ikandian.common.util.SettingPrefs;
import com.braderio.m9ikandian.component.dialog.ComDialog;
import com.braderio.m9ikandian.component.dialog.DialogSelectPlaySource;
import com.braderio.m9ikandian.component.dialog.ReserveDialog;
import com.braderio.m9ikandian.entity.HomeTabInfo;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.m9ikandian.uikit.ScrollVTextView;
import com.cantv.remote.assistant.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowToast;

/** The list pages: push messages, sections, filters and reservations, as their pages drive them. */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

    @Test
    public void pushMessagesShowWithTheirEditBarAndOpenTheirTargets() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
                .putExtra("url", ApiUrls.PUSH_PAGE_URL);
        PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web);
        // This is the object the activity registered with the web view under JitvAppClass, so
        // dispatching on it acts as the web page calling into the app.
        JitvAppClass page = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");

        // the page has messages: the edit button shows; editing selects and deletes in the page
        page.dispatch("whetherData", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_msg_right).getVisibility());
        screen.findViewById(R.id.tv_msg_right).performClick();
        assertEquals("javascript:toDelete()", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_msg_right_cancel).getVisibility());
        screen.findViewById(R.id.tv_msg_left).performClick();
        assertEquals("javascript:quanxuan()", shadowOf(web).getLastLoadedUrl());
        screen.findViewById(R.id.tv_msg_right_cancel).performClick();
        assertEquals("javascript:onEvent()", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_msg_right).getVisibility());

        // a message about a video opens its detail
        String video = "https://www.tvremote.example/jitvui/page/VideoDetails.html?videoId=v1001";
        // The detail URL is intercepted, which is why the result is true, and it opens
        // MovieDetailActivity with the full URL passed on unchanged as the url extra.
        assertTrue(screen.shouldOverrideUrl(web, video));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(video, opened.getStringExtra("url"));
    }

    /**
     * SystemClock whose sleep, off the main thread, waits until the looper clock the test drives
     * has passed the time (Robolectric's own returns at once, so a sleeping loop would spin).
     */
    @Implements(SystemClock.class)
    public static class ShadowWaitingClock extends ShadowPausedSystemClock {
        /**
         * On the main thread the sleep goes to the paused clock, which moves looper time forward
         * at once. On any other thread it polls real time every 10 ms until the test's looper
         * clock reaches the start plus millis. An interrupt ends the wait early.
         */
        @Implementation
        protected static void sleep(long millis) {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                ShadowPausedSystemClock.sleep(millis);
                return;
            }
            long until = SystemClock.uptimeMillis() + millis;
            // For example, sleep(5000) called at uptime 100 returns only once the test has moved
            // uptime to 5100 or more, such as with idleFor five seconds.
            while (SystemClock.uptimeMillis() < until) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }

        // Robolectric takes only the shadow's own methods, so the clock is handed on here.
        @Implementation
        protected static long uptimeMillis() {
            return ShadowPausedSystemClock.uptimeMillis();
        }

        @Implementation
        protected static long uptimeNanos() {
            return ShadowPausedSystemClock.uptimeNanos();
        }

        @Implementation
        protected static long elapsedRealtime() {
            return ShadowPausedSystemClock.elapsedRealtime();
        }

        @Implementation
        protected static long elapsedRealtimeNanos() {
            return ShadowPausedSystemClock.elapsedRealtimeNanos();
        }

        @Implementation
        protected static long currentThreadTimeMillis() {
            return ShadowPausedSystemClock.currentThreadTimeMillis();
        }

        @Implementation
        protected static long currentThreadTimeMicro() {
            return ShadowPausedSystemClock.currentThreadTimeMicro();
        }

        @Implementation
        protected static long currentTimeMicro() {
            return ShadowPausedSystemClock.currentTimeMicro();
        }

        /**
         * Setting the wall time is handed on as well, so it changes the same paused clock the
         * other methods read.
         */
        @Implementation
        protected static boolean setCurrentTimeMillis(long millis) {
            return ShadowPausedSystemClock.setCurrentTimeMillis(millis);
        }
    }

    @Test
    @Config(shadows = ShadowWaitingClock.class)
    public void aSectionRotatesItsHintsOpensItsFilterWithTheTabsTypeAndItsItemsDetails() throws Exception {
        // The backend is stopped in the finally block, so it is shut down even when an assertion
        // fails.
        BackendServer backend = startBackend();
        try {
            HomeTabInfo tab = GsonUtil.fromJson("{\"id\":\"t2\",\"name\":\"电影\",\"resourceId\":\"1\","
                    + "\"url\":\"https://www.tvhome.example/jitvui/index2.html?id=t2\"}", HomeTabInfo.class);
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SectionActivity.class)
                    .putExtra(SectionActivity.EXTRA_TAB_INFO, tab);
            ActivityController<SectionActivity> sectionScreen = Robolectric.buildActivity(SectionActivity.class, intent).setup();
            SectionActivity section = sectionScreen.get();
            ScrollVTextView hint = section.findViewById(R.id.tv_search_re_section_ac);
            // The switcher first shows the default search text. Idling five seconds of looper time
            // releases the background sleep, and the next hint, 热门电影, rotates in.
            assertSoon(() -> shown(hint).contains("输入影视/演员名称搜索"));
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
            assertSoon(() -> shown(hint).contains("热门电影"));
            // The right-hand button reads 筛选 and, as the next steps check, starts FilterActivity.
            assertEquals("筛选", ((TextView) section.findViewById(R.id.tv_reserve_re_section_ac)).getText().toString());

            section.findViewById(R.id.rl_reserve_re_section_ac).performClick();
            Intent filter = shadowOf(section).getNextStartedActivity();
            assertEquals(FilterActivity.class.getName(), filter.getComponent().getClassName());
            // The filter activity is only created, which is enough for its web view to get its
            // first load. The URL must carry videoType=1, the same value as the tab's resourceId.
            FilterActivity filterPage = Robolectric.buildActivity(FilterActivity.class, filter).create().get();
            WebView filterWeb = filterPage.findViewById(R.id.web_com_web_ac);
            assertTrue(shadowOf(filterWeb).getLastLoadedUrl(), shadowOf(filterWeb).getLastLoadedUrl()
                    .startsWith("https://www.tvapp.example/jitvui/siftings/index.html?videoType=1"));

            WebView web = section.findViewById(R.id.web_section_ac);
            assertTrue(section.shouldOverrideUrl(web, "https://www.tvhome.example/jitvui/page/VideoDetails.html?nextPage=1&videoId=v1001"));
            Intent detail = shadowOf(section).getNextStartedActivity();
            assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
            assertTrue(detail.getStringExtra("url").contains("videoId=v1001"));
            // Clicking the hint opens search, prefilled with whichever hint is shown at that
            // moment.
            section.findViewById(R.id.tv_search_re_section_ac).performClick();
            assertEquals("热门电影", shadowOf(section).getNextStartedActivity().getStringExtra(SearchActivity.EXTRA_SEARCH_TEXT));
            // the hint loop ends with the screen
            sectionScreen.pause().stop().destroy();
            // The idle after destroy wakes the loop's pending sleep, so its last pass runs before
            // the backend is stopped.
            shadowOf(Looper.getMainLooper()).idleFor(5, TimeUnit.SECONDS);
        } finally {
            stopBackend(backend);
        }
    }

    @Test
    public void aReservationOffersToTurnRemindersOnKeepsThemAndShowsItsNoteUntilToldNotTo() throws Exception {
        // the prefs singleton may hold an earlier test's application
        Singletons.reset(ReserveDialogPrefs.class);
        // Reminders start off, so the first reservation result offers to turn them on.
        SettingPrefs.setNewNotice(false);
        // Only create runs at first, so the initial page URL is checked before start and resume.
        // After resume, the activity itself is the registered JavaScript interface.
        ActivityController<ReserveActivity> controller = Robolectric.buildActivity(ReserveActivity.class).create();
        WebView web = controller.get().findViewById(R.id.web_com_web_ac);
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl()
                .startsWith("https://www.videohub.example/jitvui/page/order/order_1.html"));
        ReserveActivity screen = controller.start().resume().get();
        assertTrue(shadowOf(web).getJavascriptInterface("JitvAppClass") == screen);

        // reminders are off: the page's reservation offers to turn them on
        screen.reserveResult("1");
        shadowOf(Looper.getMainLooper()).idle();
        ComDialog offer = (ComDialog) screen.getSupportFragmentManager().findFragmentByTag("");
        offer.getView().findViewById(R.id.tv_right_com_dialog).performClick();
        assertTrue(SettingPrefs.isNewNotice());

        // with reminders on, each reservation shows its note until "don't remind" is ticked
        screen.reserveResult("1");
        shadowOf(Looper.getMainLooper()).idle();
        ReserveDialog note = (ReserveDialog) screen.getSupportFragmentManager().findFragmentByTag("reserve");
        ((CheckBox) note.getView().findViewById(R.id.cb_no_point_reserve_dialog)).setChecked(true);
        note.getView().findViewById(R.id.tv_ok_reserve_dialog).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        screen.reserveResult("1");
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("reserve"));

        // the kept reservations open in their own list; those deleted there leave the page
        assertTrue(screen.shouldOverrideUrl(web, "https://www.videohub.example/jitvui/page/order/suborder.html"));
        Intent list = shadowOf(screen).getNextStartedActivity();
        assertEquals(MyReserveActivity.class.getName(), list.getComponent().getClassName());
        ArrayList<String> deleted = new ArrayList<String>(Arrays.asList("r1", "r2"));
        shadowOf(screen).receiveResult(list, 223, new Intent().putStringArrayListExtra("extra_delete_ids", deleted));
        assertEquals("javascript:toHotBespeak('r1,r2')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void aPlayDetailPageOffersItsSourcesAndShowsItsCollectState() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayDetailActivity.class)
                .putExtra("url", "https://www.tvremote.example/jitvui/page/VideoDetails.html?videoId=v1001");
        PlayDetailActivity screen = Robolectric.buildActivity(PlayDetailActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web);
        JitvAppClass page = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");
        // The big play button is visible as soon as the page is set up.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.iv_big_play_detail_control_ac).getVisibility());

        // windowReady hands over two sources. clickVideoSource then opens a DialogSelectPlaySource
        // with the first source preselected.
        page.dispatch("windowReady", "{\"data\":[{\"id\":\"21\",\"appName\":\"影视大全\"},{\"id\":\"22\",\"appName\":\"极速影院\"}]}");
        page.dispatch("clickVideoSource", "");
        shadowOf(Looper.getMainLooper()).idle();
        // The dialog is found by type among all fragments. If none is found, the size check below
        // fails on null.
        DialogSelectPlaySource sources = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof DialogSelectPlaySource) {
                sources = (DialogSelectPlaySource) fragment;
            }
        }
        assertEquals(2, sources.getPlaySources().size());
        assertTrue(sources.getPlaySources().get(0).isSelected());

        // Collecting with "1" makes the activity show 收藏成功 as a toast.
        page.dispatch("collect", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
    }

    /** The texts the switcher holds: the hint shown and the one it turned from. */
    private static String shown(ScrollVTextView hint) {
        // The first and second child texts are joined with a bar, so a contains check succeeds
        // whichever of the two holds the hint.
        return ((TextView) hint.getChildAt(0)).getText() + "|" + ((TextView) hint.getChildAt(1)).getText();
    }
}
