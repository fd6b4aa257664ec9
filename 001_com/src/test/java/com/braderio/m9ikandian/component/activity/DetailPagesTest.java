package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.assertSoon;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.command.model.response.PlayResult;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.common.search.SearchDeviceManagerAll;
import com.braderio.m9ikandian.component.dialog.IsInstallPlayDialog;
import com.braderio.m9ikandian.component.dialog.ShareSelectDialog;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.m9ikandian.entity.MovieInfo;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.braderio.tvbox.Received;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** The detail screens with the back-end and TV stand-ins: what their pages hand the app, and play on TV. */
@RunWith(RobolectricTestRunner.class)
public class DetailPagesTest {

    private BackendServer backend;
    private TvBox tv;

    @Before
    public void start() throws Exception {
        backend = startBackend();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connected Wi-Fi info is set both as the Wi-Fi entry and as the active network, so a
        // check of either sees it.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        tv = TvBox.start(0, 0);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        // The current device is a static shared with the app, here pointing at the loopback box.
        SearchDeviceManagerAll.currentDevice.setBoxId(1);
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        // The app's version code only matches the box's once the connection has talked to it.
        assertSoon(() -> AppConfig.tvVersionCode == tv.versionCode());
    }

    @After
    public void stop() throws Exception {
        // the channel's DISCONNECT is handled here, not in the next test after the reset below
        ConnectionManager.getInstance().disconnect();
        // The box is stopped only after the app has seen the disconnect.
        assertSoon(() -> !AppConfig.isConnected);
        tv.stop();
        stopBackend(backend);
        // Statics are cleared for the next test. The version code goes back to 0 so the next
        // start's wait cannot pass on a stale value.
        ShareAction.lastShared = null;
        AppConfig.tvVersionCode = 0;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        Singletons.reset(ConnectionManager.class, IntegerNotifier.class);
    }

    /** What a page hands over as "videoInfo": its JSON, URL-encoded, in Base64. */
    static String pagePayload(String json) throws Exception {
        // Example: {"a":1} URL-encodes to %7B%22a%22%3A1%7D, and the UTF-8 bytes of that are then
        // Base64 encoded. DEFAULT wraps lines at 76 characters.
        return Base64.encodeToString(URLEncoder.encode(json, "UTF-8").getBytes("UTF-8"), Base64.DEFAULT);
    }

