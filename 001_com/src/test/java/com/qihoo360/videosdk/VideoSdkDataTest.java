/*
 * Drives the video SDK's data layer through the app's real start-up, against an HTTP server that
 * records every request so the tests can inspect them by path. startedApp() waits until start-up
 * has stamped both query times, so each test begins after the first policy and channel fetches.
 * Pages come from PolicyDispatch, with a latch turning its callback into a return value.
 * SceneTemplateSync then merges each page into the channel's kept list and saves it in the
 * background, and the tests poll the cache until that save has landed. Other tests cover scene
 * themes, report URLs, a plain HTTP post and upload progress.
 */
package com.qihoo360.videosdk;

import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.braderio.backend.BackendServer;
import com.braderio.backend.Request;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.base.NewsSdkInitializer;
import com.qihoo360.videosdk.cache.CacheStore;
import com.qihoo360.videosdk.control.channel.ChannelStatusManager;
import com.qihoo360.videosdk.control.display.ThemeManager;
import com.qihoo360.videosdk.control.policy.PolicyConfig;
import com.qihoo360.videosdk.control.policy.PolicyDispatch;
import com.qihoo360.videosdk.export.support.SceneCommData;
import com.qihoo360.videosdk.format.NetworkUtils;
import com.qihoo360.videosdk.helper.IMediaHelper;
import com.qihoo360.videosdk.net.callback.ResultCallback;
import com.qihoo360.videosdk.net.callback.SuccessCallback;
import com.qihoo360.videosdk.net.example.HttpClient;
import com.qihoo360.videosdk.net.progress.ProgressRequestBody;
import com.qihoo360.videosdk.page.scene.SceneTemplateSync;
import com.qihoo360.videosdk.scene.ActionReporter;
import com.qihoo360.videosdk.storage.ThemeStorage;
import com.qihoo360.videosdk.template.BaseTemplate;
import com.qihoo360.videosdk.template.parser.NewsTemplate;
import com.qihoo360.videosdk.url.impl.ExtendedUrlBuilder;
import com.qihoo360.videosdk.url.impl.ReportUrlBuilder;
import com.qihoo360.videosdk.utils.cache.CacheKeyBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okio.Buffer;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The video SDK's data side against the back-end stand-in, from the app's own start. */
@RunWith(RobolectricTestRunner.class)
public class VideoSdkDataTest {

    /**
     * Static because JUnit's class-level hooks are static; every test in the class shares this one
     * server.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // The server lives for the whole class, so its recorded requests include those of earlier
        // tests. Tests compare counts before and after an action, or take the last request, rather
        // than relying on absolute numbers.
        server = startBackend();
    }

    @AfterClass
    public static void stopServer() {
        stopBackend(server);
    }

    /**
     * Polls done every 20 ms, up to 500 times (about 10 s), then asserts once more so that a
     * timeout fails the test instead of passing silently. It does not run the main looper itself:
     * a caller whose condition needs main-thread work idles the looper inside done.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    private static M9iApp startedApp() throws Exception {
        final M9iApp app = M9iApp.getInstance();
        // Both stamps must be positive, which means start-up has recorded both a policy query and
        // a channel query.
        await(() -> IMediaHelper.lastQueryTime(app) > 0 && IMediaHelper.getLastChannelQueryTime(app) > 0);
        return app;
    }

    /**
     * Requests one page for scene 8001, subscene 2 and channel "video" with id "0", passing action
     * and the newest and oldest show times straight through. The latch waits up to 10 s for the
     * callback. Its countDown/await pair also makes the callback thread's writes to result visible
     * here.
     */
    private static List<BaseTemplate> page(int action, long newest, long oldest) throws Exception {
        SceneCommData comm = new SceneCommData();
        comm.scene = 8001;
        comm.subscene = 2;
        final List<BaseTemplate> result = new ArrayList<BaseTemplate>();
        final CountDownLatch done = new CountDownLatch(1);
        PolicyDispatch.applyPolicy(M9iApp.getInstance(), comm, action, "video", "0", newest, oldest, datas -> {
            result.addAll(datas);
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS));
        return result;
    }

    /**
     * Returns the largest (newest) or smallest (oldest) positive showTime, skipping cards whose
     * time is 0 or less. For example, times 5, 0, 3 give 5 as newest and 3 as oldest. With no
     * positive time it returns 0 or Long.MAX_VALUE. Each element is cast to NewsTemplate, so any
     * other template type throws ClassCastException.
     */
    private static long showTime(List<BaseTemplate> list, boolean newest) {
        long time = newest ? 0 : Long.MAX_VALUE;
        for (BaseTemplate t : list) {
            long s = ((NewsTemplate) t).showTime;
            if (s > 0) {
                time = newest ? Math.max(time, s) : Math.min(time, s);
            }
        }
        return time;
    }

