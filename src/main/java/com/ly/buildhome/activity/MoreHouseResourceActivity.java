/*
 * Lists houses for sale or for rent from a paged search endpoint, with a top menu that opens one
 * of four filter panels and a sort dialog. Every reload goes through getHouseRes, which builds its
 * request parameters from the static Constant.choseLimitModel, so filter changes take effect when
 * the next request is built. The field isFirstIn picks the mode: 0 is the sale list and 1 is the
 * rent list. Switching mode resets paging, relabels the price menu, repaints the tabs and posts a
 * sticky 3000 event carrying the mode. Pull-down reloads page 1 and pull-up appends the next page.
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
import com.ly.buildhome.util.JsonException;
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

@ContentView(R.layout.activity_more_house_resource)
public class MoreHouseResourceActivity extends BaseActivity {

    /**
     * Filter panels in menu order, filled by initData; index i must match menu position i because
     * changeFragment looks panels up by the tapped position.
     */
    private List<BaseFragment> listFragment = new ArrayList<>();

    @ViewID(R.id.pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.more_house_recycler)
    RecyclerView recyclerView;

    @ViewID(R.id.more_house_list_recycler_menu)
    RecyclerView recyclerViewMenu;
    @ViewID(R.id.img_more_house_rent)
    ImageView imgRent;
    @ViewID(R.id.tv_more_house_rent)
    TextView tvRent;
    @ViewID(R.id.tv_more_house_used)
    TextView tvUsed;
    @ViewID(R.id.img_more_house_used)
    ImageView imgUsed;
    @ViewID(R.id.rl_fragment_more_house_list)
    RelativeLayout relativeLayout;

    private RecommendHouseAdapter adapter;
    private HouseListMenuAdapter menuAdapter;

    private String[] menuName = {"房型", "位置", "售价", "筛选"};
    private List<HouseListMenuModel> listMenu = new ArrayList<>();
    /**
     * Index of the panel shown last, or -1 before any panel has been added; changeFragment hides
     * this one before showing another.
     */
    private int preIndex = -1;
    /**
     * Listing mode: 0 for the sale list and 1 for the rent list; read from the "is_first_in" extra
     * and passed on to the map screen.
     */
    private int isFirstIn = 0;
    private String search = "";
    /**
     * 1-based page number sent to the server; pull-up assumes five items per page.
     */
    private int page = 1;
    /**
     * Rows shown by the adapter; a page-1 response replaces this reference and later pages append
     * to it.
     */
    private List<HouseModel> listHouse = new ArrayList<>();
    /**
     * Last parsed response, kept for its total when deciding whether pull-up may load more.
     */
    private RentAndSaleHouseModel rentAndSaleHouseModel;
    private String province;

    @Override
    public void things(View view) {
        // Click dispatch for the buttons of this layout, matched by view id.
        switch (view.getId()) {
            case R.id.rl_more_house_search:
                startActivity(new Intent(this, SearchResultActivity.class));
                break;
            case R.id.tv_more_house_search:
                // Applying the filters deselects every menu item so no menu entry stays
                // highlighted once the panel closes.
                for (int k = 0; k < listMenu.size(); k++) {
                    listMenu.get(k).setSelected(false);
                }
                menuAdapter.notifyDataSetChanged();
                relativeLayout.setVisibility(View.GONE);
                // New filters restart the search at page 1.
                page = 1;
                getHouseRes(isFirstIn);
                break;
            case R.id.tv_search_reset:
                initSearchData();
                break;
            case R.id.rl_more_house_left:
                finish();
                break;
            case R.id.rl_more_house_right:
                // The map screen receives the current mode; this screen closes, so returning from
                // the map does not land back here.
                startActivity(new Intent(this, MapHouseResourceActivity.class)
                        .putExtra("is_first_in", isFirstIn));
                finish();
                break;
            case R.id.ll_more_house_rent:
                page = 1;
                // The mode is set before the event is posted and before getHouseRes runs, because
                // both read it.
                isFirstIn = 1;
                // Position 2 is the price menu, which gets the rent label in rent mode.
                listMenu.get(2).setMenuName("租金");
                menuAdapter.notifyDataSetChanged();
                MessageEvent message = new MessageEvent(3000, "", isFirstIn);
                // Sticky, so filter panels made after this point still receive the new mode;
                // onDestroy clears it.
                EventBus.getDefault().postSticky(message);
                intBaseTitle();
                getHouseRes(isFirstIn);
                break;
            case R.id.ll_more_house_used:
                page = 1;
                isFirstIn = 0;
                listMenu.get(2).setMenuName("售价");
                menuAdapter.notifyDataSetChanged();
                MessageEvent messageEvent = new MessageEvent(3000, "", isFirstIn);
                EventBus.getDefault().postSticky(messageEvent);
                intBaseTitle();
                getHouseRes(isFirstIn);
                break;
            case R.id.img_sort_chose:
                ArrayList<String> list = new ArrayList<>();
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
                        // Any sort choice restarts at page 1, since the order of the earlier pages
                        // no longer matches.
                        page = 1;
                        switch (position) {
                            case 0:
                                // Default sort clears both values, so getHouseRes leaves out the
                                // sort and order parameters.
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
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The mode must be known before the menu labels and the panels are built below.
        isFirstIn = getIntent().getIntExtra("is_first_in", 0);
        // Starts from a fresh filter model, so filters from an earlier visit are not reused.
        initSearchData();

        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        adapter = new RecommendHouseAdapter(this, listHouse);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(MoreHouseResourceActivity.this, HouseDetailsActivity.class);
                // Reads listHouse at click time, so it uses whatever list the last response left
                // in place.
                intent.putExtra("house_id", listHouse.get(position).getId());
                startActivity(intent);
            }
        });
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                page = 1;
                getHouseRes(isFirstIn);
            }

            @Override
            public void onPullUpRefresh() {
                // Loads more only while the pages fetched so far, counted at five rows each, fall
                // short of the total. With a total of 12: at page 2, 10 < 12, so page 3 is
                // requested; at page 3, 15 < 12 fails and the toast is shown.
                if (rentAndSaleHouseModel != null && page * 5 < rentAndSaleHouseModel.getTotal()) {
                    page++;
                    getHouseRes(isFirstIn);
                } else {
                    showToast("没有更多数据了！");
                    // The refresh indicator is stopped after a short delay, because no request
                    // runs on this branch and onAfter will not stop it.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.onRefreshComplete();
                        }
                    }, 800);
                }
            }
        });
        // Cleared first, so a second call cannot duplicate the four entries.
        listMenu.clear();
        recyclerViewMenu.setLayoutManager(new FullyGridLayoutManager(this, 4));
        for (int i = 0; i < menuName.length; i++) {
            HouseListMenuModel hlmm = new HouseListMenuModel();
            hlmm.setSelected(false);
            // In rent mode the price entry at position 2 gets the rent label, as the mode switch
            // in things does.
            if (isFirstIn == 1 && i == 2) {
                hlmm.setMenuName("租金");
            } else {
                hlmm.setMenuName(menuName[i]);
            }
            listMenu.add(hlmm);
        }
        menuAdapter = new HouseListMenuAdapter(this, listMenu);
        recyclerViewMenu.setAdapter(menuAdapter);
        recyclerViewMenu.setNestedScrollingEnabled(false);
        menuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Toggles the tapped entry and deselects all others, so at most one entry is
                // selected. The panel area is visible exactly when the tapped entry ends up
                // selected.
                for (int k = 0; k < listMenu.size(); k++) {
                    if (position == k) {
                        if (listMenu.get(k).isSelected) {
                            listMenu.get(k).setSelected(false);
                            relativeLayout.setVisibility(View.GONE);
                        } else {
                            relativeLayout.setVisibility(View.VISIBLE);
                            listMenu.get(k).setSelected(true);
                        }
                        // Called whether the entry was opened or closed; the panel area's
                        // visibility decides whether the panel is seen.
                        changeFragment(position, listMenu.get(k).isSelected);
                    } else {
                        listMenu.get(k).setSelected(false);
                    }
                }
                menuAdapter.notifyDataSetChanged();
            }
        });
        initData();
    }

    private void initSearchData() {
        // Replaces the shared static model, dropping every filter and sort set so far.
        Constant.choseLimitModel = new ChoseLimitModel();
        // The province id comes from the stored current-city JSON. With no stored city a fixed
        // default is used. If parsing fails, province keeps its previous value, which is null on
        // the first call.
        String temp = PerfHelper.getStringData("current_city");
        if (!TextUtils.isEmpty(temp)) {
            try {
                province = new JSONObject(temp).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            province = "30";
        }
        Constant.choseLimitModel.setProvince(province);
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        if (isFirstIn == 0) {
            tvRent.setTextColor(getResources().getColor(R.color.color_black));
            tvUsed.setTextColor(getResources().getColor(R.color.color_white));
            imgUsed.setVisibility(View.VISIBLE);
            imgRent.setVisibility(View.INVISIBLE);
        } else {
            tvUsed.setTextColor(getResources().getColor(R.color.color_black));
            tvRent.setTextColor(getResources().getColor(R.color.color_white));
            imgRent.setVisibility(View.VISIBLE);
            imgUsed.setVisibility(View.INVISIBLE);
        }
    }

    private void initData() {
        // Panels are added in the same order as menuName. The style and price panels get the mode
        // only at creation, so later switches reach them through the sticky event.
        listFragment.add(HouseStyleFragment.getInstance(isFirstIn == 1));
        listFragment.add(new LocationFragment());
        listFragment.add(HousePriceFragment.getInstance(isFirstIn));
        listFragment.add(new HouseChoseFragment());
        // First load with the starting filters.
        getHouseRes(isFirstIn);
    }

    /**
     * Posts the current filters to the sale or rent search URL and shows the result. The parameter
     * shadows the field; every caller passes the field.
     */
    private void getHouseRes(int isFirstIn) {
        Map<String, String> header = new HashMap<>();
        // Each request is authorized with the stored user token.
        header.put("authorization", PerfHelper.getStringData("user_token"));

        Map<String, String> params = new HashMap<>();
        // The condition tests this screen's own search field, while the value sent comes from the
        // shared model.
        if (!TextUtils.isEmpty(search)) {
            params.put("search", Constant.choseLimitModel.getSearch());
        }
        params.put("floorType", Constant.choseLimitModel.getFloorType());
        // Only when floorType equals "0" are the min and max floor also sent; the room and money
        // filters below follow the same pattern.
        if (Constant.choseLimitModel.getFloorType().equals("0")) {
            params.put("min_floor", Constant.choseLimitModel.getMin_floor());
            params.put("max_floor", Constant.choseLimitModel.getMax_floor());
        }
        params.put("houseRoomType", Constant.choseLimitModel.getHouseRoomType());
        if (Constant.choseLimitModel.getHouseRoomType().equals("0")) {
            params.put("houseRoom", Constant.choseLimitModel.getHouseRoom());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getHouse_type())) {
            params.put("house_type", Constant.choseLimitModel.getHouse_type());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getPayment_type())) {
            params.put("payment_type", Constant.choseLimitModel.getPayment_type());
        }
        // Only the most specific location is sent: area if set, else city, else province.
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getArea())) {
            params.put("area", Constant.choseLimitModel.getArea());
        } else if (!TextUtils.isEmpty(Constant.choseLimitModel.getCity())) {
            params.put("city", Constant.choseLimitModel.getCity());
        } else if (!TextUtils.isEmpty(Constant.choseLimitModel.getProvince())) {
            params.put("province", Constant.choseLimitModel.getProvince());
        }
        params.put("moneyType", Constant.choseLimitModel.getMoneyType());
        if (Constant.choseLimitModel.getMoneyType().equals("0")) {
            params.put("min_money", Constant.choseLimitModel.getMin_money());
            params.put("max_money", Constant.choseLimitModel.getMax_money());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getHouse_orientation_id())) {
            params.put("house_orientation_id", Constant.choseLimitModel.getHouse_orientation_id());
        }
        // isFurniture builds a new JSON string on each call; an empty result leaves the parameter
        // out.
        if (!TextUtils.isEmpty(isFurniture())) {
            params.put("furniture", isFurniture());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getSort())) {
            params.put("sort", Constant.choseLimitModel.getSort());
        }
        if (!TextUtils.isEmpty(Constant.choseLimitModel.getOrder())) {
            params.put("order", Constant.choseLimitModel.getOrder());
        }
        params.put("page", page + "");

        String url;
        if (isFirstIn == 0) {
            //二手房
            url = HostAddress.SALE_HOUSE_SEARCH;
        } else {
            //租房
            url = HostAddress.RENT_HOUSE_SEARCH;
        }
        OkHttpUtils.post()
                .url(url)
                .headers(header)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // A loading dialog covers the request; onAfter dismisses it.
                        showDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                        // onAfter runs after both success and error, so the adapter is always
                        // refreshed and the pull indicator always stopped.
                        adapter.refreshAdapter(listHouse);
                        pullRefreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undoes the page++ from pull-up, so the next pull-up asks for the same
                        // page again; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            try {
                                JSONObject obj = new JSONObject(response);
                                String data = obj.getString("data");
                                try {
                                    rentAndSaleHouseModel = JsonUtils.jsonToObject(data, RentAndSaleHouseModel.class);
                                    if (rentAndSaleHouseModel != null) {
                                        // Page 1 replaces the list, which covers a new search, a
                                        // sort, a mode switch or a pull-down; later pages append.
                                        // A null model or a parse failure leaves the list as it
                                        // was.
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
                                } catch (JsonException e) {
                                    e.printStackTrace();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // When the result check fails, the server message from the response is
                            // shown.
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    /**
     * Returns a JSON array of id-only entries for the furniture items marked clicked. It returns
     * an empty string when the model holds no furniture items or when serialization throws.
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
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        return furniture;
    }

    /**
     * Shows the panel at position and hides the one at preIndex. Tapping 0, then 2, then 0 gives:
     * add 0; hide 0 and add 2; hide 2 and show 0, because panel 0 is already added by then.
     */
    private void changeFragment(int position, boolean isShow) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (!listFragment.get(position).isAdded()) {
            // Only the very first panel is added without hiding another, since nothing has been
            // shown before it.
            if (preIndex == -1 && isShow) {
                transaction.add(R.id.rl_fragment_more_details, listFragment.get(position)).commit();
            } else {
                transaction.hide(listFragment.get(preIndex)).add(R.id.rl_fragment_more_details, listFragment.get(position)).commit();
            }
        } else {
            transaction.hide(listFragment.get(preIndex)).show(listFragment.get(position)).commit();
        }
        // Remembered so the next call knows which panel to hide.
        preIndex = position;
        listFragment.get(preIndex).setUserVisibleHint(true);
    }

    /**
     * The mode travels as a sticky 3000 for filter panels not made yet; it must not reach the
     * panels of a later list once this screen is gone.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        MessageEvent mode = EventBus.getDefault().getStickyEvent(MessageEvent.class);
        if (mode != null && mode.code == 3000) {
            EventBus.getDefault().removeStickyEvent(mode);
        }
    }
}
