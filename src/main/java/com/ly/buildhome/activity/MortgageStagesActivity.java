/*
 * Shows a screen titled from the "title" extra, with a back button and two buttons. Each button
 * opens the mortgage application or the progress screen and passes on the "house_id" extra this
 * screen received.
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

@ContentView(R.layout.activity_mortgage_stages)
public class MortgageStagesActivity extends BaseActivity {

    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;

    private String title;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_apply_mortgage:
                // The house id is read from the intent at click time and forwarded unchanged.
                startActivity(new Intent(this,ApplyUserDataActivity.class).putExtra("house_id", getIntent().getStringExtra("house_id")));
                break;
            case R.id.tv_see_progress:
                startActivity(new Intent(this,CheckedProgressActivity.class).putExtra("house_id", getIntent().getStringExtra("house_id")));
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        title = getIntent().getStringExtra("title");
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText(title);
    }
}
