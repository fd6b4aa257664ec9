/*
 * Feeds push payloads to the app's manifest receiver, then checks the notifications it posts and
 * which screen a tap opens. setUp starts a BackendServer that serves a 62 by 52 PNG at
 * /poster.png, so a payload's img URL can be fetched. push builds the broadcast, calls the
 * receiver directly, waits for the expected notification count and returns the notification whose
 * ticker appears in the payload. opened fires that notification's content intent and returns the
 * class of the activity that was started.
 */
package com.braderio.m9ikandian.component.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.braderio.backend.BackendServer;
import com.braderio.backend.Reply;
import com.braderio.m9ikandian.common.base.M9iApp;
import com.braderio.m9ikandian.component.activity.PushMessageActivity;
import com.braderio.m9ikandian.component.activity.SplashActivity;

import java.io.ByteArrayOutputStream;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A push message, broadcast as the push SDK does, shows its notification; a tap opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = BackendServer.start(0);
        // Encodes a blank bitmap as PNG once; the same bytes answer every request to that path.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(62, 52, android.graphics.Bitmap.Config.ARGB_8888)
                .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        server.handle("/poster.png", request -> Reply.bytes("image/png", png.toByteArray()));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Notification push(String json, int count) throws Exception {
        M9iApp app = M9iApp.getInstance();
        // The extras carry action 10001 and the JSON as UTF-8 bytes. The action string is used
        // only to resolve the receiver.
        Intent message = new Intent("com.igexin.sdk.action.YOUR_GETUI_APP_ID")
                .putExtra("action", 10001).putExtra("payload", json.getBytes("UTF-8"));
        // as the system delivers to a manifest receiver: a new instance of it per broadcast
        String receiver = app.getPackageManager().queryBroadcastReceivers(message, 0).get(0).activityInfo.name;
        ((BroadcastReceiver) Class.forName(receiver).newInstance()).onReceive(app, message);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification arrives asynchronously. The loop therefore runs up to 300 rounds of
        // looper idle plus a 10 ms sleep (about 3 s) until count notifications exist.
        for (int i = 0; i < 300 && shadowOf(manager).size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // count is cumulative within a test: the second push expects 2 because the first
        // notification stays posted.
        assertEquals(count, all.size());
        for (Notification n : all) {
            // Picks the notification whose ticker text occurs in the JSON, for example 新片上线 for
            // the first message.
            if (json.contains(String.valueOf(n.tickerText))) {
                return n;
            }
        }
        throw new AssertionError("no notification for " + json);
    }

    private String opened(Notification notification) throws Exception {
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity removes the start it returns, so each call reports the activity
        // from its own tap.
        return shadowOf(M9iApp.getInstance()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void aMessageShowsItsNotificationWithItsImageAndATapOpensTheScreenForItsType() throws Exception {
        Notification film = push("{\"type\":\"system\",\"name\":\"片名\",\"info\":\"今晚八点\",\"ticker\":\"新片上线\","
                + "\"img\":\"" + server.baseUrl() + "/poster.png\",\"url\":\"https://www.tvapp.example/VideoDetails.html?id=1\"}", 1);
        // The poster was requested from the server exactly once.
        assertEquals(1, server.received("/poster.png").size());
        assertTrue(film.contentView != null);
        // A system-type message opens SplashActivity, while the feedback-type message below opens
        // PushMessageActivity.
        assertEquals(SplashActivity.class.getName(), opened(film));

        Notification reply = push("{\"type\":\"feedback\",\"name\":\"客服回复\",\"info\":\"已处理\",\"ticker\":\"反馈回复\","
                + "\"url\":\"https://www.tvapp.example/feedback.html\"}", 2);
        assertEquals(PushMessageActivity.class.getName(), opened(reply));
    }
}
