/*
 * Shows one article, either a banner entry or a notice, as a title, a time and an HTML body in a
 * WebView. onViewCreated picks the source from the "flag" extra. A banner's fields are shown
 * straight from the passed BannerModel. A notice is fetched again by its id, and the first item
 * returned is shown. Both paths end in showContent, which wraps the body in a full HTML page and
 * loads it.
 */
package com.ly.buildhome.activity;

import android.os.Build;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.home.BannerModel;
import com.ly.buildhome.model.home.NoticeModel;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_web_view)
public class WebViewActivity extends BaseActivity {

    /**
     * 0, which is also the default when the extra is missing, means the "entry" extra is a
     * BannerModel; any other value means it is a NoticeModel.
     */
    private int flag;
    /**
     * Holds the HTML body most recently passed to showContent.
     */
    private String content;//内容
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_web_view)
    TextView tvWebView;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_webview_title)
    TextView tvWebTitle;
    @ViewID(R.id.tv_webview_time)
    TextView tvTime;
    @ViewID(R.id.web_view_banner)
    WebView webView;

    @Override
    public void things(View v) {
        // Only the back container is handled here.
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        flag = getIntent().getIntExtra("flag", 0);
        if (flag == 0) {
            // The caller must put a BannerModel under "entry" when flag is 0; a missing extra
            // gives null, and the next line throws.
            BannerModel entry = (BannerModel) getIntent().getSerializableExtra("entry");
            tvWebTitle.setText(entry.getTitle());
            tvTime.setText(entry.getUpdated_at());
            content = entry.getContent();
            showContent(content);
        } else {
            NoticeModel entry = (NoticeModel) getIntent().getSerializableExtra("entry");
            // Only the notice's id is used; the title, time and content shown come from the server
            // reply.
            getNoticeDetails(entry);
        }
    }

    private void showContent(String content) {
        // The wrapper declares UTF-8, sets the viewport to the device width and makes every img a
        // full-width block, so pictures in the body scale to the screen.
        String p = "<html><head><meta charset='UTF-8'/><meta name='viewport' content='width=device-width, initial-scale=1.0' /><style>img{width:100%;display:block;}</style></head><body>";
        String p2 = "</body></html>";
        String htmlString = p + content + p2;
        webView.setVisibility(View.VISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false); //隐藏缩放按钮
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setWebChromeClient(new WebChromeClient());
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        webView.getSettings().setBlockNetworkImage(false);//解决图片不显示
        // MIXED_CONTENT_ALWAYS_ALLOW exists from API 21 and lets insecure http resources load
        // regardless of the page's origin.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {//允许混合内容
            webView.getSettings().setMixedContentMode(webView.getSettings().MIXED_CONTENT_ALWAYS_ALLOW);
        }
        // The plain text view is hidden, so the body appears only in the WebView.
        tvWebView.setVisibility(View.GONE);
        tvWebView.setMovementMethod(ScrollingMovementMethod.getInstance());
        tvWebView.setMovementMethod(LinkMovementMethod.getInstance());
        webView.getSettings().setDefaultTextEncodingName("UTF-8");//设置默认为utf-8
        // A null base URL makes the page's origin about:blank, so relative links and image paths
        // in the content do not resolve against any server.
        webView.loadDataWithBaseURL(null, htmlString, "text/html", "utf-8", null);
    }

    private void getNoticeDetails(NoticeModel model) {
        Map<String, String> params = new HashMap<>();
        // The request sends only the notice id, under "nid".
        params.put("nid", model.getId());
        OkHttpUtils.post()
                .url(HostAddress.GET_FIRST_NOTICE)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            String data = jsonObject.getString("data");
                            List<NoticeModel> list = JsonUtils.jsonToArray(data, NoticeModel.class);
                            // An empty data array means showContent is never called, so no body is
                            // loaded.
                            if (list.size() > 0) {
                                tvWebTitle.setText(list.get(0).getTitle());
                                tvTime.setText(list.get(0).getUpdated_at());
                                content = list.get(0).getContent();
                                showContent(content);
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (JsonException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        // The same fixed title is used for both banners and notices.
        tvMidTitle.setText("详情");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
