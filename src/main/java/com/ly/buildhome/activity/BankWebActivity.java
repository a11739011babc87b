package com.ly.buildhome.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;

/**
 * 银行合同签署页面（sign_url）。
 */
@ContentView(R.layout.activity_bank_web)
public class BankWebActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.web_bank_sign)
    WebView webView;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                onBackPressed();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        tvMidTitle.setText("签署合同");
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes links load inside this WebView rather than in an outside
        // browser. That keeps the signing pages in its history for canGoBack.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("sign_url"));
    }

    @Override
    public void onBackPressed() {
        // Back walks the signing pages first. It leaves the screen only when the WebView has no
        // page to return to, and the title bar's back button goes the same way.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }
}
