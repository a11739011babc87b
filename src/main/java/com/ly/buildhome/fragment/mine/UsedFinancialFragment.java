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

import java.util.Locale;

import okhttp3.Call;

/**
 * 贷款计算器：房屋总价、首付比例、年限、利率 → 等额本息或等额本金的月供与利息，圆环显示首付、贷款本金、利息三部分。
 * 商业贷款与公积金贷款的年利率取自 HOUSE_CALCULATOR，取不到时用 4.9% 与 3.25%。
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

    private String businessRate = "4.9";
    private String fundRate = "3.25";
    private boolean isFund = false;
    private boolean rateLoaded = false;

    @Override
    protected void initEventAndData(View root) {

    }

    @Override
    protected void lazyLoadData() {
        if (rateLoaded) {
            return;
        }
        OkHttpUtils.post()
                .url(HostAddress.HOUSE_CALCULATOR)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            try {
                                JSONObject data = new JSONObject(response).getJSONObject("data");
                                businessRate = data.optString("business_rate", businessRate);
                                fundRate = data.optString("fund_rate", fundRate);
                                rateLoaded = true;
                                chooseLoanType(isFund);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        tvBusiness.setOnClickListener(this);
        tvFund.setOnClickListener(this);
        findViewById(R.id.tv_used_financial_action).setOnClickListener(this);
        chooseLoanType(false);
    }

    private void chooseLoanType(boolean fund) {
        isFund = fund;
        tvBusiness.setTextColor(Color.parseColor(fund ? "#333333" : "#1c9b82"));
        tvFund.setTextColor(Color.parseColor(fund ? "#1c9b82" : "#333333"));
        etRate.setText(fund ? fundRate : businessRate);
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
        double total, down, yearRate;
        int months;
        try {
            total = Double.parseDouble(price) * 10000;
            down = total * Double.parseDouble(ratio) / 100;
            months = (int) Math.round(Double.parseDouble(years) * 12);
            yearRate = Double.parseDouble(rate);
        } catch (NumberFormatException e) {
            showToast("请输入正确的数字！");
            return;
        }
        if (months <= 0 || down > total) {
            showToast("请输入正确的数字！");
            return;
        }
        double loan = total - down;
        double interest;
        String monthly;
        StringBuilder result = new StringBuilder();
        if (rgMethod.getCheckedRadioButtonId() == R.id.rb_used_financial_equal_principal) {
            interest = equalPrincipalInterest(loan, yearRate, months);
            monthly = money(equalPrincipalPayment(loan, yearRate, months, 1));
            circleChartView.setTopTitle("首月月供（元）");
            result.append("首月月供：").append(monthly).append(" 元\n")
                    .append("每月递减：").append(money(loan / months * yearRate / 1200)).append(" 元\n");
        } else {
            double payment = equalInstalmentPayment(loan, yearRate, months);
            interest = payment * months - loan;
            monthly = money(payment);
            circleChartView.setTopTitle("每月月供（元）");
            result.append("每月月供：").append(monthly).append(" 元\n");
        }
        circleChartView.setMidTitle(monthly);
        circleChartView.setArcAngle(down, loan, interest);
        result.append("首付：").append(money(down)).append(" 元\n")
                .append("贷款总额：").append(money(loan)).append(" 元\n")
                .append("支付利息：").append(money(interest)).append(" 元\n")
                .append("还款总额：").append(money(loan + interest)).append(" 元\n")
                .append("还款月数：").append(months).append(" 月");
        tvResult.setText(result);
    }

    private static String money(double value) {
        return String.format(Locale.CHINA, "%.2f", value);
    }

    /**
     * 等额本息月供：loan·r·(1+r)^n / ((1+r)^n − 1)，r 为月利率（年利率%/1200）
     */
    static double equalInstalmentPayment(double loan, double yearRatePercent, int months) {
        double r = yearRatePercent / 1200;
        if (r == 0) {
            return loan / months;
        }
        double pow = Math.pow(1 + r, months);
        return loan * r * pow / (pow - 1);
    }

    /**
     * 等额本金第 month 期（从 1 起）月供：本金 loan/n 加剩余本金的当月利息
     */
    static double equalPrincipalPayment(double loan, double yearRatePercent, int months, int month) {
        double principal = loan / months;
        return principal + (loan - principal * (month - 1)) * yearRatePercent / 1200;
    }

    /**
     * 等额本金总利息：loan·r·(n+1)/2
     */
    static double equalPrincipalInterest(double loan, double yearRatePercent, int months) {
        return loan * yearRatePercent / 1200 * (months + 1) / 2;
    }
}
