/*
 * Shows a list of houses in one of two modes, chosen by the stored boolean user_flag: the user's
 * own loan applications, fetched in one request, or the houses handled as agent, fetched five at a
 * time by page number. onViewCreated binds the matching adapter, starts the first request and
 * wires pull-down to reload and pull-up to load more. Each request callback parses the data field
 * of the JSON reply into the shared lists, and onAfter pushes them to the adapter and ends the
 * refresh animation. Tapping an item opens a contract screen with the house id, and in agent mode
 * also the user id.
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
import com.ly.buildhome.adapter.bank.LoanListAdapter;
import com.ly.buildhome.adapter.house.ExamineAgentHouseAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.bank.loan.LoanAgentHouseModel;
import com.ly.buildhome.model.bank.loan.UserLoanModel;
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
 * 我申请或受理的房源列表
 */

@ContentView(R.layout.activity_finish_house)
public class FinishHouseActivity extends BaseActivity {

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.my_examine_recycler_view)
    RecyclerView         recyclerView;
    @ViewID(R.id.my_examine_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    private ExamineAgentHouseAdapter agentAdapter;
    /**
     * Parsed data of the most recent agent page; its total count decides in onPullUpRefresh
     * whether another page exists, and it stays null until a first page parses.
     */
    private LoanAgentHouseModel loanAgentHouseModel;
    /**
     * House of each loaded agent entry, appended page after page; this is the list the agent
     * adapter shows.
     */
    private List<LoanAgentHouseModel.DataBean.AgentHouseModel> listAgent = new ArrayList<>();
    /**
     * Entries of all loaded pages, kept in the same order as listAgent.
     */
    private List<LoanAgentHouseModel.DataBean> listAgentData = new ArrayList<>();
    /**
     * One-based page number sent with the agent request; it is rolled back by one when a later
     * page fails.
     */
    private int page = 1;
    /**
     * Loan entries for user mode; each successful reply replaces this list rather than appending
     * to it.
     */
    private List<UserLoanModel> listUser = new ArrayList<>();
    private LoanListAdapter userAdapter;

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
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration
                .VERTICAL));
        // The stored user_flag picks the mode here, and the same flag is read again in both
        // refresh callbacks and in the title, so all of them follow the same mode.
        if (PerfHelper.getBooleanData("user_flag")) {
            userAdapter = new LoanListAdapter(this, listUser);
            recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
            recyclerView.setAdapter(userAdapter);
            getUserLoanList();
            userAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent(FinishHouseActivity.this, UserContractActivity
                            .class);
                    // Only the house id is passed in user mode.
                    intent.putExtra("house_id", listUser.get(position).getHouse_id());
                    startActivity(intent);
                }
            });
        } else {
            agentAdapter = new ExamineAgentHouseAdapter(this, listAgent);
            recyclerView.setAdapter(agentAdapter);
            getExamineList();
            agentAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Agent taps open a different contract screen than user taps and also pass the
                    // entry's user id.
                    Intent intent = new Intent(FinishHouseActivity.this, MyContractActivity.class);
                    // The position indexes the entries of all loaded pages, matching the
                    // accumulated listAgent.
                    intent.putExtra("house_id", listAgentData.get(position)
                            .getHouse_id());
                    intent.putExtra("user_id", listAgentData.get(position)
                            .getZs_user().getUser_id());
                    startActivity(intent);
                }
            });
        }
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                //刷新
                if (PerfHelper.getBooleanData("user_flag")) {
                    // User mode has no paging, so a pull-down simply fetches the whole list again.
                    getUserLoanList();
                } else {
                    // Pull-down restarts agent paging from page one and empties both parallel
                    // lists together, so the next reply rebuilds them in matching order.
                    page = 1;
                    listAgent.clear();
                    listAgentData.clear();
                    getExamineList();
                }
            }
            @Override
            public void onPullUpRefresh() {
                if (PerfHelper.getBooleanData("user_flag")) {
                    // Pull-up in user mode also refetches the full list.
                    getUserLoanList();
                } else {
                    // 加载更多
                    if (loanAgentHouseModel == null) {
                        // No page has parsed yet, so the current page is requested again instead
                        // of advancing.
                        getExamineList();
                    } else if (loanAgentHouseModel.getTotal() > page * 5) {
                        // Pages hold five entries: with a total of 12, pull-up advances from page
                        // 1 (12 > 5) and page 2 (12 > 10), but stops at page 3 because 12 is not
                        // above 15.
                        page += 1;
                        getExamineList();
                    } else {
                        // Nothing is requested, so the refresh spinner is stopped after a 500 ms
                        // delay and a no-more-data toast is shown.
                        getHandler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pullRefreshLayout.onRefreshComplete();
                                showToast("没有更多数据了！");
                            }
                        }, 500);
                    }
                }
            }
        });
    }

    /**
     * 获取我受理的房源信息
     */
    private void getExamineList() {
        Map<String, String> header = new HashMap<>();
        // The stored user token is sent as the authorization header.
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        OkHttpUtils.post().url(HostAddress.LOAN_LIST).headers(header).params(params).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                        // The adapter refresh and the end of the pull animation live in onAfter,
                        // so they run once the request finishes, whether or not the reply parsed.
                        agentAdapter.refreshAdapter(listAgent);
                        pullRefreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        if (page > 1) {
                            // Undoing the increment made by pull-up keeps page equal to the last
                            // page that actually loaded, so the next pull-up requests the failed
                            // page again.
                            page--;
                        }
                        showToast(getResources().getString(R.string.net_error));
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // Only replies that getResultCode accepts are parsed; otherwise nothing is
                        // added and the lists keep their contents.
                        if (getResultCode(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String str = jsonObject.getString("data");
                                loanAgentHouseModel = JsonUtils.jsonToObject(str,
                                        LoanAgentHouseModel.class);
                                if (loanAgentHouseModel != null) {
                                    // Each entry adds its house to listAgent and the entry itself
                                    // to listAgentData at the same time, which keeps the two lists
                                    // index-aligned for the item click.
                                    for (LoanAgentHouseModel.DataBean data : loanAgentHouseModel.getData()) {
                                        listAgent.add(data.getHouse());
                                        listAgentData.add(data);
                                    }
                                }
                            } catch (JSONException e) {
                                // A reply that fails to parse is only logged, and the lists keep
                                // what earlier pages loaded.
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    /**
     * 获取用户贷款列表
     */
    private void getUserLoanList() {
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        OkHttpUtils.post().url(HostAddress.USER_LOAN_LIST).headers(header).build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                        userAdapter.refreshAdapter(listUser);
                        pullRefreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        showToast(getResources().getString(R.string.net_error));
                        pullRefreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String str = jsonObject.getString("data");
                                // The parsed array replaces listUser, and onAfter then hands this
                                // new list to the adapter.
                                listUser = JsonUtils.jsonToArray(str, UserLoanModel.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }

                    }
                });
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        // The title follows the same user_flag mode as the list.
        if (PerfHelper.getBooleanData("user_flag")) {
            tvMidTitle.setText("我申请的房源");
        } else {
            tvMidTitle.setText("我受理的房源");
        }
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
