/*
 * Lists the repayment records of one loan, whose id and screen title come from the launching
 * intent. getPaymentHistory posts the loan id with the saved user token as the authorization
 * header. It runs at setup and on each pull down, and rebuilds listData from scratch every time.
 * The reply is an array of groups whose inner records are flattened into listData, the same list
 * the adapter was built with; onAfter then refreshes the adapter and ends the pull animation.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.BillDetailsAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.bank.loan.PaymentHistoryModel;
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
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_transaction_details)
public class TransactionDetailsActivity extends BaseActivity {

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.transaction_details_recycler)
    RecyclerView recyclerView;
    @ViewID(R.id.red_envelopes_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;

    private String title;
    private BillDetailsAdapter adapter;
    /**
     * Grouped records from the last reply; only their inner records reach the screen.
     */
    private List<PaymentHistoryModel> listHistory = new ArrayList<>();
    /**
     * Flat records shown by the adapter. The list is cleared before each request and filled in
     * place by the reply.
     */
    private List<PaymentHistoryModel.PaymentHistory> listData = new ArrayList<>();

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            default:
                break;
        }
    }

    private int loanId;

    @Override
    protected void onViewCreated(Bundle parm) {
        // Id of the loan to show; 0 is sent when the intent carries none.
        loanId = getIntent().getIntExtra("loan_id", 0);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        adapter = new BillDetailsAdapter(this, listData);
        recyclerView.setAdapter(adapter);
        // The first load runs before the refresh listener is set. Pull up is left empty, so there
        // is no paging.
        getPaymentHistory();
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                getPaymentHistory();
            }

            @Override
            public void onPullUpRefresh() {
            }
        });
    }

    private void getPaymentHistory() {
        Map<String, String> header = new HashMap<String, String>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<String, String>();
        params.put("loan_id", loanId + "");
        ((PostFormBuilder) ((PostFormBuilder) OkHttpUtils.post().url(HostAddress.PAYMENT_HISTORY)).headers(header)).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Clearing before each request keeps a repeated pull down from duplicating rows;
                // if the request then fails, the list stays empty.
                listData.clear();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                adapter.refreshAdapter(listData);
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getResources().getString(R.string.net_error));
                dismissDialog();
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        String data = jo.getString("data");
                        // A group may be null or have no records; such groups are skipped, and the
                        // rest are appended in reply order.
                        listHistory = JsonUtils.jsonToArray(data, PaymentHistoryModel.class);
                        for (PaymentHistoryModel phm : listHistory) {
                            if (phm != null && phm.getData() != null) {
                                listData.addAll(phm.getData());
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

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        // The title text comes from the launching intent's title extra, so the caller names the
        // screen.
        title = getIntent().getStringExtra("title");
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText(title);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
