package com.ly.buildhome.fragment.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.CircleChartView;
import com.ly.buildhome.constant.HostAddress;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 贷款计算器：房屋总价、首付比例、年限、年利率（商业贷款默认 4.9%，公积金贷款 3.25%）和还款方式，
 * 由 HOUSE_CALCULATOR 算出月供、利息与还款总额；圆环显示首付、贷款本金、利息三部分。
 */
@ContentView(R.layout.fragment_mine_used_financial)
public class UsedFinancialFragment extends BaseFragment implements View.OnClickListener {
    @ViewID(R.id.tv_used_financial_business)
    TextView tvBusiness;
    @ViewID(R.id.tv_used_financial_fund)
    TextView tvFund;
    @ViewID(R.id.et_used_financial_house_price)
    EditText etHousePrice;
    @ViewID(R.id.et_used_financial_down_ratio)
    EditText etDownRatio;
    @ViewID(R.id.et_used_financial_years)
    EditText etYears;
    @ViewID(R.id.et_used_financial_rate)
    EditText etRate;
    @ViewID(R.id.rg_used_financial_method)
    RadioGroup rgMethod;
    @ViewID(R.id.used_financial_circle_chart)
    CircleChartView circleChartView;
    @ViewID(R.id.tv_used_financial_result)
    TextView tvResult;

    /**
     * Annual rates in percent, as text. Choosing a loan type writes one into the rate field and
     * overwrites any edit.
     */
    private static final String BUSINESS_RATE = "4.9";
    private static final String FUND_RATE = "3.25";

    @Override
    protected void initEventAndData(View root) {

    }

    @Override
    protected void lazyLoadData() {

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        tvBusiness.setOnClickListener(this);
        tvFund.setOnClickListener(this);
        findViewById(R.id.tv_used_financial_action).setOnClickListener(this);
        // Start in commercial mode so the rate field is already filled.
        chooseLoanType(false);
    }

    private void chooseLoanType(boolean fund) {
        tvBusiness.setTextColor(Color.parseColor(fund ? "#333333" : "#1c9b82"));
        tvFund.setTextColor(Color.parseColor(fund ? "#1c9b82" : "#333333"));
        etRate.setText(fund ? FUND_RATE : BUSINESS_RATE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_used_financial_business:
                chooseLoanType(false);
                break;
            case R.id.tv_used_financial_fund:
                chooseLoanType(true);
                break;
            case R.id.tv_used_financial_action:
                calculate();
                break;
        }
    }

    private void calculate() {
        String price = etHousePrice.getText().toString().trim();
        String ratio = etDownRatio.getText().toString().trim();
        String years = etYears.getText().toString().trim();
        String rate = etRate.getText().toString().trim();
        // Fields are checked in form order, and only the first empty one is reported.
        if (TextUtils.isEmpty(price)) {
            showToast("请输入房屋总价！");
            return;
        }
        if (TextUtils.isEmpty(ratio)) {
            showToast("请输入首付比例！");
            return;
        }
        if (TextUtils.isEmpty(years)) {
            showToast("请输入贷款年限！");
            return;
        }
        if (TextUtils.isEmpty(rate)) {
            showToast("请输入年利率！");
            return;
        }
        // Final so the response callback can capture them.
        final double total, down;
        final int yearCount;
        final double yearRate;
        try {
            // The price is multiplied by 10000 and the ratio is a percent. Example: price 100 and
            // ratio 30 give total 1000000, down 300000 and loan 700000.
            total = Double.parseDouble(price) * 10000;
            down = total * Double.parseDouble(ratio) / 100;
            // Years must be a whole number; "20.5" fails here and shows the number toast.
            yearCount = Integer.parseInt(years);
            yearRate = Double.parseDouble(rate);
        } catch (NumberFormatException e) {
            showToast("请输入正确的数字！");
            return;
        }
        final double loan = total - down;
        // Type "2" for equal-principal; any other choice, including none checked, sends "1".
        final boolean equalPrincipal = rgMethod.getCheckedRadioButtonId() == R.id.rb_used_financial_equal_principal;
        Map<String, String> params = new HashMap<>();
        params.put("money", money(loan));
        // The parsed double is sent, so "04.90" goes out as "4.9".
        params.put("rate", String.valueOf(yearRate));
        params.put("year", String.valueOf(yearCount));
        params.put("type", equalPrincipal ? "2" : "1");
        OkHttpUtils.post()
                .url(HostAddress.HOUSE_CALCULATOR)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // The dialog is shown before the request and dismissed in onAfter, on success
                    // or error.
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
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            try {
                                JSONObject data = new JSONObject(response).getJSONObject("data");
                                showResult(down, loan, data, equalPrincipal);
                            } catch (JSONException e) {
                                // A malformed data object only prints the stack trace; the
                                // previous result stays on screen.
                                e.printStackTrace();
                            }
                        } else {
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    /**
     * 圆环三段：首付、贷款本金、利息；中间为（首月）月供
     */
    private void showResult(double down, double loan, JSONObject data, boolean equalPrincipal) throws JSONException {
        String monthPay = data.getString("month_pay");
        double interest = Double.parseDouble(data.getString("total_interest"));
        // With equal-principal, month_pay is labelled as the first month's payment, since later
        // months differ.
        circleChartView.setTopTitle(equalPrincipal ? "首月月供（元）" : "每月月供（元）");
        circleChartView.setMidTitle(monthPay);
        // The ring's three parts are the down payment, the loan principal and the interest.
        circleChartView.setArcAngle(down, loan, interest);
        tvResult.setText((equalPrincipal ? "首月月供：" : "每月月供：") + monthPay + " 元\n"
                + "首付：" + money(down) + " 元\n"
                + "贷款总额：" + money(loan) + " 元\n"
                + "支付利息：" + data.getString("total_interest") + " 元\n"
                + "还款总额：" + data.getString("total_money") + " 元\n"
                + "还款月数：" + data.getString("months") + " 月");
    }

    /**
     * Locale.ROOT keeps "." as the decimal mark on every device locale, both for the request and
     * for display. 700000 gives "700000.00".
     */
    private static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }
}
