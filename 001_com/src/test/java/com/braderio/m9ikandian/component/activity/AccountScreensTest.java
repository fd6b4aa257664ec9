/*
 * Exercises the account screens against a local back end started for each test. pagePost simulates
 * the pages' own requests, and the bridge each WebView registers as JitvAppClass is called
 * directly to play the page's side. Network work happens off the main thread, so await and the
 * inline loops alternate short sleeps with idling the main looper until the expected request, URL
 * or toast appears. The saved login token lives in default shared preferences, which tearDown
 * clears so that no test starts logged in from another.
 */
package com.braderio.m9ikandian.component.activity;

import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.WebView;

import com.braderio.backend.BackendServer;
import com.braderio.backend.Request;
import com.braderio.m9ikandian.common.base.AppConfig;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.cantv.remote.assistant.android.R;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountScreensTest {

    private static final String LOGIN_PAGE = "https://www.tv-portal.example/jitvui/page/my/personalDetail.html?x=1";
    private BackendServer backend;

    @Before
    public void setUp() throws Exception {
        // A fresh back end for each test, so received-request counts start at zero.
        backend = startBackend();
    }

    @After
    public void tearDown() {
        stopBackend(backend);
        // Clearing preferences removes any token a test stored, so the next test starts logged
        // out.
        PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit().clear().apply();
    }

    /** What a page's own script sends to the back end. */
    private JsonObject pagePost(String path, String form) throws Exception {
        return WebPageScreensTest.post(backend, path, form);
    }

    private static JitvAppClass bridge(WebView web) {
        // Returns the object the screen registered with addJavascriptInterface under the name
        // JitvAppClass, as Robolectric's WebView shadow records it.
        return (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");
    }

    /**
     * Polls up to 1000 times with a 10 ms sleep, about 10 s, and idles the main looper each round
     * so responses handed back to it get processed. It then requires exactly count requests, so
     * extra ones fail too.
     */
    private List<Request> await(String path, int count) throws InterruptedException {
        for (int i = 0; i < 1000 && backend.received(path).size() < count; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Request> requests = backend.received(path);
        assertEquals(path, count, requests.size());
        return requests;
    }

    /**
     * Null when no token was ever saved. After logout it is the empty string instead.
     */
    private static String token() {
        return PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).getString("token", null);
    }

    @Test
    public void loginTokenIsSavedAndBroadcastToWaitingPagesAndLogoutClearsIt() throws Exception {
        // The record screen is opened first, so a page is already waiting when the login happens.
        // That page must receive the hiddenLogin script once the token arrives.
        PlayRecordActivity records = Robolectric.buildActivity(PlayRecordActivity.class,
                new Intent().putExtra("url", "https://www.tv-portal.example/jitvui/page/my/record.html")).setup().get();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("url", LOGIN_PAGE)).setup().get();

        // Logs in the way the page script would, getting back the token and userId the back end
        // issued.
        JsonObject answer = pagePost("/jitvui/action/user/login.action", "phone=13800000000&password=secret");
        String token = answer.get("token").getAsString();
        // The page hands the token to the app. After idling, the token must be in preferences and
        // the waiting screen must have been told.
        bridge(login.getWebView()).dispatch("postToken", token);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(token, token());
        assertEquals("javascript: hiddenLogin()", shadowOf(records.getWebView()).getLastLoadedUrl());
        // loginSuccess ends the login screen.
        bridge(login.getWebView()).dispatch("loginSuccess", "");
        assertTrue(login.isFinishing());

        // The next page opened carries the token.
        LoginActivity profile = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("url", LOGIN_PAGE)).create().get();
        // A screen created after login must put the saved token into the URL it loads. The back
        // end must map that token to the same userId.
        String loaded = shadowOf(profile.getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.contains("userToken=" + token));
        assertEquals(answer.get("userId").getAsString(),
                pagePost("/jitvui/action/user/identify.action", "userToken=" + token).get("userId").getAsString());

        // Logging out leaves the token as an empty string rather than removing it, and closes the
        // screen.
        bridge(profile.getWebView()).dispatch("loginOutUser", "");
        assertEquals("", token());
        assertTrue(profile.isFinishing());
    }

    @Test
    public void pickedHeadImageIsUploadedAndTheSignEditReturnsItsResult() throws Exception {
        // The token is saved before the screen starts, so the head update the screen sends carries
        // it.
        String token = pagePost("/jitvui/action/user/login.action", "phone=13900000000&password=pw").get("token").getAsString();
        PreferenceManager.getDefaultSharedPreferences(AppConfig.mContext).edit().putString("token", token).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("url", LOGIN_PAGE)).setup().get();

        // A real 300 x 300 JPEG on disk serves as the picked image. It is delivered as a file Uri
        // in onActivityResult, the way a picker result arrives.
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        login.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // The image goes to the file server first. Only then does the head update follow, carrying
        // img/1.jpg and the token.
        await("/jitvfileserver/action/file/upload/img.action", 1);
        Request head = await("/jitvui/action/updateHead.action", 1).get(0);
        assertEquals("img/1.jpg", head.param("head"));
        assertEquals(token, head.param("userToken"));
        // Waits through about 1 s of sleeps for the screen to reload its page with pageinit once
        // the update is answered.
        for (int i = 0; i < 100 && !"javascript: pageinit()".equals(shadowOf(login.getWebView()).getLastLoadedUrl()); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("javascript: pageinit()", shadowOf(login.getWebView()).getLastLoadedUrl());
        // The back end must now report the new head for this user.
        assertEquals("img/1.jpg", pagePost("/jitvui/action/user/identify.action", "userToken=" + token).get("head").getAsString());

        // A sign link opens the sign editor; its page's refreshSign makes it return 1000.
        String signPage = "https://www.tv-portal.example/jitvui/page/my/sign.html";
        // Returning true means the screen handles the sign link itself, by starting the editor for
        // a result instead of letting the WebView navigate.
        assertTrue(login.shouldOverrideUrl(login.getWebView(), signPage));
        Intent edit = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(EditSignActivity.class.getName(), edit.getComponent().getClassName());
        // The editor is only created at first, so the URL loaded in onCreate can be checked. That
        // URL is the sign page with a uniqueIdentifier query appended.
        ActivityController<EditSignActivity> controller = Robolectric.buildActivity(EditSignActivity.class, edit).create();
        EditSignActivity editor = controller.get();
        WebView editorWeb = (WebView) editor.findViewById(R.id.web_com_web_ac);
        String loaded = shadowOf(editorWeb).getLastLoadedUrl();
        assertTrue(loaded, loaded.startsWith(signPage + "?uniqueIdentifier="));
        // The editor is started and resumed before the bridge calls, as a visible screen would be.
        controller.start().resume();
        bridge(editorWeb).dispatch("refreshSign", "");
        bridge(editorWeb).dispatch("navGoBack", "");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(editor.isFinishing());
        assertEquals(EditSignActivity.RESULT_SIGN_CHANGED, shadowOf(editor).getResultCode());
        // Feeding the editor's result back makes the login screen reinitialise its page.
        login.onActivityResult(0, EditSignActivity.RESULT_SIGN_CHANGED, null);
        assertEquals("javascript: pageinit()", shadowOf(login.getWebView()).getLastLoadedUrl());
    }

    @Test
    public void aFailedHeadUploadSaysSoAndSendsNoHead() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
                new Intent().putExtra("url", LOGIN_PAGE)).setup().get();
        File picked = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // The next upload answers with HTTP 500.
        backend.failNext("/jitvfileserver/action/file/upload/img.action", 500);
        login.onActivityResult(0, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        await("/jitvfileserver/action/file/upload/img.action", 1);
        // Polls through about 1 s of sleeps for a toast. The failure message must be shown and no
        // head update sent.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("上传失败", ShadowToast.getTextOfLatestToast());
        assertEquals(0, backend.received("/jitvui/action/updateHead.action").size());
    }
}
