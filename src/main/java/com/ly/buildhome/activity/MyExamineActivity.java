/*
 * Lists review items page by page, or orders when the intent extra flag is "2". onViewCreated
 * reads flag, sets the title and requests page 1. getExamineList posts the current page and,
 * outside order mode, an agent_status. Each reply appends every item's house to listHouse and the
 * item itself to listLoan, so the two lists stay aligned by position. onAfter redraws the adapter
 * from listHouse. A pull down clears both lists and restarts at page 1, a pull up moves to the
 * next page while the last reply's total allows it, and tapping an item in review mode opens its
 * details by loan id.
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
import com.ly.buildhome.adapter.house.ExamineHouseAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.bank.LoanListModel;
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

@ContentView(R.layout.activity_my_examine)
public class MyExamineActivity extends BaseActivity {

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.my_examine_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.my_examine_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;

    /**
     * The adapter draws listHouse; listLoan runs in parallel and supplies the ids behind each row.
     */
    private ExamineHouseAdapter adapter;
    private List<HouseModel> listHouse = new ArrayList<>();
    private List<LoanListModel.LoanData> listLoan = new ArrayList<>();
    /**
     * A one-based page number. It moves up on pull up, back down when a later page fails, and back
     * to 1 on pull down.
     */
    private int page = 1;
    /**
     * The most recently parsed reply. Its total decides whether a pull up may fetch another page.
     */
    private LoanListModel loanListModel;
    /**
     * The string "2" selects order mode: a different title, no agent_status parameter and no
     * click-through to details.
     */
    private String flag;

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
        // The linear layout manager draws vertical dividers between rows, and nested scrolling is
        // off so the refresh layout handles scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));

        adapter = new ExamineHouseAdapter(this, listHouse);
        recyclerView.setAdapter(adapter);


        // The flag extra must be supplied, because equals is called on it right away.
        flag = getIntent().getStringExtra("flag");
        if (flag.equals("2")) {
            tvMidTitle.setText("我的订单");
        } else {
            tvMidTitle.setText("我的审核");
        }
        // The first request passes the flag itself as the state; later refreshes pass "0".
        getExamineList(flag);

        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // In order mode taps are ignored and only review items open details.
                if (!flag.equals("2")) {
                    Intent intent = new Intent(MyExamineActivity.this, ExamineDetailsActivity.class);
                    // Detail ids come from listLoan, which accumulates in step with listHouse.
                    intent.putExtra("loan_id", listLoan.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Both lists are emptied before page 1 is requested, because replies append to
                // them.
                listHouse.clear();
                listLoan.clear();
                page = 1;
                getExamineList("0");
            }

            @Override
            public void onPullUpRefresh() {
                // The server pages five items at a time. For example, with a total of 12, page 1
                // shows 5 of 12 so page 2 is fetched; after page 3, 15 ≥ 12 and loading stops.
                // Without a loaded loanListModel there is nothing more to fetch.
                if (loanListModel != null && loanListModel.getTotal() > page * 5) {
                    page++;
                    getExamineList("0");
                } else {
                    // When nothing is left, the refresh indicator is stopped and the user is told
                    // after half a second.
                    getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            pullRefreshLayout.onRefreshComplete();
                            showToast("没有更多数据了！");
                        }
                    }, 500L);
                }
            }
        });
    }


    /**
     * 获取审核列表
     */
    private void getExamineList(String state) {

        // Posts the page with the stored user token. Parsed items are appended to the two lists,
        // and the adapter is redrawn in onAfter.
        String url = HostAddress.LOAN_LIST;

        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));

        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        // agent_status is only sent outside order mode.
        if (!flag.equals("2")) {
            params.put("agent_status", state);
        }

        OkHttpUtils.post().url(url).headers(headers).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            // onAfter runs after success and failure alike, so the list is redrawn and the refresh
            // indicator stops either way.
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                adapter.refreshAdapter(listHouse);
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // A failed page rolls page back, so the next pull up asks for the same page again.
                // Example: if page 3 fails, page returns to 2, while page 1 stays at 1.
                if (page > 1) {
                    page--;
                }
                showToast(getResources().getString(R.string.net_error));
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        // The items sit under the reply's "data" key, which is parsed into the
                        // paged model.
                        String temp = jsonObject.getString("data");

                        // The model is replaced on every reply, so the total checked by pull up
                        // always comes from the latest page.
                        loanListModel = JsonUtils.jsonToObject(temp, LoanListModel.class);

                        if (loanListModel != null) {
                            // Items are appended rather than replacing the lists, so each later
                            // page extends what is already shown.
                            for (LoanListModel.LoanData data : loanListModel.getData()) {
                                listHouse.add(data.getHouse());
                                listLoan.add(data);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /**
     * Shows the back button and the title area. The title text itself is set in onViewCreated
     * according to flag.
     */
    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);

        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
