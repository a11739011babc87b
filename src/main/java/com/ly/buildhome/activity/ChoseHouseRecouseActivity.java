/*
 * Shows the user's houses, fetched page by page from the collection endpoint, in a pull-to-refresh
 * list, and opens an instalment screen for the tapped house. getFootPrint posts the current page
 * number with the stored user token. Its callback replaces listData on page 1 and appends to it on
 * later pages, then refreshes the adapter and the empty view. Pull-down resets page to 1, pull-up
 * advances it only while fewer than the total items have been requested, and a failed request
 * rolls page back. The title extra read in intBaseTitle decides which of two activities a tap
 * opens.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.ChoseHouseAdapter;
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
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择房源去申请分期
 */
@ContentView(R.layout.activity_chose_house_recouse)
public class ChoseHouseRecouseActivity extends BaseActivity {
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.chose_house_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.chose_house_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.view_empty_collect)
    View viewEmpty;
    /**
     * 1-based page number sent as the "page" form field; onPullUpRefresh treats each page as
     * holding five houses.
     */
    private int page=1;
    private ChoseHouseAdapter adapter;
    /**
     * Last parsed response; its total gates further pull-up loads, and it stays null until a
     * response parses.
     */
    private FootTotalModel footTotalModel;
    /**
     * Starts at -1 and is only handed to the adapter constructor; taps later update the adapter's
     * own index through setChoseIndex.
     */
    private int choseIndex=-1;
    /**
     * Never reassigned: the response callback clears and fills this same instance, and it is the
     * list passed to the adapter on each refresh.
     */
    private List<HouseModel> listData=new ArrayList<>();
    /**
     * Comes from the "title" intent extra and is forwarded unchanged to whichever screen a tap
     * opens.
     */
    private String title;
    @Override
    public void things(View v) {
        switch (v.getId()){
            case R.id.ll_base_left_only_image:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        adapter = new ChoseHouseAdapter(this,listData,choseIndex);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this,DividerItemDecoration.VERTICAL));
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.setChoseIndex(position);
                // The exact title text picks the screen: a match opens ApplyStagesActivity, and
                // any other title opens MortgageStagesActivity.
                if(title.equals("申请分期")){
                    Intent intent= new Intent(ChoseHouseRecouseActivity.this,ApplyStagesActivity.class);
                    // A null entry in listData is sent as house id "1" instead of being
                    // dereferenced.
                    intent.putExtra("house_id",listData.get(position)==null?"1":listData.get(position).getId());
                    intent.putExtra("title",title);
                    startActivity(intent);
                }else {
                    Intent intent= new Intent(ChoseHouseRecouseActivity.this,MortgageStagesActivity.class);
                    intent.putExtra("house_id",listData.get(position)==null?"1":listData.get(position).getId());
                    intent.putExtra("title",title);
                    startActivity(intent);
                }
            }
        });
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Restarting at page 1 makes the response handler clear listData instead of
                // appending to it.
                page=1;
                getFootPrint(HostAddress.GET_ALL_COLLECTION);
            }
            @Override
            public void onPullUpRefresh() {
                // Loads the next page only while the items requested so far are below the total.
                // With total 12, page 2 gives 10 < 12 and fetches page 3, while page 3 gives 15 ≥
                // 12 and stops.
                if (footTotalModel != null && page * 5 < footTotalModel.getTotal()) {
                    page += 1;
                    getFootPrint(HostAddress.GET_ALL_COLLECTION);
                } else {
                    showToast("没有更多数据了！");
                    // No request is made on this path, so no callback would close the refresh
                    // indicator; it is closed here after 800 ms.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.onRefreshComplete();
                        }
                    }, 800);
                }
            }
        });
        // First load, with page still at 1.
        getFootPrint(HostAddress.GET_ALL_COLLECTION);
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        title=getIntent().getStringExtra("title");
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("选择房源");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    public void getFootPrint(String url) {
        // The dialog is dismissed in onResponse, onError and onAfter, so every outcome closes it.
        showDialog();
        Map<String,String> map = new HashMap<>();
        map.put("page","" + page);
        PostFormBuilder baseBuilder = OkHttpUtils.post().url(url)
                .addHeader("authorization", PerfHelper.getStringData("user_token"));
        baseBuilder.params(map)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onAfter(int id) {
                        // The callback runs this after onResponse or onError, so the adapter and
                        // the empty view always end up matching listData.
                        super.onAfter(id);
                        pullRefreshLayout.onRefreshComplete();
                        dismissDialog();
                        //刷新适配器
                        adapter.refreshAdapter(listData);
                        //处理空视图
                        if (listData.size() > 0) {
                            viewEmpty.setVisibility(View.GONE);
                        } else {
                            viewEmpty.setVisibility(View.VISIBLE);
                        }
                    }
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Undoes the increment made in onPullUpRefresh, so the next pull-up asks
                        // for the same page again; page 1 is never lowered.
                        if (page > 1) {
                            page--;
                        }
                        pullRefreshLayout.onRefreshComplete();
                        dismissDialog();
                        adapter.refreshAdapter(listData);
                    }
                    @Override
                    public void onResponse(String response, int id) {
                        dismissDialog();
                        pullRefreshLayout.onRefreshComplete();
                        if (getResultCode(response)) {
                            String secData;
                            try {
                                secData = new JSONObject(response).getString("data");
                                // footTotalModel is replaced even when parsing yields null, and a
                                // null model then stops pull-up loading.
                                footTotalModel =JsonUtils.jsonToObject(secData,FootTotalModel.class);
                                if (footTotalModel != null){
                                    if (page == 1) {
                                        // Page 1 replaces the whole list, so a pull-down drops
                                        // anything appended earlier.
                                        listData.clear();
                                        for (FootTotalModel.FootAndCollect dataBean : footTotalModel.getData()) {
                                            // Each record contributes its nested house, so
                                            // listData holds one HouseModel per returned record.
                                            listData.add(dataBean.getHouse());
                                        }
                                    } else {
                                        //处理加载更多
                                        if (footTotalModel.getData().size() > 0) {
                                            for (FootTotalModel.FootAndCollect dataBean : footTotalModel.getData()) {
                                                listData.add(dataBean.getHouse());
                                            }
                                        } else {
                                            // An empty later page leaves listData unchanged while
                                            // page keeps its advanced value.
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
                            // On a failed result code, the server's message is shown and listData
                            // keeps its previous contents.
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }
}
