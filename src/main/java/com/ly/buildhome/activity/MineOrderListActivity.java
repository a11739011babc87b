/*
 * Lists the user's loan orders a page at a time, with pull-down to reload from page 1 and pull-up
 * to append the next page. getLoanOrder posts the current page number and keeps the decoded
 * OrderModel, whose total decides whether a further page exists. Each order row's button starts a
 * RongIM chat with the order's agent, and its text link dials that agent once the call permission
 * is granted. The page counter is rolled back whenever a request or its parsing fails, so the next
 * pull-up asks for the same page again.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.io.StringUtils;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.OrderListAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.joggle.OnMultipleClickListener;
import com.ly.buildhome.model.mine.OrderModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.RongIMUtil;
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
 * 我的订单
 */
@ContentView(R.layout.activity_mine_order_list)
public class MineOrderListActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.order_list_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.order_list_recycler)
    RecyclerView recyclerView;
    private OrderListAdapter adapter;
    /**
     * Holds every order loaded so far; a page-1 response replaces this reference, so the adapter
     * is handed the list again after each request.
     */
    private List<OrderModel.DataBean> listOrder = new ArrayList<>();
    /**
     * One-based page last requested; pull-down resets it to 1 and pull-up advances it.
     */
    private int page = 1;
    /**
     * Last decoded response, whose total is compared against loaded pages; it stays null until a
     * request has parsed successfully.
     */
    private OrderModel orderModel;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Nested scrolling is turned off so the pull-to-refresh container handles the scroll
        // gestures.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        adapter = new OrderListAdapter(this, listOrder);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                page = 1;
                getLoanOrder();
            }

            @Override
            public void onPullUpRefresh() {
                // 首次加载失败时 orderModel 为空
                if (orderModel != null && page * 5 < orderModel.getTotal()) {
                    page += 1;
                    getLoanOrder();
                } else {
                    showToast("暂无更多数据！");
                    pullRefreshLayout.onRefreshComplete();
                }
            }
        });
        adapter.setOnItemClickListener(new OnMultipleClickListener() {
            @Override
            public void onContentClickCallBack(int code) {

            }

            @Override
            public void onBtnClickCallBack(int code) {
                // code is the tapped row's position in listOrder, and the chat target is that
                // order's agent id.
                final String rongToken = PerfHelper.getStringData("rong_token");
                try {
                    RongIMUtil.getInstance().connect(MineOrderListActivity.this, rongToken, listOrder.get(code).getZs_user().getId() + "");
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("暂无经纪人相关信息！");
                }
            }

            @Override
            public void onTextClickCallBack(final int code) {
                checkPermission(new BaseActivity.CheckPermListener() {
                    @Override
                    public void superPermission() {
                        try {
                            // The dialler opens only for a value that passes the phone-number
                            // check; a missing agent or number shows the same toast.
                            if (StringUtils.isPhoneNumber(listOrder.get(code).getZs_user().getMobileNo())) {
                                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + listOrder.get(code).getZs_user().getMobileNo()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                showToast("暂无经纪人相关信息！");
                            }
                        } catch (Exception e) {
                            showToast("暂无经纪人相关信息！");
                            e.printStackTrace();
                        }
                    }
                }, R.string.ask_again, Manifest.permission.CALL_PHONE);
            }
        });
        // Loads page 1 as soon as the view is ready.
        getLoanOrder();
    }

    private void getLoanOrder() {
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        // The page number is sent as a form parameter.
        params.put("page", page + "");
        OkHttpUtils
                .post()
                .url(HostAddress.GET_LOAN_OREDER)
                .headers(header)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        // Runs once the request ends, so the dialog is closed, the adapter gets
                        // the current list reference and the refresh spinner stops on every
                        // outcome.
                        dismissDialog();
                        adapter.refreshAdapter(listOrder);
                        pullRefreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        // Rolls back the advanced page so the next pull-up retries it; page 1 is
                        // never lowered below 1.
                        if (page > 1) {
                            page -= 1;
                        }
                        adapter.refreshAdapter(listOrder);
                        pullRefreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String data = jsonObject.getString("data");
                                orderModel = JsonUtils.jsonToObject(data, OrderModel.class);
                                // An empty page leaves the list unchanged; otherwise page 1
                                // replaces the list and later pages are appended.
                                if (orderModel.getData().size() > 0) {
                                    if (page == 1) {
                                        listOrder = orderModel.getData();
                                    } else {
                                        listOrder.addAll(orderModel.getData());
                                    }
                                } else {
                                    showToast("暂无更多数据！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                // A response that cannot be parsed also rolls the page back, so
                                // the same page is requested again next time.
                                if (page > 1) {
                                    page -= 1;
                                }
                            } catch (JsonException e) {
                                e.printStackTrace();
                                if (page > 1) {
                                    page -= 1;
                                }
                            }
                        } else {
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("我的订单");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
