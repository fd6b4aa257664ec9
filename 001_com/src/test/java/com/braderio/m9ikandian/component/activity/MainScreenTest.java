/*
 * Runs the main screen end to end under Robolectric against a local backend, and in some tests
 * against a TvBox connected through ConnectionManager. setUp starts the backend, prepares the
 * phone and clears the recorded URL list. tearDown closes every activity, disconnects and stops
 * the TvBox if one was started, resets shared static fields and the ConnectionManager singleton,
 * and then stops the backend. Tests start MainActivity through PhoneAppLauncher and move through
 * tabs, menus and pages. They check started intents, backend requests, database rows and the URLs
 * that LoadedUrls records from every web view.
 */
package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.await;
import static com.braderio.m9ikandian.PhoneAppLauncher.closeAll;
import static com.braderio.m9ikandian.PhoneAppLauncher.controllerOf;
import static com.braderio.m9ikandian.PhoneAppLauncher.follow;
import static com.braderio.m9ikandian.PhoneAppLauncher.preparePhone;
import static com.braderio.m9ikandian.PhoneAppLauncher.start;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.backend.BackendServer;
import com.braderio.backend.Reply;
import com.braderio.backend.Request;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.packet.payload.AppLaunchInfo;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.common.util.AppPrefs;
import com.braderio.m9ikandian.component.fragment.AppMarketFragment;
import com.braderio.m9ikandian.component.fragment.FragmentCool;
import com.braderio.m9ikandian.component.fragment.FragmentFindNew;
import com.braderio.m9ikandian.component.fragment.FragmentMy;
import com.braderio.m9ikandian.component.fragment.FragmentPlay;
import com.braderio.m9ikandian.component.fragment.LiveListFragment;
import com.braderio.m9ikandian.component.fragment.ReFragmentCool;
import com.braderio.m9ikandian.RealSleep;
import com.braderio.m9ikandian.component.fragment.ReFragmentHome;
import com.braderio.m9ikandian.database.AppDBManager;
import com.braderio.m9ikandian.entity.CoolStartPoint;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.entity.HomeTabInfo;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;
import com.qihoo360.videosdk.pref.PrefHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.RuntimeEnvironment;

