/*
 * Shows one month's bill for a loan and the loan's repayment history, and lets the user step
 * between months, request repayment or open related screens. On creation it reads the loan id from
 * the intent and starts two independent POST requests: one for the bill of today's date and one
 * for the full repayment history. It also masks two account numbers taken from the intent for
 * display. Each successful bill response replaces listCurrentBill, redraws the month panel through
 * showData and then records the requested date, so the month buttons step from the month shown.
 * The history response is flattened into listData, whose size decides whether the history buttons
 * navigate.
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
import android.widget.Toast;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.popup.CommonPopupWindow;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.bank.loan.CurrentLoanBillModel;
import com.ly.buildhome.model.bank.loan.PaymentHistoryModel;
import com.ly.buildhome.model.bank.loan.UserLoanModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The layout is bound by the ContentView annotation and the views by ViewID fields. The class also
 * implements the popup window's ViewInterface so that getChildView can wire up the payment popup's
 * controls.
 */
@ContentView(R.layout.activity_current_bill)
public class CurrentBillActivity extends BaseActivity implements CommonPopupWindow.ViewInterface{

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    private String title;
    /**
     * The pattern yyyy-MM-dd is shared by the request time, the month arithmetic in Tools and the
     * substring in showData, which all expect a dash-separated day string.
     */
    private SimpleDateFormat df;

    @ViewID(R.id.tv_pre_month)
    TextView tvPreMonth;
    @ViewID(R.id.tv_next_month)
    TextView tvNextMonth;
    @ViewID(R.id.tv_current_month)
    TextView tvCurrentMonth;
    @ViewID(R.id.tv_surplus_pay)
    TextView tvSurplusPay;
    @ViewID(R.id.tv_surplus_pay_value)
    TextView tvSurplusPayValue;
    @ViewID(R.id.tv_surplus_pay_desc)
    TextView tvSurplusPayDesc;

    @ViewID(R.id.tv_surplus_pay_details_desc)
    TextView tvDetailsDesc;
    @ViewID(R.id.tv_refund_date_to_date)
    TextView tvDate2Date;
    @ViewID(R.id.tv_refund_date)
    TextView tvRefundDate;
    @ViewID(R.id.tv_pay_off_date)
    TextView tvPayOffDate;
    @ViewID(R.id.tv_pay_now)
    TextView tvPayNow;

    @ViewID(R.id.tv_overdue_fee_count)
    TextView tvFeeCount;
    @ViewID(R.id.tv_overdue_fee)
    TextView tvOverdueFee;
    @ViewID(R.id.tv_current_payed)
    TextView tvPayed;
    @ViewID(R.id.tv_pay_details)
    TextView tvPayDetails;
    @ViewID(R.id.tv_record_number)
    TextView tvRecordNumber;
    @ViewID(R.id.tv_account)
    TextView tv_account;
    @ViewID(R.id.tv_two_account)
    TextView tv_two_account;
    private CommonPopupWindow popupWindow;
    /**
     * Day string of the month currently shown. It is seeded at creation and afterwards changes
     * only after a bill response is displayed. It is the base for the previous and next month
     * buttons and for the reload after a repayment.
     */
    private String date;
    /**
     * Selected payment method in the popup: 1 after choosing the wechat row (also the starting
     * value), 2 after choosing the ali row.
     */
    private int payType = 1;

