package com.braderio.m9ikandian.component.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.braderio.m9ikandian.network.ApiUrls;
import com.braderio.m9ikandian.network.js.JitvAppClass;
import com.cantv.remote.assistant.android.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The list pages: push messages, sections, filters and reservations, as their pages drive them. */
@RunWith(RobolectricTestRunner.class)
public class ListPagesTest {

    @Test
    public void pushMessagesShowWithTheirEditBarAndOpenTheirTargets() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PushMessageActivity.class)
                .putExtra("url", ApiUrls.PUSH_PAGE_URL);
        PushMessageActivity screen = Robolectric.buildActivity(PushMessageActivity.class, intent).setup().get();
        WebView web = screen.findViewById(R.id.web);
        JitvAppClass page = (JitvAppClass) shadowOf(web).getJavascriptInterface("JitvAppClass");

        // the page has messages: the edit button shows; editing selects and deletes in the page
        page.dispatch("whetherData", "1");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_msg_right).getVisibility());
        screen.findViewById(R.id.tv_msg_right).performClick();
        assertEquals("javascript:toDelete()", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_msg_right_cancel).getVisibility());
        screen.findViewById(R.id.tv_msg_left).performClick();
        assertEquals("javascript:quanxuan()", shadowOf(web).getLastLoadedUrl());
        screen.findViewById(R.id.tv_msg_right_cancel).performClick();
        assertEquals("javascript:onEvent()", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_msg_right).getVisibility());

        // a message about a video opens its detail
        String video = "https://www.tvremote.example/jitvui/page/VideoDetails.html?videoId=v1001";
        assertTrue(screen.shouldOverrideUrl(web, video));
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals(MovieDetailActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(video, opened.getStringExtra("url"));
    }
}
