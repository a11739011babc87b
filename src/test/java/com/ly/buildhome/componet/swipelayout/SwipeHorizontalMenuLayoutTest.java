package com.ly.buildhome.componet.swipelayout;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.ly.buildhome.R;
import com.ly.buildhome.componet.swipelayout.listener.SwipeSwitchListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs under Robolectric with the plain Application, so only the layout and its two child views
 * are set up.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SwipeHorizontalMenuLayoutTest {

    private SwipeHorizontalMenuLayout layout;
    private final List<String> events = new ArrayList<>();

    /**
     * The views are added in code rather than inflated, so onFinishInflate is called by hand.
     * Measure and layout then fix the sizes at 480x100, with a 120-wide right menu, before any
     * touch.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new SwipeHorizontalMenuLayout(activity);
        View content = new View(activity);
        content.setId(R.id.smContentView);
        View menu = new View(activity);
        menu.setId(R.id.smMenuViewRight);
        layout.addView(content, new FrameLayout.LayoutParams(-1, 100));
        layout.addView(menu, new FrameLayout.LayoutParams(120, -1));
        layout.onFinishInflate();
        activity.setContentView(layout, new ViewGroup.LayoutParams(480, 100));
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 100);
        layout.setSwipeListener(new SwipeSwitchListener() {
            public void beginMenuClosed(SwipeMenuLayout l) { events.add("beginClosed"); }
            public void beginMenuOpened(SwipeMenuLayout l) { events.add("beginOpened"); }
            public void endMenuClosed(SwipeMenuLayout l) { events.add("endClosed"); }
            public void endMenuOpened(SwipeMenuLayout l) { events.add("endOpened"); }
        });
    }

    /**
     * One down, ten moves in equal steps 10 ms apart, then up at 120 ms. For example, swipe(400,
     * 300) moves through 390, 380 and so on to 300. Idling the main looper for a second lets the
     * settle scroll and its listener calls finish.
     */
    private void swipe(float fromX, float toX) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, 50, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, 50, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, toX, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void swipeLeftOpensEndMenuAndCloseHidesIt() {
        // A 100 px drag to the left leaves the menu fully open at its width of 120, not at 100.
        swipe(400, 300);
        assertEquals(120, layout.getScrollX());
        assertEquals("[endOpened]", events.toString());
        layout.smoothCloseMenu(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, layout.getScrollX());
        assertEquals("[endOpened, endClosed]", events.toString());
    }

    @Test
    public void shortSwipeSnapsBackAndDisabledSwipeStaysClosed() {
        // A 40 px drag settles back to closed and reports no event.
        swipe(400, 360);
        assertEquals(0, layout.getScrollX());
        // Once swipe is disabled, even a 200 px drag leaves the layout closed, and neither swipe
        // reports an event.
        layout.setSwipeEnable(false);
        swipe(400, 200);
        assertEquals(0, layout.getScrollX());
        assertEquals("[]", events.toString());
    }
}
