/*
 * Shows a title bar whose left image button closes the screen; onViewCreated does nothing, so all
 * behaviour lives in intBaseTitle and the click handler.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;

@ContentView(R.layout.activity_common_problem)
public class CommonProblemActivity extends BaseActivity {
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }

    @Override
    public void intBaseTitle() {
        // Calls the base setup first, then reveals the left image container and middle title so
        // the screen has a visible back control and heading.
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("常见问题");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    @Override
    public void things(View v) {
        // Only the left title-bar container is handled; clicks on any other view id fall through
        // and do nothing.
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }
}