    /**
     * The screens in these tests share the WebView id, so one helper serves all of them.
     */
    static JitvAppClass bridge(FragmentActivity screen) {
        WebView web = screen.findViewById(R.id.web_re_play_detail_ac);
        return (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");
    }

    /**
     * Scans every packet the box got and keeps the latest one of the given control type. It
     * returns null when none has arrived yet, which the assertSoon checks rely on.
     */
    private Received lastPacket(int ctrlType) {
        Received last = null;
        for (Received packet : tv.received()) {
            if (packet.ctrlType == ctrlType) {
                last = packet;
            }
        }
        return last;
    }

    @Test
    public void aMoviePlaysOnTheTvInTheChosenSourceAfterItsPlayerIsInstalled() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
                .putExtra("url", "https://www.tvremote.example/jitvui/page/VideoDetails.html?videoId=v1001");
        MovieDetailActivity screen = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        JitvAppClass page = bridge(screen);
        page.dispatch("videoInfo", pagePayload("{\"videoId\":\"v1001\",\"name\":\"山海情\",\"info\":\"西海固的故事\","
                + "\"imgUrl\":\"\",\"type\":\"2\",\"collection\":\"0\"}"));
        // The page's videoInfo sets the name used when playing.
        assertEquals("山海情", AppConfig.playName);

        // the second source's second episode; the TV lacks that player and asks for it
        page.requestPlayList(1, "{\"videoId\":\"v1001\",\"source\":\"com.example.tvplayer\",\"index\":2}", "com_play", "1");
        assertSoon(() -> lastPacket(1) != null);
        // The play command is control type 1. Its first entry must hold the chosen source's URL
        // for episode 2 and the name with its episode.
        JSONObject entry = new JSONObject(lastPacket(1).body).getJSONArray("playList").getJSONObject(0);
        assertEquals("tvplayer://v1001?e=2", entry.getString("url"));
        assertEquals("山海情 第2集", entry.getString("playName"));
        // The install prompt is added asynchronously as a fragment tagged with the player's name,
        // hence the wait.
        assertSoon(() -> screen.getSupportFragmentManager().findFragmentByTag("极速影院") != null);
        IsInstallPlayDialog install = (IsInstallPlayDialog) screen.getSupportFragmentManager().findFragmentByTag("极速影院");
        assertEquals("是否安装极速影院", ((TextView) install.getView().findViewById(R.id.tv_title_dialog)).getText().toString());
        install.getView().findViewById(R.id.tv_right_com_dialog).performClick();

        // installed, it plays; the play is recorded and the page gets the source that played
        assertSoon(() -> !backend.received("/jitvui/action/mobile/play/addplay.action").isEmpty());
        // The play record sent to the back end identifies the video and episode as v1001-2.
        assertTrue(backend.received("/jitvui/action/mobile/play/addplay.action").get(0).body().contains("v1001-2"));
        WebView web = (WebView) screen.findViewById(R.id.web_re_play_detail_ac);
        // changeVideoSources tells the page which source played.
        assertEquals("javascript: changeVideoSources(\"com.example.tvplayer\")", shadowOf(web).getLastLoadedUrl());
        // a quote in the name the TV reports stays inside the script's string
        PlayResult quoted = new PlayResult();
        quoted.setCtrlType(13);
        quoted.setPackageName("x');go('");
        screen.onMessage(quoted);
        assertEquals("javascript: changeVideoSources(\"x');go('\")", shadowOf(web).getLastLoadedUrl());

        // The page reports the video as collected. Finishing must then return RESULT_MOVIE_CHANGED
        // with a MovieInfo carrying the id and collection flag 1.
        page.dispatch("collectionResult", "1");
        screen.finish();
        assertEquals(MovieDetailActivity.RESULT_MOVIE_CHANGED, shadowOf(screen).getResultCode());
        MovieInfo changed = (MovieInfo) shadowOf(screen).getResultIntent().getSerializableExtra(MovieDetailActivity.EXTRA_MOVIE_INFO);
        assertEquals("v1001", changed.getVideoId());
        assertEquals("1", changed.getCollection());
    }