    /**
     * 当前账单详情对象
     */
    private List<CurrentLoanBillModel> listCurrentBill = new ArrayList<>();
    /**
     * Overwritten in onViewCreated, where -1 means no loan id was passed and no request is made.
     * Otherwise it is sent as a string form parameter to every endpoint and forwarded to the
     * detail screens.
     */
    private int loanId = 0;
    /**
     * 还款历史对象
     */
    private List<PaymentHistoryModel> listHistory = new ArrayList<>();
    /**
     * Flat list of every PaymentHistory across all PaymentHistoryModel entries. It is emptied
     * before each history request, and its size gates three navigation buttons.
     */
    private List<PaymentHistoryModel.PaymentHistory> listData = new ArrayList<>();
    /**
     * Optional loan passed as the serializable extra bean. It stays null when the extra is absent
     * and is forwarded as-is to the edit screen.
     */
    UserLoanModel userLoanModel;
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        df = new SimpleDateFormat("yyyy-MM-dd");
        loanId = getIntent().getIntExtra("loan_id", -1);
        if (getIntent().getSerializableExtra("bean")!=null){
             userLoanModel = (UserLoanModel) getIntent().getSerializableExtra("bean");
        }
        if (loanId != -1) {
            // Seeding date here gives the month buttons and the repayment reload a base even if
            // the first bill request fails.
            date = df.format(new Date());
            getCurrentLoan(date, loanId);
            getPaymentHistory();
        }
        // Masks the account number by turning indices 7 to 10 into stars. For example, the
        // 16-character 1234567890123456 becomes 1234567****23456, a 9-character string keeps 7
        // characters and gains 2 stars, and strings of 7 characters or fewer pass unchanged.
        if(getIntent().getStringExtra("accNo")!=null){
            StringBuilder sb=new StringBuilder();
            for (int i=0;i<getIntent().getStringExtra("accNo").length();i++){
                char c=getIntent().getStringExtra("accNo").charAt(i);
                if(i>6&&i<=10){
                    //第8到第11位显示为*
                    sb.append('*');
                }else {
                    //直接显示
                    sb.append(c);
                }
            }
            tv_account.setText(sb.toString());
        }else{
            // Used when the extra is absent; an empty string instead takes the masking path and
            // yields an empty label.
            tv_account.setText("暂无");
        }

