/*
 * Hosts two tabs in a ViewPager: a PublishRentHouseFragment for renting first and a
 * PublishUsedHouseFragment for selling second. The starting tab comes from index. A MessageEvent
 * with code 3006 and msg "2" switches to the selling tab.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.FragmentAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.fragment.house.PublishRentHouseFragment;
import com.ly.buildhome.fragment.house.PublishUsedHouseFragment;
import com.ly.buildhome.model.MessageEvent;

import java.util.ArrayList;
import java.util.List;

/**
 * Name:房源添加操作界面
 */
@ContentView(R.layout.activity_publish_house)
public class PublishHouseActivity extends BaseActivity {
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.tab_layout_publish_house)
    TabLayout tabLayout;
    @ViewID(R.id.viewpager_publish_house)
    ViewPager viewPager;
    /**
     * The order of adds sets the tab positions, 0 for rent and 1 for sale, which index and
     * onMessageEvent depend on.
     */
    private List<Fragment> fragmentList = new ArrayList<>();
    //index=0,表示为出租，index=1，表示出售
    private int index = 0;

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
        fragmentList.add(new PublishRentHouseFragment());
        fragmentList.add(new PublishUsedHouseFragment());
        FragmentAdapter adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // Tabs are built from the pager adapter here, so getTabAt below works only after this
        // call.
        tabLayout.setupWithViewPager(viewPager);
        // Reads index when the view is built; the sticky 3006 arrives after this, so its handler
        // moves the pager itself.
        tabLayout.getTabAt(index).select();
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("房源添加");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        //别的页面选择了出售,切换index
        if (event.code == 3006 && event.msg.equals("2")) {
            index = 1;
            // Because setupWithViewPager linked them, moving the pager also selects the matching
            // tab.
            viewPager.setCurrentItem(index);
        }
    }


}
