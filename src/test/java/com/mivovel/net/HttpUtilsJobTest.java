package com.mivovel.net;

import android.os.Bundle;
import android.os.Looper;

import com.mivovel.app.FCptActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Job 81: a screen's request() posts a form with its waiting hint, GETs a list that sets a cookie and is then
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

    /** A loopback HTTP/1.1 server that keeps header names as written; it holds the replies while hold is closed. */
    static class Server extends Thread {
        final ServerSocket socket;
        final List<String> seen = Collections.synchronizedList(new ArrayList<String>());
        final CountDownLatch hold = new CountDownLatch(1);

        Server() throws Exception {
            socket = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            setDaemon(true);
            start();
        }

        String url(String path) {
            return "http://127.0.0.1:" + socket.getLocalPort() + path;
        }

        @Override
        public void run() {
            while (true) {
                try (Socket s = socket.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
                    String line = in.readLine();
                    String cookie = "";
                    int length = 0;
                    for (String h = in.readLine(); h != null && !h.isEmpty(); h = in.readLine()) {
                        if (h.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(h.substring(15).trim());
                        if (h.toLowerCase().startsWith("cookie:")) cookie = h.substring(7).trim();
                    }
                    char[] body = new char[length];
                    for (int n = 0; n < length; ) n += in.read(body, n, length - n);
                    String path = line.split(" ")[1];
                    seen.add(line.split(" ")[0] + " " + path + " " + new String(body) + "|" + cookie);
                    String status = "200 OK", extra = "", reply;
                    if (path.startsWith("/api/sms")) {
                        hold.await(5, TimeUnit.SECONDS);
                        reply = "{\"code\":200,\"msg\":\"ok\"}";
                    } else if (path.startsWith("/api/items")) {
                        extra = "Set-Cookie: sid=abc\r\n";
                        reply = "[{\"name\":\"甲\"},{\"name\":\"乙\"}]";
                    } else {
                        status = "404 Not Found";
                        reply = "not found";
                    }
                    byte[] bytes = reply.getBytes("UTF-8");
                    OutputStream out = s.getOutputStream();
                    out.write(("HTTP/1.1 " + status + "\r\n" + extra + "Content-Length: " + bytes.length
                            + "\r\nConnection: close\r\n\r\n").getBytes("UTF-8"));
                    out.write(bytes);
                    out.flush();
                } catch (Exception e) {
                    return;
                }
            }
        }
    }

    static class Reply<T> {
        T result;
        Boolean ok;
    }

    private Server server;

    @After
    public void stop() throws Exception {
        server.socket.close();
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
        server = new Server();
        final Screen screen = Robolectric.buildActivity(Screen.class).setup().get();

        // As the register screen asks for an SMS code: a form POST with the waiting hint, no cache.
        HttpParams sms = new HttpParams(server.url("/api/sms"));
        sms.addParameter("phone", "13900000011");
        sms.addParameter("is_use", "1");
        sms.setRequestHint("正在请求数据 ...");
        sms.noCache();
        sms.post();
        final Reply<String> smsReply = new Reply<>();
        screen.request(sms, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String result, boolean isSuccess) {
                smsReply.result = result;
                smsReply.ok = isSuccess;
            }
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(screen.isNetLoadingDialogShowing());
        server.hold.countDown();
        await(() -> smsReply.ok != null);
        assertTrue(smsReply.ok);
        assertEquals("{\"code\":200,\"msg\":\"ok\"}", smsReply.result);
        assertFalse(screen.isNetLoadingDialogShowing());
        assertTrue(server.seen.get(0), server.seen.get(0).matches("POST /api/sms (phone=13900000011&is_use=1|is_use=1&phone=13900000011)\\|"));

        // A list that sets a cookie; asked again within its cache time, the cache answers.
        final List<List<Item>> lists = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            HttpParams items = new HttpParams(server.url("/api/items"));
            items.addParameter("page", 1);
            items.setSaveCookie(true);
            screen.request(items, new HttpUtils.OnHttpListener<List<Item>>() {
                @Override
                public void onComplete(HttpParams params, Header header, List<Item> result, boolean isSuccess) {
                    lists.add(result);
                }
            });
            final int n = i + 1;
            await(() -> lists.size() == n);
            assertEquals(2, lists.get(i).size());
            assertEquals("乙", lists.get(i).get(1).name);
        }
        assertEquals(2, server.seen.size());
        assertEquals("sid=abc", HttpUtils.get().getCookie(server.url("/")).getCookie());

        // A path the server doesn't know: its text isn't the list asked for, so the call fails; the cookie goes along.
        HttpParams wrong = new HttpParams(server.url("/api/itemz"));
        final Reply<List<Item>> wrongReply = new Reply<>();
        screen.request(wrong, new HttpUtils.OnHttpListener<List<Item>>() {
            @Override
            public void onComplete(HttpParams params, Header header, List<Item> result, boolean isSuccess) {
                wrongReply.ok = isSuccess;
            }
        });
        await(() -> wrongReply.ok != null);
        assertFalse(wrongReply.ok);
        assertNotNull(wrong.getThrowable());
        assertEquals("GET /api/itemz |sid=abc", server.seen.get(2));
    }
}
