package com.ly.buildhome.activity;

import android.Manifest;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.fragment.FoundFragment;
import com.ly.buildhome.fragment.HomeFragment;
import com.ly.buildhome.fragment.MineFragment;
import com.ly.buildhome.fragment.StoreFragment;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.util.LocationUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.RongIMUtil;

import io.rong.imkit.RongIM;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 主界面：首页、发现、中介、我的四个底部标签。
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    @ViewID(R.id.tv_main_tab_home)
    TextView tvHome;
    @ViewID(R.id.tv_main_tab_found)
    TextView tvFound;
    @ViewID(R.id.tv_main_tab_store)
    TextView tvStore;
    @ViewID(R.id.tv_main_tab_mine)
    TextView tvMine;

    /**
     * Index order matches listTab: 0 home, 1 found, 2 store, 3 mine. changeFragment and the "tab_"
     * tags rely on it.
     */
    private List<Fragment> listFragment = new ArrayList<>();
    private List<TextView> listTab;
    /**
     * -1 until the first tab shows. After that, only the previous tab needs hiding.
     */
    private int preIndex = -1;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.tv_main_tab_home:
                changeFragment(0);
                break;
            case R.id.tv_main_tab_found:
                changeFragment(1);
                break;
            case R.id.tv_main_tab_store:
                changeFragment(2);
                break;
            case R.id.tv_main_tab_mine:
                changeFragment(3);
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        listTab = Arrays.asList(tvHome, tvFound, tvStore, tvMine);
        // After a restore, the fragment manager already holds the tabs under "tab_<i>". Reusing
        // them keeps a second copy of each from being added.
        Fragment restored = restoredTab(0);
        listFragment.add(restored != null ? restored : new HomeFragment());
        restored = restoredTab(1);
        listFragment.add(restored != null ? restored : new FoundFragment());
        restored = restoredTab(2);
        listFragment.add(restored != null ? restored : new StoreFragment());
        restored = restoredTab(3);
        listFragment.add(restored != null ? restored : new MineFragment());
        changeFragment(0);
        // Location starts only once both location permissions are held; a refusal shows ask_again.
        checkPermission(new CheckPermListener() {
            @Override
            public void superPermission() {
                LocationUtils.getInstance().startLocation();
            }
        }, R.string.ask_again, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        String rongToken = PerfHelper.getStringData("rong_token");
        // Connects chat only when a login has saved a rong_token.
        if (!TextUtils.isEmpty(rongToken)) {
            RongIMUtil.getInstance().connect(this, rongToken);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Posts 3008 with the chat's total unread count on every resume.
        EventBus.getDefault().post(new MessageEvent(3008, "", RongIM.getInstance().getTotalUnreadCount()));
    }

    /**
     * 每个Fragment只添加一次，之后切换显示和隐藏。
     */
    private void changeFragment(int position) {
        if (position == preIndex) {
            return;
        }
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Later switches hide just the tab shown before.
        if (preIndex != -1) {
            transaction.hide(listFragment.get(preIndex));
        } else {
            // On the first switch, restored tabs may all be showing, so every added one except the
            // target is hidden.
            for (int i = 0; i < listFragment.size(); i++) {
                if (i != position && listFragment.get(i).isAdded()) {
                    transaction.hide(listFragment.get(i));
                }
            }
        }
        if (listFragment.get(position).isAdded()) {
            transaction.show(listFragment.get(position));
        } else {
            // restoredTab finds it again by this tag, e.g. "tab_2" for the store tab.
            transaction.add(R.id.fl_main_content, listFragment.get(position), "tab_" + position);
        }
        transaction.commit();
        for (int i = 0; i < listTab.size(); i++) {
            listTab.get(i).setTextColor(getResources().getColor(i == position ? R.color.agree_green : R.color.color_black));
        }
        preIndex = position;
        listFragment.get(position).setUserVisibleHint(true);
    }

    private Fragment restoredTab(int position) {
        return getSupportFragmentManager().findFragmentByTag("tab_" + position);
    }

    @Override
    protected void onDestroy() {
        LocationUtils.getInstance().stopLocation();
        super.onDestroy();
    }
}
