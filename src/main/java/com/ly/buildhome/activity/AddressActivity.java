/*
 * Lets the user pick a province, then a city, then an area, in a window shown at the bottom of the
 * screen. listTitle holds the tabs shown by titleAdapter, and a chosen "请选择" placeholder tab marks
 * the level still open. listFragment holds one AddressFragment per level at the same index as its
 * tab, and changeFragment shows one of them at a time, tracked by preIndex. Fragments report a
 * pick through event 3009, whose msg says which level was picked, and the handler rewrites tabs
 * and trims or appends fragments. Confirming returns the three ids and names with result code 200.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.ly.buildhome.R;
import com.ly.buildhome.adapter.AddressTitleAdapter;
import com.ly.buildhome.applicaition.BuildHomeApplication;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.fragment.AddressFragment;
import com.ly.buildhome.model.AreaModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.util.FullyGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class AddressActivity extends BaseActivity {
    private AddressTitleAdapter titleAdapter;
    private RecyclerView recyclerAddress;
    /**
     * Tabs in level order, at most three. Each pick either inserts or overwrites one entry, then
     * re-adds or resets the trailing placeholder.
     */
    private List<AreaModel> listTitle = new ArrayList<>();
    private List<Fragment> listFragment = new ArrayList<>();
    /**
     * Index of the fragment currently shown, -1 until the first one is added. changeFragment reads
     * it to know what to hide.
     */
    private int preIndex = -1;

    /**
     * The tab the user last tapped, or the last fragment index after a pick. A province pick uses
     * it to decide whether to reset the later tabs.
     */
    private int currentPosition = 0;

    @Override
    public void things(View V) {
        switch (V.getId()) {
            case R.id.tv_cancel_chose_address:
                finish();
                break;
            case R.id.tv_sure_chose_address:
                // Confirmation needs all three tabs, and the third must hold a real area, not the
                // placeholder. Otherwise a toast asks the user to choose.
                if (listTitle.size() == 3) {
                    if (!listTitle.get(2).getRegion_name().equals("请选择")) {
                        Intent intent = new Intent();
                        intent.putExtra("province_id", listTitle.get(0).getId());
                        intent.putExtra("city_id", listTitle.get(1).getId());
                        intent.putExtra("area_id", listTitle.get(2).getId());
                        // Names are joined with single spaces, e.g. province "A", city "B" and
                        // area "C" give "A B C".
                        String temp = listTitle.get(0).getRegion_name() + " " + listTitle.get(1).getRegion_name() + " " + listTitle.get(2).getRegion_name();
                        intent.putExtra("address_desc", temp);
                        // The result code is the literal 200, so the caller must test for 200, not
                        // RESULT_OK.
                        setResult(200, intent);
                        finish();
                    } else {
                        showToast("请选择地址区域");
                    }
                } else {
                    showToast("请选择地址区域");
                }
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Starts with one chosen placeholder tab, matching the single root fragment added below.
        AreaModel areaModel = new AreaModel();
        areaModel.setChosed(true);
        areaModel.setRegion_name("请选择");
        listTitle.add(areaModel);
        // The layout is set here by hand, and the views are looked up with findViewById.
        setContentView(R.layout.pop_add_address);
        recyclerAddress = (RecyclerView) findViewById(R.id.pop_add_address_title_recycler_view);
        titleAdapter = new AddressTitleAdapter(this, listTitle);
        recyclerAddress.setLayoutManager(new FullyGridLayoutManager(this, 6));
        recyclerAddress.setAdapter(titleAdapter);
        // The root fragment gets an empty id and index "0". Each later fragment gets the id picked
        // one level up and the next index string.
        listFragment.add(AddressFragment.getInstance("", "0"));
        changeFragment(listFragment.size() - 1, null);

        titleAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped tab as chosen and announces the position as event 3010. It
                // then shows that level's fragment by hiding the current one, because the fragment
                // passed is null.
                currentPosition = position;
                for (int j = 0; j < listTitle.size(); j++) {
                    if (position == j) {
                        listTitle.get(j).setChosed(true);
                    } else {
                        listTitle.get(j).setChosed(false);
                    }
                }
                titleAdapter.refreshAdapter(listTitle);
                MessageEvent msg = new MessageEvent(3010, position + "", null);
                EventBus.getDefault().post(msg);
                changeFragment(position, null);
            }
        });
    }

    /**
     * 在waindow中再次设置宽高
     */
    @Override
    public void onAttachedToWindow() {
        // Runs once the window exists, so the layout params can be changed. The window is anchored
        // to the bottom, as wide as the app width and two-thirds of its height; e.g. a height of
        // 1920 gives 1280.
        super.onAttachedToWindow();

        View view = getWindow().getDecorView();
        WindowManager.LayoutParams lp = (WindowManager.LayoutParams) view.getLayoutParams();
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;//window的位置
        lp.width = BuildHomeApplication.width;
        lp.height = BuildHomeApplication.height * 2 / 3;
        getWindowManager().updateViewLayout(view, lp);
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        switch (event.code) {
            case 3009:
                AreaModel areaModel = (AreaModel) event.object;
                // msg "0" means a province was picked.
                if (event.msg.equals("0")) {
                    AreaModel province = new AreaModel();
                    province.setRegion_name(areaModel.getRegion_name());
                    province.setId(areaModel.getId());
                    // Only the placeholder exists, so inserting at 0 gives [province,
                    // placeholder].
                    if (listTitle.size() == 1) {
                        listTitle.add(0, province);
                    } else {
                        // The user went back to the province tab, so the city and area tabs are
                        // dropped and the list becomes [province, placeholder].
                        if (currentPosition == 0) {
                            listTitle.clear();
                            province.setRegion_name(areaModel.getRegion_name());
                            province.setId(areaModel.getId());
                            province.setChosed(false);
                            listTitle.add(0, province);
                            AreaModel a = new AreaModel();
                            a.setChosed(true);
                            a.setRegion_name("请选择");
                            listTitle.add(a);
                        } else {
                            province.setRegion_name(areaModel.getRegion_name());
                            province.setId(areaModel.getId());
                            listTitle.set(0, province);
                        }
                    }
                    // Keeps only the root fragment and appends a city fragment for the new
                    // province, so the list is always [root, city] here.
                    if (listFragment.size() > 1) {
                        Fragment temp = listFragment.get(0);
                        listFragment.clear();
                        listFragment.add(temp);
                        listFragment.add(AddressFragment.getInstance(areaModel.getId(), "1"));
                    } else {
                        listFragment.add(AddressFragment.getInstance(areaModel.getId(), "1"));
                    }

                    // The new fragment is not yet added, so changeFragment takes its add branch,
                    // hides the fragment at preIndex and ignores the fragment argument.
                    changeFragment(listFragment.size() - 1, listFragment.get(listFragment.size() - 1));
                } else if (event.msg.equals("1")) {
                    // msg "1" means a city was picked.
                    AreaModel city = new AreaModel();
                    city.setRegion_name(areaModel.getRegion_name());
                    city.setId(areaModel.getId());
                    // With [province, placeholder], inserting at 1 gives [province, city,
                    // placeholder]. With three tabs the city is overwritten. In both cases slot 2
                    // is then reset to a fresh placeholder, so an earlier area pick is cleared.
                    if (listTitle.size() == 2) {
                        listTitle.add(1, city);
                    } else {
                        listTitle.set(1, city);
                    }
                    AreaModel bbb = new AreaModel();
                    bbb.setChosed(true);
                    bbb.setRegion_name("请选择");
                    listTitle.set(2, bbb);
                    // Any older area fragment is dropped before a new one is appended, so
                    // listFragment never grows beyond 3 when the city is re-picked.
                    if (listFragment.size() > 2) {
                        listFragment.subList(2, listFragment.size()).clear();
                    }
                    listFragment.add(AddressFragment.getInstance(areaModel.getId(), "2"));
                    changeFragment(listFragment.size() - 1, listFragment.get(listFragment.size() - 1));
                } else {
                    // Any other msg is an area pick. It fills the third tab and adds no fragment.
                    AreaModel area = new AreaModel();
                    area.setChosed(true);
                    area.setRegion_name(areaModel.getRegion_name());
                    area.setId(areaModel.getId());
                    listTitle.set(2, area);
                }
                // After a city pick the list is [root, city, area], so currentPosition becomes 2.
                currentPosition = listFragment.size() - 1;
                titleAdapter.refreshAdapter(listTitle);

                break;
        }
    }

    /**
     * 切换到指定的Fragment
     *
     * @param position 位置
     * @param fragment fragment
     */
    private void changeFragment(int position, Fragment fragment) {
        // position -1 ends the process. A fragment that is not yet added is added, hiding the
        // previous one if there is one. An added fragment is shown, and the old one is either
        // hidden (null argument) or removed (fragment given). Either way preIndex then points at
        // position.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (position == -1) {//越界即退出
            System.exit(0);
        } else {
            //首先判断Fragment是否已经添加过, 若添加过则不用添加, 只需显示和隐藏
            if (!listFragment.get(position).isAdded()) {//未添加
                if (preIndex == -1) {//上一个显示的Fragment索引为-1即代表还没有添加的Fragment要显示
                    transaction.add(R.id.rl_content, listFragment.get(position)).commit();
                } else {//已经添加了Fragment要显示
                    transaction.hide(listFragment.get(preIndex))
                            .add(R.id.rl_content, listFragment.get(position)).commit();
                }
            } else {//已经添加过的Fragment显示
                if (fragment == null) {
                    transaction.hide(listFragment.get(preIndex))
                            .show(listFragment.get(position)).commit();
                } else {
                    transaction.remove(fragment)
                            .show(listFragment.get(position)).commit();
                }
            }
            preIndex = position; //把当前的Fragment索引设为上一个显示了的Fragment索引
            listFragment.get(preIndex).setUserVisibleHint(true); //到这里肯定只有条目一个Fragment是可见的
        }
    }
}
