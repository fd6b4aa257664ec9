/*
 * Runs FeedbackDialog against a BackendServer that startBackend launches before each test and
 * stopBackend shuts down after it. The test then checks the single request the dialog makes to the
 * feedback path. The dialog's arguments supply the programme data that the request must echo, and
 * choosing the movie_error option must send its reason text.
 */
package com.braderio.m9ikandian.component.dialog;

import static com.braderio.m9ikandian.PhoneAppLauncher.startBackend;
import static com.braderio.m9ikandian.PhoneAppLauncher.stopBackend;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioButton;

import com.braderio.backend.BackendServer;
import com.braderio.backend.Request;
import com.cantv.remote.assistant.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Feedback on a programme that would not play: the chosen reason reaches the back end. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackDialogTest {

    /**
     * Path under which the server's received log is looked up.
     */
    private static final String FEEDBACK = "/jitvui/action/feedback/getFeedback.action";
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = startBackend();
    }

    @After
    public void tearDown() {
        stopBackend(server);
    }

    @Test
    public void theChosenReasonIsSentAndTheDialogCloses() throws Exception {
        FragmentActivity activity = Robolectric.setupActivity(FragmentActivity.class);
        FeedbackDialog dialog = new FeedbackDialog();
        Bundle args = new Bundle();
        args.putString("programID", "p7");
        args.putString("playType", "movie");
        args.putString("playAppName", "player");
        args.putString("programName", "片名");
        dialog.setArguments(args);
        dialog.show(activity.getSupportFragmentManager(), "");
        shadowOf(Looper.getMainLooper()).idle();

        ((RadioButton) dialog.getView().findViewById(R.id.movie_error)).setChecked(true);
        dialog.getView().findViewById(R.id.tv_ok_dialog_feekback).performClick();
        // The submit finishes asynchronously. The loop therefore alternates running the main
        // looper with a 10 ms sleep, up to 200 times (about 2 s), until no fragment is tagged with
        // the empty string.
        for (int i = 0; i < 200 && activity.getSupportFragmentManager().findFragmentByTag("") != null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNull(activity.getSupportFragmentManager().findFragmentByTag(""));
        // Exactly one request is allowed, so a repeated submit would fail here with a size of 2.
        assertEquals(1, server.received(FEEDBACK).size());
        Request sent = server.received(FEEDBACK).get(0);
        assertEquals("无法播放", sent.param("reason"));
        assertEquals("p7", sent.param("programId"));
        // The argument keyed programID arrives as the parameter programId, while programName and
        // playType keep their names.
        assertTrue("片名".equals(sent.param("programName")) && "movie".equals(sent.param("playType")));
    }
}
