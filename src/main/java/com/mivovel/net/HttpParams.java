/*
 * Holds everything about one HTTP request and turns it into an OkHttp Request. That includes the
 * base URL, parameter map, header, method, cache seconds, parser, tag and progress listeners.
 * Callers fill it through the setters and addParameter overloads, then call buildRequest. That
 * method chooses a query-string request or a POST body (form or multipart) from the method and
 * parameter types, adds headers from buildHeaders and always sets no-cache control. getKey derives
 * an identity string from the URL and parameters, which names the default download file and the
 * cache entries holding resumable-download progress. getDownloadPath fixes its default on first
 * call, so later parameter changes alter the key but not that path.
 */
package com.mivovel.net;

import android.net.Uri;
import android.text.TextUtils;

import com.mivovel.data.FPath;
import com.mivovel.entity.KeyValue;
import com.mivovel.entity.ProgressInfo;
import com.mivovel.io.StringUtils;
import com.mivovel.io.cache.CManager;
import com.mivovel.net.body.UploadBody;
import okhttp3.CacheControl;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import com.mivovel.net.internal.Util;

import java.io.File;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Http请求，此类详细记录了此请求的所有参数
 */
@SuppressWarnings({"unused", "WeakerAccess", "rawtypes", "unchecked"})
public class HttpParams implements Serializable {
    private final String mBaseUrl;
    // Values are Strings (the numeric overloads convert), File, File[] or byte[]; the value type
    // decides whether an entry goes to the query string, a form body or multipart parts.
    private Map<String, Object> mParams;
    private Header mHeader;
    private boolean isQuietUpdate, isQuietUpdateCallbackUI, isSaveCookie;
    private String mCharset = "UTF-8";
    private HttpMethod mMethod;
    // Cache lifetime in seconds, starting at 60; any value of zero or below makes isUseCache
    // false.
    private int mMaxCache;
    private Object mTag = "http-request-default";
    private String mDownloadPath;
    private HttpParserInterface mParser;
    private Type mArrayType;
    private String mRequestHint;/*网络请求加载提示文字*/
    private boolean isSupportBreakpoint;/*是否支持断点续传*/
    private Throwable mThrowable;
    private OnDownloadListener mDownloadListener;
    private OnUploadListener mUploadListener;
    private boolean isThreadCallback;/*是否在子线程回调*/
    // Explicit key; while null, getKey rebuilds one from the URL and parameters on every call.
    private String key;
    private Runnable action;

    public interface OnDownloadListener{void onDownloadProgress(HttpParams params, ProgressInfo progress);}
    public interface OnUploadListener{void onUploadProgress(HttpParams params, ProgressInfo progress);}

    public void setSaveCookie(boolean saveCookie) {
        this.isSaveCookie = saveCookie;
    }

    public boolean isSaveCookie() {
        return isSaveCookie;
    }

    public HttpParams(String url, HttpMethod method) {
        this(url, method, null);
    }

    // Leaves the method null, which buildRequest treats like GET unless a parameter is a File or
    // byte[].
    public HttpParams(String url, Object tag) {
        this(url, null, tag);
    }

    public HttpParams(String url) {
        this(url, null);
    }

    public HttpParams(String url, HttpMethod method, Object tag) {
        this.mMethod = method;
        // Assigned even when null, so constructors without a tag replace the field's default with
        // null, whereas setTag rejects null.
        this.mTag = tag;
        if(TextUtils.isEmpty(Uri.parse(url).getScheme())){
            mBaseUrl = "http://"+url;
        }else {
            mBaseUrl = url;
        }
        // Construction fails with RuntimeException when StringUtils.matcher rejects the prefixed
        // URL against this http/https host pattern.
        if (!StringUtils.matcher(mBaseUrl, "(http|https)://(([a-zA-z0-9]|-){1,}\\.){1,}[a-zA-z0-9]{1,}-*")) {
            throw new RuntimeException("This not a url:" + this.mBaseUrl);
        }

        this.mParams = new HashMap<>();
        mMaxCache = 60;
        mParser = HttpParser.DEFAULT;
    }

    Type getArrayType() {
        return mArrayType;
    }

    void setArrayType(Type mArrayType) {
        this.mArrayType = mArrayType;
    }

    public Throwable getThrowable() {
        return mThrowable;
    }

    void setThrowable(Throwable throwable) {
        this.mThrowable = throwable;
    }

    /**
     * 获取在子线程回调
     */
    public boolean isThreadCallback() {
        return isThreadCallback;
    }

