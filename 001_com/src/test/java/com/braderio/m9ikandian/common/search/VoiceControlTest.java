/*
 * Drives one long scenario through SpeechManager against a local back end and a TV receiver. The
 * app first connects to the TV and fetches hot words from the back end. It then downloads the
 * speech library, which is not yet loaded, and runs voice sessions whose recognized text must
 * reach the TV as keyword packets. Recognizer results are pushed in through deliverResult, and the
 * main looper is advanced by hand so that dialog clicks and timers run. The teardown puts back the
 * statics and singletons the scenario changes, so the next test starts from their defaults.
 */
package com.braderio.m9ikandian.common.search;

import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.braderio.m9ikandian.Singletons;
import com.braderio.backend.BackendServer;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.common.command.ConnectionManager;
import com.braderio.m9ikandian.common.listener.IntegerNotifier;
import com.braderio.m9ikandian.component.View.dialogs.SpeechDialog;
import com.braderio.m9ikandian.component.View.dialogs.SpeechDialog2;
import com.braderio.m9ikandian.entity.DevInfo;
import com.braderio.tvbox.Received;
import com.braderio.tvbox.TvBox;
import com.cantv.remote.assistant.android.R;
import com.iflytek.cloud.SpeechRecognizer;
import com.liulishuo.filedownloader.services.FileDownloadService;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Voice search and voice commands on the iFlytek stand-in, with the back end and the TV stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {

    /**
     * Started in the test body and stopped in stop(), so both are fields the teardown can reach.
     */
    private BackendServer backend;
    private TvBox tv;

    /**
     * The speech session and the TV connection are released before the TV and the back end stop.
     * Then each static the test touched is restored: the version code to 0, isLibLoaded to false,
     * a fresh current device, and the named singletons reset.
     */
    @After
    public void stop() throws Exception {
        SpeechManager.getInstance(RuntimeEnvironment.getApplication()).release();
        ConnectionManager.getInstance().disconnect();
        tv.stop();
        stopBackend(backend);
        AppConfig.tvVersionCode = 0;
        SpeechManager.isLibLoaded = false;
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        Singletons.reset(ConnectionManager.class, IntegerNotifier.class, PluginDownloader.class);
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 1000 rounds of 10 ms of looper time plus 10 ms of real sleep. The sleep lets
        // socket and download threads progress while posted main-thread work runs.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            Thread.sleep(10);
        }
        // Checked once more after the loop, so running out of rounds fails the test instead of
        // returning quietly.
        assertTrue(condition.call());
    }

    private static void say(String words) {
        // Wraps the words in a single-word recognizer result JSON and passes true as the second
        // argument. The words are spliced in unescaped, so they must not contain quotes or
        // backslashes.
        SpeechRecognizer.getRecognizer().deliverResult("{\"sn\":1,\"ls\":true,\"ws\":[{\"cw\":[{\"w\":\"" + words + "\"}]}]}", true);
    }

    /** The next keyword packet the TV gets whose body holds this text. */
    private Received awaitKeyword(String text) throws Exception {
        Received keyword;
        do {
            // Each wait lasts up to 5 s, and a null on timeout fails here. Packets whose body
            // lacks the text, such as those left over from an earlier session, are skipped.
            keyword = tv.awaitPacket(51, 5000);
            assertNotNull(keyword);
        } while (!keyword.body.contains(text));
        return keyword;
    }

    /** Whether the view or one under it is a TextView with this text. */
    private static boolean shows(View view, String text) {
        // Walks the view tree depth-first. The match is exact, so a TextView whose text only
        // contains the string does not count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void tapMicrophone() {
        // Clicks the microphone image on whichever dialog was shown last, then runs the posted
        // main-looper work so the click takes effect before the caller asserts.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_xf).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void hotWordsThePluginDownloadASearchPhraseTheRetryTipAndACommandWord() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        backend = startBackend();
        tv = TvBox.start(0, 0);
        SearchDeviceManagerAll.currentDevice = new DevInfo();
        SearchDeviceManagerAll.currentDevice.setIp("127.0.0.1");
        ConnectionManager.getInstance().connect("127.0.0.1", tv.port());
        // Voice work starts only after the connection has delivered the TV's version code into
        // AppConfig.
        await(() -> AppConfig.tvVersionCode == tv.versionCode());
        // Registers a connected Wi-Fi network as active, so any connectivity check in the code
        // under test sees one.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // FileDownloader's service, bound in this process
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, FileDownloadService.SeparateProcessService.class),
                Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get()
                        .onBind(new Intent(app, FileDownloadService.SeparateProcessService.class)));
        // A fully set-up activity, registered as the current activity, on which the speech dialogs
        // are shown.
        FragmentActivity home = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        M9iApp.setCurrentActivity(home);

        // voice search, as the home screen starts it: the hot words, then the missing engine is fetched
        final SpeechManager speech = SpeechManager.getInstance(home);
        speech.requestHotWords();
        // The back end records each request path, so an entry here shows that the asynchronous
        // hot-word request went out before init.
        await(() -> !backend.received("/jitvui/action/VoicePromptWordAction/selectAllHotWord.action").isEmpty());
        speech.init(home, SpeechManager.MODE_SEARCH);
        // Still false after init in search mode, because the teardown resets it and the library
        // has not been fetched yet.
        assertFalse(SpeechManager.isLibLoaded);
        final List<String> searched = new ArrayList<String>();
        SpeechManager.ResultListener search = new SpeechManager.ResultListener() {
            public void onTextRecognized(String text) {
                searched.add(text);
            }

            public void onSearchSelected(String text) {
                searched.add(text);
            }
        };
        speech.startSession(home, search);
        // By the time a SpeechDialog2 is showing, the library must already sit under filesDir in
        // the folder named by CPU_ABI.
        await(() -> ShadowDialog.getLatestDialog() instanceof SpeechDialog2 && ShadowDialog.getLatestDialog().isShowing());
        assertTrue(new File(home.getFilesDir(), SpeechManager.CPU_ABI + "/libmsc.so").isFile());

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(shows(dialog.getWindow().getDecorView(), "我想看新闻联播"));

        // nothing heard: the retry tip
        tapMicrophone();
        // No result was delivered, so six seconds of looper time after the tap must replace the
        // title with the retry tip.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("没听清楚,点击按钮重新说话", ((TextView) dialog.findViewById(R.id.tv_top_title)).getText().toString());
        dialog.dismiss();

        // a search phrase
        SpeechManager.getInstance(home).init(home, SpeechManager.MODE_SEARCH);
        SpeechManager.getInstance(home).startSession(home, search);
        // The result is queued before the tap, so the tap hands it on at once. The listener
        // receives the shorter 新闻联播 from the spoken phrase, and the TV receives a keyword packet
        // with type 3.
        say("我想看新闻联播");
        tapMicrophone();
        assertEquals("新闻联播", searched.get(0));
        Received keyword = awaitKeyword("新闻联播");
        assertTrue(keyword.body, keyword.body.contains("\"type\":3"));

        // the next voice search listens at its first tap
        SpeechManager.getInstance(home).init(home, SpeechManager.MODE_SEARCH);
        SpeechManager.getInstance(home).startSession(home, search);
        // Here no result is waiting, and the first tap must already show the rl_layer2 layer.
        tapMicrophone();
        assertEquals(View.VISIBLE, ShadowDialog.getLatestDialog().findViewById(R.id.rl_layer2).getVisibility());
        ShadowDialog.getLatestDialog().dismiss();

        // a command word on the voice remote
        SpeechManager.getInstance(home).init(home, SpeechManager.MODE_VIDEO);
        SpeechManager.getInstance(home).startSession(home, search);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SpeechDialog);
        say("确定");
        tapMicrophone();
        Received command = awaitKeyword("确定");
        assertTrue(command.body, command.body.contains("\"key\":4"));

        // "too quiet" turns the TV up
        SpeechManager.getInstance(home).init(home, SpeechManager.MODE_VIDEO);
        SpeechManager.getInstance(home).startSession(home, search);
        say("太小声了");
        tapMicrophone();
        Received louder = awaitKeyword("太小声了");
        // A different phrase in the same mode maps to key 7.
        assertTrue(louder.body, louder.body.contains("\"key\":7"));
    }
}
