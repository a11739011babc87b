/*
 * Settings screen with a back button and two entries: the password entry reuses
 * ForgetPasswordActivity with a mid_title extra, and the about entry opens AboutUsActivity with
 * code "about_us".
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;

@ContentView(R.layout.activity_settings)
public class SettingsActivity extends BaseActivity {
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }

    /**
     * Routes clicks by view id; ids not listed here are ignored.
     */
    @Override
    public void things(View v){
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_update_pass_word:
                startActivity(new Intent(this, ForgetPasswordActivity.class).putExtra("mid_title","修改密码"));
                break;
            case R.id.tv_about_us:
                startActivity(new Intent(this, AboutUsActivity.class).putExtra("code","about_us"));
                break;
        }
    }

    /**
     * The title bar is set up in this override, since onViewCreated is empty: it shows the back
     * icon and the middle title with the screen's name.
     */
    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("设置");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);

    }
}
