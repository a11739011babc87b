/*
 * Shows a read-only summary of a loan application and its progress, and lets the user open
 * contract signing once the loan has reached that step. onViewCreated reads loan_id from the
 * intent and calls getLoanDetails. That method parses the response into examineDetailsModel and
 * calls show2User, which fills the bound views and replaces loanId with the model's id. show2User
 * also uses getNewStates to work out the progress text and whether the sign text is visible.
 * Tapping the sign text calls getContractUrl, which posts loanId and opens BankWebActivity with
 * the URL it gets back.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.view.widget.FEditText;
import com.mivovel.ui.view.widget.FTextView;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.LoanStatus;
import com.ly.buildhome.model.bank.ExamineDetailsModel;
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

/**
 * <p>PackageName: com.ly.buildhome.activity</p>
 * <p>Description: 查看进度</p>
 */

@ContentView(R.layout.activity_checked_progress)
public class CheckedProgressActivity extends BaseActivity {

    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.apply_bank_tv_name)
    FEditText tvUserName;
    @ViewID(R.id.et_ic_card_no)
    FEditText etCertNo;
    @ViewID(R.id.apply_bank_tv_phone)
    TextView tvPhone;
    @ViewID(R.id.apply_bank_tv_chose_bank)
    FTextView tvBankName;
    @ViewID(R.id.tv_examine_certificates_start)
    TextView tvCardCreateTime;
    @ViewID(R.id.tv_examine_certificates_continue)
    TextView tvCardEndTime;
    @ViewID(R.id.apply_bank_et_bank_no)
    FEditText fetBankNo;
    @ViewID(R.id.tv_examine_chose_address)
    TextView tvLiveCity;
    @ViewID(R.id.fet_live_address)
    FEditText fetLiveAddress;
    @ViewID(R.id.fet_live_address)
    TextView tvLiveAddr;
    @ViewID(R.id.tv_examine_marriage_state)
    TextView tvMarriageState;
    @ViewID(R.id.pop_bank_include_wife)
    View viewWife;
    @ViewID(R.id.fet_wife_name)
    FEditText fetWifeName;
    @ViewID(R.id.fet_wife_card_type)
    FTextView ftvWifeCardType;
    @ViewID(R.id.fet_wife_card_no)
    FEditText fetWifeCardNo;
    @ViewID(R.id.fet_wife_phone)
    FEditText fetWifePhone;
    @ViewID(R.id.tv_examine_education)
    TextView tvEducation;
    @ViewID(R.id.fet_work_company_name)
    FEditText fetCompanyName;
    @ViewID(R.id.pop_bank_work_address)
    TextView tvWorkCity;
    @ViewID(R.id.fet_work_company_address)
    FEditText fetWorkAddr;
    @ViewID(R.id.apply_bank_tv_upload_img)
    FTextView ftvUpload;
    @ViewID(R.id.pop_bank_work_duty)
    FTextView ftvWorkDuty;
    @ViewID(R.id.pop_bank_work_type)
    FTextView ftvWorkType;
    @ViewID(R.id.fet_work_time)
    FEditText fetWorkTime;
    @ViewID(R.id.fet_work_income)
    FEditText fetIncome;
    @ViewID(R.id.ftv_state_tax)
    FTextView ftvTax;
    @ViewID(R.id.pop_bank_pay_qishu)
    FTextView ftvQishu;
    @ViewID(R.id.pop_bank_pay_type)
    FTextView ftvPayType;
    @ViewID(R.id.pop_bank_pay_date)
    TextView tvPayDate;
    @ViewID(R.id.ll_chose_pay_back_date)
    LinearLayout llPayBackDate;
    @ViewID(R.id.fet_loan_money)
    FEditText fetLoanMoney;
    @ViewID(R.id.fet_entrustee_accNo)
    FEditText fetEntrusteAccNo;
    @ViewID(R.id.img_sign_contract_state)
    ImageView imgState;
    @ViewID(R.id.tv_sign_contract_state)
    TextView tvSignState;
    @ViewID(R.id.tv_sign_contract)
    TextView tvSign;

    /**
     * Set only by a details response that getResultCode accepts and that parses; show2User does
     * nothing while it is null.
     */
    private ExamineDetailsModel examineDetailsModel;
    /**
     * Starts as the intent's loan_id, or -1 when that extra is absent. show2User overwrites it
     * with the model id, and getContractUrl posts it.
     */
    private int loanId;

    @Override
    public void things(View view) {
        // Routes clicks by view id: the back arrow closes the screen, the sign text starts the
        // contract URL request, and any other id is ignored.
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_sign_contract:
                getContractUrl();
                break;
        }
    }

    /**
     * @description 获取签署合同地址
     */
    private void getContractUrl() {
        // The request carries the stored user_token as the authorization header, the same way
        // getLoanDetails sends it.
        Map<String, String> header = new HashMap<>();
        String token = PerfHelper.getStringData("user_token");
        header.put("authorization", token);
        Map<String, String> params = new HashMap<>();
        // The sign text is made visible only by show2User, which has already replaced loanId with
        // the loaded model's id, so a screen opened by house_id posts that id here.
        params.put("loan_id", loanId+"");
        OkHttpUtils.post()
                .url(HostAddress.GET_CONTRACT_URL)
                .headers(header)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        // The loading dialog is shown in onBefore and dismissed in onAfter, so it
                        // covers the whole request.
                        showDialog();
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        // A network failure here shows the net_error string, while a failed
                        // getLoanDetails request only dismisses the dialog.
                        showToast(getResources().getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The URL is read only when getResultCode accepts the response; otherwise
                        // no screen opens.
                        if (getResultCode(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // The signing URL is a top-level url field and is passed on as the
                                // sign_url extra. If the field is missing, a JSONException is
                                // thrown, printed, and no screen opens.
                                String signUrl = object.getString("url");
                                startActivity(new Intent(CheckedProgressActivity.this, BankWebActivity.class).putExtra("sign_url", signUrl));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The -1 default marks a launch without a loan id; getLoanDetails then adds the house_id
        // extra to its request.
        loanId = getIntent().getIntExtra("loan_id", -1);
        getLoanDetails();
    }

    /**
     * @description 获取贷款详情数据
     */
    private void getLoanDetails() {
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        // The id is sent under the key loca_id even when it is -1; in that case house_id is sent
        // alongside it.
        params.put("loca_id", loanId+"");
        if (loanId == -1) {
            params.put("house_id", getIntent().getStringExtra("house_id"));
        }
        OkHttpUtils.post()
                .url(HostAddress.SEE_LOAN_DATA)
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
                        dismissDialog();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                // The model comes from the data field. If parsing fails,
                                // examineDetailsModel keeps its previous value and show2User is
                                // skipped.
                                String jsonData = object.getString("data");
                                examineDetailsModel = JsonUtils.jsonToObject(jsonData, ExamineDetailsModel.class);
                                show2User();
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
     * @description 展示给用户
     */
    private void show2User() {
        if (examineDetailsModel != null) {
            // Taking the model's id here means a screen opened only with house_id can still
            // request the contract.
            loanId = examineDetailsModel.getId();
            tvUserName.setText(examineDetailsModel.getZs_user().getCustomerName());
            etCertNo.setText(examineDetailsModel.getZs_user().getCertNo());
            tvPhone.setText(examineDetailsModel.getZs_user().getMobileNo());
            tvBankName.setText(examineDetailsModel.getZs_user().getOpenBankName());
            tvCardCreateTime.setText(examineDetailsModel.getZs_user().getIssuedDate());
            tvCardEndTime.setText(examineDetailsModel.getZs_user().getExpirationDate());
            fetBankNo.setText(examineDetailsModel.getZs_user().getOpenBankNo());
            tvLiveCity.setText(examineDetailsModel.getZs_user().getLiveCity());
            // The live address field is filled from getLiveAddr; tvLiveAddr below, which is bound
            // to the same view id as fetLiveAddress, gets getLiveAddr too.
            fetLiveAddress.setText(examineDetailsModel.getZs_user().getLiveAddr());
            tvLiveAddr.setText(examineDetailsModel.getZs_user().getLiveAddr());
            // The marital text is shown as-is and also compared below: only an exact match with
            // the married value shows the spouse block and fills its four fields, and any other
            // value hides it.
            tvMarriageState.setText(examineDetailsModel.getZs_user().getMarriage().getMarry());
            //是否已婚
            if (examineDetailsModel.getZs_user().getMarriage().getMarry().equals("已婚")) {
                viewWife.setVisibility(View.VISIBLE);
                fetWifeName.setText(examineDetailsModel.getZs_user().getSpouseName());
                ftvWifeCardType.setText(examineDetailsModel.getZs_user().getSpouseid_type());
                fetWifeCardNo.setText(examineDetailsModel.getZs_user().getSpouseIdNo());
                fetWifePhone.setText(examineDetailsModel.getZs_user().getSpouseMobile());
            } else {
                viewWife.setVisibility(View.GONE);
            }
            tvEducation.setText(examineDetailsModel.getZs_user().getEducation_type().getEducation_value());
            fetCompanyName.setText(examineDetailsModel.getZs_user().getCompanyName());
            // The work city view and the work address field below both receive getCompanyAddr.
            tvWorkCity.setText(examineDetailsModel.getZs_user().getCompanyAddr());
            // The upload row always reads as uploaded, whatever the model holds.
            ftvUpload.setText("已上传");
            fetWorkAddr.setText(examineDetailsModel.getZs_user().getCompanyAddr());
            ftvWorkDuty.setText(examineDetailsModel.getZs_user().getPositions().getPosition_value());
            ftvWorkType.setText(examineDetailsModel.getZs_user().getUnit_kind().getUnit_kind_value());
            // Concatenating with a string turns the number into text; TextView.setText with an int
            // would instead look it up as a string resource id.
            fetWorkTime.setText(examineDetailsModel.getZs_user().getServiceYear() + "");
            fetIncome.setText(examineDetailsModel.getZs_user().getIncome());
            ftvTax.setText(examineDetailsModel.getZs_user().getTax_type().getTax_value());
            ftvQishu.setText(examineDetailsModel.getTerm() + "");
            // Refund day type 1 gets the lending-day label; any other value gets the specified-day
            // label.
            ftvPayType.setText(examineDetailsModel.getRefundDayType() == 1 ? "放款日" : "指定日");
            // The pay date row is shown and filled only for type 2, the specified day; for type 1
            // it stays hidden.
            if (examineDetailsModel.getRefundDayType() == 2) {
                llPayBackDate.setVisibility(View.VISIBLE);
                tvPayDate.setText(examineDetailsModel.getRefundDay() + "");
            }
            fetLoanMoney.setText(examineDetailsModel.getLoanAmt());
            fetEntrusteAccNo.setText(examineDetailsModel.getEntrusteeAccNo());

            // Example: statuses 1,1,1,0,0,0 give currentStates 2 with fail status 0, so the
            // contract-unsigned text shows and the sign text appears. Statuses 1,1,1,1,0,0 give
            // currentStates 3, which hides the sign text.
            LoanStatus loanStatus = getNewStates(examineDetailsModel);
            tvSignState.setText(loanStatus.getStateDesc());
            if (loanStatus.getCurrentStates() == 2){
                tvSign.setVisibility(View.VISIBLE);
                tvSign.setText("点击去签约");
            }else {
                tvSign.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("查看进度");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    /**
     * Builds a LoanStatus from six status codes read in a fixed order: agent, bank, loans,
     * contract, credit, pay. A code of 1 counts as passed, and the walk stops at the first code
     * that is not 1. The description is chosen from the index of the last passed step and the code
     * of the first unpassed one.
     */
    private LoanStatus getNewStates(ExamineDetailsModel loanListModel) {
        LoanStatus loanStatus = new LoanStatus();
        // The value -1 remains when the very first status is not 1, and 100 remains only when all
        // six statuses are 1.
        int successCode = -1;
        int faileCode = 100;
        List<Integer> listStates = new ArrayList<>();
        listStates.add(loanListModel.getAgent_status());
        listStates.add(loanListModel.getBank_status());
        listStates.add(loanListModel.getLoans_status());
        listStates.add(loanListModel.getContract_status());
        listStates.add(loanListModel.getCredit_status());
        listStates.add(loanListModel.getPay_status());
        // successCode is the index of the last passed step, faileCode the status of the first unpassed one
        for (int i = 0; i < listStates.size(); i++) {
            if (listStates.get(i) != 1) {
                faileCode = listStates.get(i);
                break;
            } else {
                successCode = i;
            }
        }
        loanStatus.setCurrentStates(successCode);
        loanStatus.setFailStates(faileCode);
        // Only successCode values 0 to 5 set a description. For -1, and for any case or fail code
        // without a matching branch, the description keeps whatever LoanStatus holds by default.
        switch (successCode) {
            case 0:
                if (faileCode == 0) {
                    loanStatus.setStateDesc("平台未审批");
                } else {
                    loanStatus.setStateDesc("平台拒绝");
                }
                break;
            case 1:
                if (faileCode == 0) {
                    loanStatus.setStateDesc("贷款申请未提交");
                } else if (faileCode == -1) {
                    loanStatus.setStateDesc("贷款申请失败");
                } else {
                    loanStatus.setStateDesc("贷款正在申请");
                }
                break;
            case 2:
                // At this step only fail code 0 sets a text; any other contract status leaves the
                // description unset.
                if (faileCode == 0) {
                    loanStatus.setStateDesc("合同未签约");
                }
                break;
            case 3:
                // Example: statuses 1,1,1,1,3,0 stop at the credit status, giving successCode 3
                // and faileCode 3, which selects the credit-rejected text.
                if (faileCode == 0) {
                    loanStatus.setStateDesc("征信未查询");
                } else if (faileCode == 2) {
                    loanStatus.setStateDesc("征信查询失败");
                } else if (faileCode == 3) {
                    loanStatus.setStateDesc("征信不通过");
                } else {
                    loanStatus.setStateDesc("征信处理中");
                }
                break;
            case 4:
                if (faileCode == 0) {
                    loanStatus.setStateDesc("放款未申请");
                } else if (faileCode == 2) {
                    loanStatus.setStateDesc("放款处理中");
                } else {
                    loanStatus.setStateDesc("放款失败");
                }
                break;
            // This case is reached only when all six statuses are 1, with faileCode left at 100.
            case 5:
                loanStatus.setStateDesc("放款成功");
                break;
            default:
                break;
        }
        return loanStatus;
    }

}
