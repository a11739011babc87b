/*
 * Shows a paged list of houses from either the footprint or the collection endpoint, chosen by
 * whether the title passed in the intent contains 我的足迹. initData binds the adapter, sends the
 * first request and wires pull-down to reload page one and pull-up to fetch the next page of five.
 * getFootPrint posts the page number with the stored token, and its reply either rebuilds listData
 * on page one or appends to it on later pages. The shared page and footTotalModel fields carry
 * paging state between calls. Tapping an item opens the house details for that house id.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.home.RecommendHouseAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.house.FootTotalModel;
import com.ly.buildhome.model.house.HouseModel;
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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 足迹or收藏查看更多页面
 */
@ContentView(R.layout.activity_foot_print_collection)
public class FootprintCollectionActivity extends BaseActivity {

    @ViewID(R.id.img_base_left_only_img)
    ImageView       imgBaseLeft;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout    llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView        tvMidTitle;
    @ViewID(R.id.foot_collection_recycler)
    RecyclerView    recyclerView;
    @ViewID(R.id.foot_collection_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.view_empty_collect)
    View viewEmpty;
    /**
     * Title from the intent; it sets the screen heading and, through its text, which endpoint is
     * queried.
     */
    private String               title;
    private List<HouseModel>     listData = new ArrayList<>();
    private RecommendHouseAdapter recycleAdapter;
    /**
     * One-based page number; reset on pull-down, raised on pull-up and lowered again when a later
     * page fails.
     */
    private int page = 1;
    /**
     * Last parsed reply; its total bounds pull-up paging, and it is null until a reply parses.
     */
    private FootTotalModel                   footTotalModel;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Read first because initData picks the endpoint from this text.
        title = getIntent().getStringExtra("title");
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.setNestedScrollingEnabled(false);
        initData();
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText(title);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    private void initData() {
        recycleAdapter = new RecommendHouseAdapter(this, listData);
        recyclerView.setAdapter(recycleAdapter);
        recycleAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(FootprintCollectionActivity.this, HouseDetailsActivity
                        .class);
                intent.putExtra("house_id", listData.get(position).getId());
                startActivity(intent);
            }
        });

        if (title.contains("我的足迹")) {
            getFootPrint(HostAddress.GET_ALL_FOOT);
        } else {
            getFootPrint(HostAddress.GET_ALL_COLLECTION);
        }

        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Only the page is reset here; listData is cleared later, when the page-one reply
                // arrives, so the old rows stay visible while loading.
                page = 1;
                if (title.contains("我的足迹")) {
                    getFootPrint(HostAddress.GET_ALL_FOOT);
                } else {
                    getFootPrint(HostAddress.GET_ALL_COLLECTION);
                }
            }

            @Override
            public void onPullUpRefresh() {
                //加载更多
                if (footTotalModel != null && page * 5 < footTotalModel.getTotal()) {
                    // Pages hold five items: with a total of 7, pull-up advances from page 1 (5 <
                    // 7) but not from page 2, since 10 < 7 is false.
                    page += 1;
                    if (title.contains("我的足迹")) {
                        getFootPrint(HostAddress.GET_ALL_FOOT);
                    } else {
                        getFootPrint(HostAddress.GET_ALL_COLLECTION);
                    }
                } else {
                    // The toast shows at once, while the spinner is stopped 800 ms later.
                    showToast("没有更多数据了！");
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.onRefreshComplete();
                        }
                    }, 800);
                }
            }
        });
    }

    public void getFootPrint(String url) {
        showDialog();
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        OkHttpUtils.post().url(url).headers(header)
                .params(params).build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                pullRefreshLayout.onRefreshComplete();
                dismissDialog();
                recycleAdapter.refreshAdapter(listData);
                // The empty placeholder is toggled after every request, so it appears whenever no
                // house is loaded, including after a failed first page.
                if (listData.size() > 0) {
                    viewEmpty.setVisibility(View.GONE);
                } else {
                    viewEmpty.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                if (page > 1) {
                    // Rolls back the increment made by pull-up, so a retry asks for the same page.
                    page--;
                }
                pullRefreshLayout.onRefreshComplete();
                dismissDialog();
                recycleAdapter.refreshAdapter(listData);
            }

            @Override
            public void onResponse(String response, int id) {
                dismissDialog();
                pullRefreshLayout.onRefreshComplete();
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String str = jsonObject.getString("data");
                        footTotalModel = JsonUtils.jsonToObject(str, FootTotalModel.class);
                        if (footTotalModel != null) {
                            // Page one replaces the list; entries whose house is null are skipped,
                            // so a page may add fewer than five rows.
                            if (page == 1) {//第一次刷新
                                listData.clear();
                                for (FootTotalModel.FootAndCollect data : footTotalModel.getData()) {
                                    if (data.getHouse() != null) {
                                        listData.add(data.getHouse());
                                    }
                                }
                            } else {//加载更多
                                // A later page with no entries adds nothing and tells the user the
                                // list is exhausted.
                                if (footTotalModel.getData().size() > 0) {
                                    for (FootTotalModel.FootAndCollect data :
                                            footTotalModel.getData()) {
                                        if (data.getHouse() != null) {
                                            listData.add(data.getHouse());
                                        }
                                    }
                                } else {
                                    showToast("没有更多数据了！");
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                } else {
                    // A rejected reply shows the server message from getResultMsg and leaves
                    // listData unchanged.
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.rl_base_mid_2_search:
                // The search entry only shows a toast here.
                showToast("点击跳转搜索");
                break;
        }
    }
}
