/*
 * Turns either a cached entry (any object whose class carries the CACHE annotation, handled as a
 * CacheEntity) or an OkHttp Response into the type the caller asks for: JSONArray, JSONObject,
 * String, File, a JSON-annotated class, or a List, ArrayList or IndexList. parse picks parseCache
 * or parseResponse. parseResponse also writes the body back to the network cache when params allow
 * it, and for File it runs downloadFile. downloadFile streams the body into a RandomAccessFile and
 * can start a DownloadProgressThread that reports to the UI handler once per second. Resumable
 * downloads share state through the "down_progress" cache under params.getKey(): the thread saves
 * the byte count, downloadFile seeks to it on the next run and deletes it after a full read.
 */
package com.mivovel.net;

import android.text.TextUtils;

import com.mivovel.FUtil;
import com.mivovel.annotation.CACHE;
import com.mivovel.annotation.JSON;
import com.mivovel.common.FLog;
import com.mivovel.common.IndexList;
import com.mivovel.entity.ProgressInfo;
import com.mivovel.entity.cache.CacheEntity;
import com.mivovel.io.IOUtils;
import com.mivovel.io.cache.CManager;
import okhttp3.Headers;
import okhttp3.Response;
import com.mivovel.common.FGson;
import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HttpParser implements HttpParserInterface {
    /**
     * One shared instance is enough, because the class keeps no instance state.
     */
    public static final HttpParser DEFAULT = new HttpParser();

    @Override
    public <T> T parse(Object response, HttpParams params, Class<T> clazz) throws Throwable {
        if (response == null) {
            throw new RuntimeException("response is NULL:" + response);
        }
        if (clazz == null) {
            throw new RuntimeException("entity is NULL:" + clazz);
        }
        T result;
        // The source kind is chosen by the annotation on the runtime class, not by instanceof; any
        // object without CACHE is cast to Response.
        if (response.getClass().getAnnotation(CACHE.class) != null) {
            result = parseCache((CacheEntity) response, params, clazz);
        } else {
            result = parseResponse((Response) response, params, clazz);
        }
        return result;
    }

    @Override
    public Header header(Object response) {
        String headerString;
        Header header = new Header();
        // Both sources end up as one JSON string of name/value pairs, so a single Gson decode
        // below serves cached and live headers alike.
        if (response.getClass().getAnnotation(CACHE.class) != null) {
            headerString = ((CacheEntity) response).getExtended();
        } else {
            headerString = toJsonString(((Response) response).headers());
        }
        // An empty header string yields null rather than an empty Header, so callers must
        // null-check.
        if (TextUtils.isEmpty(headerString)) {
            header = null;
        } else {
            HashMap<String, String> headerMap = FGson.get().fromJson(headerString, new TypeToken<HashMap<String, String>>() {
            }.getType());
            header.setHeaders(headerMap);
        }
        return header;
    }

    /**
     * Each branch reads the text from the file named by the entry's value when isMapping() is
     * true, and otherwise uses the value itself; every result is logged with isCache true.
     */
    private static <T> T parseCache(CacheEntity cache, HttpParams params, Class<T> clazz) throws Throwable {
        T result;
        if (JSONArray.class.equals(clazz)) {
            String cacheResult;
            if (cache.isMapping()) {
                cacheResult = IOUtils.readString(cache.getValue());
            } else {
                cacheResult = cache.getValue();
            }
            logResult(params, cacheResult, true);
            result = (T) new JSONArray(cacheResult);
        } else if (JSONObject.class.equals(clazz)) {
            String cacheResult;
            if (cache.isMapping()) {
                cacheResult = IOUtils.readString(cache.getValue());
            } else {
                cacheResult = cache.getValue();
            }
            logResult(params, cacheResult, true);
            result = (T) new JSONObject(cacheResult);
        } else if (String.class.equals(clazz)) {
            if (cache.isMapping()) {
                result = (T) IOUtils.readString(cache.getValue());
            } else {
                result = (T) cache.getValue();
            }
            logResult(params, (String) result, true);
        } else if (File.class.equals(clazz)) {
            // A mapped entry's value is itself the file path, so it is returned without being
            // read; an unmapped entry cannot stand for a file.
            if (cache.isMapping()) {
                result = (T) new File(cache.getValue());
            } else {
                throw new RuntimeException("Error cache");
            }
        } else {
            // Any other target must carry JSON or be one of the list classes; anything else is
            // rejected before the cache is read.
            JSON json = clazz.getAnnotation(JSON.class);
            boolean isList = isList(clazz);
            if (json == null && !isList) {
                throw new RuntimeException("Not support this class type:" + clazz);
            }
            String cacheResult;
            if (cache.isMapping()) {
                cacheResult = IOUtils.readString(cache.getValue());
            } else {
                cacheResult = cache.getValue();
            }
            logResult(params, cacheResult, true);
            // For list targets the element type comes from params.getArrayType(), which
            // HttpUtils.request takes from the listener's generic argument.
            if (isList) {
                result = parseArray(params, clazz, cacheResult);
            } else {
                result = FGson.get().fromJson(cacheResult, clazz);
            }
        }
        return result;
    }

    private static <T> T parseResponse(Response response, HttpParams params, Class<T> clazz) throws Throwable {
        T result;
        // Headers are serialized once up front so every branch can store them alongside the body.
        String responseHead = toJsonString(response.headers());
        if (JSONArray.class.equals(clazz)) {
            // body().string() consumes the body, so each branch reads it exactly once.
            String responseStr = response.body().string();
            logResult(params, responseStr, false);
            result = (T) new JSONArray(responseStr);
            // The put comes after the JSON constructor, so a body that is not valid JSON throws
            // and is never cached.
            if (params.isUseCache()) {
                CManager.getNet().put(params.getKey(), responseStr, responseHead, params.getMaxCache());
            }
        } else if (JSONObject.class.equals(clazz)) {
            String responseStr = response.body().string();
            logResult(params, responseStr, false);
            result = (T) new JSONObject(responseStr);
            if (params.isUseCache()) {
                CManager.getNet().put(params.getKey(), responseStr, responseHead, params.getMaxCache());
            }
        } else if (String.class.equals(clazz)) {
            String responseStr = response.body().string();
            logResult(params, responseStr, false);
            result = (T) responseStr;
            // Empty strings are returned to the caller but not cached.
            if (params.isUseCache() && !TextUtils.isEmpty(responseStr)) {
                CManager.getNet().put(params.getKey(), responseStr, responseHead, params.getMaxCache());
            }
        } else if (File.class.equals(clazz)) {
            logResult(params, params.getDownloadPath(), false);
            File file = new File(params.getDownloadPath());
            String pathFile = file.getAbsolutePath();
            // downloadFile returns 0 on success, -1 on failure and -2 when reading or writing
            // breaks mid-stream.
            int isSuccess = downloadFile(params, response, pathFile);
            if (isSuccess == -1) {
                if (!params.isSupportBreakpoint()) {
                    file.delete();//如果不支持断点则每次下载都要删除重装
                    //如果支持断点则保留文件,下次从这里下载
                }
                throw new IOException("Download fail.");
            } else if (isSuccess == -2) {
                if (!params.isSupportBreakpoint()) {
                    file.delete();
                }
                throw new IOException("Canceled");
            }
            result = (T) file;
            // A finished download is always recorded, whatever isUseCache() says, with
            // Integer.MAX_VALUE as its limit.
            CManager.getNet().put(params.getKey(), file, responseHead, Integer.MAX_VALUE);
        } else {
            JSON json = clazz.getAnnotation(JSON.class);
            boolean isList = isList(clazz);
            if (json == null && !isList) {
                throw new RuntimeException("Not support this class type:" + clazz);
            }
            String responseStr = response.body().string();
            // Here the body is cached before decoding, so what is stored does not depend on Gson
            // accepting it.
            if (params.isUseCache() && !TextUtils.isEmpty(responseStr)) {
                CManager.getNet().put(params.getKey(), responseStr, responseHead, params.getMaxCache());
            }
            logResult(params, responseStr, false);
            if (isList) {
                result = parseArray(params, clazz, responseStr);
            } else {
                result = FGson.get().fromJson(responseStr, clazz);
            }
        }
        return result;
    }

    /**
     * Builds one entry per header name; OkHttp's Headers.get returns the last value of a repeated
     * header, so only that one is kept.
     */
    private static String toJsonString(Headers headers) {
        HashMap<String, String> map = new HashMap<>();
        for (String name : headers.names()) map.put(name, headers.get(name));
        return FGson.get().toJson(map);
    }

    private static void logResult(HttpParams params, String result, boolean isCache) {
        FLog.d("request: \ntag: " + params.getTag() + "\nurl: " + params.getParamsUrl() + "\nresult: " + result + "\nisCache: " + isCache);
    }


    /**
     * Returns 0 on success, -1 for setup errors or a connection reset, and -2 for any other
     * IOException during the copy; parseResponse turns these into "Download fail." or "Canceled".
     */
    public static int downloadFile(HttpParams params, Response response, String filePath) {
        int state = 0;//成功下载
        DownloadProgressThread progressThread = null;
        RandomAccessFile raf = null;
        BufferedInputStream bis = null;
        try {
            IOUtils.newFile(filePath);
            bis = new BufferedInputStream(response.body().byteStream());
            byte[] buffer = new byte[1024];//缓冲数组1kB
            File outputFile = new File(filePath);
            IOUtils.newFile(outputFile.getPath());

            // OkHttp reports -1 when the length is unknown; the Math.max below keeps setLength
            // from getting a negative size.
            long contentLength = response.body().contentLength();
            raf = new RandomAccessFile(outputFile, "rw");
            // A non-empty file with breakpoint support is being resumed, so its current length is
            // used as the total. Any other file is set to the server's contentLength ahead of time.
            long bytes = outputFile.length();//已经下载的文件大小
            // Example: if an earlier run pre-sized the file to 8000 bytes, raf.length() is 8000,
            // so the total stays 8000 even when this response only carries the remaining part.
            if (bytes > 0 && params.isSupportBreakpoint()) {
                contentLength = raf.length();//如果文件大小不等于0则取文件大小
            } else {
                raf.setLength(Math.max(contentLength, 0));//先制造一个无数据的假文件，实际数据为0
            }
            long downloadBytes = 0;//已下载数据长度

            // The saved offset is stored as text; a value that does not parse throws and falls to
            // the outer catch, giving -1.
            String downloadBytesStr = CManager.newManager("down_progress").get(params.getKey(), String.class);
            if (downloadBytesStr == null) {
                downloadBytes = 0;
            } else {
                downloadBytes = Long.parseLong(downloadBytesStr);
            }
            // Without breakpoint support, writing always starts at offset 0.
            if ((downloadBytes > 0) && params.isSupportBreakpoint()) {
                raf.seek(downloadBytes);
            }
            if (params.isDownloadProgress()) {
                progressThread = new DownloadProgressThread(params);
                // Progress figures are ints, so the total and offset must fit in int range for the
                // display to be right.
                progressThread.setTotal((int) contentLength);//为了显示当前点接着开始
                progressThread.setCurrent((int) downloadBytes);//为了显示当前点接着开始
                progressThread.start();
            }
            try {
                int len;
                while ((len = bis.read(buffer)) != -1) {
                    raf.write(buffer, 0, len);
                    if (progressThread != null) {
                        // The count only advances while a progress thread exists, since it is used
                        // for nothing else.
                        downloadBytes += len;
                        progressThread.setCurrent((int) downloadBytes);
                    }
                }
                // Deleting the saved offset after a complete read makes the next download of this
                // key start from zero.
                CManager.newManager("down_progress").delete(params.getKey());
            } catch (IOException e) {
                if (!params.isSupportBreakpoint()) {
                    new File(filePath).delete();
                }
                state = -2;
                // Only this exact message counts as a failure (-1); any other IOException during
                // the copy stays -2.
                if ("recvfrom failed: ECONNRESET (Connection reset by peer)".equals(e.getMessage())) {
                    state = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            state = -1;
        } finally {
            if (progressThread != null) {
                progressThread.cancel();
            }
            closeQuietly(raf);
            closeQuietly(bis);
        }
        return state;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Only these three exact classes match; subclasses are not treated as lists.
     */
    private static boolean isList(Class clazz) {
        return List.class.equals(clazz) || ArrayList.class.equals(clazz) || IndexList.class.equals(clazz);
    }

    /**
     * Gson first decodes into raw maps, then each map is re-serialized and decoded into
     * params.getArrayType(); for example, [{"id":1}] with User as the array type becomes a list
     * holding one User. Every element is assumed to be a JSON object.
     */
    private static <T> T parseArray(HttpParams params, Class<T> clazz, String jsonArray) {
        Object result;
        List<LinkedTreeMap> list = (List<LinkedTreeMap>) FGson.get().fromJson(jsonArray, clazz);
        List<Object> arrayList = createList(clazz);
        for (LinkedTreeMap jsonObj : list) {
            Object obj = FGson.get().fromJson(FGson.get().toJson(jsonObj), params.getArrayType());
            arrayList.add(obj);
        }
        result = arrayList;
        return (T) result;
    }

    /**
     * Returns an IndexList for IndexList and an ArrayList for List or ArrayList, matching what the
     * caller asked for.
     */
    private static List createList(Class clazz) {
        List result;
        if (IndexList.class.equals(clazz)) {
            result = new IndexList();
        } else {
            result = new ArrayList();
        }
        return result;
    }


    /**
     * A daemon thread that turns the counters set by downloadFile into a ProgressInfo once per
     * second; only canceled is volatile.
     */
    static class DownloadProgressThread extends Thread {
        int total;
        int current;
        int preCurrent;
        boolean isRunning;
        volatile boolean canceled;
        HttpParams mHttpParams;

        DownloadProgressThread(HttpParams httpParams) {
            mHttpParams = httpParams;
            setDaemon(true);
        }

        /**
         * The canceled flag stops the loop even if cancel comes before run has set isRunning; the
         * interrupt cuts the one-second sleep short.
         */
        void cancel() {
            canceled = true;
            if (isRunning) {
                isRunning = false;
                interrupt();
            }
        }

        @Override
        public void run() {
            super.run();
            isRunning = true;
            while (isRunning && !canceled) {
                int percent;
                if (total > 0) {
                    // Multiplying with 100L avoids int overflow: current 30,000,000 of total
                    // 40,000,000 gives 3,000,000,000 before dividing, and 75 after.
                    percent = (int) (current * 100L / total);
                } else {
                    percent = 0;
                }
                int speed = 0;
                if (preCurrent > 0 && preCurrent != current) {
                    // Speed is the KB added since the last one-second tick; it is 0 on the first
                    // tick because preCurrent is still 0. Example: preCurrent 1,048,576 and
                    // current 2,097,152 give 1024.
                    speed = (current - preCurrent) / 1024;//KB
                }
                int remainingTime;
                try {
                    //剩余字节/(单位时间下载字节)=剩下要下载多长时间
                    if (total > 0 && preCurrent > 0) {
                        // Remaining seconds are remaining bytes divided by the bytes of the last
                        // tick. Example: total 10,485,760, current 2,097,152, preCurrent 1,048,576
                        // gives 8. If no bytes arrived, the division by zero is caught and the
                        // result becomes 0.
                        remainingTime = (total - current) / ((current - preCurrent) / 1);
                    } else {
                        remainingTime = -1;//未知
                    }
                } catch (Exception e) {
                    remainingTime = 0;
                }
                final ProgressInfo info = new ProgressInfo();
                info.setCurrent(current);
                info.setTotal(total);
                info.setPercent(percent);
                info.setSpeed(speed);
                info.setRemainingTime(remainingTime);
                if (mHttpParams.isSupportBreakpoint()) {
                    // The saved offset is the count as of this tick, so it can trail the real
                    // written length by up to one second of data.
                    CManager.newManager("down_progress").put(mHttpParams.getKey(), current, Integer.MAX_VALUE);
                }
                // info is a fresh local for each tick, so each posted callback sees its own
                // snapshot on the UI thread.
                FUtil.get().app().getUIHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        mHttpParams.getOnDownloadListener().onDownloadProgress(mHttpParams, info);
                    }
                });
                // Remembered so the next tick can measure bytes per second.
                preCurrent = current;
                //每秒更新一次
                try {
                    // An interrupt from cancel ends the sleep early, and the loop condition then
                    // sees canceled.
                    sleep(1000);
                } catch (InterruptedException e) {
                }
            }
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getCurrent() {
            return current;
        }

        public void setCurrent(int current) {
            this.current = current;
        }
    }
}
