/*
 * Shows the agent certification screen for an AgentInfoModel passed as the "agent_info" extra and
 * displays its store name. Tapping the brand row opens RegisterNextActivity with the same model.
 * The submit button only shows a toast.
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
import com.ly.buildhome.model.user.AgentInfoModel;

/**
 * 经纪人认证
 */

@ContentView(R.layout.activity_agent_authen)
public class AgentAuthenActivity extends BaseActivity {
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    @ViewID(R.id.tv_tv_brand_name)
    TextView tvBrandName;

    private AgentInfoModel agentInfoModel;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.rl_update_brand:
                Intent agentIntent = new Intent(this, RegisterNextActivity.class);
                // Forwards the model exactly as received, which is null if this screen was opened
                // without the extra.
                agentIntent.putExtra("agent_info", agentInfoModel);
                startActivity(agentIntent);
                break;
            case R.id.tv_submit_authen:
                showToast("提交认证");
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        agentInfoModel = (AgentInfoModel) getIntent().getSerializableExtra("agent_info");
        // The extra may be absent. When it is present, getStore() must be non-null, since its
        // store name is read directly.
        if (agentInfoModel != null) {
            tvBrandName.setText(agentInfoModel.getStore().getStore_name());
        }
    }

    @Override
    public void intBaseTitle() {
        // Shows the back button and sets a fixed title.
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("经纪人认证");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