    @Test
    public void theAppStartInitialisesTheSdkWhichKeepsPolicyAndChannelsFetchingOncePerInterval() throws Exception {
        M9iApp app = startedApp();
        assertEquals(app, VideoSDK.getContext());
        assertEquals("YOUR_SIGN", VideoSDK.getSign());
        assertEquals("appstore", VideoSDK.getProduct());
        assertTrue(VideoSDK.isDebug() && VideoSDK.isSupportFocus() && VideoSDK.isSupportStartActivity());
        assertFalse(VideoSDK.isSupportFavourite() || VideoSDK.isSupportShareAny());
        // Start-up is expected to have cached six templates under the key built from 8001, 2, 1
        // and "video".
        assertEquals(6, PolicyConfig.getTemplates(CacheKeyBuilder.build(8001, 2, 1, "video")).size());
        assertEquals(9, ChannelStatusManager.getCachedChannels(app).size());
        assertEquals("娱乐", ChannelStatusManager.getCachedChannels(app).get(1).channelInfo.name);

        // Counts are taken before forcing both refreshes. Waiting 300 ms gives any request sent
        // off-thread time to arrive; unchanged counts then show that both refreshes were skipped
        // inside their interval.
        int policies = server.received("/srv/policy").size();
        int channels = server.received("/srv/channels").size();
        PolicyConfig.refresh();
        ChannelStatusManager.refreshChannels();
        Thread.sleep(300);
        assertEquals(policies, server.received("/srv/policy").size());
        assertEquals(channels, server.received("/srv/channels").size());
    }

    @Test
    public void aChannelsPagesAreKeptWithoutDuplicatesWithTheSeparatorAndTheKeptOnTopItem() throws Exception {
        startedApp();
        // Sets the channel up in SceneTemplateSync before the first refreshNetData for it.
        SceneTemplateSync.initChannel(8001, 2, "video_0");
        List<BaseTemplate> first = page(0, 0, 0);
        assertEquals(6, first.size());
        assertEquals("小猫学会开门", ((NewsTemplate) first.get(0)).title);
        assertEquals(1209, first.get(0).contentType);
        // Action 0 with the first page yields the kept list, whose newest and oldest show times
        // bound the next request.
        List<BaseTemplate> kept = SceneTemplateSync.refreshNetData(8001, 2, "video_0", 0, first);

        List<BaseTemplate> pulled = page(1, showTime(kept, true), showTime(kept, false));
        assertEquals("山顶看日出", ((NewsTemplate) pulled.get(3)).title);
        // After this action-1 merge, the test expects 13 items in the kept list, which include one
        // non-card item.
        kept = SceneTemplateSync.refreshNetData(8001, 2, "video_0", 1, pulled);
        assertEquals(13, kept.size());
        // Each refresh saves in the background: let this one land first.
        final String key = CacheKeyBuilder.channelKey(8001, 2, "video_0");
        await(() -> {
            String ids = CacheStore.getString(M9iApp.getInstance(), key);
            return ids != null && new org.json.JSONArray(ids).length() == 13;
        });
        // The item at index 6 is expected to have content type 1200, the separator the test name
        // refers to.
        assertEquals(1200, kept.get(6).contentType);

        // Bounded by the first page's newest and the pulled page's oldest show time, the action-2
        // request is expected to return three cards.
        List<BaseTemplate> next = page(2, showTime(first, true), showTime(pulled, false));
        assertEquals(3, next.size());
        ((NewsTemplate) next.get(1)).nativeKeepTopTime = System.currentTimeMillis();
        List<BaseTemplate> again = new ArrayList<BaseTemplate>(next);
        // again holds the three new cards plus a fresh copy of the first page's six. 13 + 3 = 16
        // kept items shows that the six repeated cards were dropped.
        again.addAll(page(0, 0, 0));
        kept = SceneTemplateSync.refreshNetData(8001, 2, "video_0", 2, again);
        assertEquals(16, kept.size());
        assertEquals("高铁窗外的风景", ((NewsTemplate) kept.get(0)).title);
        assertEquals("外婆的葱油饼", ((NewsTemplate) kept.get(15)).title);

        await(() -> {
            String ids = CacheStore.getString(M9iApp.getInstance(), key);
            return ids != null && new org.json.JSONArray(ids).length() == 16;
        });
        // Setting the channel up again after the save, then reading its initial data, shows that
        // the 16 items come back from the cache.
        SceneTemplateSync.initChannel(8001, 2, "video_0");
        assertEquals(16, SceneTemplateSync.getInitData(8001, 2, "video_0").size());

        // The next list request answers 500, and the page callback is still expected to run, with
        // an empty list.
        server.failNext("/srv/list", 500);
        assertEquals(Collections.emptyList(), page(2, 0, 0));
    }

