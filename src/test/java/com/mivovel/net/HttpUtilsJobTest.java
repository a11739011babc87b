package com.mivovel.net;

import android.os.Bundle;
import android.os.Looper;

import com.mivovel.app.FCptActivity;
import com.mivovel.entity.cache.CacheEntity;
import com.mivovel.io.cache.CManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 81 (and 82 below): a screen's request() posts a form with its waiting hint, GETs a list that sets a cookie and is then
 * answered from the cache, sends the stored cookie on, and reports a reply it can't parse as a failure.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpUtilsJobTest {

    public static class Screen extends FCptActivity {
        @Override
        protected void onViewCreated(Bundle state) {
        }
    }

    public static class Item {
        String name;
    }

    private final List<String> seen = new Vector<>();
    private final CountDownLatch hold = new CountDownLatch(1);

    /** A loopback HTTP server that writes header names as given; it holds the SMS reply until hold opens. */
    private String serve() throws Exception {
        final ServerSocket socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String[] line = in.readLine().split(" ");
                    String cookie = "";
                    int length = 0;
                    for (String h = in.readLine(); !h.isEmpty(); h = in.readLine()) {
                        if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                        if (h.toLowerCase().startsWith("cookie:")) cookie = h.substring(7).trim();
                    }
                    char[] body = new char[length];
                    for (int n = 0; n < length; ) n += in.read(body, n, length - n);
                    seen.add(line[0] + " " + line[1] + " " + new String(body) + "|" + cookie);
                    String head = "200 OK\r\n", reply = "not found";
                    if (line[1].startsWith("/api/sms")) {
                        hold.await(5, TimeUnit.SECONDS);
                        reply = "{\"code\":200}";
                    } else if (line[1].startsWith("/api/items")) {
                        head += "Set-Cookie: sid=abc\r\n";
                        reply = "[{\"name\":\"甲\"},{\"name\":\"乙\"}]";
                    } else {
                        head = "404 Not Found\r\n";
                    }
                    byte[] bytes = reply.getBytes("UTF-8");
                    s.getOutputStream().write(("HTTP/1.1 " + head + "Content-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    s.getOutputStream().write(bytes);
                } catch (Exception e) {
                    return;
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + socket.getLocalPort();
    }

    private static void await(Callable<Boolean> condition) throws Exception {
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
        Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(screen.isNetLoadingDialogShowing());
        hold.countDown();
        await(() -> replies.size() == 1);
        assertEquals("true {\"code\":200}", replies.get(0));
        assertFalse(screen.isNetLoadingDialogShowing());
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
            final int n = i + 2;
            await(() -> replies.size() == n);
            assertEquals("2乙", replies.get(n - 1));
        }
        assertEquals(2, seen.size());
        assertEquals("sid=abc", HttpUtils.get().getCookie(host).getCookie());

        // A path the server doesn't know: its text isn't the list asked for, so the call fails; the cookie goes along.
        HttpParams wrong = new HttpParams(host + "/api/itemz");
        screen.request(wrong, new HttpUtils.OnHttpListener<List<Item>>() {
            @Override
            public void onComplete(HttpParams params, Header header, List<Item> result, boolean isSuccess) {
                replies.add(isSuccess);
            }
        });
        await(() -> replies.size() == 4);
        assertEquals(false, replies.get(3));
        assertNotNull(wrong.getThrowable());
        assertEquals("GET /api/itemz |sid=abc", seen.get(2));
    }

    /** Job 82 as the helper keeps answers: each with its headers and cache time; one read after its time is dropped. */
    @Test
    public void theAnswerCacheServesInTimeAndDropsExpiredAnswers() throws Exception {
        CManager net = CManager.getNet();
        net.put("http://127.0.0.1/api/news?page=1", "{\"page\":1}", "{\"ETag\":\"a\"}", 1);
        net.put("http://127.0.0.1/api/news?page=2", "{\"page\":2}", "{\"ETag\":\"b\"}", 60);
        CacheEntity first = net.get("http://127.0.0.1/api/news?page=1");
        assertEquals("{\"page\":1} {\"ETag\":\"a\"}", first.getValue() + " " + first.getExtended());
        Thread.sleep(1100);
        assertNull(net.get("http://127.0.0.1/api/news?page=1", String.class));
        assertNull(net.get("http://127.0.0.1/api/news?page=1"));
        assertEquals("{\"page\":2}", net.get("http://127.0.0.1/api/news?page=2", String.class));
    }
}
