/*
 * Checks three view widgets under Robolectric on a bare Activity. The ticker test builds a
 * three-text adapter, lays the VerticalScrollView out in a 10 px high frame, advances the main
 * looper by fixed times and reads which row sits at the scroll offset. The pager test sends
 * WebViewPage synthetic touch streams from swipeLeft, before and after setIntercept(true). The
 * image-pager test counts the pages a plain ViewPager keeps as ImagePagerAdapter's data shrinks.
 * Every test idles the main looper after layout or input, so posted work has run before anything
 * is asserted.
 */
package com.braderio.m9ikandian.component.View;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.braderio.m9ikandian.component.View.verticalview.TabAdapter;
import com.braderio.m9ikandian.component.adapter.ImagePagerAdapter;
import com.braderio.m9ikandian.component.View.verticalview.VerticalScrollView;
import com.braderio.m9ikandian.entity.IconifiedText;
import com.braderio.m9ikandian.uikit.WebViewPage;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScrollAndPagerWidgetsTest {

    @Test
    public void tickerWrapsItsTextsAndAdvancesEveryThreeSeconds() {
        // The anonymous adapter only fills each row's TextView. The row layout is the platform's
        // one-line list item, which is why textAtTop can cast rows to TextView.
        TabAdapter adapter = new TabAdapter(android.R.layout.simple_list_item_1, new String[]{"A", "B", "C"}) {
            @Override
            public void bindView(View view, String text) {
                ((TextView) view).setText(text);
            }
        };
        // Three texts give five rows: a copy of the last text in front and a copy of the first at
        // the end. The next assertion spells this out as C A B C A.
        assertEquals(5, adapter.getSize());
        assertEquals("CABCA", adapter.getText(0) + adapter.getText(1) + adapter.getText(2)
                + adapter.getText(3) + adapter.getText(4));

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        VerticalScrollView ticker = new VerticalScrollView(activity);
        FrameLayout root = new FrameLayout(activity);
        // The fixed 10 px height gives the ticker a real layout size, which the row tops and
        // scroll offsets compared by textAtTop depend on.
        root.addView(ticker, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        activity.setContentView(root);
        ticker.setTabAdapter(adapter);
        // Idling runs the layout passes posted by setContentView and setTabAdapter, so the rows
        // have their tops before scrolling starts.
        shadowOf(Looper.getMainLooper()).idle();

        ticker.startAutoScroll();
        // after the last copy of A the ticker jumps back to the first A and goes on to B
        StringBuilder shown = new StringBuilder();
        for (int tick = 0; tick < 4; tick++) {
            // The first advance is awaited after 1000 ms and each later one after 3000 ms. With
            // these waits the four reads must give B, then C, then the end copy of A, then B after
            // the jump back.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(tick == 0 ? 1000 : 3000));
            // Called by hand so the scroll the ticker started is applied before the top row is
            // read.
            ticker.computeScroll();
            shown.append(textAtTop(ticker));
        }
        assertEquals("BCAB", shown.toString());
    }

    @Test
    public void aSwipeTurnsThePageUnlessThePagerIsHeld() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        WebViewPage pager = new WebViewPage(activity);
        pager.setAdapter(new PagerAdapter() {
            public int getCount() { return 3; }
            public boolean isViewFromObject(View view, Object object) { return view == object; }
            public Object instantiateItem(ViewGroup container, int position) {
                View page = new View(container.getContext());
                container.addView(page);
                return page;
            }
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        activity.setContentView(pager, new ViewGroup.LayoutParams(600, 400));
        shadowOf(Looper.getMainLooper()).idle();

        // With nothing holding the pager, the first swipe moves it from page 0 to page 1.
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
        // After setIntercept(true), the same swipe must leave the page where it was.
        pager.setIntercept(true);
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void theImagePagerDropsThePagesOfImagesThatAreGone() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<IconifiedText> images = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            images.add(new IconifiedText());
            images.get(i).setPath("/sdcard/DCIM/" + i + ".jpg");
        }
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager, new ViewGroup.LayoutParams(600, 400));
        // The adapter is handed a fresh ArrayList, so the test's own images list is not the one it
        // holds.
        ImagePagerAdapter adapter = new ImagePagerAdapter(activity, new ArrayList<>(images), 600, 400);
        pager.setAdapter(adapter);
        // The pager jumps to the last of three items without animation. ViewPager's default
        // offscreen limit of one keeps items 1 and 2, hence two children.
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, pager.getChildCount());

        // Only the first image remains. After notifyDataSetChanged and an idle, the pager must
        // hold just that one page.
        adapter.setData(new ArrayList<>(images.subList(0, 1)));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getChildCount());
    }

    /**
     * Sends one touch stream at y 200, with events 10 ms apart: DOWN at x 500, MOVEs at 420, 300
     * and 150, and UP at 100. That is 400 px leftward in 40 ms, a fling toward the next page.
     */
    private static void swipeLeft(View view) {
        long t = SystemClock.uptimeMillis();
        float[] xs = {500, 420, 300, 150, 100};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, xs[i], 200, 0));
        }
        // Idling lets the settle scroll the pager posts after UP run, so getCurrentItem reflects
        // the swipe.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Returns the text of the row whose top equals the ticker's scroll offset, meaning it is
     * aligned at the top. It returns "?" when no row lines up, as during a scroll, so the string
     * assertion shows where the ticker stopped.
     */
    private static String textAtTop(VerticalScrollView ticker) {
        ViewGroup content = (ViewGroup) ticker.getChildAt(0);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i).getTop() == ticker.getScrollY()) {
                return ((TextView) content.getChildAt(i)).getText().toString();
            }
        }
        return "?";
    }
}
