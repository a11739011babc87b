/*
 * Drives a framework screen subclass under Robolectric and checks what reaches its callbacks.
 * Screen records each broadcast filter, handler message and picked picture into its got list, so
 * each test acts on a screen and then compares that list in arrival order. The picture test points
 * external storage at the camera folder's root and empties FileProvider's static root cache before
 * opening a screen. The HTTP test starts a loopback server thread that appends each request to
 * seen and holds the SMS reply on the hold latch, while await pumps the main looper until the
 * listeners have answered. The last test drives the network answer cache directly.
 */
package com.mivovel.app;

import android.Manifest;
import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.TextView;

import com.ly.buildhome.R;
import com.ly.buildhome.activity.SettingsActivity;
import com.mivovel.annotation.view.*;
import com.mivovel.data.FPath;
import com.mivovel.entity.cache.CacheEntity;
import com.mivovel.io.cache.CManager;
import com.mivovel.net.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

import java.io.*;
import java.lang.reflect.Field;
import java.net.*;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 71 to 73, 81 and 82 as the app's screens use them: broadcasts and handler, view injection, camera and
 * gallery picks with and without crop, request() through the HTTP helper with its cookie and answer stores.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseScreensJobsTest {

    /**
     * Each callback becomes one string in got, so a test checks both what arrived and in what
     * order.
     */
    public static class Screen extends FCptActivity {
        final List<String> got = new ArrayList<>();

        /**
         * Runs during setup(), so every Screen built through open() or buildActivity is already
         * listening when the test gets it.
         */
        @Override
        protected void onViewCreated(Bundle state) {
            openBroadcastReceiver();
        }

        @Override
        public void onBroadcastMessage(Context context, Intent intent, String filter) {
            // The filter is stored as delivered; a screen without a tag gets a tagged sender's
            // filter with the tag appended, as "refresh#loan" shows.
            got.add(filter);
        }

        @Override
        public void onHandlerMessage(int tag, Bundle b, int argi, int argii, Object argo, Message msg) {
            // Only tag and argi are kept: Message.obtain(null, 7, 2, 0) is recorded as "message 7
            // 2".
            got.add("message " + tag + " " + argi);
        }

        @Override
        public void onPictureSelected(String outPath, String tag) {
            // Tag first, then path, which is the shape the picture test's patterns match.
            got.add(tag + " " + outPath);
        }
    }

    /**
     * Has a ViewID field but nothing naming a layout, so injection into it must return null and
     * leave the field unset.
     */
    static class Plain {
        @ViewID(R.id.message)
        TextView message;
    }

    private static Screen open(Intent intent) {
        // setup() runs create, start and resume, so onViewCreated has run before this returns.
        return Robolectric.buildActivity(Screen.class, intent).setup().get();
    }

    @Test
    public void screensOfOneTagHearEachOthersBroadcastsAndTheirHandler() {
        Context app = RuntimeEnvironment.getApplication();
        // The first screen carries the tag "#loan" and is kept as a controller so it can be
        // destroyed later.
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class,
                new Intent(app, Screen.class).putExtra("broadcast_tag", "#loan")).setup();
        Screen a = first.get();
        // A second call on an already listening screen must not double delivery: a.got still holds
        // "refresh" only once.
        a.openBroadcastReceiver();
        a.startActivity(new Intent(a, Screen.class));
        // b is opened with the intent a really started, so anything a's startActivity adds reaches
        // b; b then hears the tagged screens' broadcast unchanged, like a.
        Screen b = open(shadowOf(a).getNextStartedActivity());
        // other has no tag, so it hears b's broadcast with "#loan" added to the filter.
        Screen other = open(new Intent(app, Screen.class));

        b.sendBroadcastMessage("refresh");
        // A broadcast of the framework's action with no filter is not a framework message.
        app.sendBroadcast(new Intent("futil.intent.action.FUTIL_BROADCAST_FRAMEWORK").setPackage(app.getPackageName()));
        a.sendMessage(Message.obtain(null, 7, 2, 0));
        // Broadcasts and the handler message are only queued; idling the main looper delivers them
        // before the asserts.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("refresh", "message 7 2"), a.got);
        assertEquals(Arrays.asList("refresh"), b.got);
        assertEquals(Arrays.asList("refresh#loan"), other.got);

        // Destroying a must stop its receiver and handler: afterwards a.got stays at two entries
        // while b still gets "close".
        first.pause().stop().destroy();
        other.sendBroadcastMessage("close");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, a.got.size());
        assertEquals("close", b.got.get(1));
    }

    @Test
    public void screensAndHoldersGetTheirLayoutAndViews() {
        // Built twice, so a second screen of the same class must also get its layout and views.
        for (int i = 0; i < 2; i++) {
            SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
            assertEquals("设置", ((TextView) settings.findViewById(R.id.tv_base_mid_title)).getText().toString());
        }
        // A holder without a layout gets nothing.
        Plain plain = new Plain();
        // inject returns null when the holder names no layout.
        assertNull(ViewInject.inject(RuntimeEnvironment.getApplication(), plain));
        assertNull(plain.message);
    }

    @Test
    public void cameraAndGalleryPicksReachTheScreenCroppedOrNot() throws Exception {
        // Robolectric keeps external storage apart from its public folders; FPath and FileProvider keep what
        // they first saw: put the storage root over the camera folder and let FileProvider reread it.
        ShadowEnvironment.setExternalStorageDirectory(new File(FPath.get().SDCARD_CAMERA).getParentFile().getParentFile().toPath());
        // FileProvider caches its path roots per authority in this private static map; emptying it
        // makes the next lookup rebuild the roots from the storage directory set above.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Opened only after the reset, so its first FileProvider use sees the new roots.
        Screen screen = open(new Intent(RuntimeEnvironment.getApplication(), Screen.class));
        ShadowActivity shadow = shadowOf(screen);

        // The camera waits for its permission, then its photo comes back as the path it was told to write.
        screen.openCamera("avatar");
        // The first launch is the permission request; the camera only follows once the result
        // comes back.
        ShadowActivity.IntentForResult ask = shadow.getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, ask.intent.getAction());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The grant is made in the shadow and then reported under the same request code, which is
        // what lets the screen go on to the camera.
        screen.onRequestPermissionsResult(ask.requestCode, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera result carries no data, so the delivered path is the one the screen chose
        // before launching, named by date and time as the pattern shows.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(screen.got.get(0).matches("avatar /.*/DCIM/Camera/IMG_\\d{8}_\\d{6}\\.jpg"));

        // A gallery pick with crop goes on to the cropper, whose output is delivered.
        Intent picked = new Intent().setData(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "house.png")));
        screen.openGalleryWithCrop(120, 90, "cover");
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, picked);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        // The width passed to openGalleryWithCrop (120) goes to the cropper as outputX.
        assertEquals(120, crop.intent.getIntExtra("outputX", 0));
        // The crop result has no data either; the screen delivers a file of the picked name under
        // a crop folder.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, null);
        assertTrue(screen.got.get(1), screen.got.get(1).matches("cover /.*/crop/house\\.png"));

        // A crop the user backs out of leaves no crop size behind: the next plain pick comes back as picked.
        screen.openGalleryWithCrop(120, 90, "cover");
        // The gallery pick for this crop is canceled, so nothing is delivered and no crop is
        // started.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        screen.openGallery("photo");
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        // The plain pick starts no crop and delivers the picked file's own path; got holding
        // exactly three entries proves the canceled pick added nothing.
        assertEquals(Arrays.asList("photo " + picked.getData().getPath()), screen.got.subList(2, 3));
        assertEquals(3, screen.got.size());
    }

    /**
     * Element type for the JSON list reply; name is filled from each object's "name" key.
     */
    public static class Item {
        String name;
    }

    /**
     * A Vector, since the server thread appends while the test thread reads.
     */
    private final List<String> seen = new Vector<>();
    /**
     * Released by the test only after it has seen the loading dialog showing.
     */
    private final CountDownLatch hold = new CountDownLatch(1);

    /** A loopback HTTP server that writes header names as given; it holds the SMS reply until hold opens. */
    private String serve() throws Exception {
        // Port 0 lets the system pick a free port; binding to loopback keeps the server local to
        // the test.
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    // The request line splits into method, path and protocol; only the first two
                    // are used.
                    String[] line = in.readLine().split(" ");
                    String cookie = "";
                    int length = 0;
                    // Headers are lowercased so matching ignores case; the loop ends at the blank
                    // line before the body.
                    for (String h = in.readLine().toLowerCase(); !h.isEmpty(); h = in.readLine().toLowerCase()) {
                        // 15 and 7 are the lengths of "content-length:" and "cookie:", so
                        // substring leaves just the value.
                        if (h.startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                        if (h.startsWith("cookie:")) cookie = h.substring(7).trim();
                    }
                    char[] body = new char[length];
                    // read may return fewer chars than asked, so this loops until length chars are
                    // in; the bodies sent here are percent-encoded ASCII, where chars and bytes
                    // agree.
                    for (int n = 0; n < length; ) n += in.read(body, n, length - n);
                    // Recorded as "METHOD path body|cookie", the form the HTTP test's asserts
                    // match.
                    seen.add(line[0] + " " + line[1] + " " + new String(body) + "|" + cookie);
                    String head = "404 Not Found\r\n", reply = "not found";
                    // && binds before ||: an SMS path waits up to five seconds for hold and gets a
                    // 404 if it never opens, an items path is answered at once, and anything else
                    // gets 404 "not found".
                    if (line[1].startsWith("/api/sms") && hold.await(5, TimeUnit.SECONDS) || line[1].startsWith("/api/items")) {
                        head = "200 OK\r\nSet-Cookie: sid=abc\r\n";
                        reply = "[{\"name\":\"甲\"},{\"name\":\"乙\"}]";
                    }
                    byte[] bytes = reply.getBytes("UTF-8");
                    // Content-Length plus Connection: close tell the client where the body ends.
                    s.getOutputStream().write(("HTTP/1.1 " + head + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    s.getOutputStream().write(bytes);
                } catch (Exception e) {
                    // Any failure, including accept on a closed socket, ends the thread.
                    return;
                }
            }
        });
        // A daemon thread, so the endless accept loop does not keep the JVM alive.
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
        // Polls for up to ten seconds, idling the main looper each time so listener callbacks
        // posted there can run.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Test
    public void postsGetsWithCookieAndCacheAndReportsABadReply() throws Exception {
        String host = serve();
        Screen screen = open(new Intent(RuntimeEnvironment.getApplication(), Screen.class));
        final List<Object> replies = new Vector<>();

        // As the register screen asks for an SMS code: a form POST with the waiting hint, no cache.
        HttpParams sms = new HttpParams(host + "/api/sms");
        sms.addParameter("phone", "13900000011");
        sms.addParameter("is_use", "1");
        sms.setRequestHint("正在请求数据 ...");
        sms.noCache();
        sms.post();
        screen.request(sms, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String result, boolean isSuccess) {
                replies.add(isSuccess + " " + result);
            }
        });
        // Advances the main looper 600 ms while the server still holds the reply, so the waiting
        // hint's dialog is up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(screen.isNetLoadingDialogShowing());
        hold.countDown();
        await(() -> replies.size() == 1);
        assertEquals("true [{\"name\":\"甲\"},{\"name\":\"乙\"}]", replies.get(0));
        assertFalse(screen.isNetLoadingDialogShowing());
        // Parameter order is not fixed, so both orders match; nothing after the bar means no
        // cookie was sent.
        assertTrue(seen.get(0), seen.get(0).matches("POST /api/sms (phone=13900000011&is_use=1|is_use=1&phone=13900000011)\\|"));

        // A list that sets a cookie; asked again within its cache time, the cache answers.
        for (int i = 0; i < 2; i++) {
            HttpParams items = new HttpParams(host + "/api/items");
            items.addParameter("page", 1);
            items.setSaveCookie(true);
            screen.request(items, new HttpUtils.OnHttpListener<List<Item>>() {
                @Override
                public void onComplete(HttpParams params, Header header, List<Item> result, boolean isSuccess) {
                    replies.add(result.size() + result.get(1).name);
                }
            });
            // Final copy for the lambda: 2 replies are awaited after the first round, 3 after the
            // second.
            final int n = i + 2;
            await(() -> replies.size() == n);
            assertEquals("2乙", replies.get(n - 1));
        }
        assertEquals(2, seen.size());
        // The Set-Cookie from the items reply is kept under the host.
        assertEquals("sid=abc", HttpUtils.get().getCookie(host).getCookie());

        // A path the server doesn't know: its text isn't the list asked for, so the call fails; the cookie goes along.
        HttpParams wrong = new HttpParams(host + "/api/itemz");
        screen.request(wrong, new HttpUtils.OnHttpListener<List<Item>>() {
            @Override
            public void onComplete(HttpParams params, Header header, List<Item> result, boolean isSuccess) {
                replies.add(isSuccess);
            }
        });
        // The 404 body "not found" cannot become a List<Item>, so the listener gets isSuccess
        // false and the params keep the error.
        await(() -> replies.size() == 4);
        assertEquals(false, replies.get(3));
        assertNotNull(wrong.getThrowable());
        // A GET sends an empty body, and the stored cookie goes with it.
        assertEquals("GET /api/itemz |sid=abc", seen.get(2));

        // A form value goes as typed: its plus and percent signs are encoded, not taken as encoding.
        HttpParams typed = new HttpParams(host + "/api/itemz");
        typed.addParameter("note", "1+1 100%");
        typed.post();
        screen.request(typed, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String result, boolean isSuccess) {
                replies.add(isSuccess);
            }
        });
        await(() -> replies.size() == 5);
        // Plus becomes %2B, space %20 and percent %25, so the server gets the text exactly as
        // typed.
        assertEquals("POST /api/itemz note=1%2B1%20100%25|sid=abc", seen.get(3));
    }

    /** Job 82 as the helper keeps answers: each with its headers and cache time; one read after its time is dropped. */
    @Test
    public void theAnswerCacheServesInTimeAndDropsExpiredAnswers() throws Exception {
        CManager net = CManager.getNet();
        String page = "http://127.0.0.1/api/news?page=";
        // Lifetimes of 1 and 60; the 1100 ms sleep below outlasts only the first.
        net.put(page + 1, "[1]", "{\"ETag\":\"a\"}", 1);
        net.put(page + 2, "[2]", "{\"ETag\":\"b\"}", 60);
        CacheEntity first = net.get(page + 1);
        assertEquals("[1] {\"ETag\":\"a\"}", first.getValue() + " " + first.getExtended());
        Thread.sleep(1100);
        // The typed read is checked before the plain one; both find the expired answer gone.
        assertNull(net.get(page + 1, String.class));
        assertNull(net.get(page + 1));
        assertEquals("[2]", net.get(page + 2, String.class));
    }
}
