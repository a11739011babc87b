/*
 * Offers two actions for one house, whose id comes from the "house_id" extra: start an instalment
 * application or check its progress. The title comes from the "title" extra.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;

@ContentView(R.layout.activity_apply_stages)
public class ApplyStagesActivity extends BaseActivity {
    @ViewID(R.id.tv_base_mid_title)
    TextView tvTitle;

    private String title;
    private String house_id;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_apply_stages:
                // Both screens get the id under the same "house_id" key this activity was given.
                startActivity(new Intent(this, ApplyUserDataActivity.class).putExtra("house_id", house_id));
                break;
            case R.id.tv_see_progress:
                startActivity(new Intent(this, CheckedProgressActivity.class).putExtra("house_id", house_id));
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        house_id = getIntent().getStringExtra("house_id");
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        // The title is read from the intent here, not in onViewCreated, and is shown as given.
        title = getIntent().getStringExtra("title");
        tvTitle.setText(title);
    }
}
