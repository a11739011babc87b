package com.ly.buildhome.jobs;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.TextView;

import com.ly.buildhome.AppTest;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.HouseDetailsActivity;
import com.ly.buildhome.activity.MainActivity;
import com.ly.buildhome.util.PerfHelper;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import com.zhy.http.okhttp.OkHttpUtils;

import okhttp3.Dispatcher;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the Home and house job tests do as a user: start the app, tap what a screen shows, read its toasts. */
final class HouseKit {
    /**
     * Only static helpers; never instantiated.
     */
    private HouseKit() {
    }

    /** A first start in 重庆: the fix stores the city, then the user pulls the Home tab down. */
    static MainActivity home() {
        AppTest.locateInChongqing();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for the stored city so the pull below happens after the location fix, as the class
        // comment orders them.
        AppTest.await(() -> !PerfHelper.getStringData("current_city").isEmpty());
        AppTest.pullDown(main.findViewById(R.id.home_fragment_pull_refresh_layout));
        // The Home list is taken as loaded once a price in 万元 shows.
        AppTest.await(() -> AppTest.texts(main).contains("万元"));
        return main;
    }

    /** Registers a user of the test's own through the server, as the register screen does, and logs in. */
    static void newUser(String phone) {
        try {
            OkHttpClient http = new OkHttpClient();
            Request sms = new Request.Builder().url(AppTest.host() + "/api/index/sendSms")
                    .post(new FormBody.Builder().add("phone", phone).add("is_use", "1").build()).build();
            String code;
            try (Response response = http.newCall(sms).execute()) {
                // A reply without data.sms_code throws, and the catch below turns that into a test
                // failure.
                code = new JSONObject(response.body().string()).getJSONObject("data").getString("sms_code");
            }
            Request register = new Request.Builder().url(AppTest.host() + "/api/user/register")
                    .post(new FormBody.Builder().add("phone", phone).add("code", code).add("password", AppTest.PASSWORD).build()).build();
            // The registration reply is closed without being read or checked.
            http.newCall(register).execute().close();
        } catch (Exception e) {
            // Wraps network and JSON errors so callers need no throws clause and the test fails at
            // this point.
            throw new AssertionError(e);
        }
        AppTest.login(true, phone);
    }

    /** Opens a house's details as the lists do, and collects it if asked. */
    static HouseDetailsActivity see(String houseId, boolean collect) {
        final HouseDetailsActivity details = Robolectric.buildActivity(HouseDetailsActivity.class,
                new Intent().putExtra("house_id", houseId)).setup().get();
        // The floors text is filled only once the details answer has arrived.
        AppTest.await(() -> ((TextView) details.findViewById(R.id.tv_house_details_floors)).getText().length() > 0);
        if (collect) {
            tap(details.findViewById(R.id.rl_collect_action));
            // 取消收藏 showing means the collect request succeeded.
            AppTest.await(() -> AppTest.texts(details).contains("取消收藏"));
        }
        return details;
    }

    /** Waits until no request is under way and their answers (and the requests those start) have reached the main thread. */
    static void settle() {
        final Dispatcher calls = OkHttpUtils.getOkHttpClient().dispatcher();
        AppTest.await(() -> {
            // Runs posted work first, so callbacks that start requests have started them before
            // the count is read.
            shadowOf(Looper.getMainLooper()).idle();
            if (calls.runningCallsCount() + calls.queuedCallsCount() > 0) {
                return false;
            }
            // Delivered answers may post work that starts further requests, so idle again and
            // count once more before settling.
            shadowOf(Looper.getMainLooper()).idle();
            return calls.runningCallsCount() + calls.queuedCallsCount() == 0;
        });
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The topmost visible view of a screen's windows (the screen, its dialogs and popups) whose text is the given one. */
    static View find(Activity screen, String text) {
        // Lets dialogs, popups and toasts whose showing was posted get onto the screen first.
        idle(20);
        View found = null;
        WindowManagerGlobal windows = WindowManagerGlobal.getInstance();
        for (String name : windows.getViewRootNames()) {
            View root = windows.getRootView(name);
            Context owner = root.getContext();
            // Dialog and popup windows carry wrapped contexts; unwrapping to the Activity tells
            // which screen owns the window.
            while (owner instanceof ContextWrapper && !(owner instanceof Activity)) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Later window roots overwrite earlier hits, so the last match in root order is
            // returned. Windows of other activities are ignored.
            View hit = owner == screen || root == screen.getWindow().getDecorView() ? AppTest.find(root, text) : null;
            if (hit != null) {
                found = hit;
            }
        }
        return found;
    }


    /** Taps the view showing the text where a finger would: on it or on the nearest clickable view around it. */
    static void tap(Activity screen, String text) {
        View view = find(screen, text);
        assertNotNull("nothing shows " + text, view);
        tap(view);
    }

    static void tap(View view) {
        // Climbs to the nearest clickable ancestor. List rows are clicked through their
        // AdapterView, because a plain click on a row would not reach the list's item listener.
        while (!view.isClickable() && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean shows(Activity screen, String text) {
        return find(screen, text) != null;
    }

    /** Taps the banner's page of the given index (of size pages), as the user does after swiping to it. */
    static void tapBanner(View bannerLayout, int size, int index) {
        ViewPager pager = (ViewPager) ((ViewGroup) bannerLayout).getChildAt(0);
        // Moves to the given index within the current round of pages. For example, with current
        // item 502, size 5 and index 3: 502 - 2 + 3 = 503.
        pager.setCurrentItem(pager.getCurrentItem() - pager.getCurrentItem() % size + index, false);
        // Runs the layout the page change posted, so the children's positions below are current.
        idle(0);
        for (int i = 0; i < pager.getChildCount(); i++) {
            // The page shown is the child whose left edge equals the pager's scroll.
            if (pager.getChildAt(i).getLeft() == pager.getScrollX()) {
                tap(pager.getChildAt(i));
                return;
            }
        }
        throw new AssertionError("no banner page shown");
    }

    /** A finger drags the list up from its bottom, asking for the next page. */
    static void pullUp(View view) {
        // Down at y 600, then ten moves 50 px apart at 10 ms steps up to y 100, then up at 120 ms:
        // a 500 px drag upward.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 600, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 600 - 50 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    /** The texts of the last toast shown. */
    static String toast() {
        return AppTest.toast();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView) {
            out.append(((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * Only screens built by next() are kept here, and back() works only on those; any other screen
     * gives a null controller.
     */
    private static final Map<Activity, ActivityController<?>> SCREENS = new HashMap<>();

    /** The screen the app started from this one, built as Android would. */
    static <T extends Activity> T next(Activity from, Class<T> screen) {
        // This takes the intent off the queue, so a second call sees the next started screen.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        SCREENS.put(controller.get(), controller);
        return controller.get();
    }

    /** The user leaves the screen with the back key (or it has finished itself): Android ends it. */
    static void back(Activity screen) {
        if (!screen.isFinishing()) {
            screen.onBackPressed();
        }
        // Fails when the screen handles back without finishing.
        assertTrue(screen.isFinishing());
        // Android's order for ending a screen: pause, stop, destroy.
        SCREENS.remove(screen).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
