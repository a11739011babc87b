/*
 * Shows a paged list of houses for sale or for rent, filtered by the shared criteria object
 * Constant.choseLimitModel. The "is_first_in" extra picks the mode: 0 uses the sale endpoint and
 * labels, any other value the rent ones. Four menu tabs toggle a panel that hosts one filter
 * fragment each, and those fragments edit the criteria. The sort dialog, the search button and
 * pull-down all reset page to 1 before calling getHouseRes, while pull-up advances page.
 * getHouseRes turns the criteria into POST parameters and replaces or extends listHouse; its
 * onAfter then refreshes the adapter and the empty view.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.window.interaction.MenuDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.home.RecommendHouseAdapter;
import com.ly.buildhome.adapter.house.HouseListMenuAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.fragment.house.HouseChoseFragment;
import com.ly.buildhome.fragment.house.HousePriceFragment;
import com.ly.buildhome.fragment.house.HouseStyleFragment;
import com.ly.buildhome.fragment.house.LocationFragment;
import com.ly.buildhome.model.HouseListMenuModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.house.ChoseLimitModel;
import com.ly.buildhome.model.house.HouseConfigPicModel;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.model.house.RentAndSaleHouseModel;
import com.ly.buildhome.model.house.SearchHouseModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 说明：租房/买卖 资源页
 */

