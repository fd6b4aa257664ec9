package com.braderio.m9ikandian.common.base;

import static com.braderio.m9ikandian.PhoneAppLauncher.setWifi;
import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.braderio.backend.BackendServer;
import com.braderio.backend.Reply;
import com.braderio.m9ikandian.common.util.StoragePaths;
import com.braderio.m9ikandian.component.activity.AboutActivity;
import com.braderio.m9ikandian.component.dialog.DownloadProgressDialog;
import com.braderio.m9ikandian.component.dialog.ForceUpdateDialog;
import com.braderio.m9ikandian.component.dialog.UpdateDialog2;
import com.cantv.remote.assistant.android.R;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The app's self-update from the About page's "checkUpdate" against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

    /**
     * Path of the latest-version request, used both to set its reply and to count requests made to
     * it.
     */
    private static final String LATEST = "/app/version/channel/latestversion.action";
    private BackendServer server;
    private AboutActivity about;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
        setWifi(true);
        shadowOf(M9iApp.getInstance()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
        Intent intent = new Intent(M9iApp.getInstance(), AboutActivity.class).putExtra("url", server.baseUrl() + "/about.html");
        about = Robolectric.buildActivity(AboutActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    private static void await(Callable<Boolean> done) throws Exception {
        // Up to 500 rounds of running the main looper and sleeping 10 ms, about five seconds of
        // real time, then fails if done still doesn't hold.
        for (int i = 0; i < 500 && !done.call(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(done.call());
    }

    private void answer(String version) {
        server.handle(LATEST, request -> Reply.json(version.replace("{base}", server.baseUrl())));
    }

    private String settingText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView text = dialog == null ? null : (TextView) dialog.findViewById(R.id.tv_seting_dialog);
        // Null unless the latest dialog is showing and has the settings text view.
        return text == null || !dialog.isShowing() ? null : text.getText().toString();
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        about.dispatch("checkUpdate", "");
        await(() -> ShadowDialog.getLatestDialog() instanceof UpdateDialog2);
        assertEquals(1, server.received(LATEST).size());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals("（V1.8.1）", ((TextView) offer.findViewById(R.id.second_title)).getText().toString());

        offer.findViewById(R.id.positiveButton).performClick();
        // Waits for a second UpdateDialog2 shown after the download, not the offer itself.
        await(() -> ShadowDialog.getLatestDialog() != offer && ShadowDialog.getLatestDialog() instanceof UpdateDialog2);
        // The file is named after the package plus 173.apk, in the app's download directory.
        File apk = new File(StoragePaths.getDownloadDir(about), about.getPackageName() + "173.apk");
        assertTrue(apk.length() > 0);
        boolean progressShown = false;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            progressShown |= dialog instanceof DownloadProgressDialog && ((TextView) dialog.findViewById(
                    R.id.tv_progress_download_dialog)).getText().toString().contains("100%");
        }
        assertTrue(progressShown);
        assertTrue(server.received("/download/update.apk").size() >= 2);

        // Confirming the second dialog hands the file to the installer as a view intent with the
        // APK MIME type.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Intent install = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
    }

    @Test
    public void aForcedUpdateCannotBeSkipped() throws Exception {
        // versionCode 180 with mustUpdate true asks for an update that can't be declined.
        answer("{\"result\":1,\"info\":{\"versionCode\":180,\"versionName\":\"2.0\",\"mustUpdate\":true,"
                + "\"updateContent\":\"a+b\",\"address\":\"{base}/download/update.apk\"}}");
        about.dispatch("checkUpdate", "");
        await(() -> ShadowDialog.getLatestDialog() instanceof ForceUpdateDialog);
        Dialog forced = ShadowDialog.getLatestDialog();
        assertFalse(shadowOf(forced).isCancelable());
        // A back press on a non-cancelable dialog leaves it showing.
        forced.onBackPressed();
        assertTrue(forced.isShowing());
        assertEquals(View.VISIBLE, forced.findViewById(R.id.positiveButton).getVisibility());
    }

    @Test
    public void noNewerVersionSaysSo() throws Exception {
        // versionCode 172 gives no offer, only the settings message saying the app is already up
        // to date.
        answer("{\"result\":1,\"info\":{\"versionCode\":172,\"versionName\":\"1.8.0\"}}");
        about.dispatch("checkUpdate", "");
        await(() -> "已经是最新版本".equals(settingText()));
        assertFalse(ShadowDialog.getLatestDialog() instanceof UpdateDialog2);
    }

    @Test
    public void aFailedCheckSaysSo() throws Exception {
        // A 500 status makes the check fail, shown as the try-again-later message.
        server.handle(LATEST, request -> Reply.status(500));
        about.dispatch("checkUpdate", "");
        await(() -> "检查更新失败,请稍后重试".equals(settingText()));
    }
}