    @Test
    public void aSceneThemeIsStoredRestoredAtStartAndReachesThePages() throws Exception {
        M9iApp app = startedApp();
        final List<Integer> seen = new ArrayList<Integer>();
        // The listener records the theme id and then the theme resource, so seen holds pairs in
        // call order.
        ThemeManager.registerSceneThemeChangeByChannel(8001, 2, "video_0", (themeId, themeRes) -> {
            seen.add(themeId);
            seen.add(themeRes);
        });
        ThemeManager.setSceneThemeId(8001, 2, ThemeManager.SCENE_THEME_NIGHT);
        assertEquals(java.util.Arrays.asList(3, R.array.NightTheme), seen);
        // The scene's theme resource is read as a typed array, and the portal background colour is
        // taken from it at the styleable index, with 0 if unset.
        int bg = app.getResources().obtainTypedArray(ThemeManager.getSceneTheme(8001, 2))
                .getColor(VideoSdkResources.styleable.NewsSDKTheme_newssdk_portal_bg_color, 0);
        assertEquals(0xff1b1b1b, bg);
        // Setting the theme is also expected to persist it, with the first stored entry holding
        // theme id 3.
        assertEquals(3, ThemeStorage.loadThemes(app).get(0).themeId);

        // A theme is written straight to storage for a scene that was never set in memory. Running
        // init again is then expected to restore it, as the app's start would.
        ThemeStorage.saveThemeId(app, CacheKeyBuilder.sceneKey(8001, 7), ThemeManager.SCENE_THEME_BLUE);
        NewsSdkInitializer.init(app, false);
        assertEquals(ThemeManager.SCENE_THEME_BLUE, ThemeManager.getSceneThemeId(8001, 7));
    }

    @Test
    public void aCardsExposureAndClickReachTheBackendAsTheUrlBuildersMakeThem() throws Exception {
        M9iApp app = startedApp();
        NewsTemplate card = (NewsTemplate) page(0, 0, 0).get(2);
        // Sends an exposure report to the given URL with an extra "&where=list" part, and a click
        // report that the server records under /srv/c2.
        ActionReporter.report(app, card, "", "http://openapi.news.example/srv/c", "&where=list");
        ActionReporter.reportClick(app, card, null);
        await(() -> !server.received("/srv/c2").isEmpty());
        await(() -> !server.received("/srv/c").isEmpty());
        String net = String.valueOf(NetworkUtils.getNetworkType(app));
        // The same URLs are rebuilt locally with the same network type and card, so each recorded
        // query can be compared with what the builders make.
        String exposure = new ExtendedUrlBuilder(net, card, "", null, "http://openapi.news.example/srv/c", "&where=list").buildUrl();
        String click = new ReportUrlBuilder(net, "", card, "click", null).buildUrl();
        // Both sides drop the time parameter, since the request was built at a different moment
        // from the local URL.
        assertEquals(withoutTime(exposure), "http://openapi.news.example/srv/c?" + withoutTime(last("/srv/c").query()));
        assertEquals(withoutTime(click), "http://openapi.service.example/srv/c2?" + withoutTime(last("/srv/c2").query()));

        final List<String> answers = new ArrayList<String>();
        java.util.Map<String, String> stats = new java.util.HashMap<String, String>();
        stats.put("pageId", "10012");
        // The callback is delivered on the main looper, so the await below idles that looper on
        // every poll.
        HttpClient.getInstance().post(app, "https://stats.example/ui/action/insertRecordingByPage.action", stats,
                new SuccessCallback() {
                    @Override
                    public void onSuccess(int status, String response) {
                        answers.add(status + " " + response);
                    }

                    @Override
                    public void onFailure(int status, String error) {
                        answers.add(status + " " + error);
                    }
                });
        await(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return !answers.isEmpty();
        });
        assertEquals("200 {\"code\":0}", answers.get(0));
        assertEquals("10012", last("/ui/action/insertRecordingByPage.action").param("pageId"));
    }

    /**
     * Returns the newest recorded request for a path. With none recorded, get(-1) throws
     * IndexOutOfBoundsException, which is why callers await a request first.
     */
    private static Request last(String path) {
        List<Request> list = server.received(path);
        return list.get(list.size() - 1);
    }

    @Test
    public void anUploadBodyWrittenAgainReachesTheNewRequestAndCountsFromZero() throws Exception {
        // Wraps a 3-byte body and writes it twice. Progress must restart at zero on each write:
        // two "3/3" entries, where a counter carried over would report 6/3 on the second write.
        final List<String> progress = new ArrayList<>();
        ProgressRequestBody body = new ProgressRequestBody(RequestBody.create(MediaType.parse("text/plain"), "abc"),
                new ResultCallback() {
                    public void onFailure(int errorCode, String error) {
                    }

                    public void onProgress(long complete, long count) {
                        progress.add(complete + "/" + count);
                    }
                });
        Buffer first = new Buffer();
        Buffer second = new Buffer();
        body.writeTo(first);
        body.writeTo(second);
        assertEquals("abc", first.readUtf8());
        assertEquals("abc", second.readUtf8());
        assertEquals("[3/3, 3/3]", progress.toString());
    }

    /** The url as it goes on the wire, without its time parameter. */
    private static String withoutTime(String url) throws Exception {
        // toASCIIString percent-encodes any non-ASCII characters. The pattern then removes "&t="
        // followed by digits, so "a=1&t=123&b=2" becomes "a=1&b=2". A t parameter right after "?"
        // has no leading "&" and would stay.
        return new java.net.URI(url).toASCIIString().replaceAll("&t=\\d+", "");
    }
}
