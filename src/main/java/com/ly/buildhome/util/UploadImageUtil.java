package com.ly.buildhome.util;

import com.ly.buildhome.model.UploadImageModel;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.Call;

/**
 * Uploads local files (multipart, one "file" part each, in order) and hands back the server's
 * save/show URLs, one per file, on the main thread. Paths that are already URLs ("http...") are
 * skipped; the callers add those back themselves.
 */
public class UploadImageUtil {

    public interface ImageCallBack {
        void onFinish(List<UploadImageModel> list);

        void onError(String msg);
    }

    public static void upload(String url, String path, ImageCallBack callBack) {
        upload(url, Collections.singletonList(path), callBack);
    }

    public static void upload(String url, List<String> paths, final ImageCallBack callBack) {
        PostFormBuilder builder = OkHttpUtils.post().url(url);
        // The token is sent as stored, which is "" when it was never set.
        builder.addHeader("authorization", PerfHelper.getStringData("user_token"));
        int files = 0;
        for (String path : paths) {
            // Null and URL paths aren't sent, so the returned list can be shorter than paths and
            // matches only the local files, in order.
            if (path == null || path.startsWith("http")) {
                continue;
            }
            File file = new File(path);
            builder.addFile("file", file.getName(), file);
            files++;
        }
        // With nothing to send, onFinish runs at once on the calling thread with an empty list,
        // and no request is made.
        if (files == 0) {
            callBack.onFinish(new ArrayList<UploadImageModel>());
            return;
        }
        builder.build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                callBack.onError("上传失败，请检查网络！");
            }

            @Override
            public void onResponse(String response, int id) {
                List<UploadImageModel> list = new ArrayList<>();
                try {
                    JSONObject json = new JSONObject(response);
                    // A missing code reads as 0, so it counts as a failure.
                    if (json.optInt("code") != 200) {
                        callBack.onError(json.optString("msg"));
                        return;
                    }
                    // getJSONArray throws when "data" is missing, which ends in the catch below.
                    JSONArray data = json.getJSONArray("data");
                    for (int i = 0; i < data.length(); i++) {
                        JSONObject item = data.getJSONObject(i);
                        UploadImageModel model = new UploadImageModel();
                        model.setSave_url(item.optString("save_url"));
                        model.setShow_url(item.optString("show_url"));
                        list.add(model);
                    }
                } catch (Exception e) {
                    callBack.onError("上传失败！");
                    return;
                }
                // Called outside the try, so an exception thrown by the callback isn't turned into
                // onError.
                callBack.onFinish(list);
            }
        });
    }
}