    @Test
    public void liveChannelsAndLiveHostsPlayOnTheTvInTheChosenLivePlayer() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlayLiveDetailActivity.class)
                .putExtra("url", "https://www.tvremote.example/jitvui/page/tv/liveDetail.html?id=live-cctv1");
        PlayLiveDetailActivity channel = Robolectric.buildActivity(PlayLiveDetailActivity.class, intent).setup().get();
        // No user is logged in, so the device token and user token are appended empty.
        assertTrue(AppConfig.currentUrl, AppConfig.currentUrl.endsWith("&deviceType=Android&deviceToken=&userToken="));
        // A live channel goes out as control type 1. It names the live player package and, in its
        // play list, the channel cctv1 for the page's live-cctv1.
        bridge(channel).requestPlayList(1, "{\"videoId\":\"live-cctv1\"}", "com_play", "1");
        assertSoon(() -> lastPacket(1) != null);
        JSONObject play = new JSONObject(lastPacket(1).body);
        assertEquals("com.elinkway.tvlive2", play.getString("playPackageName"));
        assertEquals("cctv1", play.getJSONArray("playList").getJSONObject(0).getString("url"));

        // the live list page opens a host's live show, which shows the host and plays on the TV too
        intent = new Intent(RuntimeEnvironment.getApplication(), LiveHomePagerActivity.class)
                .putExtra("url", "https://www.tvremote.example/jitvui/ingkee/home.html");
        LiveHomePagerActivity home = Robolectric.buildActivity(LiveHomePagerActivity.class, intent).setup().get();
        // The live list screen handles a host's page itself and starts the live video screen.
        assertTrue(home.shouldOverrideUrl((WebView) home.findViewById(R.id.web_re_play_detail_ac), "https://www.tvremote.example/jitvui/ingkee/live.html?id=v1001"));
        Intent show = shadowOf(home).getNextStartedActivity();
        assertEquals(LiveVideoDetailActivity.class.getName(), show.getComponent().getClassName());
        // The title arrives URL-encoded and the screen must show it decoded. showBar 1 keeps the
        // top bar visible.
        show.putExtra("title", URLEncoder.encode("小美的直播间", "UTF-8")).putExtra("showBar", 1);
        LiveVideoDetailActivity live = Robolectric.buildActivity(LiveVideoDetailActivity.class, show).setup().get();
        assertEquals("小美的直播间", ((TextView) live.findViewById(R.id.tv)).getText().toString());
        assertEquals(android.view.View.VISIBLE, live.findViewById(R.id.rl_top_bar).getVisibility());
        // In push mode the play goes out as control type 38.
        bridge(live).requestPlayList(1, "{\"videoId\":\"v1001\",\"index\":3}", "push", "1");
        assertSoon(() -> lastPacket(38) != null);
        assertEquals("tvvideo://play/v1001/3", new JSONObject(lastPacket(38).body).getJSONArray("playList").getJSONObject(0).getString("url"));
    }

    @Test
    public void aSharedMovieReachesTheShareSdkWithItsTitleTextLinkAndPicture() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MovieDetailActivity.class)
                .putExtra("url", "https://www.tvremote.example/jitvui/page/VideoDetails.html?videoId=v1001");
        MovieDetailActivity screen = Robolectric.buildActivity(MovieDetailActivity.class, intent).setup().get();
        JitvAppClass page = bridge(screen);
        // The picture URL is served by the box's HTTP port on loopback, so the share can load it.
        page.dispatch("videoInfo", pagePayload("{\"videoId\":\"v1001\",\"name\":\"山海情\",\"info\":\"西海固的故事\","
                + "\"imgUrl\":\"http://127.0.0.1:" + tv.httpPort() + "/icon.png\",\"collection\":\"0\"}"));
        page.dispatch("share", null);
        shadowOf(Looper.getMainLooper()).idle();
        // The share sheet is found among the screen's fragments. If there are several, the last
        // one is kept.
        ShareSelectDialog sheet = null;
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ShareSelectDialog) {
                sheet = (ShareSelectDialog) fragment;
            }
        }
        assertNotNull(sheet);
        Field action = ShareSelectDialog.class.getDeclaredField("shareAction");
        action.setAccessible(true);
        // A final copy of sheet, because the lambda below cannot capture a variable that is
        // reassigned.
        ShareSelectDialog shown = sheet;
        // The sheet's private shareAction is read by reflection. The wait ends once it exists and
        // has media attached.
        assertSoon(() -> action.get(shown) != null && ((ShareAction) action.get(shown)).getMedia() != null);
        // Choosing the WEIXIN row shares, and the share the library recorded last is then checked.
        sheet.getView().findViewById(R.id.rl_we_chat_sel_share_dialog).performClick();

        ShareAction shared = ShareAction.lastShared;
        assertEquals(SHARE_MEDIA.WEIXIN, shared.getPlatform());
        assertEquals("山海情", shared.getTitle());
        assertEquals("西海固的故事", shared.getText());
        // The link is the page URL with more parameters appended, ending in isShare=1.
        assertTrue(shared.getTargetUrl(), shared.getTargetUrl().startsWith("https://www.tvremote.example/jitvui/page/VideoDetails.html?videoId=v1001&"));
        assertTrue(shared.getTargetUrl().endsWith("&isShare=1"));
        // The success toast must be shown.
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());
    }
}
