/*
 * Shows the agent's house listings in two tabs, one per deal state, opens the detail or publish
 * screens, and deletes an entry after the user confirms. Every load goes through getAgentHouse,
 * which posts the current page and firstIn (as is_deal) with the stored user token. Tab clicks,
 * pull-down, pull-up, the 3007 event, a successful delete and onPostResume each set page, and
 * sometimes firstIn, before calling it. The response is parsed into houseManager and listHouse,
 * and onAfter then hands listHouse to the adapter and ends the refresh. intBaseTitle redraws the
 * tab highlight from firstIn.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseManagerAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.componet.swipelayout.SwipeMenuRecyclerView;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.joggle.OnRightOnclickListener;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.house.HouseManagerModel;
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
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源管理
 */
@ContentView(R.layout.activity_house_manager)
public class HouseManagerActivity extends BaseActivity {

    @ViewID(R.id.img_house_manager_scaling)
    ImageView imgScaling;
    @ViewID(R.id.img_house_manager_finish)
    ImageView imgFinish;
    @ViewID(R.id.tv_house_manager_scaling)
    TextView tvScaling;
    @ViewID(R.id.tv_house_manager_finish)
    TextView tvFinish;
    @ViewID(R.id.house_manager_swipe_refresh_layout)
    SwipeMenuRecyclerView recyclerView;
    @ViewID(R.id.house_manager_pull_refresh_layout)
    PullRefreshLayout refreshLayout;
    //1为已成交
    private int firstIn = 0;
    /**
     * Page number sent with each request, starting at 1; every fresh load resets it to 1, and only
     * pull-up raises it.
     */
    private int page = 1;
    /**
     * Loaded houses, read by position in the click and delete listeners; a page-1 result replaces
     * this reference rather than its contents, so the adapter sees the new list only through
     * refreshAdapter in onAfter.
     */
    private List<HouseModel> listHouse = new ArrayList<>();
    private HouseManagerAdapter adapter;
    /**
     * Last parsed response; null until a request succeeds, and its total limits how far pull-up
     * can page.
     */
    private HouseManagerModel houseManager;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.rl_more_house_left:
                finish();
                break;
            case R.id.img_house_manager_publish:
                //发布房源
                startActivity(new Intent(this, PublishHouseActivity.class));
                break;
            case R.id.ll_search_house:
                startActivity(new Intent(this, HouseManagerSearchActivity.class));
                break;
            // Each tab switch sets firstIn, resets page to 1 and redraws the tab highlight before
            // reloading, so the new tab always starts at its first page.
            case R.id.ll_house_manager_scaling:
                //进行中
                firstIn = 0;
                page = 1;
                intBaseTitle();
                getAgentHouse();
                break;
            case R.id.ll_house_manager_finish:
                //已完成
                firstIn = 1;
                page = 1;
                intBaseTitle();
                getAgentHouse();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        // The adapter is built on the list reference held at this moment; later replacements reach
        // it only through refreshAdapter.
        adapter = new HouseManagerAdapter(this, listHouse);
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                page = 1;
                getAgentHouse();
            }

            @Override
            public void onPullUpRefresh() {
                // houseManager is only set after a successful response, so a pull-up before any
                // list has loaded only ends the refresh here. The value from getTotal() is compared
                // with the page number directly, so it is treated as a page count here, unlike the
                // search screen.
                if (houseManager != null && page < houseManager.getTotal()) {
                    page++;
                    getAgentHouse();
                } else {
                    refreshLayout.onRefreshComplete();
                }
            }
        });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //房源详情
                Intent intent = new Intent(HouseManagerActivity.this, HouseDetailsActivity.class);
                // position indexes listHouse, so it must match the list the adapter last received.
                intent.putExtra("house_id", listHouse.get(position).getId());
                intent.putExtra("bottom_type", 1);
                startActivity(intent);
            }
        });
        adapter.setOnRightOnclickListener(new OnRightOnclickListener() {
            @Override
            public void onRightClick(final int position) {
                // Outside touches and the back key are both turned off, so only the buttons close
                // the dialog; only the left (确定) button is wired to delete.
                final InteractionDialog dialog = new InteractionDialog(HouseManagerActivity.this);
                dialog.setCanceledOnTouchOutside(false);
                dialog.setBackble(false);
                dialog.setTitle("温馨提示");
                dialog.setMessageText("确认删除房源信息？").setLeftBtnText("确定").setRightBtnText("取消");
                dialog.setOnLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dialog.dismiss();
                        deleteHouse(position);
                    }
                });
                dialog.show();
            }
        });
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // Code 3007 switches to the firstIn = 1 tab and reloads its first page; the base class
        // also receives every event first.
        if (event.code == 3007) {
            firstIn = 1;
            page = 1;
            intBaseTitle();
            getAgentHouse();
        }
    }

    /**
     * 获取房源列表
     */
    private void getAgentHouse() {
        Map<String, String> headers = new HashMap<>();
        // The token saved under user_token is sent as the authorization header on every list
        // request.
        headers.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        params.put("is_deal", firstIn + "");
        OkHttpUtils.post().url(HostAddress.GET_AGENT_HOUSE)
                .headers(headers)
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
                // onAfter runs after both success and error, so the adapter is refreshed and the
                // pull indicator stopped in either case.
                adapter.refreshAdapter(listHouse);
                refreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Undoes the pull-up increment so the same page is requested again next time; for
                // example, a failed page 3 sets page back to 2, while page 1 stays 1.
                if (page > 1) {
                    page--;
                }
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject object = new JSONObject(response);
                        String data = object.getString("data");
                        houseManager = JsonUtils.jsonToObject(data, HouseManagerModel.class);
                        if (houseManager.getData() != null && houseManager.getData().size() > 0) {
                            // Page 1 replaces the list with the parsed one; later pages append to
                            // it, so page 2 with 10 items after 10 loaded leaves 20.
                            if (page == 1) {
                                listHouse.clear();
                                listHouse = houseManager.getData();
                            } else {
                                listHouse.addAll(houseManager.getData());
                            }
                        } else {
                            // An empty first page clears the list so no old entries stay on
                            // screen; an empty later page keeps what is loaded and only shows the
                            // toast.
                            if (page == 1) {
                                listHouse.clear();
                            }
                            showToast("没有更多数据了！");
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });

    }


    /**
     * 删除房源
     */
    private void deleteHouse(int position) {
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        // The id is read by position before the request, so the position must still be valid when
        // the user confirms.
        params.put("house_id", listHouse.get(position).getId());
        OkHttpUtils.post().url(HostAddress.DELETE_AGENT_HOUSE)
                .headers(headers)
                .params(params)
                .build().execute(new StringCallback() {
            // A failed delete shows nothing and does not reload the list.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    // After a delete succeeds, the list is reloaded from page 1.
                    page = 1;
                    getAgentHouse();
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Runs on every resume, including the first, so the current tab reloads from page 1
        // whenever the screen comes back into view.
        page = 1;
        getAgentHouse();
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        // firstIn 0 highlights the first tab and its marker image, and any other value highlights
        // the second.
        if (firstIn == 0) {
            //未成交
            tvFinish.setTextColor(getResources().getColor(R.color.color_black));
            tvScaling.setTextColor(getResources().getColor(R.color.light_green));
            imgScaling.setVisibility(View.VISIBLE);
            imgFinish.setVisibility(View.INVISIBLE);
        } else {
            //已成交
            tvScaling.setTextColor(getResources().getColor(R.color.color_black));
            tvFinish.setTextColor(getResources().getColor(R.color.light_green));
            imgFinish.setVisibility(View.VISIBLE);
            imgScaling.setVisibility(View.INVISIBLE);
        }
    }
}
