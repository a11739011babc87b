package com.mivovel.ui.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.mivovel.TestApplication;
import com.mivovel.ui.view.photoview.PhotoView;
import com.mivovel.ui.view.photoview.PhotoViewAttach;
import com.mivovel.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.view.pickerview.listener.OnItemSelectedListener;
import com.mivovel.ui.view.pull.PullListView;
import com.mivovel.ui.view.pull.base.PullBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The wheel reports the item it settles on after a drag, the pull list reports a pull-to-refresh,
 * and the photo view zooms on a double tap and reports a single tap.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = TestApplication.class)
public class ViewBehaviourTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Puts the view on a screen at the given size (posted work runs only on attached views). */
    private static void show(View view, int w, int h) {
        // A plain Activity hosts the view, so only the view under test receives the touches.
        Activity activity = Robolectric.setupActivity(Activity.class);
        FrameLayout root = new FrameLayout(activity);
        root.addView(view, new FrameLayout.LayoutParams(w, h));
        activity.setContentView(root);
        // 100 ms lets layout and posted work run, so getHeight() is valid when the caller reads
        // it.
        idle(100);
    }

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Sends the points as one gesture, advancing the clock by step ms between them. */
    private static void gesture(View view, long step, float[]... points) {
        // Every event shares this down time, so the view treats the points as one gesture.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i++) {
            // The first point is DOWN, the last is UP and the rest are MOVE. Two equal points make
            // a tap.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, points[i][0], points[i][1], 0);
            view.dispatchTouchEvent(event);
            event.recycle();
            // There is no idle after the UP. Callers idle themselves so that settle or fling
            // animations can finish.
            if (i < points.length - 1) {
                idle(step);
            }
        }
    }

    @Test
    public void wheelReportsTheItemItSettlesOn() {
        List<String> items = new ArrayList<>();
        for (int i = 0; i < 20; i++) {
            items.add("第" + i + "项");
        }
        WheelView wheel = new WheelView(context);
        wheel.setCyclic(false);
        wheel.setAdapter(new ArrayWheelAdapter<>(items));
        final List<Integer> selected = new ArrayList<>();
        wheel.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(int index) {
                selected.add(index);
            }
        });
        show(wheel, 300, ViewGroup.LayoutParams.WRAP_CONTENT);
        int height = wheel.getHeight();
        // One item is taken as a seventh of the wheel's height. c is the y of the middle row.
        float item = height / 7f;
        float c = height / 2f;

        wheel.setCurrentItem(2);
        // setCurrentItem does not fire the listener. Only a drag that settles does.
        assertTrue(selected.isEmpty());
        // Drag up by 3.3 items, hold still, release: the wheel settles 3 items further on.
        float[][] drag = new float[14][];
        // The offset grows one item per sample until it reaches 3.3, then stays there. The release
        // therefore carries no speed, and 2 + 3 = 5 after the 0.3 is rounded off.
        for (int i = 0; i < drag.length; i++) {
            drag[i] = new float[]{150, c - item * Math.min(i, 3.3f)};
        }
        gesture(wheel, 40, drag);
        // Gives the settle animation time to finish before the item is read.
        idle(600);
        assertEquals(5, wheel.getCurrentItem());
        assertEquals(1, selected.size());
        assertEquals(5, (int) selected.get(0));
    }

    @Test
    public void pullListReportsARefreshAndCompletes() {
        PullListView pull = new PullListView(context);
        show(pull, 480, 800);
        final List<Boolean> pulls = new ArrayList<>();
        pull.setOnPullListener(new PullBase.OnPullListener<ListView>() {
            @Override
            public void onPull(PullBase<ListView> view, boolean isHeader) {
                pulls.add(isHeader);
            }
        });
        // A 500 px drag downward. The last point repeats, so the release comes with no further
        // movement.
        gesture(pull, 20, new float[]{240, 100}, new float[]{240, 130}, new float[]{240, 300},
                new float[]{240, 600}, new float[]{240, 600});
        idle(500);
        assertEquals(1, pulls.size());
        assertTrue(pulls.get(0));
        assertTrue(pull.isRefreshing());
        // While refreshing, the header stays shown, which leaves the scroll negative.
        assertTrue(pull.getScrollY() < 0);

        pull.complete();
        idle(500);
        // After complete() and the reset animation, the state is RESET and the scroll is back at
        // 0.
        assertEquals(PullBase.State.RESET, pull.getState());
        assertEquals(0, pull.getScrollY());

        // Pulling up at the end of the (empty) list refreshes from the footer.
        gesture(pull, 20, new float[]{240, 700}, new float[]{240, 670}, new float[]{240, 400},
                new float[]{240, 100}, new float[]{240, 100});
        idle(500);
        assertEquals(2, pulls.size());
        assertEquals(false, pulls.get(1));
    }

    @Test
    public void photoViewZoomsOnDoubleTapAndReportsTaps() {
        PhotoView photo = new PhotoView(context);
        photo.setImageDrawable(new BitmapDrawable(context.getResources(), Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888)));
        show(photo, 400, 400);
        final List<float[]> taps = new ArrayList<>();
        photo.setOnViewTapListener(new PhotoViewAttach.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                taps.add(new float[]{x, y});
            }
        });
        assertEquals(1f, photo.getScale(), 0.01f);

        // Two taps about 90 ms apart at the same point form a double tap, which zooms past 2×.
        gesture(photo, 30, new float[]{200, 200}, new float[]{200, 200});
        idle(60);
        gesture(photo, 30, new float[]{200, 200}, new float[]{200, 200});
        idle(500);
        assertTrue(photo.getScale() > 2f);
        // Taps that formed a double tap are not reported as a single tap.
        assertTrue(taps.isEmpty());

        photo.reset();
        assertEquals(1f, photo.getScale(), 0.01f);
        gesture(photo, 30, new float[]{120, 220}, new float[]{120, 220});
        // Waiting past the double-tap window lets the lone tap be reported in view coordinates, x
        // = 120.
        idle(500);
        assertEquals(1, taps.size());
        assertEquals(120f, taps.get(0)[0], 0.1f);
    }
}
