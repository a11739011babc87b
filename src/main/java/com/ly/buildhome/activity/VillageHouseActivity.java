/*
 * Lists the houses of one village, filtered by a two-tab switch between two house types, and opens
 * a house's details when one is tapped. isFirstIn holds the selected tab: things changes it,
 * refetches and recolors the tabs through intBaseTitle. getVillageHouse posts the village id and a
 * house_type derived from the tab. onResponse replaces listData, and onAfter, which this HTTP
 * library runs after onResponse or onError, toggles the empty view and hands listData to the
 * adapter. Without a village id no request is made.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.home.RecommendHouseAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.L;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 更多小区房源
 */
@ContentView(R.layout.activity_village_house)
public class VillageHouseActivity extends BaseActivity {

    /**
     * Works as a tab selector: 0 selects the used tab (house_type "2") and any other value selects
     * the rent tab (house_type "1"). The start value comes from the "is_first_in" extra.
     */
    private int isFirstIn = 0;
    private String villageId = "";
    @ViewID(R.id.view_empty)
    View emptyView;
    @ViewID(R.id.tv_more_house_rent)
    TextView tvRent;
    @ViewID(R.id.tv_more_house_used)
    TextView tvUsed;
    @ViewID(R.id.img_more_house_rent)
    ImageView imgRent;
    @ViewID(R.id.img_more_house_used)
    ImageView imgUsed;
    @ViewID(R.id.rl_more_house_right)
    RelativeLayout rlRight;
    @ViewID(R.id.rl_more_house_search)
    RelativeLayout rlSearch;
    @ViewID(R.id.village_house_recycler)
    RecyclerView recyclerView;
    @ViewID(R.id.village_house_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    private RecommendHouseAdapter recycleAdapter;
    private List<HouseModel> listData = new ArrayList<>();

    @Override
    public void things(View v) {
        // Each tab handler sets the tab before fetching, so the request's house_type matches, then
        // redraws the tab colors. The list itself changes only when the response arrives.
        switch (v.getId()) {
            case R.id.rl_more_house_left:
                finish();
                break;
            case R.id.ll_more_house_used:
                isFirstIn = 0;
                getVillageHouse();
                intBaseTitle();
                break;
            case R.id.ll_more_house_rent:
                isFirstIn = 1;
                getVillageHouse();
                intBaseTitle();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        isFirstIn = getIntent().getIntExtra("is_first_in", 0);
        // This is null when the extra is absent; getVillageHouse treats null like an empty string
        // and skips the request.
        villageId = getIntent().getStringExtra("village_id");
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        recycleAdapter = new RecommendHouseAdapter(this, listData);
        recyclerView.setAdapter(recycleAdapter);
        // position indexes listData, which matches the adapter's order because onAfter hands that
        // same list to refreshAdapter.
        recycleAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(VillageHouseActivity.this, HouseDetailsActivity.class);
                // The field is read at click time, so after a refetch a tap resolves against the
                // new list.
                intent.putExtra("house_id", listData.get(position).getId());
                startActivity(intent);
            }
        });

        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                getVillageHouse();
            }

            @Override
            public void onPullUpRefresh() {

            }
        });
        getVillageHouse();
    }

    /**
     * 获取小区房源列表
     */
    private void getVillageHouse() {
        // With no village id there is no request, dialog or callback, so the empty view and the
        // refresh state stay as they are.
        if (!TextUtils.isEmpty(villageId)) {
            Map<String, String> params = new HashMap<>();
            // Example: isFirstIn 0 sends house_type "2", and isFirstIn 1 sends "1".
            params.put("house_type", isFirstIn == 0 ? "2" : "1");
            params.put("village_id", villageId);
            L.e("village_id   " + villageId);
            OkHttpUtils.post()
                    .url(HostAddress.GET_VILLAGE_HOUSE)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onBefore(Request request, int id) {
                            super.onBefore(request, id);
                            showDialog();
                            // The refresh indicator is stopped as soon as the request starts, and
                            // again in onAfter.
                            pullRefreshLayout.onRefreshComplete();
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            dismissDialog();

                            // Runs after onResponse has replaced or cleared listData, so an empty
                            // reply or a failed parse shows the empty view.
                            if (listData.size() > 0) {
                                emptyView.setVisibility(View.GONE);
                            } else {
                                emptyView.setVisibility(View.VISIBLE);
                            }
                            pullRefreshLayout.onRefreshComplete();
                            recycleAdapter.refreshAdapter(listData);
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            pullRefreshLayout.onRefreshComplete();
                            // Redraws the list as it was, so the previous tab's houses stay
                            // visible after a network error.
                            recycleAdapter.refreshAdapter(listData);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (getResultCode(response)) {
                                // The list is cleared before parsing, so if getString or
                                // jsonToArray throws, it stays empty and onAfter shows the empty
                                // view. If getResultCode rejects the reply, nothing is cleared and
                                // the old list is shown again.
                                listData.clear();
                                try {
                                    JSONObject jsonObject = new JSONObject(response);
                                    String data = jsonObject.getString("data");
                                    listData = JsonUtils.jsonToArray(data, HouseModel.class);

                                } catch (JSONException e) {
                                    e.printStackTrace();
                                } catch (JsonException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    });
        }
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        rlSearch.setVisibility(View.GONE);
        rlRight.setVisibility(View.GONE);
        // Tab 0 gives the used label white text and shows imgUsed as its marker, while the rent
        // label turns black and imgRent is hidden but keeps its space. Tab 1 is the mirror image.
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
}