    /**
     * 设置在子线程回调
     */
    public void setThreadCallback(boolean isSyncCallback) {
        this.isThreadCallback = isSyncCallback;
    }

    /**
     * 安静的处理UI，当isQuietUpdate为true时，如果isQuietUpdateCallbackUI为true的时候，
     * 在调用了update方法之后会立刻更新UI，如果为false则当onRequest回调后在刷新UI
     */
    public void setQuietUpdateCallbackUI(boolean quietUpdateCallbackUI) {
        isQuietUpdateCallbackUI = quietUpdateCallbackUI;
    }

    /**
     * 安静的处理UI，当isQuietUpdate为true时，如果isQuietUpdateCallbackUI为true的时候，
     * 在调用了update方法之后会立刻更新UI，如果为false则当onRequest回调后在刷新UI
     */
    public boolean isQuietUpdateCallbackUI() {
        return isQuietUpdateCallbackUI;
    }

    /**
     * 设置网络请求加载提示文字
     */
    public void setRequestHint(String hint) {
        this.mRequestHint = hint;
    }

    public Runnable getAction() {
        return action;
    }

    public void setAction(Runnable action) {
        this.action = action;
    }

    /**
     * 获取网络请求加载提示文字，
     * 注：空时不会显示等待加载框
     */
    public String getRequestHint() {
        return mRequestHint;
    }

    /**
     * 是否显示网络请求加载提示文字
     */
    public boolean isShowHint() {
        // A null hint and an empty hint both count as no hint.
        return !TextUtils.isEmpty(getRequestHint());
    }

    /**
     * 获取数据缓存时间
     */
    public int getMaxCache() {
        return mMaxCache;
    }

    /**
     * 设置数据缓存时间
     */
    public void setMaxCache(int second) {
        this.mMaxCache = second;
    }

    /**
     * 此请求没有缓存
     */
    public void noCache(){
        // -1 turns caching off, but a later setQuietUpdate call raises it back to 60.
        this.mMaxCache = -1;
    }

    /**
     * 是否使用缓存
     */
    public boolean isUseCache() {
        return mMaxCache > 0;
    }

    /**
     * 获取数据解析器
     */
    public HttpParserInterface getParser() {
        return mParser;
    }

    /**
     * 设置数据数据解析器
     */
    public void setParser(HttpParserInterface parser) {
        this.mParser = parser;
    }

    /**
     * 安静的处理UI,并且具有含有更新功能
     */
    public boolean isQuietUpdate() {
        return isQuietUpdate;
    }

    /**
     * 安静的处理UI
     */
    public void setQuietUpdate(boolean isQuietUpdate) {
        this.isQuietUpdate = isQuietUpdate;
        // Quiet updates are tied to caching: a disabled cache is reset to 60 seconds, while an
        // earlier positive value is kept. A noCache call after this turns caching off again.
        if(!isUseCache()) {
            setMaxCache(60);
        }
    }

    /**
     * 是否支持断点续传
     */
    public boolean isSupportBreakpoint() {
        return isSupportBreakpoint;
    }

    /**
     * 调置支持断点续传
     *
     * @param supportBreakpoint 是否支持断点续传
     */
    public void setSupportBreakpoint(boolean supportBreakpoint) {
        isSupportBreakpoint = supportBreakpoint;
    }

    /**
     * 获取下载路径
     */
    public String getDownloadPath() {
        if (TextUtils.isEmpty(mDownloadPath)) {
            // The default file name is the MD5 hex of getKey under the net/ cache folder, and it
            // is stored so later calls return the same path.
            this.mDownloadPath = FPath.get().SDCARD_DATA_CACHE+"net/" + Util.md5Hex(getKey());
        }
        return mDownloadPath;
    }

    /**
     * 设置下载路径
     * 注：下载路径为文件路径，而非文件夹路径
     *
     * @param downloadPath 文件路径
     */
    public void setDownloadPath(String downloadPath) {
        this.mDownloadPath = downloadPath;
    }

    /**
     * 获取文件下载进度监听器
     */
    public OnDownloadListener getOnDownloadListener() {
        return mDownloadListener;
    }

    /**
     * 设置文件下载进度监听器
     */
    public void setOnDownloadListener(OnDownloadListener downloadListener) {
        this.mDownloadListener = downloadListener;
    }

    public OnUploadListener getOnUploadListener() {
        return mUploadListener;
    }

    public void setOnUploadListener(OnUploadListener uploadListener) {
        mUploadListener = uploadListener;
    }

