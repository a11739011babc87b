package com.ly.buildhome;

import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ly.buildhome.util.PerfHelper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import server.ApiServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the app's job tests share: the server replacement on loopback (one per JVM, the app pointed at it through
 * buildhome.host before HostAddress loads), the device's location fix, waiting for the main thread's HTTP
 * callbacks, logging in and reading a screen's texts.
 */
public final class AppTest {
    public static final String PASSWORD = "abc12345";
    public static final String USER_PHONE = "13900000003";
    public static final String AGENT_PHONE = "13800000005";

    static {
        // This runs on the first use of AppTest, so a test must touch this class before the app
        // reads buildhome.host. A host that is already set, from the command line or an earlier
        // load, is kept.
        if (System.getProperty("buildhome.host") == null) {
            System.setProperty("buildhome.host", ApiServer.start(0).baseUrl());
        }
    }

    private AppTest() {
    }

    public static String host() {
        return System.getProperty("buildhome.host");
    }

    /** A fix in 重庆市南岸区 that the location client and the geocoder report. */
    public static void locateInChongqing() {
        // Both location permissions are granted so that the app's permission checks pass before it
        // asks for a fix.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // HostGeocoder answers every position with this address, so the coordinates below only
        // need to be a plausible point.
        HostGeocoder.set("重庆市", "重庆市", "南岸区");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(29.523);
        fix.setLongitude(106.567);
        fix.setTime(System.currentTimeMillis());
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before the fix is simulated, so the app sees an available provider.
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).simulateLocation(fix);
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive there from OkHttp's threads. */
    public static void await(Callable<Boolean> condition) {
        // Ten-second limit. Each turn advances the main looper 20 ms and sleeps 20 ms of real
        // time, so OkHttp's threads can post their answers.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out waiting on the main thread");
                }
                // The main thread's clock moves with the wait, so frames and delayed posts run as on a device.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(20);
            }
        } catch (AssertionError e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Logs in through the server as the login screen does and stores what it stores. */
    public static void login(boolean user, String phone) {
        try {
            // Uses its own OkHttpClient rather than the app's. A reply without "data" or one of
            // the fields below fails the test.
            Request request = new Request.Builder()
                    .url(host() + (user ? "/api/user/login" : "/api/agent/login"))
                    .post(new FormBody.Builder().add("phone", phone).add("password", PASSWORD).build())
                    .build();
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONObject data = new JSONObject(response.body().string()).getJSONObject("data");
                // Type and token are joined by one space: token_type "T" and access_token "X"
                // store "T X".
                PerfHelper.setInfo("user_token", data.getString("token_type") + " " + data.getString("access_token"));
                PerfHelper.setInfo("rong_token", data.getJSONObject("userInfo").getString("ry_token"));
                // true for a user login, false for an agent login.
                PerfHelper.setInfo("user_flag", user);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** A finger pulls the view down from its top, as a user asks a pull-to-refresh list for new data. */
    public static void pullDown(View view) {
        // The view gets the events directly, as if it were the root. Ten moves of 50 px take y
        // from 100 to 600 between 10 ms and 100 ms, and the up comes at 600 at 120 ms.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(0, i * 10, MotionEvent.ACTION_MOVE, 100, 100 + 50 * i, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 120, MotionEvent.ACTION_UP, 100, 600, 0));
    }

    /** The text of the latest toast (the framework's own toast view, or a plain one), "" when none. */
    public static String toast() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return "";
        }
        // A toast whose view holds the message id reports that view's text. Otherwise, including
        // when there is no view, the shadow's recorded text is used.
        TextView message = toast.getView() == null ? null : (TextView) toast.getView().findViewById(com.mivovel.R.id.message);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }

    /** The first visible view under root whose text is the given one, or null. */
    public static View find(View view, String text) {
        // A hidden or gone view hides its whole subtree. Matching is exact and depth-first, so
        // "重庆" does not match "重庆市", and the first hit in child order wins.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View hit = find(((ViewGroup) view).getChildAt(i), text);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return null;
    }

    /** The texts a screen shows, in layout order. */
    public static String texts(Activity activity) {
        StringBuilder out = new StringBuilder();
        collect(activity.getWindow().getDecorView(), out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        // Same visibility rule as find. Empty texts are skipped, and each text is followed by a
        // newline.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
