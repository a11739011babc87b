/*
 * Displays one loan application for review and sends the approve or reject decision. onViewCreated
 * reads the "loan_id" extra and posts it to SEE_LOAN_DATA; the response's "data" member is parsed
 * into ExamineDetailsModel, and show2User copies its fields into the form. The agree and refuse
 * buttons post the same id with agent_status "1" or "-1" to APPROVAL, and a successful reply
 * closes the screen. Both requests send the stored "user_token" as the authorization header and
 * show a loading dialog while they run.
 */
package com.ly.buildhome.activity;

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
import com.ly.buildhome.model.bank.ExamineDetailsModel;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_examine_details)
public class ExamineDetailsActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    @ViewID(R.id.apply_bank_tv_name)
    FEditText tvUserName;//债务人姓名
    @ViewID(R.id.et_ic_card_no)
    FEditText etCertNo;//身份证号
    @ViewID(R.id.apply_bank_tv_phone)
    TextView tvPhone;//电话号
    @ViewID(R.id.apply_bank_tv_chose_bank)
    FTextView tvBankName;//开户银行
    @ViewID(R.id.tv_examine_certificates_start)
    TextView tvCardCreateTime;//发证日期
    @ViewID(R.id.tv_examine_certificates_continue)
    TextView tvCardEndTime;//截止日期
    @ViewID(R.id.apply_bank_et_bank_no)
    FEditText fetBankNo;//银行账号
    @ViewID(R.id.tv_examine_chose_address)
    TextView tvLiveCity;//居住地
    @ViewID(R.id.fet_live_address)
    FEditText fetLiveAddress;//房屋地址
    /**
     * Bound to the detailed address view (fet_live_address), the same view as fetLiveAddress.
     */
    @ViewID(R.id.fet_live_address)
    TextView tvLiveAddr;//房屋位置
    @ViewID(R.id.tv_examine_marriage_state)
    TextView tvMarriageState;//婚姻状态
    @ViewID(R.id.fet_wife_name)
    FEditText fetWifeName;//配偶姓名
    @ViewID(R.id.fet_wife_card_type)
    FTextView ftvWifeCardType;//配偶证件类型
    @ViewID(R.id.fet_wife_card_no)
    FEditText fetWifeCardNo;//配偶证件号码
    @ViewID(R.id.fet_wife_phone)
    FEditText fetWifePhone;//配偶手机号
    @ViewID(R.id.tv_examine_education)
    TextView tvEducation;//学历
    @ViewID(R.id.fet_work_company_name)
    FEditText fetCompanyName;//公司名称
    @ViewID(R.id.pop_bank_work_address)
    TextView tvWorkCity;//公司地址
    @ViewID(R.id.fet_work_company_address)
    FEditText fetWorkAddr;//详细地址
    @ViewID(R.id.pop_bank_work_duty)
    FTextView ftvWorkDuty;//职务
    @ViewID(R.id.pop_bank_work_type)
    FTextView ftvWorkType;//单位类型
    @ViewID(R.id.fet_work_time)
    FEditText fetWorkTime;//在本单位工作年限
    @ViewID(R.id.fet_work_income)
    FEditText fetIncome;//个人年收入
    @ViewID(R.id.ftv_state_tax)
    FTextView ftvTax;//个人所得税
    @ViewID(R.id.pop_bank_pay_qishu)
    FTextView ftvQishu;//期数
    @ViewID(R.id.pop_bank_pay_type)
    FTextView ftvPayType;//还款方式
    @ViewID(R.id.pop_bank_pay_date)
    TextView tvPayDate;//指定日
    @ViewID(R.id.ll_chose_pay_back_date)
    LinearLayout llPayBackDate;
    @ViewID(R.id.fet_loan_money)
    FEditText fetLoanMoney;//申请房贷
    @ViewID(R.id.fet_entrustee_accNo)
    FEditText fetEntrusteAccNo;
    @ViewID(R.id.pop_bank_include_wife)
    View viewWife;
    @ViewID(R.id.apply_bank_tv_upload_img)
    FTextView ftvUpload;

    /**
     * Taken from the intent, -1 when absent; both requests send it as "loca_id".
     */
    private int loanId;
    /**
     * Null until the detail response parses, and show2User does nothing while it is null.
     */
    private ExamineDetailsModel examineDetailsModel;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_agree_apply:
                agreeApply("1");//同意
                break;
            case R.id.tv_refuse_apply:
                agreeApply("-1");//拒绝
                break;
        }
    }


    //贷款申请，审批
    private void agreeApply(String state) {
        // Each request builds its own header and parameter maps; the token is read from PerfHelper
        // at call time.
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        // Concatenating with "" turns the int into its decimal text; a missing id is sent as "-1".
        params.put("loca_id", loanId + "");
        params.put("agent_status", state);// '-1：拒绝 1：同意'
        PostFormBuilder builder = OkHttpUtils.post().url(HostAddress.APPROVAL);
        ((PostFormBuilder) ((PostFormBuilder) ((PostFormBuilder) builder).headers(headers)).params(params)).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // The dialog opened here is closed in onAfter, which runs after either onResponse
                // or onError.
                showDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // On a network failure the screen stays open with the net_error message, so the
                // decision can be sent again.
                showToast(getResources().getString(R.string.net_error));
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                // On success the server's own message is shown and the screen closes; otherwise a
                // fixed "失败" toast appears and the screen stays.
                if (getResultCode(response)) {
                    showToast(getResultMsg(response));
                    finish();
                } else {
                    showToast("失败");
                }
            }
        });
    }


    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // No separate check for the -1 default; the detail request is sent with whatever id was
        // read.
        loanId = getIntent().getIntExtra("loan_id", -1);
        getLoanDetails();
    }

    private void getLoanDetails() {
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("loca_id", loanId + "");
        PostFormBuilder builder = OkHttpUtils.post().url(HostAddress.SEE_LOAN_DATA);
        ((PostFormBuilder) ((PostFormBuilder) ((PostFormBuilder) builder).headers(headers)).params(params)).build().execute(new StringCallback() {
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
                // A failed detail load only closes the dialog; no message is shown and the fields
                // stay empty.
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                // Replies that getResultCode rejects are ignored, leaving the form empty.
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // "data" is read as a string and handed to JsonUtils; a failure in either
                        // parse step is printed, and show2User is then not called.
                        String result = jsonObject.getString("data");
                        try {
                            examineDetailsModel = JsonUtils.jsonToObject(result, ExamineDetailsModel.class);
                            show2User();
                        } catch (JsonException e) {
                            e.printStackTrace();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private void show2User() {
        // All reads below go through getZs_user() and several nested lookup objects, which are
        // expected to be present once the model exists.
        if (examineDetailsModel != null) {
            tvUserName.setText(examineDetailsModel.getZs_user().getCustomerName());//债务人姓名
            etCertNo.setText(examineDetailsModel.getZs_user().getCertNo());//身份证号
            tvPhone.setText(examineDetailsModel.getZs_user().getMobileNo());//电话号
            tvBankName.setText(examineDetailsModel.getZs_user().getOpenBankName());//开户银行
            tvCardCreateTime.setText(examineDetailsModel.getZs_user().getIssuedDate());//发证日期
            tvCardEndTime.setText(examineDetailsModel.getZs_user().getExpirationDate());//截止日期
            fetBankNo.setText(examineDetailsModel.getZs_user().getOpenBankNo());//银行账号
            tvLiveCity.setText(examineDetailsModel.getZs_user().getLiveCity());//居住地
            // The detailed address field is filled from getLiveAddr.
            fetLiveAddress.setText(examineDetailsModel.getZs_user().getLiveAddr());//房屋地址
            tvLiveAddr.setText(examineDetailsModel.getZs_user().getLiveAddr());//房屋位置
            // The marriage text is shown as is, and only the exact value "已婚" reveals the spouse
            // block and fills it; any other value hides the block.
            tvMarriageState.setText(examineDetailsModel.getZs_user().getMarriage().getMarry());//婚姻状态
            if (examineDetailsModel.getZs_user().getMarriage().getMarry().equals("已婚")) {
                viewWife.setVisibility(View.VISIBLE);
                fetWifeName.setText(examineDetailsModel.getZs_user().getSpouseName());//配偶姓名
                ftvWifeCardType.setText(examineDetailsModel.getZs_user().getSpouseid_type());//配偶证件类型
                fetWifeCardNo.setText(examineDetailsModel.getZs_user().getSpouseIdNo());//配偶证件号码
                fetWifePhone.setText(examineDetailsModel.getZs_user().getSpouseMobile());//配偶手机号
            } else {//未婚
                viewWife.setVisibility(View.GONE);
            }
            // Education, position, unit kind and tax come from nested lookup objects whose display
            // value is shown.
            tvEducation.setText(examineDetailsModel.getZs_user().getEducation_type().getEducation_value());//学历
            fetCompanyName.setText(examineDetailsModel.getZs_user().getCompanyName());//公司名称
            tvWorkCity.setText(examineDetailsModel.getZs_user().getCompanyAddr());//公司地址
            // The upload label is set to a fixed "已上传" whatever the data holds.
            ftvUpload.setText("已上传");
            // Both the work-city view and this detail field are filled from getCompanyAddr.
            fetWorkAddr.setText(examineDetailsModel.getZs_user().getCompanyAddr());//详细地址
            ftvWorkDuty.setText(examineDetailsModel.getZs_user().getPositions().getPosition_value());//职务
            ftvWorkType.setText(examineDetailsModel.getZs_user().getUnit_kind().getUnit_kind_value());//单位类型
            // Concatenating with "" turns the numeric service years into text.
            fetWorkTime.setText(examineDetailsModel.getZs_user().getServiceYear() + "");//在本单位工作年限
            fetIncome.setText(examineDetailsModel.getZs_user().getIncome());//个人年收入
            ftvTax.setText(examineDetailsModel.getZs_user().getTax_type().getTax_value());//个人所得税
            // The term is shown as text; the pay-type label that follows maps 1 to "放款日" and every
            // other value, not only 2, to "指定日".
            ftvQishu.setText(examineDetailsModel.getTerm() + "");//期数
            /**1：放款日，2：指定日*/
            ftvPayType.setText(examineDetailsModel.getRefundDayType() == 1 ? "放款日" : "指定日");//还款方式
            // The day row is shown and filled only for type 2; for type 1 it stays hidden.
            if (examineDetailsModel.getRefundDayType() == 2) {//指定日
                llPayBackDate.setVisibility(View.VISIBLE);
                tvPayDate.setText(examineDetailsModel.getRefundDay() + "");//指定日
            }
            // The loan amount and the entrustee account number are shown as returned.
            fetLoanMoney.setText(examineDetailsModel.getLoanAmt());//申请房贷
            fetEntrusteAccNo.setText(examineDetailsModel.getEntrusteeAccNo());//委托人公积金账号
        }
    }


    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        // Shows the back area and middle title, then sets the review title and back icon.
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("我的审核");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