// The home page's search hints loop with SystemClock.sleep: it waits for real, as on a phone.
// The game pad shows text toasts with a view, as an app for SDK 28 gets them on a device.
@Config(shadows = {RealSleep.class, MainScreenTest.LoadedUrls.class, GameControlActivityTest.TextToastWithView.class})
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    // backend and app are set in setUp. tv stays null unless connectTv runs, and tearDown uses
    // that to decide whether to disconnect.
    private BackendServer backend;
    private Application app;
    private TvBox tv;

    @Before
    public void setUp() throws Exception {
        backend = startBackend();
        preparePhone();
        app = RuntimeEnvironment.getApplication();
        // The URL list is static, so it is cleared before each test to drop loads left over from
        // earlier tests.
        LoadedUrls.URLS.clear();
    }

    @After
    public void tearDown() throws Exception {
        closeAll();
        if (tv != null) {
            ConnectionManager.getInstance().disconnect();
            tv.stop();
            // The version code and the bound flag go back to their defaults, so later tests do not
            // see this TV.
            AppConfig.tvVersionCode = 0;
            AppConfig.deviceBound = false;
            SearchDeviceManagerAll.currentDevice = new DevInfo();
        }
        AppConfig.pageType = "";
        stopBackend(backend);
        Singletons.reset(ConnectionManager.class);
    }

    // Reads the label of each bar child in display order, treating every child as a TextView.
    private static List<String> texts(ViewGroup bar) {
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < bar.getChildCount(); i++) {
            texts.add(((TextView) bar.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    @Test
    public void theTabsFromTheMenuAreShownAndSwitch() throws Exception {
        // A five-tab menu is stored before start, so MainActivity builds its bar from it with the
        // first tab selected.
        AppPrefs.setTab(app, "{\"list\":[{\"name\":\"主页\"},{\"name\":\"看点\"},{\"name\":\"遥控器\"},{\"name\":\"应用\"},{\"name\":\"我\"}]}");
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        ViewGroup bar = main.findViewById(R.id.ll_tabs_main_ac);
        assertEquals("[主页, 看点, 遥控器, 应用, 我]", texts(bar).toString());
        assertTrue(bar.getChildAt(0).isSelected());

        // Clicking a tab swaps the fragment in the content frame. Idling lets that transaction
        // commit before the fragment is looked up.
        bar.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bar.getChildAt(1).isSelected());
        Fragment page = main.getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac);
        assertTrue(page instanceof FragmentFindNew && page.isVisible());

        bar.getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        page = main.getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac);
        assertTrue(page instanceof ReFragmentCool && page.isVisible());
        // The apps tab shows ReFragmentCool, which hosts AppMarketFragment in its own child frame.
        assertTrue(page.getChildFragmentManager().findFragmentById(R.id.fl_content_cool_fr) instanceof AppMarketFragment);

        // The third tab starts NewControlActivity instead of showing a fragment. A new intent
        // carrying the com.action.changepagerbocast flag does the same.
        bar.getChildAt(2).performClick();
        assertEquals(NewControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        main.onNewIntent(new Intent(app, MainActivity.class).putExtra("com.action.changepagerbocast", true));
        assertEquals(NewControlActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anUnchangedTabListIsTakenFromTheCache() throws Exception {
        // With the guide version set, each start is expected to add one selectTag request, so the
        // loop waits for 1 request and then 2.
        AppPrefs.setGuideVersion(app, 1);
        for (int run = 0; run < 2; run++) {
            start(null);
            final int requests = run + 1;
            assertTrue(await(() -> backend.received("/jitvui/action/selectTag.action").size() == requests));
            // A short real sleep plus two seconds of looper time lets each run handle its answer
            // and start MainActivity before the next run.
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        }
        // the second start asked with the date of the first answer, and the server answered 304
        assertEquals("Wed, 16 Dec 2026 00:00:00 GMT", backend.received("/jitvui/action/selectTag.action").get(1).header("If-Modified-Since"));
        // Intents are read back with the last started first, so the second run's intent comes
        // first. Equal tab extras show that the 304 answer reused the cached list.
        Intent second = shadowOf(app).getNextStartedActivity();
        Intent first = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), second.getComponent().getClassName());
        assertTrue(second.getStringExtra("extra_tabinfos").contains("\"name\":\"电视剧\""));
        assertEquals(first.getStringExtra("extra_tabinfos"), second.getStringExtra("extra_tabinfos"));
    }

    @Test
    public void discoverLoadsTheVideoPortalAndTheLiveListsAndAnItemOpensItsLive() throws Exception {
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        // selectPage switches to discover without a click. The channel list lands in
        // PrefHelper.singleChannelListJson and one short-video request reaches the backend.
        main.selectPage(MainActivity.PAGE_DISCOVER);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(await(() -> PrefHelper.singleChannelListJson.contains("搞笑")));
        assertTrue(await(() -> backend.received("/jitvui/action/ShortVideoAction/selectShortVideo.action").size() == 1));

        main.findViewById(R.id.rl_btn_live).performClick();
        // The live button triggers three type requests before any list is checked.
        assertTrue(await(() -> backend.received("/jitvui/ingkee/list/type.action").size() == 3));
        LiveListFragment first = null;
        // Only the first LiveListFragment among the child fragments is kept.
        for (Fragment page : main.getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac).getChildFragmentManager().getFragments()) {
            if (page instanceof LiveListFragment && first == null) {
                first = (LiveListFragment) page;
            }
        }
        final RecyclerView list = first.getView().findViewById(R.id.rv_live_focus);
        assertTrue(await(() -> list.getAdapter().getItemCount() == 2));
        // An exact 480 by 800 frame makes the rows exist as children, so the first row's image can
        // be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        list.getChildAt(0).findViewById(R.id.item_img).performClick();
        Intent live = shadowOf(app).getNextStartedActivity();
        assertEquals(LiveVideoDetailActivity.class.getName(), live.getComponent().getClassName());
        assertEquals("https://www.tvapp.example/live/hot1.html", live.getStringExtra("url"));

        // a refresh that brings no rows empties the list, so no stale row is left to tap
        backend.handle("/jitvui/ingkee/list/type.action", request -> Reply.json("{\"list\":[]}"));
        // The replaced handler answers with an empty list. onRefresh runs on the UI thread and
        // makes the fourth request.
        main.runOnUiThread(first::onRefresh);
        assertTrue(await(() -> backend.received("/jitvui/ingkee/list/type.action").size() == 4));
        assertTrue(await(() -> list.getAdapter().getItemCount() == 0));
    }

    @Test
    public void meLoadsItsPageAndItsLinksOpenTheirScreens() throws Exception {
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        main.selectPage(MainActivity.PAGE_ME);
        shadowOf(Looper.getMainLooper()).idle();
        Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac);
        assertTrue(me instanceof FragmentMy && me.isVisible());
        WebView web = me.getView().findViewById(R.id.web);
        // Either pageinit has run or my.html with count=1 has loaded, depending on how far loading
        // got. Both show the page was loaded.
        assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().startsWith("javascript: pageinit()")
                || shadowOf(web).getLastLoadedUrl().contains("/ui/page/my/my.html?count=1"));

        String page = "https://www.tvapp.example/ui/page/my/";
        String[][] links = {{"record.html", PlayRecordActivity.class.getName()}, {"about.html", AboutActivity.class.getName()},
                {"set.html", SetActivity.class.getName()}, {"personalDetail.html", LoginActivity.class.getName()}};
        // Each link goes to the web view's own client, which must intercept it and start the
        // matching activity. The link name is the failure message.
        for (String[] link : links) {
            assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + link[0]));
            Intent opened = shadowOf(app).getNextStartedActivity();
            assertEquals(link[0], link[1], opened.getComponent().getClassName());
        }
    }

    @Test
    public void homeBuildsTheTabsLoadsTheFirstPageWithItsContentAndTheSearchBoxOpensSearch() throws Exception {
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        final Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac);
        assertTrue(home instanceof ReFragmentHome);
        final TabLayout tabs = home.getView().findViewById(R.id.tb_re_home_fragment);
        // Home builds three tabs, and the stored answer includes its listHide part.
        assertTrue(await(() -> tabs.getTabCount() == 3));
        assertEquals("电影", tabs.getTabAt(1).getText().toString());
        assertTrue(AppDBManager.getInstance(app).getHomeTabList().get(0).getHometabData().contains("\"listHide\""));

        assertTrue(await(() -> backend.received("/jitvui/action/tv/selectNewRecommendByPoltId.action").size() > 0));
        // The first tab's content is requested with its id t1 as poltId. Its answer is stored, and
        // the tab's page loads its index URL.
        assertEquals("t1", backend.received("/jitvui/action/tv/selectNewRecommendByPoltId.action").get(0).param("poltId"));
        Fragment first = home.getChildFragmentManager().getFragments().get(0);
        final WebView web = first.getView().findViewById(R.id.web_home_tab_fr);
        assertTrue(await(() -> LoadedUrls.URLS.stream().anyMatch(url -> url.startsWith("https://www.tvhome.example/jitvui/index2.html?id=t1"))));
        // The content is stored for the page, which gets it (loadData) and then the box id once loaded.
        assertTrue(await(() -> AppDBManager.getInstance(app).getHomeContentByIndexId("t1") != null
                && AppDBManager.getInstance(app).getHomeContentByIndexId("t1").getHomeContentData().contains("今日推荐")));
        // Reporting progress 100 is the load-complete signal the fragment waits for. The two
        // checks after it show that loadData was sent and that getUrlParam came last.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(LoadedUrls.URLS.stream().anyMatch(url -> url.startsWith("javascript: loadData(") && url.contains("今日推荐")));
        assertEquals("javascript: getUrlParam(-1)", shadowOf(web).getLastLoadedUrl());

        home.getView().findViewById(R.id.tv_search_re_home_fr).performClick();
        Intent search = shadowOf(app).getNextStartedActivity();
        assertEquals(SearchActivity.class.getName(), search.getComponent().getClassName());
    }

    @Test
    public void theTabManagersNewOrderIsShownAndUploaded() throws Exception {
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        Fragment home = main.getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac);
        final TabLayout tabs = home.getView().findViewById(R.id.tb_re_home_fragment);
        assertTrue(await(() -> tabs.getTabCount() == 3));
        // The more icon starts the tab manager with the current shown and hidden lists as extras.
        home.getView().findViewById(R.id.iv_more_tab_re_home_fragment).performClick();
        Intent manager = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeTabMgrActivity.class.getName(), manager.getComponent().getClassName());

        // the manager answers: 电视剧 before 电影, and the hidden 综艺 shown last
        List<HomeTabInfo> shown = new ArrayList<HomeTabInfo>((List<HomeTabInfo>) manager.getSerializableExtra(HomeTabMgrActivity.EXTRA_TAB_SHOW));
        List<HomeTabInfo> hidden = new ArrayList<HomeTabInfo>((List<HomeTabInfo>) manager.getSerializableExtra(HomeTabMgrActivity.EXTRA_TAB_HIDE));
        // Moving index 2 to 1 turns [t1, t2, t3] into [t1, t3, t2]. Appending the one hidden tab
        // gives [t1, t3, t2, t4], the order the upload must carry, with no tab deleted.
        shown.add(1, shown.remove(2));
        shown.add(hidden.remove(0));
        shadowOf(main).receiveResult(manager, HomeTabMgrActivity.RESULT_CODE_TAB, new Intent()
                .putExtra(HomeTabMgrActivity.EXTRA_TAB_SHOW, (Serializable) shown)
                .putExtra(HomeTabMgrActivity.EXTRA_TAB_HIDE, (Serializable) hidden));
        // The bar rebuilds to four tabs with 电视剧 second, and exactly one updateTag upload is sent.
        assertTrue(await(() -> tabs.getTabCount() == 4));
        assertEquals("电视剧", tabs.getTabAt(1).getText().toString());
        assertTrue(await(() -> backend.received("/ui/action/updateTag.action").size() == 1));
        Request upload = backend.received("/ui/action/updateTag.action").get(0);
        // The title parameter is a JSON array of tab objects, and only their ids are compared.
        JSONArray order = new JSONArray(upload.param("title"));
        List<String> ids = new ArrayList<String>();
        for (int i = 0; i < order.length(); i++) {
            ids.add(order.getJSONObject(i).getString("id"));
        }
        assertEquals("[t1, t3, t2, t4]", ids.toString());
        assertEquals("[]", upload.param("deleteTitle"));
    }

    /** Opens a page of the main screen from the home title bar's more menu, and returns it. */
    private static Fragment fromMoreMenu(MainActivity main, int item) {
        main.getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac).getView()
                .findViewById(R.id.iv_more_home_title_bar).performClick();
        // The popup is the latest one Robolectric tracked for the application. Clicking its item
        // swaps the content fragment, and idling lets that commit.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.fl_content_main_ac);
    }

    /** Connects the app to a TV stand-in on 127.0.0.1, which tearDown stops. */
    private TvBox connectTv() throws Exception {
        tv = TvBox.start(0, 0);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        // Waiting for the TV's version code to reach AppConfig shows that the TV's answer has been
        // processed before the test goes on.
        assertTrue(await(() -> AppConfig.tvVersionCode == tv.versionCode()));
        return tv;
    }

    @Test
    public void theTvAppsPageIsReachedFromTheMoreMenuAndItsActionsOpenTheirScreens() throws Exception {
        // A TV must be connected first. The apps page loads newcoll.html, and its uninstallapp and
        // clearup calls each start their own screen.
        connectTv();
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        Fragment cool = fromMoreMenu(main, R.id.tv_cool_more_pop);
        assertTrue(cool instanceof FragmentCool && cool.isVisible());
        WebView web = cool.getView().findViewById(R.id.web);
        assertTrue(LoadedUrls.URLS.stream().anyMatch(url -> url.contains("/page/Coll/newcoll.html")));

        ((JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass")).dispatch("uninstallapp", "");
        assertEquals(UninstallActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // 清理, with the TV app connected
        ((JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass")).dispatch("clearup", "");
        assertEquals(DiskCleanupActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aGameLaunchedFromTheGamePageOpensTheGamePadFromTheTvsPane() throws Exception {
        // The TvBox game port goes into AppConfig, so a game pad started later connects to it.
        AppConfig.gamePort = connectTv().gamePort();
        MainActivity main = (MainActivity) start(new Intent(app, MainActivity.class));
        Fragment play = fromMoreMenu(main, R.id.tv_play_more_pop);
        assertTrue(play instanceof FragmentPlay && play.isVisible());
        assertTrue(LoadedUrls.URLS.stream().anyMatch(url -> url.contains("/page/Play/newgame.html")));
        AppLaunchInfo launch = new AppLaunchInfo();
        launch.packageName = "com.example.tvgame";

        // with the 遥控 tab's control screen in front, the TV's answer to a launch opens no game pad
        ((ViewGroup) main.findViewById(R.id.ll_tabs_main_ac)).getChildAt(MainActivity.PAGE_CONTROL).performClick();
        // The control screen started by the click is taken as control, and pausing MainActivity
        // leaves it in front.
        Activity control = follow(main);
        controllerOf(main).pause();
        // Both markers are cleared so the waits below see only this launch's answer. The TV's
        // reply sets CoolStartPoint.packName, and no activity may start while main is paused.
        CoolStartPoint.packName = null;
        AppConfig.currentGame = null;
        ConnectionManager.getInstance().sendMessage(launch);
        assertTrue(await(() -> "com.example.tvgame".equals(CoolStartPoint.packName)));
        assertNull(shadowOf(app).getNextStartedActivity());

        // back on the game page, the game list's 打开 asks the TV to open the game, which says it ran
        controllerOf(control).pause().stop().destroy();
        controllerOf(main).resume();
        ConnectionManager.getInstance().sendMessage(launch);
        assertTrue(await(() -> "com.example.tvgame".equals(AppConfig.currentGame)));
        GameControlActivity pad = (GameControlActivity) start(shadowOf(app).getNextStartedActivity());
        FrameLayout pane = pad.findViewById(R.id.gamepane);
        assertTrue(await(() -> pane.getChildCount() == 4));
    }

    /** Every URL a web view is asked to load, as ShadowWebView keeps only the last. */
    @Implements(WebView.class)
    public static class LoadedUrls extends ShadowWebView {
        /**
         * A copy-on-write list lets the await checks stream it while web views keep adding to it.
         */
        static final List<String> URLS = new CopyOnWriteArrayList<String>();

        /**
         * Records the URL and then runs the normal shadow, so getLastLoadedUrl keeps working.
         */
        @Implementation
        protected void loadUrl(String url) {
            URLS.add(url);
            super.loadUrl(url);
        }
    }
}