@ContentView(R.layout.activity_house_list)
public class HouseListActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.ll_base_right_only_image)
    LinearLayout llBaseRight;
    @ViewID(R.id.rl_base_mid_2_search)
    RelativeLayout rlMid2Search;
    @ViewID(R.id.tv_base_mid_search)
    TextView tvMidSearch;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;

    /**
     * Holds the four filter tabs in a 4-column grid; recyclerViewHouse below holds the result
     * list.
     */
    @ViewID(R.id.house_list_recycler_menu)
    RecyclerView recyclerViewMenu;
    @ViewID(R.id.house_list_recycler)
    RecyclerView recyclerViewHouse;

    @ViewID(R.id.pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    /**
     * The panel shown while any tab is selected; changeFragment places the fragments in
     * rl_fragment_details inside it.
     */
    @ViewID(R.id.rl_fragment_house_list)
    RelativeLayout relativeLayout;

    @ViewID(R.id.view_empty)
    View emptyView;


    /**
     * Indexed like the menu tabs (0 style, 1 location, 2 price, 3 filter), because changeFragment
     * picks a fragment by the clicked tab position; initData fills it in that order.
     */
    private List<BaseFragment> listFragment = new ArrayList<>();

    /**
     * The label at index 2 is replaced by the rent label when isFirstIn is 1.
     */
    private String[] menuName = {"房型", "位置", "售价", "筛选"};
    private List<HouseListMenuModel> listMenu = new ArrayList<>();
    private HouseListMenuAdapter menuAdapter;

    /**
     * -1 means no fragment has been shown yet; otherwise changeFragment hides this index before
     * showing another.
     */
    private int preIndex = -1;//前一个fragment的index
    /**
     * Read from the launching intent, default 0. It selects the endpoint, the price label and the
     * fragment variants, and is passed on to the map screen.
     */
    private int isFirstIn = 0;

    private RecommendHouseAdapter adapter; // 资源适配器
    private String search = "";  // 搜索内容
    /**
     * 1-based. Pull-up assumes 5 items per page when comparing against the total.
     */
    private int page = 1; // 页码
    private List<HouseModel> listHouse = new ArrayList<>();
    /**
     * The last successfully parsed response; its total decides whether pull-up may load another
     * page.
     */
    private RentAndSaleHouseModel rentAndSaleHouseModel;

    /**
     * Click dispatcher keyed by view id. Every branch that refetches resets page to 1 first, so
     * results replace the list instead of being appended.
     */
    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:

                finish();
                break;
            // Opens the map view with the same mode, then finishes this screen so back does not
            // return to it.
            case R.id.ll_base_right_only_image:
                Intent intent2 = new Intent(HouseListActivity.this, MapHouseResourceActivity.class);
                intent2.putExtra("is_first_in", isFirstIn);
                startActivity(intent2);
                finish();
                break;
            case R.id.rl_base_mid_2_search:
                // 搜索
                startActivity(new Intent(HouseListActivity.this, SearchResultActivity.class));
                break;
            case R.id.img_house_list_sort:
                // 排序
                final ArrayList<String> list = new ArrayList<>();
                list.add("默认排序");
                list.add("价格由高到低");
                list.add("价格由低到高");
                list.add("面积由大到小");
                list.add("面积由小到大");
                MenuDialog menuDialog = new MenuDialog(this, list);
                menuDialog.show();
                menuDialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        page = 1;
                        switch (position) {
                            case 0:
                                Constant.choseLimitModel.setSort("");
                                Constant.choseLimitModel.setOrder("");
                                getHouseRes(isFirstIn);
                                break;
                            case 1:
                                Constant.choseLimitModel.setSort("desc");
                                Constant.choseLimitModel.setOrder("price");
                                getHouseRes(isFirstIn);
                                break;
                            case 2:
                                Constant.choseLimitModel.setSort("asc");
                                Constant.choseLimitModel.setOrder("price");
                                getHouseRes(isFirstIn);
                                break;
                            case 3:
                                Constant.choseLimitModel.setSort("desc");
                                Constant.choseLimitModel.setOrder("house_area");
                                getHouseRes(isFirstIn);
                                break;
                            case 4:
                                Constant.choseLimitModel.setSort("asc");
                                Constant.choseLimitModel.setOrder("house_area");
                                getHouseRes(isFirstIn);
                                break;
                        }
                    }
                });
                break;
            // Collapses every tab and the panel, then fetches page 1 with whatever the fragments
            // wrote into Constant.choseLimitModel.
            case R.id.tv_house_list_search:
                // 搜索
                for (int i = 0; i < listMenu.size(); i++) {
                    listMenu.get(i).setSelected(false);
                }
                menuAdapter.notifyDataSetChanged();
                relativeLayout.setVisibility(View.GONE);
                page = 1;
                getHouseRes(isFirstIn);
                break;
            // Only replaces the criteria object; the shown list stays as it is until the next
            // search or refresh.
            case R.id.tv_search_rest:
                // 重置
                initSearchData();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        isFirstIn = getIntent().getIntExtra("is_first_in", 0);
        // Must run before initData's first getHouseRes, because it creates the
        // Constant.choseLimitModel that getHouseRes reads.
        initSearchData();

        recyclerViewHouse.setLayoutManager(new FullyLinearLayoutManager(HouseListActivity.this));
        recyclerViewHouse.setNestedScrollingEnabled(false);
        adapter = new RecommendHouseAdapter(HouseListActivity.this, listHouse);
        recyclerViewHouse.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(HouseListActivity.this, HouseDetailsActivity.class);
                // position indexes the field listHouse, which onResponse may replace with a new
                // list. Clicks still see the current data because this reads the field each time.
                intent.putExtra("house_id", listHouse.get(position).getId());
                startActivity(intent);
            }
        });

        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // 下拉刷新
                page = 1;
                getHouseRes(isFirstIn);
            }

            @Override
            public void onPullUpRefresh() {
                // 上拉加载
                if (rentAndSaleHouseModel != null && page * 5 < rentAndSaleHouseModel.getTotal()) {
                    page++;
                    getHouseRes(isFirstIn);
                } else {
                    showToast("没有更多数据了！");
                    // No request is made on this path, so nothing else would call
                    // onRefreshComplete; the delay ends the pull-up animation here.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.onRefreshComplete();
                        }
                    }, 800);
                }
            }
        });

        // Cleared first so the list holds exactly one entry per menuName.
        listMenu.clear();
        recyclerViewMenu.setLayoutManager(new FullyGridLayoutManager(HouseListActivity.this, 4));
        for (int i = 0; i < menuName.length; i++) {
            HouseListMenuModel hlmm = new HouseListMenuModel();
            hlmm.setSelected(false);
            if (isFirstIn == 1 && i == 2) {
                // 租房
                hlmm.setMenuName("租金");
            } else {
                hlmm.setMenuName(menuName[i]);
            }
            listMenu.add(hlmm);
        }
        menuAdapter = new HouseListMenuAdapter(HouseListActivity.this, listMenu);
        recyclerViewMenu.setAdapter(menuAdapter);
        recyclerViewMenu.setNestedScrollingEnabled(false);
        menuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the clicked tab and deselects all others, so at most one tab is selected
                // at a time. For example, if tab 1 is open and tab 2 is clicked, tab 1 is
                // deselected, tab 2 is selected, the panel stays visible, and changeFragment hides
                // fragment 1 and shows fragment 2.
                for (int i = 0; i < listMenu.size(); i++) {
                    if (position == i) {
                        if (listMenu.get(i).isSelected) {
                            // 收起
                            listMenu.get(i).setSelected(false);
                            relativeLayout.setVisibility(View.GONE);
                        } else {
                            relativeLayout.setVisibility(View.VISIBLE);
                            listMenu.get(i).setSelected(true);
                        }
                        // Called in both directions. When collapsing, the fragment is still shown,
                        // but the panel is already GONE, so nothing is visible.
                        changeFragment(position, listMenu.get(i).isSelected);

                    } else {
                        listMenu.get(i).setSelected(false);
                    }
                }
                menuAdapter.notifyDataSetChanged();
            }
        });

        initData();
    }

    /**
     * Set by initSearchData from the "id" of the cached current_city JSON, or "30" when nothing is
     * cached. If parsing fails, it keeps its previous value.
     */
    private String province;

    private void initSearchData() {
        // A fresh criteria object drops every filter and sort. It is posted on EventBus with code
        // 3004, so subscribers receive the new instance.
        Constant.choseLimitModel = new ChoseLimitModel();
        String temp = PerfHelper.getStringData("current_city");
        if (!TextUtils.isEmpty(temp)) {
            // 获取到当前所在城市
            try {
                JSONObject jsonObject = new JSONObject(temp);
                province = jsonObject.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            province = "30";
        }

        Constant.choseLimitModel.setProvince(province);
        MessageEvent msg = new MessageEvent(3004, "", Constant.choseLimitModel);
        EventBus.getDefault().post(msg);
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        llBaseRight.setVisibility(View.VISIBLE);
        rlMid2Search.setVisibility(View.VISIBLE);
        tvMidSearch.setHint("请输入搜索内容...");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    private void initData() {
        // The order must match the tabs. The style fragment receives a boolean rent flag; the
        // price fragment receives the raw mode int.
        listFragment.add(HouseStyleFragment.getInstance(isFirstIn == 1));
        listFragment.add(new LocationFragment());
        listFragment.add(HousePriceFragment.getInstance(isFirstIn));
        listFragment.add(new HouseChoseFragment());
        getHouseRes(isFirstIn);
    }

    /**
     * The parameter shadows the field of the same name; every caller passes the field.
     */
    private void getHouseRes(int isFirstIn) {
        Map<String, String> header = new HashMap<>();
        // The stored user token is sent as the authorization header.
        header.put("authorization", PerfHelper.getStringData("user_token"));

        Map<String, String> params = new HashMap<>();
        if (!TextUtils.isEmpty(search)) {
            params.put("search", Constant.choseLimitModel.getSearch());
        }
        // floorType, houseRoomType and moneyType are always sent. Only when a type equals "0" are
        // the matching explicit range or value fields added.
        params.put("floorType", Constant.choseLimitModel.getFloorType());
        if (Constant.choseLimitModel.getFloorType().equals("0")) {
            // 有数值
            params.put("min_floor", Constant.choseLimitModel.getMin_floor());
            params.put("max_floor", Constant.choseLimitModel.getMax_floor());
        }
        params.put("houseRoomType", Constant.choseLimitModel.getHouseRoomType());
        if (Constant.choseLimitModel.getHouseRoomType().equals("0")) {
            // 有数值
            params.put("houseRoom", Constant.choseLimitModel.getHouseRoom());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getHouse_type())) {
            params.put("house_type", Constant.choseLimitModel.getHouse_type());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getPayment_type())) {
            params.put("payment_type", Constant.choseLimitModel.getPayment_type());
        }
        // Only the most specific location is sent. For example, if both area and city are set,
        // only area goes out; province is used only when neither area nor city is set.
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getArea())) {
            params.put("area", Constant.choseLimitModel.getArea());
        } else if (!TextUtils.isEmpty(Constant.choseLimitModel.getCity())) {
            params.put("city", Constant.choseLimitModel.getCity());
        } else if (!TextUtils.isEmpty(Constant.choseLimitModel.getProvince())) {
            params.put("province", Constant.choseLimitModel.getProvince());
        }
        params.put("moneyType", Constant.choseLimitModel.getMoneyType());
        if (Constant.choseLimitModel.getMoneyType().equals("0")) {
            // 有数值
            params.put("min_money", Constant.choseLimitModel.getMin_money());
            params.put("max_money", Constant.choseLimitModel.getMax_money());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getHouse_orientation_id())) {
            params.put("house_orientation_id", Constant.choseLimitModel.getHouse_orientation_id());
        }

        // Sent only when isFurniture returns a non-empty string.
        if (!TextUtils.isEmpty(isFurniture())) {
            params.put("furniture", isFurniture());
        }

        if (!TextUtils.isEmpty(Constant.choseLimitModel.getSort())) {
            params.put("sort", Constant.choseLimitModel.getSort());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getOrder())) {
            params.put("order", Constant.choseLimitModel.getOrder());
        }

        // page is reset to 1 by the sort menu, the search button and pull-down, so those
        // requests start from the first page; pull-up advances it.
        params.put("page", page + "");

        String url;
        // Mode 0 queries sale listings; any other value queries rent listings.
        if (isFirstIn == 0) {
            // 出售
            url = HostAddress.SALE_HOUSE_SEARCH;
        } else {
            // 出租
            url = HostAddress.RENT_HOUSE_SEARCH;
        }

        OkHttpUtils.post()
                .url(url)
                .headers(header)
                .params(params)
                .build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                // Runs once the request ends, so the empty view and the adapter reflect whatever
                // onResponse stored in listHouse.
                if (listHouse.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                adapter.refreshAdapter(listHouse);
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Rolls back the page that pull-up advanced, so the next pull-up retries the same
                // page; page 1 is never decremented.
                if (page > 1) {
                    page--;
                }
                dismissDialog();
                showToast(getString(R.string.net_error));

                adapter.refreshAdapter(listHouse);
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        try {
                            rentAndSaleHouseModel = JsonUtils.jsonToObject(data, RentAndSaleHouseModel.class);
                            if (rentAndSaleHouseModel != null) {
                                // Page 1 replaces the list reference, and later pages append to
                                // it. The adapter receives the new reference through
                                // refreshAdapter in onAfter.
                                if (page == 1) {
                                    listHouse = rentAndSaleHouseModel.getData();
                                } else {
                                    if (rentAndSaleHouseModel.getData().size() > 0) {
                                        listHouse.addAll(rentAndSaleHouseModel.getData());
                                    } else {
                                        showToast("没有更多数据了！");
                                    }
                                }
                            }
                        } catch (com.ly.buildhome.util.JsonException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // For a non-success result code, the server's message is shown and listHouse
                    // is left unchanged.
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    /**
     * Serialises the ids of the clicked furniture items as a list of SearchHouseModel. An empty
     * furniture list returns "", so the parameter is omitted; a non-empty list with nothing
     * clicked still serialises the empty list, which is then sent.
     */
    private String isFurniture() {
        String furniture = "";
        if (Constant.choseLimitModel.getFurniture().size() > 0) {
            List<SearchHouseModel> listTemp = new ArrayList<>();
            for (HouseConfigPicModel choseModel : Constant.choseLimitModel.getFurniture()) {
                if (choseModel.isClicked()) {
                    SearchHouseModel shm = new SearchHouseModel();
                    shm.setId(choseModel.getId());
                    listTemp.add(shm);
                }
            }
            try {
                furniture = JsonUtils.objectToJson(listTemp);
            } catch (com.ly.buildhome.util.JsonException e) {
                e.printStackTrace();
            }
        }
        return furniture;
    }

    /**
     * Has three paths. For the very first display, the fragment is added without hiding anything.
     * For a fragment not yet added, the previous one is hidden and the new one is added. For an
     * added fragment, the previous one is hidden and this one is shown. Re-clicking the same tab
     * hides and shows the same fragment.
     */
    private void changeFragment(int position, boolean isShow) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!listFragment.get(position).isAdded()) {
            // 如果当前fragment未被添加，则添加到Fragment管理器中
            if (preIndex == -1 && isShow) {
                transaction.add(R.id.rl_fragment_details, listFragment.get(position)).commit();
            } else {
                transaction.hide(listFragment.get(preIndex)).add(R.id.rl_fragment_details, listFragment.get(position)).commit();
            }
        } else {
            transaction.hide(listFragment.get(preIndex)).show(listFragment.get(position)).commit();
        }
        // Updated even when collapsing, so the next switch hides this fragment.
        preIndex = position;
        // Marks the now-current fragment as visible to the user.
        listFragment.get(preIndex).setUserVisibleHint(true);


    }
}
