/*
 * Collects a name, ID card number and phone number, checks them, and posts them with the stored
 * user token to the credit score endpoint. A click on the query button runs checkInput and sends
 * the request only if every check passes. A successful reply that carries a non-empty data field
 * opens CreditResultActivity. That screen receives the raw data string and the three typed values
 * as extras, and it parses the data itself. Otherwise a toast shows the reason, and a loading
 * dialog covers the request while it is in flight.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.io.StringUtils;
import com.mivovel.ui.view.widget.FEditText;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.util.JIdCardUtils;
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

@ContentView(R.layout.activity_credit_query)
public class CreditQueryActivity extends BaseActivity {
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.fet_credit_name)
    FEditText fetName;
    @ViewID(R.id.fet_credit_card_no)
    FEditText fetCardNo;
    @ViewID(R.id.fet_credit_phone)
    FEditText fetPhone;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("风险查询");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    /**
     * 获取百度征信查询结果
     */
    private void getBaiDuCreditScore() {
        // The token saved under the user_token key is sent as the authorization header; params are
        // posted as a form.
        Map<String, String> header = new HashMap<>();
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        // Values are trimmed before sending, so leading or trailing spaces typed by the user never
        // reach the server.
        params.put("name", fetName.getText().toString().trim());
        params.put("phone", fetPhone.getText().toString().trim());
        params.put("cardNumber", fetCardNo.getText().toString().trim());

        ((PostFormBuilder) ((PostFormBuilder) OkHttpUtils.post()
                .url(HostAddress.BAIDU_CREDIT_SCORE))
                .headers(header))
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // onBefore shows the loading dialog as the request starts and onAfter
                    // dismisses it when the call finishes.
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
                        // getResultCode and getResultMsg come from BaseActivity and decide success
                        // from the raw response text; on failure the server message is toasted.
                        if (getResultCode(response)) {
                            try {
                                // The data value is kept as a JSON string rather than parsed here;
                                // a reply with no data key throws JSONException, which is only
                                // logged, so the user sees neither a toast nor a new screen.
                                String data = new JSONObject(response).getString("data");
                                if (!TextUtils.isEmpty(data)) {
                                    // These extra keys must match the ones read in
                                    // CreditResultActivity.onViewCreated; the query values here
                                    // are the untrimmed field text.
                                    Intent intent = new Intent(CreditQueryActivity.this, CreditResultActivity.class);
                                    intent.putExtra("credit_data", data);
                                    intent.putExtra("query_name", fetName.getText().toString());
                                    intent.putExtra("query_phone", fetPhone.getText().toString());
                                    intent.putExtra("query_card_no", fetCardNo.getText().toString());
                                    startActivity(intent);
                                } else {
                                    showToast("查询不到记录！");
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    /**
     * Checks run in order, and each runs only while the earlier ones passed, so at most one toast
     * appears. For example, an empty phone field toasts the empty-input message and skips both the
     * ID card and phone format checks.
     */
    private boolean checkInput() {
        boolean isResult = true;
        if (TextUtils.isEmpty(fetCardNo.getText().toString())
                || TextUtils.isEmpty(fetName.getText().toString())
                || TextUtils.isEmpty(fetPhone.getText().toString())) {
            showToast("输入项不能为空！");
            isResult = false;
        }
        if (isResult) {
            // The ID card format is checked by JIdCardUtils.validate before the phone check, so a
            // bad ID hides any phone error.
            if (!JIdCardUtils.validate(fetCardNo.getText().toString())) {
                showToast("请输入合法的身份证号！");
                isResult = false;
            }
        }
        if (isResult) {
            if (!StringUtils.isPhoneNumber(fetPhone.getText().toString())) {
                showToast("请输入合法的手机号！");
                isResult = false;
            }
        }
        return isResult;
    }

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            // Only this button starts a network request, and only after checkInput returns true.
            case R.id.tv_credit_query:
                if (checkInput()) getBaiDuCreditScore();
                break;
        }
    }
}