    /**
     * 下载进度
     */
    public boolean isDownloadProgress() {
        return mDownloadListener != null;
    }

    /**
     * 上传进度
     */
    public boolean isUploadProgress() {
        // Only a non-null listener counts, and buildPostBody wraps the body in UploadBody only
        // when this is true.
        return mUploadListener != null;
    }

    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, short value) {
        addParameter(key, String.valueOf(value));
    }

    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, double value) {
        addParameter(key, String.valueOf(value));
    }

    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, float value) {
        addParameter(key, String.valueOf(value));
    }

    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, long value) {
        addParameter(key, String.valueOf(value));
    }


    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, int value) {
        addParameter(key, String.valueOf(value));
    }

    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, String value) {
        addParameter(new KeyValue(key, value));
    }

    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, File value) {
        addParameter(new KeyValue(key, value));
    }

    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, File[] value) {
        addParameter(new KeyValue(key, value));
    }

    /**
     * 参数设置 基本类型，以排列表单的形式提交数据
     */
    public void addParameter(String key, byte[] value) {
        addParameter(new KeyValue(key, value));
    }

    /**
     * 批量添加请求参数
     *
     * @param value 参数
     */
    public void addParameter(final KeyValue value) {
        addParameter(new KeyValue[]{value});
    }

    /**
     * 批量添加请求参数
     *
     * @param values 参数
     */
    public void addParameter(final KeyValue... values) {
        addParameter(Arrays.asList(values));
    }

    /**
     * 批量添加请求参数
     *
     * @param values 参数
     */
    public void addParameter(List<KeyValue> values) {
        for (KeyValue kv : values) {
            // Entries go into a map, so a repeated key replaces the earlier value; several files
            // under one key need a File[].
            this.mParams.put(kv.getKey(), kv.getValue());
        }
    }

    /**
     * 根据 key 获取对应的参数，为空时返回 null
     */
    public Object getParameter(String key) {
        return mParams.get(key);
    }

    /**
     * 设置请求头
     *
     * @param header 请求头
     */
    public void setHeader(Header header) {
        this.mHeader = header;
    }

    /**
     * 实体 HttpParams 发出的参数
     */
    private RequestBody buildPostBody(){
        // Stays true unless some value is a binary type, which forces multipart.
        boolean isFormBody = true;

        /*是否含有文件流，含有的话采用multipart表单提交*/
        for (Map.Entry<String, Object> entry : this.mParams.entrySet()){
            Object v = entry.getValue();
            // One binary value is enough to switch the whole body to multipart, and String values
            // then become plain form-data parts.
            if (v instanceof File || v instanceof File[] || v instanceof byte[]) {
                isFormBody = false;
                break;
            }
        }

        if(isFormBody){
            FormBody.Builder args = new FormBody.Builder();
            for (Map.Entry<String, Object> entry : this.mParams.entrySet()){
                String k = entry.getKey();
                Object v = entry.getValue();
                // Keys and values are form-encoded here, as the query string's are. A null value
                // throws NullPointerException on toString.
                args.add(k, v.toString());
            }

            RequestBody requestBody = args.build();
            // UploadBody receives this object so it can report progress to the upload listener.
            return isUploadProgress() ? new UploadBody(this, requestBody) : requestBody;
        }else {
            MultipartBody.Builder args = new MultipartBody.Builder();
            args.setType(MultipartBody.FORM);
            for (Map.Entry<String, Object> entry : this.mParams.entrySet()){
                String k = entry.getKey();
                Object v = entry.getValue();
                if(v instanceof File){
                    File file = (File)v;
                    args.addFormDataPart(
                            k,
                            file.getName(),
                            RequestBody.create(MediaType.parse("application/octet-stream"), file));
                }else if(v instanceof File[]){
                    // Each file becomes its own part under the same field name; for example, key
                    // "img" with two files yields two "img" parts.
                    for(File file : (File[]) v){
                        args.addFormDataPart(
                                k,
                                file.getName(),
                                RequestBody.create(MediaType.parse("application/octet-stream"), file));
                    }
                }else if(v instanceof byte[]){
                    byte[] data = (byte[])v;
                    // Raw bytes carry no file name, so the current time in milliseconds becomes
                    // the part's file name.
                    String name = String.valueOf(System.currentTimeMillis());
                    args.addFormDataPart(
                            k,
                            name,
                            RequestBody.create(MediaType.parse("application/octet-stream"), data));
                }else {
                    // Any other value is sent as a text part through toString.
                    args.addFormDataPart(k, v.toString());
                }
            }

            RequestBody requestBody = args.build();
            return isUploadProgress() ? new UploadBody(this, requestBody) : requestBody;
        }
    }

    /**
     * 负责此Http请求的请求头参数，为空 头为 null
     */
    public Headers buildHeaders(){
        /*断点续传在请求头加入Range参数*/
        if(isSupportBreakpoint()) {
            // Progress is looked up under getKey in the "down_progress" manager, and the file
            // checked is the resolved download path.
            File file = new File(getDownloadPath());
            CManager man = CManager.newManager("down_progress");
            if(!file.exists()){
                // With no partial file on disk, both the stored network cache entry and the saved
                // progress for this key are deleted, so no Range is sent and the download starts
                // from zero.
                CManager.getNet().delete(getKey());
                man.delete(getKey());
            } else {
                String s = man.get(getKey(), String.class);
                // Progress is stored as a decimal string; "2048" yields Range "bytes=2048-", which
                // asks for the bytes from offset 2048 on. A missing entry or 0 adds no Range, and
                // a non-numeric string makes Long.parseLong throw NumberFormatException.
                long progress = s == null ? 0 : Long.parseLong(s);
                if(progress > 0) {
                    // Creates the header on demand, and the Range stays on mHeader for later
                    // builds of this object.
                    if(mHeader == null) mHeader = new Header();
                    mHeader.setRange("bytes="+progress+"-");
                }
            }
        }

        // With no header and no Range, returns null and buildRequest sets no headers.
        if (mHeader == null) return null;
        Headers.Builder b = new Headers.Builder();
        Map<String, String> headers = mHeader.getHeaders();
        for (Map.Entry<String, String> entry : headers.entrySet()){
            b.add(entry.getKey(), entry.getValue());
        }

        return b.build();
    }

    /**
     * 实体 HttpParams 负责计算的请求
     */
    public Request buildRequest() {
        Request.Builder requestBuilder = new Request.Builder();

        // POST is chosen explicitly, or for a null or GET method when a value is a File or byte[].
        boolean isPostData = this.mMethod == HttpMethod.POST;
        if (this.mMethod == null || !isPostData) {
            Set<Map.Entry<String, Object>> entries = this.mParams.entrySet();
            for(Map.Entry<String, Object> entry : entries){
                Object obj = entry.getValue();
                if(obj instanceof File || obj instanceof byte[]){
                    isPostData = true;
                    break;
                }
            }
        }

        // An empty parameter map goes out as a bare URL with no body, even for POST; OkHttp then
        // sends GET by default.
        if (!isPostData || this.mParams.size() <= 0) {
            requestBuilder.url(getParamsUrl());
        } else {
            requestBuilder.url(getBaseUrl());
            requestBuilder.post(buildPostBody());
        }
        Headers header = buildHeaders();
        if(header != null) requestBuilder.headers(header);
        // Attaches getTag as the OkHttp request tag.
        requestBuilder.tag(getTag());

        /*缓存控制设置*/
        CacheControl.Builder cb = new CacheControl.Builder();
        // Makes OkHttp validate with the server rather than serve a stored response as is; this is
        // applied regardless of mMaxCache, which this method never reads.
        cb.noCache(); /*放弃本地缓存*/
        CacheControl cacheControl = cb.build();
        requestBuilder.cacheControl(cacheControl);
        return requestBuilder.build();
    }

    /**
     * 获取此 Java 网络地址 的 头参数对象。
     *
     * @return Java 网络头对象，为空时返回null
     */
    public Header getHeader() {
        return this.mHeader;
    }

    /**
     * 获取此 HttpParams 的请求方法
     */
    public HttpMethod getMethod() {
        return mMethod;
    }

    public HttpParams post() {
        mMethod = HttpMethod.POST;
        return this;
    }

    public HttpParams get() {
        mMethod = HttpMethod.GET;
        return this;
    }

    /**
     * 获取 Java 网络地址，包含 URL 和 参数表
     */
    public String getParamsUrl() {
        String url;
        if (this.mParams.size() > 0) {
            StringBuffer urlBd = new StringBuffer();
            urlBd.append(mBaseUrl).append(this.mBaseUrl.contains("?") ? "&" : "?");

            for (Map.Entry<String, Object> entry : this.mParams.entrySet()){
                // Only String values reach the query string. The numeric overloads of addParameter
                // already store Strings, while File, File[] and byte[] values are silently
                // dropped. Values are URL-encoded before they are appended.
                if(entry.getValue() instanceof String){
                    urlBd.append(entry.getKey() + "=" + Uri.encode((String) entry.getValue()) + "&");
                }
            }

            // Trims the trailing separator: the last "&", or the lone "?" when no String value was
            // appended.
            char endChar = urlBd.charAt(urlBd.length() - 1);
            if (endChar == '&' || endChar == '?') {
                urlBd = new StringBuffer(urlBd.substring(0, urlBd.length() - 1));
            }
            url = urlBd.toString();
        } else {
            url = mBaseUrl;
        }
        return url;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getKey() {
        if(this.key != null) return this.key;
        String key = this.mBaseUrl;
        if (this.mParams.size() > 0) {
            StringBuffer urlBd = new StringBuffer();
            Set<Map.Entry<String, Object>> entries = this.mParams.entrySet();
            for(Map.Entry<String, Object> entry : entries){
                String k = entry.getKey();
                Object v = entry.getValue();
                urlBd.append(k + "=");
                if(v instanceof File) {
                    File file = (File)v;
                    // A file contributes an MD5 of its absolute path plus its length, so a file
                    // that grows changes the key.
                    urlBd.append(Util.md5Hex(file.getAbsolutePath()+file.length()));
                }else if(v instanceof byte[]){
                    byte[] data = (byte[])v;
                    // A byte array contributes only its length; for example, any 16-byte array
                    // under key "k" gives "k=16".
                    urlBd.append(String.valueOf(data.length));
                }else {
                    // Strings and other objects are appended through append(Object), which writes
                    // "null" for a null value.
                    urlBd.append(v);
                }
                urlBd.append("&");
            }

            key+=urlBd.toString();
            if (key.charAt(key.length() - 1) == '&') {
                key = key.substring(0, key.length() - 1);
            }
        }

        return key;
    }

    /**
     * 获取 此 请求的域名，不带参数信息
     */
    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * 获取 字符集
     */
    public String getCharset() {
        return mCharset;
    }

    /**
     * 设置 字符集
     */
    public void setCharset(String Charset) {
        this.mCharset = Charset;
    }

    /**
     * 获取此请求附加的标记
     */
    public Object getTag() {
        return this.mTag;
    }

    /**
     * 设置 此请求附加的标记
     */
    public void setTag(Object tag) {
        if (tag == null) {
            throw new NullPointerException("网络请求标识不能为空");
        }
        this.mTag = tag;
    }

    // Compares max cache, base URL, charset, parameters, header, method, tag, download path and
    // parser. Flags, listeners, hint, throwable and the explicit key are ignored. The download
    // path is compared as stored, so it differs once only one side has filled its lazy default.
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        HttpParams that = (HttpParams) o;

        if (mMaxCache != that.mMaxCache)
            return false;
        if (mBaseUrl != null ? !mBaseUrl.equals(that.mBaseUrl) : that.mBaseUrl != null)
            return false;
        if (mCharset != null ? !mCharset.equals(that.mCharset) : that.mCharset != null)
            return false;
        if (mParams != null ? !mParams.equals(that.mParams) : that.mParams != null) return false;
        if (mHeader != null ? !mHeader.equals(that.mHeader) : that.mHeader != null) return false;
        if (mMethod != that.mMethod) return false;
        if (mTag != null ? !mTag.equals(that.mTag) : that.mTag != null) return false;
        if (mDownloadPath != null ? !mDownloadPath.equals(that.mDownloadPath) : that.mDownloadPath != null)
            return false;

        return !(mParser != null ? !mParser.equals(that.mParser) : that.mParser != null);
    }

    // Combines the same fields that equals compares, keeping the two consistent.
    @Override
    public int hashCode() {
        int result = mBaseUrl != null ? mBaseUrl.hashCode() : 0;
        result = 31 * result + (mCharset != null ? mCharset.hashCode() : 0);
        result = 31 * result + (mParams != null ? mParams.hashCode() : 0);
        result = 31 * result + (mHeader != null ? mHeader.hashCode() : 0);
        result = 31 * result + (mMethod != null ? mMethod.hashCode() : 0);
        result = 31 * result + (mTag != null ? mTag.hashCode() : 0);
        result = 31 * result + (mDownloadPath != null ? mDownloadPath.hashCode() : 0);
        result = 31 * result + mMaxCache;
        result = 31 * result + (mParser != null ? mParser.hashCode() : 0);
        return result;
    }
}
