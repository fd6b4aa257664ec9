/*
 * Drives the SDK's screens inside Robolectric activities: the portal with its channel tabs and
 * paged lists, the detail page a card tap opens, the comment page, the video player and the share
 * sheet. Before each test, the network is set to a connected Wi-Fi through the ConnectivityManager
 * shadow, which also undoes the player test's switch to mobile data. Network answers arrive on the
 * main looper, so the local await advances that looper while it polls. Most checks count requests
 * recorded by the class-wide server, by path and by the cid parameter. The share test puts back,
 * in a finally block, the SDK-wide share settings it changes.
 */
package com.qihoo360.videosdk;

import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.VideoView;

import com.braderio.backend.BackendServer;
import com.braderio.backend.Request;
import com.qihoo360.videosdk.comment.CommentListView;
import com.qihoo360.videosdk.control.channel.ChannelStatusManager;
import com.qihoo360.videosdk.helper.IMediaHelper;
import com.qihoo360.videosdk.comment.model.JSONP2;
import com.qihoo360.videosdk.export.ShareInterface;
import com.qihoo360.videosdk.exportui.VideoEmbedPortalView;
import com.qihoo360.videosdk.page.CommentInfoPage;
import com.qihoo360.videosdk.page.NewsVideoPage;
import com.qihoo360.videosdk.page.portal.PortalSingleView2;
import com.qihoo360.videosdk.share.ShareData;
import com.qihoo360.videosdk.share.ShareDialog;
import com.qihoo360.videosdk.template.parser.ListTemplateParser;
import com.qihoo360.videosdk.ui.common.RefreshListView;
import com.qihoo360.videosdk.ui.common.ScrollTitle;
import com.qihoo360.videosdk.video.widget.ScreenVideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

