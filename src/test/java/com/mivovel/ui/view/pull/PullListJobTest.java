package com.mivovel.ui.view.pull;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.NoticeListActivity;
import com.ly.buildhome.model.home.NoticeModel;
import com.mivovel.ui.view.pull.base.PullBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 80 on the notice list: the adapter shows one row per notice; a short pull springs back without a
 * refresh, a full pull shows the app's header labels, refreshes and completes.
 */
@RunWith(RobolectricTestRunner.class)
public class PullListJobTest {

    private static void pull(View view, int distance) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, 100 + distance * i / 10, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 100 + distance, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void showsTheNoticesAndRefreshesOnlyOnAFullPull() {
        ArrayList<NoticeModel> notices = new ArrayList<>();
        for (String title : new String[]{"春节放假通知", "系统升级公告"}) {
            notices.add(new Gson().fromJson("{\"title\":\"" + title + "\",\"updated_at\":\"2019-01-20\"}", NoticeModel.class));
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeListActivity.class).putExtra("notice_list", notices);
        NoticeListActivity screen = Robolectric.buildActivity(NoticeListActivity.class, intent).setup().get();
        PullListView list = (PullListView) screen.getPullView();
        ListView rows = list.getPullView();
        assertEquals(2, rows.getAdapter().getCount());
        View row = rows.getAdapter().getView(1, null, rows);
        assertEquals("系统升级公告", ((TextView) row.findViewById(R.id.tv_notice_title)).getText().toString());

        final List<PullBase.State> states = new ArrayList<>();
        final List<String> labels = new ArrayList<>();
        list.setOnPullEventListener(new PullBase.OnPullEventListener<ListView>() {
            @Override
            public void onPullEvent(PullBase<ListView> view, PullBase.State state, boolean isHeader) {
                states.add(state);
                labels.add(((TextView) view.findViewById(R.id.info)).getText().toString());
            }
        });
        pull(list, 30);
        assertEquals(Arrays.asList(PullBase.State.PULL_TO_REFRESH, PullBase.State.RESET), states);

        states.clear();
        labels.clear();
        pull(list, 600);
        assertEquals(Arrays.asList(PullBase.State.PULL_TO_REFRESH, PullBase.State.RELEASE_TO_REFRESH,
                PullBase.State.REFRESHING, PullBase.State.RESET), states);
        assertEquals(Arrays.asList("下拉刷新数据", "松手刷新数据", "正在刷新数据"), labels.subList(0, 3));
        assertEquals(0, list.getScrollY());
    }
}
