/*
 * Collects a loan applicant's personal, spouse, work and repayment details and posts them as one
 * form. Typed values are read from edit fields at submit time. Picker choices arrive through
 * bottom popups that showPopLayout opens and getChildView wires, through MessageEvent callbacks in
 * onMessageEventNormal, or through an activity result. Each choice puts a display label in a view
 * and a code in a String field. submitApplyRes runs checkInput first, so no request is built until
 * every required field is filled. The popups and the submit path share those code fields, plus
 * isStartTime and popupWindow.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.view.pickerview.wheel.TimePickerView;
import com.mivovel.ui.view.widget.FEditText;
import com.mivovel.ui.view.widget.FTextView;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.popup.CommonPopupWindow;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.model.bank.BankDotModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zhy.http.okhttp.request.RequestCall;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CommonPopupWindow.ViewInterface so that the popups built in showPopLayout, which pass
 * this activity as their view listener, can be wired in getChildView.
 */
@ContentView(R.layout.activity_apply_user_data)
public class ApplyUserDataActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.apply_bank_tv_chose_bank)
    FTextView tvBankName;

    @ViewID(R.id.et_ic_card_no)
    FEditText etCertNo;
    @ViewID(R.id.tv_examine_education)
    TextView tvEducation;
    /**
     * Shows the residence city label from the 3016 event; the matching code is kept separately in
     * userLiveCity.
     */
    @ViewID(R.id.tv_examine_chose_address)
    TextView tvLiveCity;

    @ViewID(R.id.tv_examine_chose_address)
    TextView tvLiveAddr;
    @ViewID(R.id.tv_examine_certificates_start)
    TextView tvCardCreateTime;
    @ViewID(R.id.tv_examine_certificates_continue)
    TextView tvCardEndTime;
    @ViewID(R.id.apply_bank_tv_upload_img)
    FTextView ftvUpload;
    @ViewID(R.id.tv_examine_marriage_state)
    TextView tvMarriageState;
    @ViewID(R.id.fet_wife_name)
    FEditText fetWifeName;
    @ViewID(R.id.fet_wife_card_no)
    FEditText fetWifeCardNo;
    @ViewID(R.id.fet_wife_phone)
    FEditText fetWifePhone;
    /**
     * Clickable selector for the spouse ID type; the popup shows the label here and stores the
     * code in wifeCardType.
     */
    @ViewID(R.id.fet_wife_card_type)
    FTextView ftvWifeCardType;
    @ViewID(R.id.fet_loan_money)
    FEditText fetLoanMoney;
    @ViewID(R.id.fet_entrustee_accNo)
    FEditText fetEntrusteAccNo;
    @ViewID(R.id.fet_live_address)
    FEditText fetLiveAddress;
    @ViewID(R.id.fet_work_company_name)
    FEditText fetCompanyName;
    @ViewID(R.id.fet_work_company_address)
    FEditText fetWorkAddr;
    @ViewID(R.id.fet_work_time)
    FEditText fetWorkTime;
    @ViewID(R.id.fet_work_income)
    FEditText fetIncome;
    @ViewID(R.id.apply_bank_tv_name)
    FEditText tvUserName;
    /**
     * Prefilled in onViewCreated from the stored user info; checkInput rejects an empty value.
     */
    @ViewID(R.id.apply_bank_tv_phone)
    TextView tvPhone;
    @ViewID(R.id.apply_bank_et_bank_no)
    FEditText fetBankNo;
    @ViewID(R.id.ftv_state_tax)
    FTextView ftvTax;
    @ViewID(R.id.pop_bank_pay_qishu)
    FTextView ftvQishu;
    @ViewID(R.id.pop_bank_pay_type)
    FTextView ftvPayType;
    /**
     * Row for the repayment day; only the second pay-type entry (code "2") makes it visible.
     */
    @ViewID(R.id.ll_chose_pay_back_date)
    LinearLayout llPayBackDate;
    @ViewID(R.id.pop_bank_pay_date)
    TextView tvPayDate;
    /**
     * Block holding the spouse inputs; only the second marriage entry makes it visible.
     */
    @ViewID(R.id.pop_bank_include_wife)
    View viewWife;
    @ViewID(R.id.pop_bank_work_address)
    TextView tvWorkCity;
    @ViewID(R.id.pop_bank_work_duty)
    FTextView ftvWorkDuty;
    @ViewID(R.id.pop_bank_work_type)
    FTextView ftvWorkType;

    /**
     * Holds the most recently created popup; showPopLayout and every btnSure handler read it, and
     * the handlers act only while it is showing.
     */
    private CommonPopupWindow popupWindow;
    /**
     * Each entry is "label_code": the part before the underscore is shown in the wheel and the
     * view, and the part after is sent to the server. For example, "已婚_20" displays 已婚 and stores
     * "20" in marriageState, which checkInput and submitApplyRes test to decide on spouse data.
     */
    private String[] marriage = {"未婚_10", "已婚_20", "离异_40", "丧偶_50", "其他_90"};
    private String[] education = {"硕士及以上_00", "本科_10", "大专_20", "高中_30", "初中及以下_40"};
    private String[] duty = {"受薪人士_10", "自雇人士_20", "无业_30", "学生_40", "其他_50"};
    /**
     * Industry list in the same label_code form, with single-letter codes A to T; the chosen code
     * goes to userWorkKind and is sent as unitKind.
     */
    private String[] type = {"农、林、牧、渔业_A", "采掘业_B", "制造业_C", "电力、燃气及水的生产和供应业_D",
            "建筑业_E", "交通运输、仓储和邮政业_F", "信息传输、计算机服务和软件业_G", "批发和零售业_H",
            "住宿和餐饮业_I", "金融业_J", "房地产业_K", "租赁和商务服务业_L", "科学研究、技术服务业_M",
            "水利、环境和公共设施管理业_N", "居民服务和其他服务业_O", "教育_P", "卫生、社会保障和社会福利业_Q",
            "文化、体育和娱乐业_R", "公共管理和社会组织_S", "国际组织_T"};

    /**
     * Only the 3014 event sets these three fields; they are sent as bankFlag, openBankNo and
     * openBankName.
     */
    private String bankFlag;
    private String bankNo;
    private String bankName;
    private String certNo;
    /**
     * Both dates are hyphen-separated year-month-day strings written by the date popup;
     * isStartTime decides which one is set.
     */
    private String cradCreateTime;
    private String cardEndTime;

    private String userLiveCity;
    /**
     * The three image URLs come from the 3017 event; checkInput blocks submission while any of
     * them is empty.
     */
    private String cardPositive;
    private String cardSide;
    private String cardHand;
    private String marriageState;
    private String wifeName;
    private String wifeCardType;
    private String wifeCardNo;
    private String wifePhone;
    private String entrusteeAccNo;
    private String loanAmt;
    /**
     * term holds the chosen count text ("3", "6" or "12"). refundDayType holds "1" or "2" from the
     * pay-type popup. refundDay holds a day number from 1 to 28 and matters only when
     * refundDayType is "2".
     */
    private String term;
    private String refundDayType;
    private String refundDay;
    /**
     * Holds "1", "2" or "3" from the tax popup.
     */
    private String taxType;
    private String trueName;

    private String userPhone;
    private String userLiveAddr;
    private String userEducation;
    private String companyName;
    private String companyAddr;
    private String userWorkKind;

    private String userDuty;
    private String userWorkTime;
    private String userIncome;
    private String userAccNo;

    /**
     * The two certificate date rows set this just before opening the shared date popup, and the
     * selection listener reads it to pick which date to fill; it starts as true.
     */
    private boolean isStartTime = true;
    /**
     * Read from the launching intent's "house_id" extra and sent unchanged in the submit form.
     */
    private String house_id;

    /**
     * Click dispatcher keyed on view id: picker rows open the matching popup layout, and the other
     * rows start activities. Of those, only the work address row waits for a result, under request
     * code 1030.
     */
    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_examine_education:
                showPopLayout(R.layout.pop_bank_examine_education);
                break;
            case R.id.tv_examine_chose_address:
                Intent intent = new Intent(ApplyUserDataActivity.this, BankApplyAddressActivity.class);
                startActivity(intent);
                break;
            case R.id.tv_examine_certificates_continue:
                // The flag must be set before the popup opens, because the date listener reads it
                // when a date is chosen, not when the popup is built.
                isStartTime = false;
                showPopLayout(R.layout.pop_show_chose_date);
                break;
            case R.id.tv_examine_certificates_start:
                isStartTime = true;
                showPopLayout(R.layout.pop_show_chose_date);
                break;
            case R.id.tv_examine_marriage_state:
                showPopLayout(R.layout.pop_bank_examine_marriage_state);
                break;
            case R.id.fet_wife_card_type:
                showPopLayout(R.layout.pop_bank_examine_wife_card_type);
                break;
            case R.id.ftv_state_tax:
                showPopLayout(R.layout.pop_bank_examine_state_tax);
                break;
            case R.id.pop_bank_pay_qishu:
                showPopLayout(R.layout.pop_bank_examine_pay_qishu);
                break;
            case R.id.pop_bank_pay_type:
                showPopLayout(R.layout.pop_bank_examine_pay_type);
                break;
            case R.id.pop_bank_pay_date:
                showPopLayout(R.layout.pop_bank_examine_pay_date);
                break;
            case R.id.pop_bank_work_duty:
                showPopLayout(R.layout.pop_bank_examine_work_duty);
                break;
            case R.id.pop_bank_work_type:
                showPopLayout(R.layout.pop_bank_examine_work_type);
                break;
            case R.id.pop_bank_work_address:
                // 1030 is the request code that onActivityResult checks before it reads the chosen
                // work city.
                startActivityForResult(new Intent(ApplyUserDataActivity.this, AddressActivity.class), 1030);
                break;
            case R.id.tv_apply_user_data_submit:
                submitApplyRes();
                break;
            case R.id.apply_bank_tv_chose_bank:
                Intent choseBank = new Intent(ApplyUserDataActivity.this, ApplyBankChoseActivity.class);
                startActivity(choseBank);
                break;
            case R.id.apply_bank_tv_upload_img:
                Intent upload = new Intent(ApplyUserDataActivity.this, UploadCardedActivity.class);
                startActivity(upload);
                break;
        }
    }

    /**
     * Builds and posts the application form. checkInput must pass first, because several params
     * come from fields that stay null until a picker has run, and refundDayType and marriageState
     * are dereferenced with equals below.
     */
    private void submitApplyRes() {
        if (!checkInput()) {
            return;
        }
        // The stored user token is sent as the request's authorization header.
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("customerName", tvUserName.getText().toString());
        params.put("certNo", etCertNo.getText().toString());
        params.put("issuedDate", cradCreateTime);
        params.put("expirationDate", cardEndTime);
        params.put("taxType", taxType);
        params.put("marriageStatus", marriageState);
        // Spouse fields are added only for code "20", the second marriage entry, which is also the
        // choice that reveals viewWife.
        if (marriageState.equals("20")) {
            params.put("spouseName", fetWifeName.getText().toString());
            params.put("spouseIdType", wifeCardType);
            params.put("spouseIdNo", fetWifeCardNo.getText().toString());
            params.put("spouseMobile", fetWifePhone.getText().toString());
        }
        params.put("educationType", userEducation);
        params.put("liveCity", userLiveCity);
        params.put("liveAddr", fetLiveAddress.getText().toString());
        params.put("companyName", fetCompanyName.getText().toString());
        params.put("position", userDuty);
        params.put("serviceYear", fetWorkTime.getText().toString());
        params.put("income", fetIncome.getText().toString());
        // companyAddr joins the work city label and the typed detail with no separator; for
        // example "CityA" plus "Road 1" gives "CityARoad 1".
        params.put("companyAddr", tvWorkCity.getText().toString() + fetWorkAddr.getText().toString());
        params.put("unitKind", userWorkKind);
        params.put("mobileNo", tvPhone.getText().toString());
        params.put("accNo", fetBankNo.getText().toString());
        params.put("bankFlag", bankFlag);
        params.put("openBankName", bankName);
        params.put("openBankNo", bankNo);
        params.put("card_positive", cardPositive);
        params.put("card_side", cardSide);
        params.put("card_hand", cardHand);
        params.put("LoanAmt", fetLoanMoney.getText().toString());
        params.put("Term", term);
        params.put("RefundDayType", refundDayType);
        // RefundDay is sent only for refundDayType "2"; for "1" the key is left out of the form.
        if (refundDayType.equals("2")) {
            params.put("RefundDay", refundDay);
        }
        params.put("EntrusteeAccNo", fetEntrusteAccNo.getText().toString());
        params.put("house_id", house_id);
        // The form goes to HostAddress.CREATE_USER through the OkHttpUtils builder chain; execute
        // returns at once, and the callback reports the outcome.
        PostFormBuilder buidler = OkHttpUtils.post().url(HostAddress.CREATE_USER);
        PostFormBuilder builder1 = buidler.headers(header);
        RequestCall call = builder1.params(params).build();
        call.execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                e.printStackTrace();
            }

            @Override
            public void onResponse(String response, int id) {
                // getResultCode and getResultMsg read the response string. On success the message
                // is shown and finish is called. The toast after the if runs for every response.
                if (getResultCode(response)) {
                    showToast(getResultMsg(response));
                    finish();
                }
                showToast(getResultMsg(response));
            }
        });
    }

    /**
     * Checks required input in a fixed order and stops at the first gap, showing its toast and
     * returning false; only the innermost else returns true. Picker fields are tested through
     * their displayed labels, which each popup sets together with its code field.
     */
    private boolean checkInput() {
        if (TextUtils.isEmpty(tvUserName.getText().toString())) {
            showToast("姓名不能为空！");
        } else if (TextUtils.isEmpty(etCertNo.getText().toString())) {
            showToast("身份证号码不能为空！");
        } else if (TextUtils.isEmpty(tvPhone.getText().toString())) {
            showToast("手机号不能为空！");
        } else if (TextUtils.isEmpty(tvPhone.getText().toString())) {
            showToast("手机号不能为空！");
        } else if (TextUtils.isEmpty(tvBankName.getText().toString())) {
            showToast("请选择银行！");
        } else if (TextUtils.isEmpty(cardPositive) || TextUtils.isEmpty(cardSide) || TextUtils.isEmpty(cardHand)) {
            showToast("请上传证件照片！");
        } else if (TextUtils.isEmpty(tvCardCreateTime.getText().toString())) {
            showToast("请选择证件起始时间！");
        } else if (TextUtils.isEmpty(tvCardEndTime.getText().toString())) {
            showToast("请选择证件有效时长！");
        } else if (TextUtils.isEmpty(tvLiveCity.getText().toString())) {
            showToast("请选择住宅地址！");
        } else if (TextUtils.isEmpty(fetLiveAddress.getText().toString())) {
            showToast("请输入住宅详细地址！");
        } else if (TextUtils.isEmpty(tvMarriageState.getText().toString())) {
            showToast("请选择婚姻状况！");
        } else {
            // Reached only after tvMarriageState has a label; the marriage popup sets that label
            // together with marriageState, so the code field is filled at this point.
            if (marriageState.equals("20")) {
                if (TextUtils.isEmpty(fetWifeName.getText().toString())) {
                    showToast("请输入妻子姓名！");
                    return false;
                }
                if (TextUtils.isEmpty(fetWifeCardNo.getText().toString())) {
                    showToast("请输入妻子证件号码！");
                    return false;
                }
                if (TextUtils.isEmpty(fetWifePhone.getText().toString())) {
                    showToast("请输入妻子手机号码！");
                    return false;
                }
                if (TextUtils.isEmpty(ftvWifeCardType.getText().toString())) {
                    showToast("请选择妻子证件类型！");
                    return false;
                }
            }
            // The spouse checks return early on their own; the remaining checks fall through to
            // the final return false.
            if (TextUtils.isEmpty(tvEducation.getText().toString())) {
                showToast("请选择学历！");
            } else if (TextUtils.isEmpty(fetCompanyName.getText().toString())) {
                showToast("请输入公司名称！");
            } else if (TextUtils.isEmpty(tvWorkCity.getText().toString())) {
                showToast("请选择公司地址！");
            } else if (TextUtils.isEmpty(fetWorkAddr.getText().toString())) {
                showToast("请输入公司地址！");
            } else if (TextUtils.isEmpty(ftvWorkType.getText().toString())) {
                showToast("请选择从事行业！");
            } else if (TextUtils.isEmpty(ftvWorkDuty.getText().toString())) {
                showToast("请选择职务！");
            } else if (TextUtils.isEmpty(fetWorkTime.getText().toString())) {
                showToast("请输入工作年限！");
            } else if (TextUtils.isEmpty(fetIncome.getText().toString())) {
                showToast("请输入月均收入！");
            } else if (TextUtils.isEmpty(ftvTax.getText().toString())) {
                showToast("请选择国税类别！");
            } else if (TextUtils.isEmpty(fetLoanMoney.getText().toString())) {
                showToast("请输入贷款总额！");
            } else if (TextUtils.isEmpty(ftvQishu.getText().toString())) {
                showToast("请选择还款期数！");
            } else if (TextUtils.isEmpty(ftvPayType.getText().toString())) {
                showToast("请选择还款周期类型！");
            } else if ("2".equals(refundDayType) && TextUtils.isEmpty(refundDay)) {
                showToast("请选择还款日期！");
            } else if (TextUtils.isEmpty(fetEntrusteAccNo.getText().toString())) {
                showToast("请输入受托银行账号！");
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads the "house_id" extra and prefills name and phone from the JSON stored under
     * "u_user_info". Both setText calls run only after both "user_name" and "phone" are read, so a
     * JSONException from bad JSON or a missing key leaves both fields untouched.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        house_id = getIntent().getStringExtra("house_id");
        String userInfo = PerfHelper.getStringData("u_user_info");
        try {
            JSONObject jsonObject = new JSONObject(userInfo);
            String userName = jsonObject.getString("user_name");
            String phone = jsonObject.getString("phone");
            tvUserName.setText(userName);
            tvPhone.setText(phone);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        if (event.code == 3014) {
            BankDotModel bankDotModel = (BankDotModel) event.object;
            tvBankName.setText(bankDotModel.getBank_name());
            // bankFlag is "1" when the bank name contains this substring and "2" for any other
            // bank.
            if (bankDotModel.getBank_name().contains("浙商")) {
                bankFlag = "1";
            } else {
                bankFlag = "2";
            }
            bankNo = bankDotModel.getBank_code();
            bankName = bankDotModel.getBank_name();
        } else if (event.code == 3016) {
            // The label comes from object's toString and the code from msg, so the text shown and
            // the value sent come from two separate parts of the event.
            tvLiveCity.setText(event.object.toString());
            userLiveCity = event.msg;
        } else if (event.code == 3017) {
            List<UploadImageModel> list = (List<UploadImageModel>) event.object;
            // When the list is not empty, its first three entries are taken in order as
            // cardPositive, cardSide and cardHand, so a non-empty list must hold at least three
            // items.
            if (list.size() > 0) {
                ftvUpload.setText("已上传");
                cardPositive = list.get(0).getSave_url();
                cardSide = list.get(1).getSave_url();
                cardHand = list.get(2).getSave_url();
            }
        }
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("申请资料");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1030 && resultCode == 200) {
            String city = data.getStringExtra("address_desc");
            tvWorkCity.setText(city);
        }
    }

    /**
     * Opens a popup at the bottom of the content view; if one is already showing, the call does
     * nothing. The layout is inflated once only to measure its height, so the popup is full width
     * and as tall as its content. The builder gets the layout id, a background level of 0.5, the
     * AnimUp style and this activity as its listener.
     */
    private void showPopLayout(int layout) {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(this).inflate(layout, null);
            CommonUtil.measureWidthAndHeight(upView);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(layout)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            popupWindow.showAtLocation(findViewById(android.R.id.content),
                    Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pop_bank_examine_education:
                final WheelView wvEducation = (WheelView) view.findViewById(R.id.pop_wheel_view_education);
                final ArrayList<String> listEducation = new ArrayList<>();
                listEducation.clear();
                for (String edu : education) {
                    listEducation.add(edu.substring(0, edu.indexOf("_")));
                }
                // The wheel starts at item 0, so pressing sure without scrolling picks the first
                // entry.
                wvEducation.setCurrentItem(0);
                wvEducation.setCyclic(false);
                wvEducation.setAdapter(new ArrayWheelAdapter<>(listEducation));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Because of the isShowing check, a sure click on a popup that is
                                // no longer shown changes nothing.
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    // The wheel index maps back into the array the labels came
                                    // from, so label and code stay aligned; for example, index 2
                                    // gives "大专_20", shown as 大专 with code "20".
                                    String temp = education[wvEducation.getCurrentItem()];
                                    tvEducation.setText(temp.substring(0, temp.indexOf("_")));
                                    userEducation = temp.substring(temp.indexOf("_") + 1);
                                }
                            }
                        });
                break;
            case R.layout.pop_show_chose_date:
                TimePickerView pvTime = (TimePickerView) view.findViewById(R.id.tpacker);
                // The picker only offers years from 1900 to 2100.
                pvTime.setRange(1900, 2100);
                pvTime.setCyclic(false);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(Date date) {
                        if (popupWindow != null) {
                            // Dates are written as four-digit year, two-digit month and two-digit
                            // day, joined by hyphens; the same string goes to the view and to the
                            // field.
                            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");//设置日期格式
                            String choseTime = df.format(date);
                            // isStartTime, set in things before the popup opened, decides whether
                            // the issue date or the end date gets the value.
                            if (isStartTime) {
                                cradCreateTime = choseTime;
                                tvCardCreateTime.setText(choseTime);
                            } else {
                                cardEndTime = choseTime;
                                tvCardEndTime.setText(choseTime);
                            }
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            case R.layout.pop_bank_examine_marriage_state:
                final WheelView wheelView = (WheelView) view.findViewById(R.id.pop_wheel_view_marriage_state);
                final ArrayList<String> list2 = new ArrayList<>();
                list2.clear();
                for (String state : marriage) {
                    list2.add(state.substring(0, state.indexOf("_")));
                }
                wheelView.setCurrentItem(0);
                wheelView.setCyclic(false);
                wheelView.setAdapter(new ArrayWheelAdapter<>(list2));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    // Index 1 is "已婚_20"; picking it shows the spouse block, and
                                    // any other choice hides the block and clears the four spouse
                                    // inputs.
                                    if (wheelView.getCurrentItem() == 1) {
                                        viewWife.setVisibility(View.VISIBLE);
                                    } else {
                                        viewWife.setVisibility(View.GONE);
                                        fetWifeName.setText("");
                                        fetWifeCardNo.setText("");
                                        fetWifePhone.setText("");
                                        ftvWifeCardType.setText("");
                                    }
                                    String temp = marriage[wheelView.getCurrentItem()];
                                    tvMarriageState.setText(temp.substring(0, temp.indexOf("_")));
                                    marriageState = temp.substring(temp.indexOf("_") + 1);
                                    popupWindow.dismiss();
                                }
                            }
                        });
                break;
            case R.layout.pop_bank_examine_wife_card_type:
                // Spouse ID types use the same label_code form; each code has two characters, and
                // "2X" is not purely numeric.
                String[] cardType =
                        {"身份证_20", "护照_22", "军官证_23", "港澳居民来往内地通行证_25"
                                , "台湾居民来往大陆通行证_26", "其他证件_2X", "组织机构代码证_30", "营业执照_31"};
                final WheelView wvWifeCardType = (WheelView) view.findViewById(R.id.pop_wheel_view_wife_card_type);
                final ArrayList<String> listWifeCardType = new ArrayList<>();
                listWifeCardType.clear();
                for (String sCardType : cardType) {
                    listWifeCardType.add(sCardType.substring(0, sCardType.indexOf("_")));
                }
                wvWifeCardType.setCurrentItem(0);
                wvWifeCardType.setCyclic(false);
                wvWifeCardType.setAdapter(new ArrayWheelAdapter<>(listWifeCardType));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    String temp = cardType[wvWifeCardType.getCurrentItem()];
                                    ftvWifeCardType.setText(temp.substring(0, temp.indexOf("_")));
                                    wifeCardType = temp.substring(temp.indexOf("_") + 1);
                                }
                            }
                        });
                break;
            case R.layout.pop_bank_examine_state_tax:
                // The three tax categories map to codes "1", "2" and "3" in listing order.
                String[] tax = {"境内_1", "境外_2", "同时境内境外_3"};
                final WheelView wvTax = (WheelView) view.findViewById(R.id.pop_wheel_view_state_tax);
                final ArrayList<String> listTax = new ArrayList<>();
                listTax.clear();
                for (int i = 0; i < tax.length; i++) {
                    listTax.add(tax[i].substring(0, tax[i].indexOf("_")));
                }
                wvTax.setCurrentItem(0);
                wvTax.setCyclic(false);
                wvTax.setAdapter(new ArrayWheelAdapter<>(listTax));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    String temp = tax[wvTax.getCurrentItem()];
                                    taxType = temp.substring(temp.indexOf("_") + 1);
                                    ftvTax.setText(temp.substring(0, temp.indexOf("_")));
                                }
                            }
                        });
                break;
            case R.layout.pop_bank_examine_pay_qishu:
                final WheelView wvQishu = (WheelView) view.findViewById(R.id.pop_wheel_view_pay_qishu);
                final ArrayList<String> listQishu = new ArrayList<>();
                listQishu.clear();
                listQishu.add("3");
                listQishu.add("6");
                listQishu.add("12");
                wvQishu.setCurrentItem(0);
                wvQishu.setCyclic(false);
                wvQishu.setAdapter(new ArrayWheelAdapter<>(listQishu));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    // The count label itself is stored as term, so the value sent
                                    // is "3", "6" or "12".
                                    term = listQishu.get(wvQishu.getCurrentItem());
                                    ftvQishu.setText(term);
                                }
                            }
                        });
                break;
            case R.layout.pop_bank_examine_work_duty:
                final WheelView wvDuty = (WheelView) view.findViewById(R.id.pop_wheel_view_work_duty);
                final ArrayList<String> listDuty = new ArrayList<>();
                listDuty.clear();
                for (String du : duty) {
                    listDuty.add(du.substring(0, du.indexOf("_")));
                }
                wvDuty.setCurrentItem(0);
                wvDuty.setCyclic(false);
                wvDuty.setAdapter(new ArrayWheelAdapter<>(listDuty));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    String temp = duty[wvDuty.getCurrentItem()];
                                    ftvWorkDuty.setText(temp.substring(0, temp.indexOf("_")));
                                    userDuty = temp.substring(temp.indexOf("_") + 1);
                                }
                            }
                        });
                break;
            case R.layout.pop_bank_examine_work_type:
                final WheelView wvType = (WheelView) view.findViewById(R.id.pop_wheel_view_work_type);
                final ArrayList<String> listType = new ArrayList<>();
                listType.clear();
                for (String du : type) {
                    listType.add(du.substring(0, du.indexOf("_")));
                }
                wvType.setCurrentItem(0);
                wvType.setCyclic(false);
                wvType.setAdapter(new ArrayWheelAdapter<>(listType));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    String temp = type[wvType.getCurrentItem()];
                                    ftvWorkType.setText(temp.substring(0, temp.indexOf("_")));
                                    userWorkKind = temp.substring(temp.indexOf("_") + 1);
                                }
                            }
                        });
                break;
            case R.layout.pop_bank_examine_pay_date:
                final WheelView wvDate = (WheelView) view.findViewById(R.id.pop_wheel_view_pay_date);
                final ArrayList<String> listDate = new ArrayList<>();
                listDate.clear();
                // Builds 28 labels for days 1 to 28. Adding one to the index turns it back into a
                // day; for example, index 14 gives refundDay "15". tvPayDate shows that plain
                // number rather than the label.
                for (int i = 1; i < 29; i++) {
                    listDate.add("每月" + i + "日");
                }
                wvDate.setCurrentItem(0);
                wvDate.setCyclic(false);
                wvDate.setAdapter(new ArrayWheelAdapter<>(listDate));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    refundDay = "" + (wvDate.getCurrentItem() + 1);
                                    tvPayDate.setText(refundDay);
                                }
                            }
                        });
                break;
            case R.layout.pop_bank_examine_pay_type:
                // Index 0 (code "1") hides the repayment-day row and index 1 (code "2") shows it;
                // checkInput and submitApplyRes require and send refundDay only for "2".
                String[] payType = {"放款日_1", "指定日_2"};
                final WheelView wvPayType = (WheelView) view.findViewById(R.id.pop_wheel_view_pay_type);
                final ArrayList<String> listPayType = new ArrayList<>();
                listPayType.clear();
                for (String pay : payType) {
                    listPayType.add(pay.substring(0, pay.indexOf("_")));
                }
                wvPayType.setCurrentItem(0);
                wvPayType.setCyclic(false);
                wvPayType.setAdapter(new ArrayWheelAdapter<>(listPayType));
                view.findViewById(R.id.btnSure)
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (popupWindow != null && popupWindow.isShowing()) {
                                    popupWindow.dismiss();
                                    if (wvPayType.getCurrentItem() == 0) {
                                        llPayBackDate.setVisibility(View.GONE);
                                    } else {
                                        llPayBackDate.setVisibility(View.VISIBLE);
                                    }
                                    String temp = payType[wvPayType.getCurrentItem()];
                                    ftvPayType.setText(temp.substring(0, temp.indexOf("_")));
                                    refundDayType = temp.substring(temp.indexOf("_") + 1);
                                }
                            }
                        });
                break;
        }
    }

}