/** The video SDK's screens, as the app starts them, against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class VideoSdkUiTest {

    /**
     * Shared by every test, so request counts are always compared before and after an action.
     */
    private static BackendServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = startBackend();
    }

    @AfterClass
    public static void stopServer() {
        stopBackend(server);
    }

    @Before
    public void onWifi() {
        setNetwork(ConnectivityManager.TYPE_WIFI);
    }

    /**
     * Registers a connected NetworkInfo of the given type, marks every other reported network
     * disconnected, and makes it the active network. It is registered before the loop so that it
     * appears in getAllNetworkInfo and is skipped there by identity.
     */
    private static void setNetwork(int type) {
        Context app = VideoSDK.getContext();
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
                NetworkInfo.State.CONNECTED);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(type, info);
        for (NetworkInfo each : cm.getAllNetworkInfo()) {
            if (each != info) {
                shadowOf(each).setConnectionStatus(NetworkInfo.State.DISCONNECTED);
            }
            // Sets mTypeName by reflection, so getTypeName() reports WIFI for the Wi-Fi type and
            // MOBILE for every other type.
            ReflectionHelpers.setField(each, "mTypeName", each.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE");
        }
        shadowOf(cm).setActiveNetworkInfo(info);
    }

    /** Runs the main looper until done holds (network answers arrive on it), at most 10 s. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The deadline uses nanoTime, which is monotonic. Each pass advances the main looper by 50
        // ms of simulated time and then sleeps 20 ms of real time so background threads can make
        // progress.
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(10);
        while (!done.call() && System.nanoTime() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        assertTrue(done.call());
    }

    /**
     * Counts recorded list requests whose cid parameter equals cid. A request without cid never
     * matches, because cid.equals(null) is false.
     */
    private static int listRequests(String cid) {
        int n = 0;
        for (Request r : server.received("/srv/list")) {
            if (cid.equals(r.param("cid"))) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void portalShowsTheChannelTabsFillsTheChannelRefreshesPagesAndSwitchesByTab() throws Exception {
        final Context app = VideoSDK.getContext();
        // Waits for the start-up channel fetch and all nine cached channels, so the portal builds
        // its tabs from the cache.
        await(() -> IMediaHelper.getLastChannelQueryTime(app) > 0 && ChannelStatusManager.getCachedChannels(app).size() == 9);
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoEmbedPortalView portal = new VideoEmbedPortalView(activity);
        activity.setContentView(portal);
        Bundle b = new Bundle();
        b.putBoolean("extra_key_enable_inview_searchbar", true);
        b.putInt("extra_key_scene", 8001);
        b.putInt("extra_key_subscene", 2);
        b.putInt("extra_key_refer_scene", 0);
        b.putInt("extra_key_refer_subscene", 0);
        b.putString("extra_key_channel", "video");
        // manualStart reads the extras, and idling the looper afterwards runs the work the portal
        // posted to it.
        portal.manualStart(b);
        portal.callOnCreate();
        shadowOf(Looper.getMainLooper()).idle();

        ScrollTitle tabs = (ScrollTitle) portal.findViewById(R.id.news_ll_title);
        // One tab per cached channel, matching the nine waited for above.
        assertEquals(9, tabs.getChildCount());
        ViewPager pager = (ViewPager) portal.findViewById(R.id.news_vp);
        final PortalSingleView2 first = (PortalSingleView2) pager.getChildAt(0);
        final RefreshListView list = (RefreshListView) first.findViewById(R.id.lv_portal_fragment);
        // The adapter count includes header rows, so this waits for at least two rows beyond the
        // headers.
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount() + 1);
        final int loaded = list.getAdapter().getCount();
        // A manual layout with a tall box makes the list create child views for its rows, which
        // getChildAt needs. It is repeated after each change to the data.
        list.layout(0, 0, 480, 8000);
        TextView firstTitle = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.news_title_9);
        assertEquals("小猫学会开门", firstTitle.getText().toString());
        assertTrue(listRequests("0") >= 1);

        final int beforeRefresh = listRequests("0");
        // A refresh must send another request for cid 0 and add rows. The newest list request must
        // carry action 1.
        list.refresh();
        await(() -> listRequests("0") > beforeRefresh && list.getAdapter().getCount() > loaded);
        assertEquals("1", server.received("/srv/list").get(server.received("/srv/list").size() - 1).param("action"));
        final int refreshed = list.getAdapter().getCount();
        list.layout(0, 0, 480, 8000);

        // Selecting the last row and reporting the idle scroll state is expected to make the list
        // ask for the next page: one more cid 0 request and more rows.
        list.setSelection(refreshed - 1);
        list.layout(0, 0, 480, 8000);
        final int before = listRequests("0");
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        await(() -> listRequests("0") > before && list.getAdapter().getCount() > refreshed);

        // Tapping the second tab is expected to move the pager to page 1 and make that page's list
        // request cid 1.
        tabs.getChildAt(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        await(() -> listRequests("1") >= 1);
        portal.callOnDestroy();
    }

    /**
     * Counts adapter items of the given class over the whole adapter count, header and footer rows
     * included.
     */
    private static int countOf(ListAdapter adapter, Class<?> type) {
        int n = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            if (type.isInstance(adapter.getItem(i))) {
                n++;
            }
        }
        return n;
    }

    /** The detail page as a card tap starts it: the intent the card sends. */
    private static Intent detailIntentFromACardTap() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        VideoEmbedPortalView portal = new VideoEmbedPortalView(activity);
        activity.setContentView(portal);
        Bundle b = new Bundle();
        b.putInt("extra_key_scene", 8001);
        b.putInt("extra_key_subscene", 2);
        b.putString("extra_key_channel", "video");
        portal.manualStart(b);
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = (ViewPager) portal.findViewById(R.id.news_vp);
        final RefreshListView list = (RefreshListView) pager.getChildAt(0).findViewById(R.id.lv_portal_fragment);
        // Waits on child views rather than the adapter count, because the card view is searched
        // for among the children.
        await(() -> list.getAdapter() != null && list.getChildCount() > list.getHeaderViewsCount() + 1);
        View card = null;
        // Takes the first child row that contains a news_display_21 view; rows without one return
        // null and the search goes on.
        for (int i = 0; i < list.getChildCount() && card == null; i++) {
            card = list.getChildAt(i).findViewById(R.id.news_display_21);
        }
        assertNotNull(card);
        card.performClick();
        // Robolectric records the started activity instead of launching it, so the intent can be
        // returned and replayed with buildActivity.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewsVideoPage.class.getName(), started.getComponent().getClassName());
        portal.callOnDestroy();
        return started;
    }

    @Test
    public void aCardTapOpensTheDetailPageWhichPlaysShowsRelatedAndCommentsPagesAndCountsAVote() throws Exception {
        Intent intent = detailIntentFromACardTap();
        // The intent is expected to carry the tapped card as a serialized template containing its
        // title.
        assertTrue(intent.getStringExtra("extra_key_initial_template").contains("街头篮球绝杀"));
        NewsVideoPage page = Robolectric.buildActivity(NewsVideoPage.class, intent).setup().get();
        final VideoView video = (VideoView) page.findViewById(R.id.vp_videov);
        // The video URI is set asynchronously; it is expected to point at the server's media path
        // for id 002.
        await(() -> shadowOf(video).getVideoURIString() != null);
        assertEquals(server.baseUrl() + "/api/media?id=002", shadowOf(video).getVideoURIString());
        TextView title = (TextView) page.findViewById(R.id.vinfo_titlev);
        assertEquals("街头篮球绝杀", title.getText().toString());

        final CommentListView list = (CommentListView) page.findViewById(R.id.vinfo_listview);
        // The first load is expected to show five comments and four related items; the next page
        // brings the comments to ten.
        await(() -> countOf(list.getAdapter(), JSONP2.class) == 5);
        assertEquals(4, countOf(list.getAdapter(), ListTemplateParser.class));
        page.onLoadNextPage();
        await(() -> countOf(list.getAdapter(), JSONP2.class) == 10);

        final TextView zan = (TextView) page.findViewById(R.id.vinfo_zan);
        // The vote count arrives from the server first. A tap must raise it to 13 on screen at
        // once, before the vote request with type 1 is recorded.
        await(() -> "12".equals(zan.getText().toString()));
        zan.performClick();
        assertEquals("13", zan.getText().toString());
        await(() -> server.received("/api/vote").size() == 1);
        assertEquals("1", server.received("/api/vote").get(0).param("type"));
        page.finish();

        // A second detail page built from the same intent is expected to show the raised count of
        // 13.
        NewsVideoPage again = Robolectric.buildActivity(NewsVideoPage.class, intent).setup().get();
        final TextView zanAgain = (TextView) again.findViewById(R.id.vinfo_zan);
        await(() -> "13".equals(zanAgain.getText().toString()));
        again.finish();
    }

    @Test
    public void commentListShowsHotThenLatestPagesAndLongPressCopies() throws Exception {
        Activity from = Robolectric.setupActivity(Activity.class);
        // launch only starts an activity, so the intent is taken from the shadow and the page is
        // built from it.
        CommentInfoPage.launch(from, 1, null, "002", "video", false);
        Intent intent = shadowOf(from).getNextStartedActivity();
        CommentInfoPage page = Robolectric.buildActivity(CommentInfoPage.class, intent).setup().get();
        final CommentListView list = (CommentListView) page.findViewById(R.id.commentlist_refreshlist);
        await(() -> list.getAdapter() != null && countOf(list.getAdapter(), JSONP2.class) == 8);
        ListAdapter rows = list.getAdapter();
        int h = list.getHeaderViewsCount();
        // The hot header sits at h and the latest header at h + 4. The eight comments are
        // therefore three hot ones at h + 1 to h + 3 and five latest ones from h + 5 on.
        assertEquals("热门评论", rows.getItem(h));
        assertEquals("阿花", ((JSONP2) rows.getItem(h + 1)).user.getName());
        assertEquals(30, ((JSONP2) rows.getItem(h + 1)).zanCount);
        assertEquals("最新评论", rows.getItem(h + 4));
        assertEquals("太可爱了", ((JSONP2) rows.getItem(h + 5)).content);

        page.onLoadNextPage();
        // Thirteen comments after the next page means three hot and ten latest.
        await(() -> countOf(list.getAdapter(), JSONP2.class) == 13);
        assertTrue(list.getFooterViewsCount() > 0); // 10 of 12 latest loaded: the footer that loads the rest stays

        // A long press on the first latest comment opens a dialog whose copy action must put that
        // comment on the clipboard and close the dialog.
        page.onItemLongClick(list, null, h + 5, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.operation_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("太可爱了", clipboard.getText().toString());
        assertFalse(dialog.isShowing());
    }

    private static ScreenVideoPlayer playerWithAClip(Activity activity) {
        // The player is placed in a 480 by 270 box and becomes the activity's content, so
        // findViewById reaches its controls.
        ScreenVideoPlayer player = ScreenVideoPlayer.createAt(activity, new Rect(0, 0, 480, 270));
        activity.setContentView(player);
        ScreenVideoPlayer.VideoData data = new ScreenVideoPlayer.VideoData();
        data.uri = Uri.parse(server.baseUrl() + "/api/media?id=001");
        data.duration = "00:10";
        data.title = "小猫学会开门";
        player.setVideoPlayData(data);
        return player;
    }

    @Test
    public void playerPlaysPausesSeeksAndCompletesOnWifiAndAsksFirstOnMobileData() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        ScreenVideoPlayer player = playerWithAClip(activity);
        VideoView videoView = (VideoView) player.findViewById(R.id.vp_videov);
        ShadowVideoView video = shadowOf(videoView);
        // On Wi-Fi, requestPlay is expected to start playback at once.
        player.requestPlay();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        player.findViewById(R.id.vp_playbtn).performClick();
        assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());
        player.findViewById(R.id.vp_playbtn).performClick();
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // With the clip's duration given as 00:10, progress 500 is expected to move playback to
        // 5000 ms.
        player.onProgressChanged(null, 500, true);
        assertEquals(5000, videoView.getCurrentPosition());

        // Completion is fired through the shadow's listener. Idling the looper runs the UI updates
        // it posted, after which the replay container must be visible.
        video.getOnCompletionListener().onCompletion(null);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(player.isCompleted());
        assertEquals(View.VISIBLE, player.findViewById(R.id.vp_replaycontainer).getVisibility());
        player.release();

        setNetwork(ConnectivityManager.TYPE_MOBILE);
        Activity second = Robolectric.setupActivity(Activity.class);
        ScreenVideoPlayer onMobile = playerWithAClip(second);
        ShadowVideoView mobileVideo = shadowOf((VideoView) onMobile.findViewById(R.id.vp_videov));
        onMobile.requestPlay();
        // On mobile data, no URI is set until the user answers. The popup's middle button then
        // starts playback.
        assertEquals(null, mobileVideo.getVideoURIString());
        // Robolectric tracks the most recent popup window on the application's shadow.
        PopupWindow ask = shadowOf(second.getApplication()).getLatestPopupWindow();
        assertTrue(ask.isShowing());
        ask.getContentView().findViewById(R.id.common_btn_middle).performClick();
        assertEquals(ShadowVideoView.START, mobileVideo.getCurrentVideoState());
        onMobile.release();
    }

    @Test
    public void shareSheetShowsTheMaskedRowsAndHandsTheShortLinkToTheHost() throws Exception {
        final List<String> shared = new ArrayList<String>();
        // The host records only timeline and weibo shares; the other share targets do nothing.
        VideoSDK.setShareInterface(new ShareInterface() {
            public void doShareToTimeline(Context c, String url, String img, String text) {
                shared.add("timeline " + url);
            }
            public void doShareToWechat(Context c, String a, String b, String d, String e) {
            }
            public void doShareToQQ(Context c, String a, String b, String d, String e) {
            }
            public void doShareToQZone(Context c, String a, String b, String d, String e) {
            }
            public void doShareToWeibo(Context c, String img, String text) {
                shared.add("weibo " + text);
            }
            public void doShareToWhatsapp(Context c, String a, String b) {
            }
        });
        // The current mask is saved so the finally block can restore it.
        int mask = VideoSDK.getSupportShareType();
        VideoSDK.setSupportShareV2(true);
        // The mask 65537 sets bits 0 and 16. Of the rows checked, only timeline and weibo are
        // expected to be visible.
        VideoSDK.setSupportShareType((1 << 0) | (1 << 16));
        try {
            Activity activity = Robolectric.setupActivity(Activity.class);
            View anchor = new View(activity);
            activity.setContentView(anchor);
            ShareData data = new ShareData();
            data.title = "小猫学会开门";
            data.description = "一只小猫自己学会了开门。";
            data.type = "v_sj";
            data.link = "http://video.example/v/001.html";
            data.shareUrl = data.link;
            ShareDialog sheet = ShareDialog.create(activity, anchor, true);
            sheet.show(data);
            View rows = sheet.getContentView();
            assertEquals(View.VISIBLE, rows.findViewById(R.id.newssdk_sharedialog_layout_timeline1).getVisibility());
            assertEquals(View.VISIBLE, rows.findViewById(R.id.newssdk_sharedialog_layout_weibo1).getVisibility());
            assertEquals(View.GONE, rows.findViewById(R.id.newssdk_sharedialog_layout_wechat1).getVisibility());
            assertEquals(View.GONE, rows.findViewById(R.id.newssdk_sharedialog_layout_qq1).getVisibility());

            // Tapping weibo is expected to fetch a short link from /srv/short for the card's link
            // plus "?to=other", then hand the host the title followed by the short link. The await
            // covers that network round trip.
            rows.findViewById(R.id.newssdk_sharedialog_button_weibo1).performClick();
            await(() -> shared.size() == 1);
            assertTrue(shared.get(0), shared.get(0).startsWith("weibo 小猫学会开门http://v.share.example/s/"));
            assertTrue(server.received("/srv/short").get(0).param("url").startsWith(data.link + "?to=other"));
        } finally {
            VideoSDK.setShareInterface(null);
            VideoSDK.setSupportShareV2(false);
            VideoSDK.setSupportShareType(mask);
        }
    }
}
