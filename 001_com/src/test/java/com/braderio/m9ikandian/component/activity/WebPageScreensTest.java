/*
 * Drives the app's web-page screens, each an activity around a WebView, without a device. Each
 * test builds one activity from an intent carrying a page URL. It then checks three things: the
 * URL the WebView loaded, with the parameters the app appends; how shouldOverrideUrl sends links
 * to other activities; and what the page gets back after calls through the "JitvAppClass"
 * JavaScript bridge. Tests that need server data start a local BackendServer. The post helper
 * plays the page's own script, so server state and app state change in the same order as on a
 * device.
 */
package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.GsonUtil;
import com.braderio.m9ikandian.common.listener.IntDispatcher;
import com.braderio.m9ikandian.common.listener.IntListener;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.cantv.remote.assistant.android.R;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class WebPageScreensTest {

    /**
     * PAGE already has a query of its own, so the parameters the activity appends begin with '&'
     * rather than '?', as the first test's asserts show.
     */
    private static final String PAGE = "https://www.tvapp.example/jitvui/page/tv/live.html?id=7";

    @Test
    public void secondaryPageLoadsItsUrlRoutesItsLinksAndGoesBack() {
        ActivityController<NextUrlActivity> controller = Robolectric.buildActivity(NextUrlActivity.class,
                new Intent().putExtra("url", PAGE)).create();
        NextUrlActivity page = controller.get();
        WebView web = page.getWebView();
        ShadowWebView shadow = shadowOf(web);
        // Only create() has run here, so this is the first load. The page URL has gained a
        // uniqueIdentifier, a userToken and an isKangShang=1 parameter.
        String loaded = shadow.getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(PAGE + "&uniqueIdentifier="));
        assertTrue(loaded, loaded.contains("&userToken=") && loaded.contains("&isKangShang=1"));
        assertNotNull(shadow.getJavascriptInterface("JitvAppClass"));
        // Once start and resume have run, the last load is the refresh script rather than the page
        // itself, so resuming is what asks the page to reload its data.
        controller.start().resume();
        assertEquals("javascript: refreshPage()", shadow.getLastLoadedUrl());

        // A true result means the activity took the link itself. getNextStartedActivity takes the
        // intent off the queue, so each check below sees only the start caused by the link just
        // before it.
        assertTrue(page.shouldOverrideUrl(web, "https://www.tvapp.example/VideoDetails.html?nextPage=1"));
        assertEquals(MovieDetailActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The same nextPage marker with selectchannel=zhibotai leads to the live-detail screen
        // rather than the movie-detail screen.
        assertTrue(page.shouldOverrideUrl(web, "https://www.tvapp.example/a.html?nextPage=1&selectchannel=zhibotai"));
        assertEquals(PlayLiveDetailActivity.class.getName(),
                shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        // The all-channels page opens another NextUrlActivity with the "show" extra set to true.
        assertTrue(page.shouldOverrideUrl(web, "https://www.tvapp.example/allchannel1.html"));
        Intent channels = shadowOf(page).getNextStartedActivity();
        assertEquals(NextUrlActivity.class.getName(), channels.getComponent().getClassName());
        assertTrue(channels.getBooleanExtra("show", false));

        // A plain link stays in the page and goes into its history; back returns to the page before.
        page.shouldOverrideUrl(web, "https://www.tvapp.example/first.html");
        page.shouldOverrideUrl(web, "https://www.tvapp.example/second.html");
        page.onBackPressed();
        // first.html has no query of its own, so the reload carries the appended parameters after
        // '?'.
        assertTrue(shadow.getLastLoadedUrl(), shadow.getLastLoadedUrl().startsWith("https://www.tvapp.example/first.html?"));
        assertTrue(!page.isFinishing());
        // With no earlier page left in the history, back closes the activity instead of loading a
        // page.
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void recruitmentLinksCarryTheUsersTokenOnlyOnTheirOwnSite() {
        // commit() writes synchronously, so the token is stored before create() builds the URL
        // that must carry it.
        PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit().putString("token", "tk9").commit();
        RecruitmentActivity page = Robolectric.buildActivity(RecruitmentActivity.class,
                new Intent().putExtra("url", "https://www.tvapp.example/ui/page/my/recruitment.html?count=1")).create().get();
        WebView web = page.getWebView();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("&userToken=tk9"));

        // A link to another site returns false, which leaves the WebView to load it, and no
        // activity is started.
        assertTrue(!page.shouldOverrideUrl(web, "https://jobs.elsewhere.example/apply.html?job=2"));
        assertEquals(null, shadowOf(page).getNextStartedActivity());
        // A link on the app's own site opens a new screen whose URL gets the same parameters,
        // token included, after '&' because it already has "?id=2".
        assertTrue(page.shouldOverrideUrl(web, "https://www.tvapp.example/ui/page/my/WorkDetails.html?id=2"));
        String next = shadowOf(page).getNextStartedActivity().getStringExtra("url");
        assertTrue(next, next.startsWith("https://www.tvapp.example/ui/page/my/WorkDetails.html?id=2&") && next.contains("&userToken=tk9"));
    }

    @Test
    public void searchFromTheBoxOrVoiceOpensTheResultsWithTheWordsAndHintsGoToThePage() throws Exception {
        // startBackend gives the activity a server to ask for its hot words; the finally block
        // stops it even when an assert fails.
        BackendServer backend = startBackend();
        try {
            Intent intent = new Intent().putExtra("url", ApiUrls.SEARCH_PAGE_URL)
                    .putExtra(SearchActivity.EXTRA_SEARCH, true)
                    .putExtra(SearchActivity.EXTRA_SEARCH_TEXT, "熊出没")
                    .putExtra(SearchActivity.SPEECH_SEARCH, true);
            ActivityController<SearchActivity> controller = Robolectric.buildActivity(SearchActivity.class, intent).create();
            SearchActivity search = controller.get();
            WebView web = search.getWebView();
            String loaded = shadowOf(web).getLastLoadedUrl();
            // SEARCH_PAGE_URL carries no query, so the appended parameters start with '?'. The
            // search flag in the intent becomes the closing isToSearch=1 parameter.
            assertTrue(loaded, loaded.startsWith(ApiUrls.SEARCH_PAGE_URL + "?uniqueIdentifier="));
            assertTrue(loaded, loaded.contains("&deviceType=Android") && loaded.endsWith("&isToSearch=1"));
            controller.start().resume();
            // The hot-word request runs off the test thread, so this waits up to 500 rounds of 10
            // ms, that is 5 s, for it to reach the server.
            for (int i = 0; i < 500 && backend.received("/jitvui/action/VoicePromptWordAction/selectAllHotWord.action").isEmpty(); i++) {
                Thread.sleep(10);
            }
            // Exactly one request means one resume fetches the words once.
            assertEquals(1, backend.received("/jitvui/action/VoicePromptWordAction/selectAllHotWord.action").size());

            // Opened from voice: the words go to the page once it has loaded.
            search.onWebProgress(web, 100);
            assertEquals("javascript: speechBack('熊出没')", shadowOf(web).getLastLoadedUrl());
            ((JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass")).dispatch("askedToChange", "");
            // The bridge's reply only shows up after the main looper runs its queued tasks, so the
            // looper is idled before the last-loaded URL is read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals("javascript: changeSearch('熊出没')", shadowOf(web).getLastLoadedUrl());
        } finally {
            stopBackend(backend);
        }
    }

    @Test
    public void playRecordAndCollectionActionsReachTheBackEndAndTheDetailScreens() throws Exception {
        // This test drives the server itself through post, with no launcher setup, and stops it in
        // the finally block.
        BackendServer backend = BackendServer.start(0);
        try {
            // Logging in yields the token that every later request in this test carries as
            // userToken.
            String token = post(backend, "/jitvui/action/user/login.action", "phone=13700000000&password=pw").get("token").getAsString();
            post(backend, "/jitvui/action/mobile/play/addplay.action", "userToken=" + token + "&id=v1&vType=1");
            PlayRecordActivity records = Robolectric.buildActivity(PlayRecordActivity.class,
                    new Intent().putExtra("url", ApiUrls.RECORD_PAGE_URL)).setup().get();
            // Collects the codes IntDispatcher hands out while the delete result is reported.
            final List<Integer> notified = new ArrayList<Integer>();
            IntListener listener = new IntListener() {
                @Override
                public void onIntValue(int code) {
                    notified.add(code);
                }
            };
            // The listener is registered only around the bridge call and removed before the
            // assert, so the recorded list holds just what that call caused.
            IntDispatcher.getInstance().register(listener);
            // The page deletes the record at the back end, then tells the app.
            post(backend, "/jitvui/mobile/playrecord/delete.action", "userToken=" + token + "&ids=v1");
            ((JitvAppClass) shadowOf(records.getWebView()).getJavascriptInterface("JitvAppClass")).dispatch("deleteRecordResult", "");
            IntDispatcher.getInstance().unregister(listener);
            // The delete report comes out as a single code 1.
            assertEquals(Arrays.asList(1), notified);
            // The record list is empty afterwards, so the server and the app both agree that v1 is
            // gone.
            assertEquals(0, post(backend, "/jitvui/mobile/playrecord/list.action", "userToken=" + token).getAsJsonArray("result").size());
            records.shouldOverrideUrl(records.getWebView(), "https://www.tvapp.example/VideoDetails.html?nextPage=1&id=v2");
            Intent detail = shadowOf(records).getNextStartedActivity();
            assertEquals(MovieDetailActivity.class.getName(), detail.getComponent().getClassName());
            // Unlike plain links, the detail link is passed on exactly as given, with no
            // parameters appended.
            assertEquals("https://www.tvapp.example/VideoDetails.html?nextPage=1&id=v2", detail.getStringExtra("url"));

            post(backend, "/jitvui/action/collect/add.action", "userToken=" + token + "&id=v3&name=drama");
            CollectDramaActivity collect = Robolectric.buildActivity(CollectDramaActivity.class,
                    new Intent().putExtra("url", "https://www.tvapp.example/jitvui/page/my/favorite.html")).setup().get();
            collect.shouldOverrideUrl(collect.getWebView(), "https://www.tvapp.example/VideoDetails.html?id=v3");
            // The favourites screen opens the detail screen for a result, so the detail screen can
            // report a change in collection state.
            ShadowActivity.IntentForResult opened = shadowOf(collect).getNextStartedActivityForResult();
            assertEquals(MovieDetailActivity.class.getName(), opened.intent.getComponent().getClassName());
            // Uncollected on the detail page: the list page is told to drop it.
            post(backend, "/jitvui/action/collect/delete.action", "userToken=" + token + "&ids=v3");
            // videoId and collection are the two fields the page is told about; "0" is the value
            // sent after the item was uncollected.
            MovieInfo changed = GsonUtil.fromJson("{\"videoId\":\"v3\",\"collection\":\"0\"}", MovieInfo.class);
            shadowOf(collect).receiveResult(opened.intent, 2, new Intent().putExtra(MovieDetailActivity.EXTRA_MOVIE_INFO, changed));
            // The page's script is called with the returned MovieInfo's id and collection value,
            // in that order.
            assertEquals("javascript: returnLaodData('v3','0')", shadowOf(collect.getWebView()).getLastLoadedUrl());
            assertEquals(0, post(backend, "/jitvui/action/collect/list.action", "userToken=" + token).getAsJsonArray("result").size());
        } finally {
            backend.stop();
        }
    }

    @Test
    public void aReservedLiveShowIsKeptAndTheReserveListShowsAndDropsIt() throws Exception {
        BackendServer backend = BackendServer.start(0);
        try {
            String token = post(backend, "/jitvui/action/user/login.action", "phone=13600000000&password=pw").get("token").getAsString();
            // apply() is enough here, since the prefs are read in this same process after the
            // in-memory value is set.
            PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit().putString("token", token).apply();
            post(backend, "/jitvui/action/reserve/add.action", "userToken=" + token + "&id=live7&name=news");
            JsonArray reserved = post(backend, "/jitvui/action/reserve/list.action", "userToken=" + token).getAsJsonArray("result");
            // The server lists the reservation under the same id the page later reports for
            // deletion.
            assertEquals("live7", reserved.get(0).getAsJsonObject().get("id").getAsString());

            ActivityController<MyReserveActivity> controller = Robolectric.buildActivity(MyReserveActivity.class,
                    new Intent().putExtra("extra_url", "https://www.tvapp.example/jitvui/page/order/suborder.html")).create();
            MyReserveActivity list = controller.get();
            WebView web = (WebView) list.findViewById(R.id.web_com_web_ac);
            assertTrue(shadowOf(web).getLastLoadedUrl(), shadowOf(web).getLastLoadedUrl().contains("&userToken=" + token));
            controller.start().resume();
            JitvAppClass bridge = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");
            // The bridge calls run in order: first the page reports the ids it dropped, then it
            // asks to go back.
            bridge.dispatch("toHotBespeak", "{\"idList\":\"live7\"}");
            bridge.dispatch("navGoBack", "");
            // Going back turns the dropped ids into the activity's result: RESULT_DELETE with the
            // ids as a string list, here just "live7".
            assertEquals(MyReserveActivity.RESULT_DELETE, shadowOf(list).getResultCode());
            assertEquals(Arrays.asList("live7"),
                    shadowOf(list).getResultIntent().getStringArrayListExtra(MyReserveActivity.EXTRA_DELETE_IDS));
        } finally {
            backend.stop();
            // The stored token is removed so that later tests do not load pages with this user's
            // token.
            PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit().remove("token").apply();
        }
    }

    /** What a page's own script sends to the back end. */
    static JsonObject post(BackendServer backend, String path, String form) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.baseUrl() + path).openConnection();
        // Writing to the output stream makes HttpURLConnection send a POST with the form as its
        // body.
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(form.getBytes("UTF-8"));
        }
        // The whole response must be one JSON object. A response that is not an object throws
        // here, and a failing HTTP status throws from getInputStream.
        try (InputStreamReader in = new InputStreamReader(connection.getInputStream(), "UTF-8")) {
            return JsonParser.parseReader(in).getAsJsonObject();
        }
    }
}
