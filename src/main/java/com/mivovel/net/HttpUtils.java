/*
 * Singleton wrapper around one OkHttpClient with 100-second timeouts and an in-memory, per-host
 * cookie jar. request reads the target class from the listener's generic superclass, attaches any
 * stored cookie, and enqueues the call through Callback. It then parses the result with the
 * params' parser, stores returned cookies in SQLStored when asked, and delivers the outcome
 * through finish. A Bundle flag "isOver", shared by the network callback and a delayed UI
 * runnable, suppresses the start notice when the request ends within 500 ms. requestSync runs on
 * the calling thread, and the remaining methods check connectivity.
 */
package com.mivovel.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.mivovel.FUtil;
import com.mivovel.common.Util;
import com.mivovel.io.stored.SQLStored;
import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class HttpUtils {
    private static final Object LOCK = new Object();
    private static volatile HttpUtils INSTANCE;
    /**
     * Used with TimeUnit.SECONDS, so connect, read and write each allow 100 seconds.
     */
    private static final int CONNECT_TIMEOUT = 100;
    private static final int READ_TIMEOUT = CONNECT_TIMEOUT;
    private static final int WRITE_TIMEOUT = CONNECT_TIMEOUT;
    static final String HTTP_DEFAULT_TAG = "com.mivovel.HttpTag";
    private OkHttpClient mClient;

    /**
     * Must be subclassed with a concrete type argument, because request reads that argument by
     * reflection; started and complete are optional hooks run on the UI thread.
     */
    public static abstract class OnHttpListener<T> implements HttpListener<T> {
        private Runnable started;
        private Runnable complete;

        public void started(Runnable started) {
            this.started = started;
        }

        public void complete(Runnable complete) {
            this.complete = complete;
        }

        @Override
        public void onStarted(HttpParams params) {
        }

    }

    interface HttpListener<T> {
        void onStarted(HttpParams params);

        void onComplete(HttpParams params, Header header, T result, boolean isSuccess);
    }

    public <T> Call request(final HttpParams params, final OnHttpListener<T> listener) {
        params.setTag(params.getTag() == null ? HTTP_DEFAULT_TAG : params.getTag());
        // The flag is set true on every outcome, so the delayed start notice fires only for
        // requests still running after 500 ms.
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isOver", false);
        Handler uiHander = FUtil.get().app().getUIHandler();
        uiHander.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean isOver = bundle.getBoolean("isOver");
                if (!isOver) {
                    if (listener.started != null) {
                        listener.started.run();
                    }
                    listener.onStarted(params);
                }
            }
        }, 500);//延迟一点提示

        // Example: new OnHttpListener<List<User>>(){} yields List as the class to parse and User
        // as the element type; a raw listener or a type variable breaks these casts.
        ParameterizedType type = (ParameterizedType) listener.getClass().getGenericSuperclass();
        Type actualType = type.getActualTypeArguments()[0];
        if (actualType instanceof ParameterizedType) {
            ParameterizedType ptype = (ParameterizedType) actualType;
            params.setArrayType(ptype.getActualTypeArguments()[0]);
            actualType = ptype.getRawType();
        }
        final Class<T> clazz = (Class<T>) actualType;

        // Stored cookies are looked up by the host and port of the base URL, the same key that
        // onResponse saves under.
        HttpCookie httpCookie = getCookie(params.getBaseUrl());
        Header header = params.getHeader();
        if (httpCookie != null) {
            if (header == null) {
                header = new Header();
            }
            header.setCookie(httpCookie.getCookie());
        }
        params.setHeader(header);

        Request request = params.buildRequest();
        Call call = mClient.newCall(request);
        new Callback(params) {
            @Override
            public void onFailure(final Call call, final IOException e) {
                bundle.putBoolean("isOver", true);
                params.setThrowable(e);
                finish(params, listener, null, null, false);
            }

            @Override
            public void onResponse(Call call, Object result) throws IOException {
                try {
                    T response = params.getParser().parse(result, params, clazz);
                    bundle.putBoolean("isOver", true);
                    if (response == null) {
                        if (result instanceof Response) {
                            Response res = (Response) result;
                            // A null parse of a live response during a quiet update ends here
                            // without calling the listener at all.
                            if (isQuietUpdate()) {
                                return;
                            }
                        }
                        params.setThrowable(new Exception("未知网络异常"));
                        finish(params, listener, null, null, false);
                    } else {
                        Header header = params.getParser().header(result);
                        if (header != null) {
                            // The Cookie header is used first and Set-Cookie second; the saved
                            // value is what getCookie attaches to later requests to the same host
                            // and port.
                            if (params.isSaveCookie()) {
                                String cookie = header.getCookie();
                                if (TextUtils.isEmpty(cookie)) {
                                    cookie = header.getSetCookie();
                                }
                                if (!TextUtils.isEmpty(cookie)) {
                                    HttpCookie httpCookie = new HttpCookie();
                                    httpCookie.setHost(Util.getHostAndPort(params.getBaseUrl()));
                                    httpCookie.setCookie(cookie);
                                    SQLStored.get().insert(httpCookie);
                                }
                            }
                        }
                        params.setThrowable(null);
                        finish(params, listener, header, response, true);
                    }
                } catch (Throwable e) {
                    e.printStackTrace();
                    bundle.putBoolean("isOver", true);
                    params.setThrowable(e);
                    finish(params, listener, null, null, false);
                }
            }
        }.enqueue(call);
        return call;
    }

    public HttpCookie getCookie(String host) {
        return SQLStored.get().query(HttpCookie.class, Util.getHostAndPort(host));
    }

    public void delCookie(String host) {
        SQLStored.get().delete(HttpCookie.class, Util.getHostAndPort(host));
    }

    /**
     * With thread callback on, onComplete runs on the calling network thread while the complete
     * hook is still posted to the UI; otherwise both run on the UI in that order.
     */
    private <T> void finish(final HttpParams params, final OnHttpListener<T> listener, final Header header, final T result, final boolean isSuccess) {
        Handler uiHander = FUtil.get().app().getUIHandler();
        if (params.isThreadCallback()) {
            listener.onComplete(params, header, result, isSuccess);
            uiHander.post(new Runnable() {
                @Override
                public void run() {
                    if (listener.complete != null) {
                        listener.complete.run();
                    }
                }
            });
        } else {
            uiHander.post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(params, header, result, isSuccess);
                    if (listener.complete != null) {
                        listener.complete.run();
                    }
                }
            });
        }
    }

    public Response requestSync(HttpParams params) throws Throwable {
        return requestSync(params, Response.class);
    }

    /**
     * Blocks the caller and attaches no stored cookie; Android forbids this kind of network call
     * on the main thread.
     */
    public <T> T requestSync(HttpParams params, Class<T> clazz) throws Throwable {
        Request request = params.buildRequest();
        Call call = mClient.newCall(request);
        Response response = call.execute();
        return params.getParser().parse(response, params, clazz);
    }

    /**
     * Returns true only for HTTP 200; any exception leaves the result false.
     */
    public boolean checkURL(String url) {
        boolean reachable = false;
        HttpURLConnection conn;
        try {
            //只是检测能否访问
            conn = (HttpURLConnection) new URL(url).openConnection();
            if (conn.getResponseCode() != 200) {
                reachable = false;
            } else {
                reachable = true;
            }
            conn.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Throwable e) {
        }
        return reachable;
    }

    /**
     * Returns true if any network reports CONNECTED.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager cm =
                (ConnectivityManager) FUtil.get().app().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo[] info = cm.getAllNetworkInfo();
        if (info != null) {
            for (int i = 0; i < info.length; i++) {
                if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean isUseWiFi() {
        try {
            ConnectivityManager connectMgr = (ConnectivityManager) FUtil.get().app().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = connectMgr.getActiveNetworkInfo();
            // With no active network, info is null and the resulting exception is caught, giving
            // false.
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return true;
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Double-checked locking; INSTANCE is volatile so other threads never see a half-built object.
     */
    public static HttpUtils get() {
        if (INSTANCE == null) {
            synchronized (LOCK) {
                if (INSTANCE == null) {
                    INSTANCE = new HttpUtils();
                }
            }
        }
        return INSTANCE;
    }

    private HttpUtils() {
        OkHttpClient.Builder olientBuilder = new OkHttpClient.Builder();
        olientBuilder.readTimeout(READ_TIMEOUT, TimeUnit.SECONDS);
        olientBuilder.writeTimeout(WRITE_TIMEOUT, TimeUnit.SECONDS);
        olientBuilder.connectTimeout(CONNECT_TIMEOUT, TimeUnit.SECONDS);
        // OkHttp's own response cache is turned off; caching is done by CManager in HttpParser.
        olientBuilder.cache(null);
        // Keeps cookies in memory by host, with each response replacing that host's list; this
        // store is separate from the SQLStored cookies and is lost with the process.
        olientBuilder.cookieJar(new CookieJar() {
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                cookieStore.put(url.host(), cookies);
            }

            @Override
            public List<Cookie> loadForRequest(HttpUrl url) {
                List<Cookie> cookies = cookieStore.get(url.host());
                return null == cookies ? new ArrayList<>() : cookies;
            }
        });
        mClient = olientBuilder.build();
    }

}
