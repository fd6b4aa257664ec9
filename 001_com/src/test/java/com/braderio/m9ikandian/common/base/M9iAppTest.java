/*
 * Robolectric tests of the application object the runner builds from the manifest. The first test
 * checks what start-up leaves in AppConfig, the HTTP client, the default crash handler, and the
 * current activity, which is also returned as the navigator. The second test calls the crash
 * handler's private handler method and reads back the log it writes.
 */
package com.braderio.m9ikandian.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.support.v4.app.FragmentActivity;

import java.io.File;
import java.lang.reflect.Method;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class M9iAppTest {

    @Test
    public void startsFromTheManifestWithOneHttpClient() {
        // The runner builds the application class named in the manifest, and every later line
        // relies on that being M9iApp.
        assertTrue(RuntimeEnvironment.getApplication() instanceof M9iApp);
        M9iApp app = M9iApp.getInstance();
        assertSame(app, AppConfig.mContext);
        assertEquals("电视助手", AppConfig.appName);
        assertNotNull(AppConfig.inflater);
        assertNotNull(app.getLiteHttp());
        // Start-up installs the crash handler singleton as the process-wide default, so any
        // uncaught exception on any thread reaches it.
        assertSame(CrashHandler.getInstance(), Thread.getDefaultUncaughtExceptionHandler());

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).create().get();
        M9iApp.setCurrentActivity(activity);
        assertSame(activity, M9iApp.getCurrentActivity());
        // Only setCurrentActivity is called, yet the same activity comes back as the navigator.
        assertSame(activity, app.getNavigator());
    }

    @Test
    public void anUncaughtExceptionIsWrittenToTheCrashLog() throws Exception {
        // Without a mounted state the handler would have no external storage to write to.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // handleException is private and is reached by reflection; its Boolean result is true when
        // the exception was handled.
        Method handle = CrashHandler.class.getDeclaredMethod("handleException", Throwable.class);
        handle.setAccessible(true);
        assertTrue((Boolean) handle.invoke(CrashHandler.getInstance(), new IllegalStateException("boom")));

        File[] logs = new File(Environment.getExternalStorageDirectory(), "9ikandian/error").listFiles();
        // Exactly one file means this call wrote a single log and none was left from an earlier
        // run.
        assertEquals(1, logs.length);
        // The pattern takes the name exactly as the handler spells it, with only digits and dashes
        // between the prefix and the extension.
        assertTrue(logs[0].getName().matches("excption_[0-9-]+\\.log"));
        String log = new String(java.nio.file.Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.contains("versionName=1.8.0"));
        assertTrue(log.contains("java.lang.IllegalStateException: boom"));
    }
}
