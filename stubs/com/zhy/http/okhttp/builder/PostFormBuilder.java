// Stand-in replacement for the okhttputils library: form POST builder (application/x-www-form-urlencoded) on okhttp3;
// with files added, a multipart/form-data POST.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostFormBuilder {
    private String url;
    private final Map<String, String> headers = new LinkedHashMap<>();
    private final Map<String, String> params = new LinkedHashMap<>();
    private final List<MultipartBody.Part> files = new ArrayList<>();

    public PostFormBuilder url(String url) {
        this.url = url;
        return this;
    }

    /**
     * Adds to the headers set before, where okhttputils replaces the whole map.
     */
    public PostFormBuilder headers(Map<String, String> headers) {
        this.headers.putAll(headers);
        return this;
    }

    public PostFormBuilder addHeader(String key, String value) {
        headers.put(key, value);
        return this;
    }

    /**
     * Adds to the params set before, where okhttputils replaces the whole map.
     */
    public PostFormBuilder params(Map<String, String> params) {
        this.params.putAll(params);
        return this;
    }

    public PostFormBuilder addFile(String name, String filename, File file) {
        String type = URLConnection.guessContentTypeFromName(filename);
        files.add(MultipartBody.Part.createFormData(name, filename,
                RequestBody.create(MediaType.parse(type != null ? type : "application/octet-stream"), file)));
        return this;
    }

    public RequestCall build() {
        RequestBody requestBody;
        if (files.isEmpty()) {
            FormBody.Builder body = new FormBody.Builder();
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.add(e.getKey(), e.getValue());
            }
            requestBody = body.build();
        } else {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> e : params.entrySet()) {
                body.addFormDataPart(e.getKey(), e.getValue());
            }
            for (MultipartBody.Part part : files) {
                body.addPart(part);
            }
            requestBody = body.build();
        }
        Request.Builder request = new Request.Builder().url(url).post(requestBody);
        for (Map.Entry<String, String> e : headers.entrySet()) {
            request.addHeader(e.getKey(), e.getValue());
        }
        return new RequestCall(request.build());
    }
}