        // Same masking rule, applied to the second account number.
        if(getIntent().getStringExtra("EcardNo")!=null){
            StringBuilder sb=new StringBuilder();
            for (int i=0;i<getIntent().getStringExtra("EcardNo").length();i++){
                char c=getIntent().getStringExtra("EcardNo").charAt(i);
                if(i>6&&i<=10){
                    //第8到第11位显示为*
                    sb.append('*');
                }else {
                    //直接显示
                    sb.append(c);
                }
            }
            tv_two_account.setText(sb.toString());
        }else{
            tv_two_account.setText("暂无");
        }
    }

    /**
     * Posts the loan id and a yyyy-MM-dd time, with the stored user token as the authorization
     * header. A loading dialog spans the request from onBefore to onAfter.
     */
    private void getCurrentLoan(final String date, int loanId) {
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("loan_id", "" + loanId);
        params.put("time", date);
        ((PostFormBuilder) ((PostFormBuilder) OkHttpUtils.post().url(HostAddress.TO_MONTH_BILL))
                .headers(header)).params(params).build().execute(new StringCallback() {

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
                System.out.println("====账单详情:" + response);
                // getResultCode decides success from the response body; on failure nothing is
                // redrawn and the stored date stays unchanged.
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        // The data field is a JSON array and the whole list is replaced, but only
                        // its first element is ever displayed or acted on.
                        listCurrentBill = JsonUtils.jsonToArray(data, CurrentLoanBillModel.class);
                        showData(date, listCurrentBill);
                        // Assigned after showData so that the month label and the stored date
                        // change together.
                        CurrentBillActivity.this.date = date;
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
     * 获取还款历史
     */
    private void getPaymentHistory() {
        // Posts only the loan id. The history covers the whole loan rather than the month shown,
        // so month navigation does not reload it.
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("loan_id", "" + loanId);
        ((PostFormBuilder) ((PostFormBuilder) OkHttpUtils.post().url(HostAddress.PAYMENT_HISTORY))
                .headers(header)).params(params).build().execute(new StringCallback() {

            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                // Clearing before the request keeps a repeated call from appending the same
                // entries twice.
                listData.clear();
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
                System.out.println("====还款历史:" + response);
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        String data = jsonObject.getString("data");
                        listHistory = JsonUtils.jsonToArray(data, PaymentHistoryModel.class);

                        // Null models and models without a data list are skipped; the rest are
                        // concatenated in response order.
                        for (PaymentHistoryModel phm : listHistory) {
                            if (phm != null && phm.getData() != null) {
                                listData.addAll(phm.getData());
                            }
                        }
                        showUi2User(listData);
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
     * Counts the entries and sums, for each one, the deducted amount plus the fee, both parsed
     * from strings as floats. For example, entries (100, 2.5) and (50, 0) give 152.5, shown as
     * 152.50. The same total fills three labels.
     */
    private void showUi2User(List<PaymentHistoryModel.PaymentHistory> listData) {
        if (listData.size() > 0) {
            tvFeeCount.setText(listData.size() + "笔明细");
            tvRecordNumber.setText(listData.size() + "条记录");
            float temp = 0;
            for (PaymentHistoryModel.PaymentHistory paymentHistory : listData) {
                temp += (Float.valueOf(paymentHistory.getDeductAmt()) + Float.valueOf(paymentHistory.getFeeAmt()));
            }
            // The pattern ######0.00 always prints two decimals and at least one integer digit, so
            // 0.5 shows as 0.50.
            DecimalFormat df = new DecimalFormat("######0.00");
            tvOverdueFee.setText(""+df.format(temp));
            tvPayed.setText(""+df.format(temp));
            tvPayDetails.setText(""+df.format(temp));
        }else {
            tvOverdueFee.setText("0.00");
            tvPayed.setText("0.00");
            tvFeeCount.setText("0笔明细");
        }
    }

    /**
     * 数据展示
     *
     * @param date
     * @param listCurrentBill
     */
    private void showData(String date,List<CurrentLoanBillModel> listCurrentBill) {
        // Drops the day part, so a yyyy-MM-dd string becomes yyyy-MM for the month label; the date
        // must contain a dash.
        String temp = date.substring(0,date.lastIndexOf("-"));
        if (listCurrentBill.size() > 0) {
            CurrentLoanBillModel currentLoanBillModel = listCurrentBill.get(0);
            tvSurplusPay.setVisibility(View.VISIBLE);
            tvSurplusPayDesc.setVisibility(View.VISIBLE);
            tvCurrentMonth.setText(temp);
            // The amount due adds platform fee, principal and interest, each parsed from strings.
            // For example, 10.00 + 500.00 + 20.50 gives 530.5 before CommonUtil formats it.
            double tatole = Double.parseDouble(currentLoanBillModel.getPlatMoney()) + Double.parseDouble(currentLoanBillModel.getRefundBalance()) + Double.parseDouble(currentLoanBillModel.getRefundInterest());
            tvSurplusPayValue.setText(CommonUtil.getDoubleFromString("" + tatole));
            tvDetailsDesc.setText("还款本金：" + currentLoanBillModel.getRefundBalance() + "  利息：" + currentLoanBillModel.getRefundInterest() + "平台服务费：" +currentLoanBillModel.getPlatMoney());

            // The neighbour month labels are derived from the requested date, not from the bill's
            // refund date.
            tvNextMonth.setText(Tools.getMonth(df, Tools.getNextMonth(df, date)));
            tvPreMonth.setText(Tools.getMonth(df, Tools.getPreMonth(df, date)));
            tvSurplusPayDesc.setText("下期账单将于"+currentLoanBillModel.getLastRefundDate()+"出账单");
            // The billing period runs from the month before the refund date up to the refund date
            // itself.
            tvDate2Date.setText(Tools.getPreMonth(df,currentLoanBillModel.getRefundDate()) + "至" + listCurrentBill.get(0).getRefundDate());
            tvRefundDate.setText(Tools.getPreMonth(df,currentLoanBillModel.getRefundDate()));
            tvPayOffDate.setText(currentLoanBillModel.getRefundDate());
            // Status 1 is payable, 2 is in progress and 3 is paid; any other value is labelled
            // overdue. things() reads this label back to tell status 4 apart from status 1.
            if (currentLoanBillModel.getStatus() == 1) {
                tvPayNow.setText("立即还款");
            }else if(currentLoanBillModel.getStatus() == 2){
                tvPayNow.setText("还款中");
            }else if(currentLoanBillModel.getStatus() == 3){
                tvPayNow.setText("已还款");
            }else {
                tvPayNow.setText("逾期立即还款");
            }

        } else {
            // With no bill for the month, the month labels still move so the user can keep
            // stepping through months.
            tvSurplusPay.setVisibility(View.INVISIBLE);
            tvSurplusPayDesc.setVisibility(View.INVISIBLE);

            tvPreMonth.setText(Tools.getMonth(df, Tools.getPreMonth(df, date)));
            tvNextMonth.setText(Tools.getMonth(df, Tools.getNextMonth(df, date)));
            tvCurrentMonth.setText(temp);

            tvSurplusPayValue.setText("当前没有账单！");
            tvDate2Date.setText("账单未出");
            tvRefundDate.setText("账单未出");
            tvPayOffDate.setText("账单未出");
            tvPayNow.setText("当前没有账单");
        }

    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        title = getIntent().getStringExtra("title");
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText(title);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.img_pay_now:
                // Only the first bill counts; with no bill loaded, the pay button does nothing.
                if (listCurrentBill.size() > 0) {
                    CurrentLoanBillModel currentLoanBillModel = listCurrentBill.get(0);
                    switch (currentLoanBillModel.getStatus()) {
                        case 1:
                        case 4:
                            // Statuses 1 and 4 share this branch, and the overdue wording set by
                            // showData picks the dialog. Status 4's label contains that word, so
                            // it gets a contact notice that sends no request. Status 1 gets the
                            // early-repayment confirmation instead.
                            if (tvPayNow.getText().toString().contains("逾期")) {
                                final InteractionDialog dialogA = new InteractionDialog(this);
                                dialogA.setCanceledOnTouchOutside(false);
                                dialogA.setBackble(false);
                                dialogA.setTitle("温馨提示");
                                dialogA.setMessageText("您已逾期，请联系线下工作人员！联系人：李华，联系方式：13800000000").setLeftBtnText("确定").setRightBtnText("取消");
                                dialogA.setOnLeftListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogA.dismiss();
                                    }
                                });
                                dialogA.show();
                            } else {
                                final InteractionDialog dialogA = new InteractionDialog(this);
                                dialogA.setCanceledOnTouchOutside(false);
                                dialogA.setBackble(false);
                                dialogA.setTitle("温馨提示");
                                dialogA.setMessageText("确认向银行提交提前还款申请？").setLeftBtnText("确定").setRightBtnText("取消");
                                // Confirming dismisses the dialog first and then sends the
                                // early-repayment request.
                                dialogA.setOnLeftListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        dialogA.dismiss();
                                        userPaymentMothMoney();
                                    }
                                });
                                dialogA.show();
                            }
                            break;
                        case 2:
                            showToast("还款中");
                            break;
                        case 3:
                            showToast("已还款");
                            break;
                        default:
                            break;
                    }
                }
                break;
            case R.id.rl_current_bill_hkls:
                // The three history screens open only when listData holds entries, which requires
                // the history request to have succeeded. Each passes a different title and the
                // same loan id.
                if (listData.size() == 0) {
                    showToast("当前无还款历史");
                } else {
                    startActivity(new Intent(CurrentBillActivity.this, TransactionDetailsActivity.class).putExtra("title", "还款历史").putExtra("loan_id", loanId));
                }
                break;
            case R.id.rl_current_bill_jymx:
                if (listData.size() == 0) {
                    showToast("当前无还款历史");
                } else {
                    startActivity(new Intent(CurrentBillActivity.this, TransactionDetailsActivity.class).putExtra("title", "交易明细").putExtra("loan_id", loanId));
                }
                break;
            case R.id.rl_current_bill_dqyh:
                if (listData.size() == 0) {
                    showToast("当前无还款历史");
                } else {
                    startActivity(new Intent(CurrentBillActivity.this, TransactionDetailsActivity.class).putExtra("title", "当前已还").putExtra("loan_id", loanId));
                }
                break;
            case R.id.rl_current_bill_qbzd:
                // The instalment list opens whether or not any data has loaded.
                startActivity(new Intent(CurrentBillActivity.this, BillListActivity.class).putExtra("title", "分期账单").putExtra("loan_id", loanId));
                break;
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_pre_month:
                // The reload asks for the shifted month; date moves to it only when the answer is
                // shown, so a failed load leaves date and the month labels on the month shown.
                getCurrentLoan(Tools.getPreMonth(df, date), loanId);
                break;
            case R.id.tv_next_month:
                // Same deferred date update as the previous-month case.
                getCurrentLoan(Tools.getNextMonth(df, date), loanId);
                break;
            case R.id.edit_account:
                // Passes userLoanModel, which may be null when the bean extra was absent.
                startActivity(new Intent(CurrentBillActivity.this,EditBillActivity.class).putExtra("bean",userLoanModel));
                break;
            default:
                break;
        }
    }

    /**
     * Submits a repayment for the first bill's term number, so listCurrentBill must be non-empty.
     * The status switch in things ensures this before calling. The label check only guards against
     * an empty amount text.
     */
    private void userPaymentMothMoney() {
        if (!TextUtils.isEmpty(tvSurplusPayValue.getText().toString())) {
            Map<String, String> header = new HashMap<>();
            header.put("authorization", PerfHelper.getStringData("user_token"));
            Map<String, String> params = new HashMap<>();
            params.put("loan_id", "" + loanId);
            params.put("term_no", listCurrentBill.get(0).getTermNo());

            ((PostFormBuilder) ((PostFormBuilder) OkHttpUtils.post().url(HostAddress.PAYMENT_MONEY))
                    .headers(header)).params(params).build().execute(new StringCallback() {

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
                    if (getResultCode(response)) {
                        // On success the bill for the stored date is reloaded, so the status label
                        // and pay button reflect the new state.
                        getCurrentLoan(date, loanId);
                    }
                    // The server's message is shown whether or not the request succeeded.
                    showToast(getResultMsg(response));
                }
            });
        }
    }

    /**
     * 展示popUpWindow
     */
    private void showPayDialog(final int layoutId) {
        // Builds a new popup only when none is showing, so repeated taps do not stack windows.
        if (popupWindow == null || !popupWindow.isShowing()) {
            //通过布局加载器，将xml转换成View对象
            View upView = LayoutInflater.from(this).inflate(layoutId, null);
            //测量View的宽高
            CommonUtil.measureWidthAndHeight(upView);
            // Width fills the parent and height is the measured height of the inflated layout,
            // with the background dimmed to 0.5. This activity is passed as the ViewInterface,
            // whose getChildView wires up the popup's controls.
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(layoutId)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)//取值范围0.0f-1.0f 值越小越暗
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            //弹窗位置设置
            popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);

        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pop_bill_pay_now:
                imgAli = (ImageView) view.findViewById(R.id.img_pay_now_ali);
                imgWechat = (ImageView) view.findViewById(R.id.img_pay_now_wechat);
                view.findViewById(R.id.rl_pay_now_ali).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Choosing a row sets payType and swaps the chosen and unchosen images, so
                        // exactly one row appears selected.
                        payType = 2;
                        imgAli.setImageResource(R.mipmap.img_pay_now_chosed);
                        imgWechat.setImageResource(R.mipmap.img_pay_now_no_chosed);
                    }
                });
                view.findViewById(R.id.rl_pay_now_wechat).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        payType = 1;
                        imgAli.setImageResource(R.mipmap.img_pay_now_no_chosed);
                        imgWechat.setImageResource(R.mipmap.img_pay_now_chosed);
                    }
                });
                view.findViewById(R.id.tv_pay_now_action).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The order request starts only if the popup was still showing, and the
                        // popup is closed before it is sent.
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();


                            // 获取预支付订单
                            OkHttpUtils
                                    .get()//
                                    .url("https://wxpay.wxutil.com/pub_v2/app/app_pay.php")//
                                    .build()//
                                    .execute(new StringCallback() {
                                        // A failed order request shows nothing to the user.
                                        @Override
                                        public void onError(Call call, Exception e, int id) {

                                        }

                                        @Override
                                        public void onResponse(String response, int id) {
                                            JSONObject json0 = null;
                                            try {
                                                json0 = new JSONObject(response);


                                                // A reply without a retcode key is treated as a
                                                // prepay order. Its partner id, prepay id, nonce,
                                                // timestamp, package and sign fields are copied into
                                                // the PayReq, and a missing one throws a
                                                // JSONException that is caught below.
                                                if (json0 != null && !json0.has("retcode")) {
                                                    PayReq req = new PayReq();
                                                    req.appId = "YOUR_WECHAT_PAY_APP_ID";
                                                    req.partnerId = json0.getString("partnerid");
                                                    req.prepayId = json0.getString("prepayid");
                                                    req.nonceStr = json0.getString("noncestr");
                                                    req.timeStamp = json0.getString("timestamp");
                                                    req.packageValue = json0.getString("package");
                                                    req.sign = json0.getString("sign");
                                                    req.extData = "app data"; // optional
                                                    Toast.makeText(CurrentBillActivity.this, "正常调起支付", Toast.LENGTH_SHORT).show();
                                                    // The request is handed to the WeChat client through
                                                    // an IWXAPI built for this activity; this callback
                                                    // does not handle the payment result.
                                                    IWXAPI api = WXAPIFactory.createWXAPI(CurrentBillActivity.this, "YOUR_WECHAT_APP_ID");
                                                    api.sendReq(req);
                                                } else {
                                                    // Error replies carry their message in retmsg.
                                                    Toast.makeText(CurrentBillActivity.this, "返回错误" + json0.getString("retmsg"), Toast.LENGTH_SHORT).show();
                                                }

                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }


                                        }
                                    });

                        }
                    }
                });
                // The close button only dismisses the popup and leaves payType unchanged.
                view.findViewById(R.id.frame_pay_now_close).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }

                    }
                });

                break;
            default:
                break;
        }
    }

    /**
     * Set in getChildView; they stay null until the payment popup has been built.
     */
    ImageView imgAli, imgWechat;

}
