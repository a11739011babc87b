/*
 * Shows a title bar and one TextView whose text is the HTML in content, rendered through
 * Html.fromHtml; the back button finishes the screen.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;

/**
 * Name:平台使用协议
 */
@ContentView(R.layout.activity_web_view)
public class ProtocolActivity extends BaseActivity {
    @ViewID(R.id.tv_web_view)
    TextView webView;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    /**
     * content is never assigned here, so the page shows no text.
     */
    private String content = "";

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Rendered once when the view is created; later changes to content would not be shown.
        showContent(content);
    }
    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setText("详情");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    private void showContent(String url) {
        // The parameter holds HTML markup, not a URL. Html.fromHtml turns the tags into styled
        // spans for the TextView.
        webView.setText(Html.fromHtml(url));
    }
}
