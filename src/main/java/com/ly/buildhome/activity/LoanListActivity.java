/*
 * Loads the current user's loan applications, shows them in a list, and routes a tap to a screen
 * chosen by how far that loan has progressed. The list is fetched once when the view is created
 * and parsed into `listData`; the adapter is then refreshed with it. On a tap, `getNewStates`
 * reduces the loan's six status fields to a stage number and the first value at which the chain
 * stopped. That pair, together with the `flag` extra for fully passed loans, picks the progress,
 * disbursement-application or bill screen.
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
import com.ly.buildhome.adapter.bank.LoanListAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.LoanStatus;
import com.ly.buildhome.model.bank.loan.UserLoanModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_loan_list)
public class LoanListActivity extends BaseActivity {


    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.recycler_view_loan)
    RecyclerView recyclerView;
    private LoanListAdapter adapter;
    /**
     * Replaced, not filled, when the response parses. The click handler reads this field, so taps
     * always use the latest parsed list.
     */
    private List<UserLoanModel> listData = new ArrayList<>();
    /**
     * From the launching intent, default 0. A value of 1 sends fully disbursed loans to the
     * instalment bill list, and any other value sends them to the current-bill detail.
     */
    private int flag;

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
        flag = getIntent().getIntExtra("flag", 0);
        adapter = new LoanListAdapter(this, listData);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        // Requests the loan list with the stored user token and no body parameters. The progress
        // dialog brackets the request.
        OkHttpUtils.post()
                .url(HostAddress.USER_LOAN_LIST)
                .headers(header)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showDialog();
                    }

                    // The library calls this after `onResponse` or `onError`, so the adapter gets
                    // the list that `onResponse` just assigned.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                        adapter.refreshAdapter(listData);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        showToast(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("====放款列表:" + response);
                        // On a failed result code or a parse exception, `listData` keeps its
                        // previous contents.
                        if (getResultCode(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String temp = jsonObject.getString("data");
                                listData = JsonUtils.jsonToArray(temp, UserLoanModel.class);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stage is -1 to 5. A loan whose first status is not 1 gets -1, falls to
                // `default`, and the tap does nothing.
                LoanStatus loanStatus=getNewStates(listData.get(i));
                switch (loanStatus.getCurrentStates()){
                    // Stages 0–3 are loans stopped before the disbursement step; they open the
                    // progress screen with the loan id.
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        Intent intent2=new Intent(LoanListActivity.this,CheckedProgressActivity.class);
                        intent2.putExtra("loan_id",listData.get(i).getId());
                        startActivity(intent2);
                        break;
                    case 4:
                        // Stage 4 with fail value 0 means the first five statuses are 1 and the
                        // last is 0, so the disbursement application can be filled in. Any other
                        // value at stage 4 goes to the progress screen.
                        if (loanStatus.getFailStates()==0) {
                            Intent intent = new Intent(LoanListActivity.this, LoanApplyResActivity.class);
                            intent.putExtra("loan_model", (Serializable) listData.get(i));
                            startActivity(intent);
                        }else{
                            Intent intenta=new Intent(LoanListActivity.this,CheckedProgressActivity.class);
                            intenta.putExtra("loan_id",listData.get(i).getId());
                            startActivity(intenta);
                        }
                        break;
                    case 5:
                        // Stage 5 means all six statuses are 1.
                        if (flag == 1){
                            Intent inte = new Intent(LoanListActivity.this, BillListActivity.class);
                            inte.putExtra("title","分期账单");
                            inte.putExtra("loan_id",listData.get(i).getId());
                            startActivity(inte);
                        }else{
                            Intent intent3 = new Intent(LoanListActivity.this, CurrentBillActivity.class);
                            intent3.putExtra("title", "账单详情");
                            intent3.putExtra("loan_id", listData.get(i).getId());
                            // Account and e-card numbers are added only when present. The whole
                            // model is also passed as `bean`.
                            if (listData.get(i).getZs_user().getAccNo() != null){
                                intent3.putExtra("accNo", listData.get(i).getZs_user().getAccNo());
                            }
                            if (listData.get(i).getEcardNo() != null){
                                intent3.putExtra("EcardNo",listData.get(i).getEcardNo());
                            }
                            intent3.putExtra("bean", (Serializable) listData.get(i));
                            startActivity(intent3);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }


    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("申请列表");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }


    /**
     * Counts the leading statuses equal to 1, starting from -1, and records the first status that
     * is not 1 as the fail value. For example, agent 1, bank 1 and loans 0 give stage 1 with fail
     * value 0 ("loan application not submitted"). If all six are 1, the stage is 5 and the fail
     * value stays 100. The description is set only for stages that have a matching branch.
     */
    private LoanStatus getNewStates(UserLoanModel loanListModel) {
        LoanStatus loanStatus = new LoanStatus();
        int currentCode = -1;//当前代码
        int failCode = 100;//失败代码
        List<Integer> listStates = new ArrayList<>();
        listStates.add(loanListModel.getAgent_status());//平台审核
        listStates.add(loanListModel.getBank_status());//贷款申请
        listStates.add(loanListModel.getLoans_status());//合同签约
        listStates.add(loanListModel.getContract_status());//征信
        listStates.add(loanListModel.getCredit_status());//放款申请
        listStates.add(loanListModel.getPay_status());//放款


        // The order of `listStates` defines the stage numbers, so the status getters must stay in
        // this sequence.
        for (int i = 0; i < listStates.size(); i++) {
            if (listStates.get(i) == 1) {
                currentCode++;
            } else {
                // Stops at the first status that is not 1; later statuses are ignored even if they
                // are 1.
                failCode = listStates.get(i);
                break;
            }
        }

        loanStatus.setCurrentStates(currentCode);
        loanStatus.setFailStates(failCode);

        // Stage -1 matches no case and leaves the description unset. At stage 2, only fail value 0
        // gets a description.
        switch (currentCode) {
            case 0:
                if (failCode == 0) {
                    loanStatus.setStateDesc("平台未审批");
                } else {
                    loanStatus.setStateDesc("平台拒绝");
                }
                break;
            case 1:
                // At stage 1, a bank status of -1 reads as failed, and any value other than 0 or
                // -1 reads as in progress.
                if (failCode == 0) {
                    loanStatus.setStateDesc("贷款申请未提交");
                } else if (failCode == -1) {
                    loanStatus.setStateDesc("贷款申请失败");
                } else {
                    loanStatus.setStateDesc("贷款正在申请");
                }
                break;
            case 2:
                if (failCode == 0) {
                    loanStatus.setStateDesc("合同未签约");
                }
                break;
            case 3:
                // At stage 3, the values 2 and 3 distinguish a failed query from a rejection. Any
                // value other than 0, 2 or 3 reads as in progress.
                if (failCode == 0){
                    loanStatus.setStateDesc("征信未查询");
                }else if (failCode == 2){
                    loanStatus.setStateDesc("征信查询失败");
                }else if (failCode == 3){
                    loanStatus.setStateDesc("征信不通过");
                }else{
                    loanStatus.setStateDesc("征信处理中");
                }
                break;
            case 4:
                // At stage 4, 0 means not yet applied and 2 means processing. Any other non-1
                // value reads as failed.
                if (failCode == 0){
                    loanStatus.setStateDesc("放款未申请");
                }else if (failCode == 2){
                    loanStatus.setStateDesc("放款处理中");
                }else{
                    loanStatus.setStateDesc("放款失败");
                }
                break;
            case 5:
                loanStatus.setStateDesc("放款成功");
                break;
        }

        return loanStatus;

    }




}
