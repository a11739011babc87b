package com.ly.buildhome.componet.refresh;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PullRefreshLayoutTest {

    private PullRefreshLayout layout;
    private int downs, ups;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        layout = new PullRefreshLayout(activity);
        // A single full-size child that stands in for the refreshable content.
        layout.addView(new View(activity), new ViewGroup.LayoutParams(-1, -1));
        activity.setContentView(layout, new ViewGroup.LayoutParams(-1, -1));
        // Measured and laid out by hand at 480x800 so the drag coordinates fall inside the layout.
        layout.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        layout.layout(0, 0, 480, 800);
        layout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                downs++;
            }

            @Override
            public void onPullUpRefresh() {
                ups++;
            }
        });
    }

    private void drag(float fromY, float toY) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten even steps from fromY to toY. For example, 100 to 600 moves 50 px per step.
            float y = fromY + (toY - fromY) * i / 10;
            layout.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    @Test
    public void pullDownFarEnoughRefreshesOnceUntilComplete() {
        // A 30 px pull is below the threshold and starts no refresh.
        drag(100, 130);
        assertEquals(0, downs);
        drag(100, 600);
        assertEquals(1, downs);
        // While a refresh is running, another full pull must not fire again.
        drag(100, 600);
        assertEquals(1, downs);
        layout.onRefreshComplete();
        // A second onRefreshComplete must do no harm, and after it a new pull refreshes again.
        layout.onRefreshComplete();
        drag(100, 600);
        assertEquals(2, downs);
        assertEquals(0, ups);
    }

    @Test
    public void pullUpLoadsMore() {
        // onRefreshComplete with no refresh running must not block a pull.
        layout.onRefreshComplete();
        // Dragging from 700 up to 200 is a 500 px upward pull.
        drag(700, 200);
        assertEquals(1, ups);
        assertEquals(0, downs);
    }
}
