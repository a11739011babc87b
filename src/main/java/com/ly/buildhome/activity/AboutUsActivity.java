/*
 * Loads an HTML page from the server, chosen by the "code" intent extra, and renders it in a
 * TextView under a matching title. A cached copy is shown when the request fails. onViewCreated
 * picks the title and calls getData, which posts the code to GET_PAGE_INFO. On success the raw
 * "data" string is stored in PerfHelper, parsed into a PageModel and passed to showContent. On
 * error the stored string for the same code, if any, goes through the same parse and render steps.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.PageModel;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.URLImageParser;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_about_us)
public class AboutUsActivity extends BaseActivity {
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;

    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    @ViewID(R.id.tv_web_view)
    TextView tvwebView;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        String code = getIntent().getStringExtra("code");
        // The "code" extra must be present, since equals is called on it directly. Any code other
        // than the three tested falls through to the instalment-introduction title.
        if (code.equals("about_us")) {
            tvMidTitle.setText("关于我们");
        } else if (code.equals("reg_agreement")) {
            tvMidTitle.setText("注册协议");
        } else if (code.equals("question_list")) {
            tvMidTitle.setText("常见问题");
        } else {
            tvMidTitle.setText("分期介绍");
        }
        // The request is sent with the same code that chose the title, so the page body and the
        // title always refer to the same page.
        getData(code);
    }

    private void getData(final String code) {
        Map<String, String> params = new HashMap<>();
        params.put("code", code);
        OkHttpUtils
                .post()
                .url(HostAddress.GET_PAGE_INFO)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The cache key is the request URL followed by the code, the same key
                        // onResponse writes, so each page code keeps its own last successful copy.
                        // An empty or absent entry leaves the text view as it is.
                        String data = PerfHelper.getStringData(HostAddress.GET_PAGE_INFO + code);
                        if (!TextUtils.isEmpty(data)) {
                            try {
                                PerfHelper.setInfo(HostAddress.GET_PAGE_INFO + code, data);
                                PageModel pageModel = JsonUtils.jsonToObject(data, PageModel.class);
                                showContent(pageModel);
                            } catch (JsonException e1) {
                                e1.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only a response that getResultCode accepts is parsed. A rejected
                        // response neither updates the cache nor falls back to it.
                        if (getResultCode(response)) {
                            try {
                                JSONObject job = new JSONObject(response);
                                // The "data" member is stored as a raw string, not as the parsed
                                // model, so the error path can run it through jsonToObject exactly
                                // as here.
                                String data = job.getString("data");
                                PerfHelper.setInfo(HostAddress.GET_PAGE_INFO + code, data);
                                PageModel pageModel = JsonUtils.jsonToObject(data, PageModel.class);
                                showContent(pageModel);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    private void showContent(PageModel pageModel) {
        // The second call replaces the first. LinkMovementMethod is a subclass of
        // ScrollingMovementMethod, so the text both scrolls and has clickable links.
        tvwebView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvwebView.setMovementMethod(LinkMovementMethod.getInstance());
        // The parser is passed as the Html.ImageGetter, so it supplies the drawables for img tags
        // in the HTML and is bound to this TextView.
        URLImageParser imageGetter = new URLImageParser(tvwebView);
        tvwebView.setText(Html.fromHtml(pageModel.getContent(), imageGetter, null));
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
