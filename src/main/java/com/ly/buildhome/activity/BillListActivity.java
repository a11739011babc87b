/*
 * Shows one loan's repayment schedule year by year and the total still to repay, and lets the user
 * request early repayment of that total. The loan id comes from the intent, and every request
 * sends it with the stored user token as the authorization header. year is the year being
 * requested and shownYear the one on the labels. The previous/next buttons change year and reload,
 * and only a successful parse moves shownYear forward. getTotalPayment fills number, which the
 * early-repayment request needs before it sends anything.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.BillListAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.bank.loan.YearBillModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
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

@ContentView(R.layout.activity_bill_list)
public class BillListActivity extends BaseActivity {

    // 头状态
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;

    @ViewID(R.id.tv_current_year)
    TextView tvCurrentYear;
    @ViewID(R.id.tv_next_year)
    TextView tvNextYear;
    @ViewID(R.id.tv_pre_year)
    TextView tvPreYear;

    @ViewID(R.id.tv_payment_total)
    TextView tvPayTotal;

    @ViewID(R.id.bill_list_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.bill_list_scroll_view)
    ScrollView scrollView;

    // 刷新与空状态
    @ViewID(R.id.red_envelopes_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.view_empty_collect)
    View empty;

    private BillListAdapter adapter;
    private List<YearBillModel> listData = new ArrayList<>();

    /**
     * Holds the total field of the repayment-plan response and stays empty until that call
     * succeeds.
     */
    private String number = "";

    @Override
    public void things(View v) {
        switch (v.getId()){
            case R.id.ll_base_left_only_image:
                finish();
                break;

            case R.id.tv_next_year:
                // year changes before the request goes out because getBillOfYear reads it. Its
                // onAfter restores year if the new year did not load.
                year = Tools.getNextYear(year);
                getBillOfYear();
                break;

            case R.id.tv_pre_year:
                year = Tools.getPreYear(year);
                getBillOfYear();
                break;

            case R.id.tv_before_payment:
                // 提前还款申请
                final InteractionDialog dialog = new InteractionDialog(this);
                // Touches outside do not close the dialog. Only the left button is wired to
                // userPaymentAllMoney.
                dialog.setCanceledOnTouchOutside(false);
                dialog.setBackble(false);
                dialog.setTitle("温馨提示");
                dialog.setMessageText("确认向银行提交提前还款申请？").setLeftBtnText("确定").setRightBtnText("取消");
                dialog.setOnLeftListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        userPaymentAllMoney();
                    }
                });
                dialog.show();
                break;
            default:
                break;
        }
    }


    /**
     * Sends an early-repayment request for the whole total held in number, and on success just
     * shows the server's message. Nothing is sent until getTotalPayment has filled number.
     */
    private void userPaymentAllMoney() {
        if (!TextUtils.isEmpty(number)){
            Map<String, String> keyValue = new HashMap<>();
            keyValue.put("authorization", PerfHelper.getStringData("user_token"));
            Map<String, String> map = new HashMap<>();
            map.put("loan_id", "" + loanId);
            map.put("number", number);
            OkHttpUtils.post()
                    .url(HostAddress.PAYMENT_ALL_MONEY)
                    .headers(keyValue)
                    .params(map)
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
                            dismissDialog();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            showToast(getResources().getString(R.string.net_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            if (getResultCode(response)){
                                showToast(getResultMsg(response));
                            }
                        }
                    });
        }
    }

    private int loanId;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Is -1 when the intent has no loan_id. The first yearly load is then skipped, but
        // getTotalPayment still runs and sends "-1".
        loanId = getIntent().getIntExtra("loan_id", -1);
        // 初始时间赋值
        year = Tools.getCurrentYear();
        // Both start at the current year, so a failed first load leaves year where it was.
        shownYear = year;
        tvCurrentYear.setText(year + "年");
        tvNextYear.setText(Tools.getNextYear(year) + "年");
        tvPreYear.setText(Tools.getPreYear(year) + "年");

        // 初始化列表
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        adapter = new BillListAdapter(this, listData);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        // Starts the page at the top.
        scrollView.smoothScrollTo(0, 0);
        if (loanId != -1){
            getBillOfYear();
        }


        // Pull-down reloads the year currently in year. Pull-up does nothing.
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                getBillOfYear();
            }

            @Override
            public void onPullUpRefresh() {}
        });
        getTotalPayment();
    }

    private String year;
    /**
     * Year last shown in the labels; year returns to it when a load does not succeed.
     */
    private String shownYear;
    private String title;


    /**
     * Loads the bill list of year for this loan. The data array replaces listData only when it
     * parses, so otherwise the previous list stays.
     */
    private void getBillOfYear() {
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> map = new HashMap<>();
        map.put("loan_id", "" + loanId);
        map.put("year", year);
        OkHttpUtils.post()
                .url(HostAddress.TO_YEAR_BILL)
                .headers(keyValue)
                .params(map)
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
                        dismissDialog();
                        pullRefreshLayout.onRefreshComplete();
                        // onAfter runs after onResponse or onError. On success it sees shownYear
                        // already updated, and otherwise it sees the old value. For example, with
                        // labels at year Y, next sets year to the following year. If the server
                        // returns an error, year goes back to Y, so the next tap requests that
                        // following year again rather than skipping one.
                        year = shownYear;
                        // The list and empty view are refreshed on every outcome. After a failure
                        // they still show the data of the year on the labels.
                        adapter.refreshAdapter(listData);
                        if (listData.size() > 0) {
                            empty.setVisibility(View.GONE);
                        } else {
                            empty.setVisibility(View.VISIBLE);
                        }
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getResources().getString(R.string.net_error));
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)){
                            try {
                                JSONObject obj = new JSONObject(response);
                                String data = obj.getString("data");
                                listData = JsonUtils.jsonToArray(data, YearBillModel.class);
                                // Labels move to the new year only on a successful result. If
                                // parsing fails, onAfter returns year to the one still shown.
                                showYear();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }else{
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    private void showYear() {
        // Commits year as the shown year, then rewrites the three labels around it.
        shownYear = year;
        tvCurrentYear.setText(year + "年");
        tvNextYear.setText(Tools.getNextYear(year) + "年");
        tvPreYear.setText(Tools.getPreYear(year) + "年");
    }

    /**
     * 获取总还款金额
     */
    private void getTotalPayment() {
        Map<String, String> keyValue = new HashMap<>();
        keyValue.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> map = new HashMap<>();
        map.put("loan_id", "" + loanId);
        OkHttpUtils.post()
                .url(HostAddress.REPAYMENT_PLAN)
                .headers(keyValue)
                .params(map)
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
                        dismissDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getResources().getString(R.string.net_error));
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)){
                            try {
                                JSONObject obj = new JSONObject(response);
                                // The total is a top-level field here and feeds both the label and
                                // the early-repayment request.
                                String total = obj.getString("total");
                                number = total;
                                tvPayTotal.setText(total);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }else{
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }


    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        // The screen title comes from the intent extra title, which is null when the extra is
        // missing.
        title = getIntent().getStringExtra("title");
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText(title);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
