/*
 * Binds a phone number, SMS code and password to an account that has already logged in, using the
 * LoginModel and login type passed in the starting intent. onViewCreated reads those extras before
 * any click can be handled, and things() routes every click, checking the input before it calls
 * getSmsCode or bindPhone. A successful code request disables the code button and starts
 * CountdownTimeHandler, which posts itself once a second until the count runs out; onDestroy
 * removes any pending tick. A successful bind stores the tokens, sets the IM client's current user
 * and closes the screen.
 */
package com.ly.buildhome.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.io.StringUtils;
import com.mivovel.net.Header;
import com.mivovel.net.HttpParams;
import com.mivovel.net.HttpUtils;
import com.ly.buildhome.R;
import com.ly.buildhome.base.AppManager;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.user.LoginModel;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

@ContentView(R.layout.activity_bind_phone)
public class BindPhoneActivity extends BaseActivity {

    /**
     * 标题栏返回及文字
     */
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    /**
     * 注册客户类型
     */
    @ViewID(R.id.tv_register_current_client)
    TextView tvCurrentType;
    @ViewID(R.id.tv_register_type)
    TextView tvRegisterType;
    @ViewID(R.id.tv_register_next_client)
    TextView tvNextType;

    @ViewID(R.id.et_register_phone)
    EditText etPhone;
    @ViewID(R.id.tv_register_get_code)
    TextView tvGetCode;
    @ViewID(R.id.et_sms_code)
    EditText etSmsCode;
    @ViewID(R.id.et_register_password)
    EditText etPassword;
    @ViewID(R.id.img_agree_protocol)
    ImageView imgAgreeProtocol;
    @ViewID(R.id.img_register_show_password)
    ImageView imgShowPsw;

    /**
     * Starts true, so the protocol box counts as ticked until the user taps it; the register
     * branch will not call bindPhone while it is false.
     */
    private boolean agreeProtocol = true;
    private boolean isShow = false;
    private boolean flagBack = false;

    /**
     * Stays null until a code request succeeds, which is why onDestroy checks it before removing
     * messages.
     */
    private CountdownTimeHandler handler;

    /**
     * Read from the "user_model" extra; bindPhone uses it without a null check, so the starting
     * intent must carry it.
     */
    private LoginModel loginModel;
    /**
     * Replaced by the "login_type" extra in onViewCreated; it is sent as "type" when binding and
     * selects the is_use value when a code is requested.
     */
    private String loginType = "";

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                // Every activity tracked by AppManager is finished before LoginActivity starts, so
                // the user lands on a single fresh login screen.
                AppManager.getAppManager().finishAllActivity();
                Intent login = new Intent(BindPhoneActivity.this, LoginActivity.class);
                startActivity(login);
                break;

            // This branch and the next both return result code 2000, with user_flag false for
            // agent login and true for user login, so the caller can tell which login was chosen.
            case R.id.tv_agent_login:
                Intent agentLogin = new Intent();
                agentLogin.putExtra("user_flag",false);
                setResult(2000,agentLogin);
                finish();
                break;

            case R.id.tv_user_login:
                Intent userLogin = new Intent();
                userLogin.putExtra("user_flag",true);
                setResult(2000,userLogin);
                finish();
                break;

            case R.id.img_register_clear:
                etPhone.setText("");
                break;

            case R.id.tv_register_get_code:
                // The empty check comes before the format check so that a blank field and a
                // malformed number get different messages.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    showToast("请输入手机号");
                } else if (StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                    getSmsCode();
                } else {
                    showToast("请输入合法手机号");
                }
                break;

            case R.id.img_register_show_password:
                isShow = !isShow;
                setShowOrHide(isShow);
                break;

            case R.id.img_agree_protocol:
                agreeProtocol = !agreeProtocol;
                if (agreeProtocol) {
                    imgAgreeProtocol.setImageResource(R.mipmap.img_register_chosed);
                } else {
                    imgAgreeProtocol.setImageResource(R.mipmap.img_register_no_chosed);
                }
                break;

            case R.id.rl_register_active:
                // The checks run in order: all three fields non-empty after trimming, phone
                // format, protocol agreement, then the password pattern. Only the first failure is
                // shown.
                if (!TextUtils.isEmpty(etPhone.getText().toString().trim()) &&
                        !TextUtils.isEmpty(etPassword.getText().toString().trim()) &&
                        !TextUtils.isEmpty(etSmsCode.getText().toString().trim())) {
                    if (StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                        // The pattern accepts 8 to 16 characters that are all ASCII letters or
                        // digits: "abc12345" matches, and "abc123" fails because it has only six
                        // characters.
                        String regex = "^[0-9a-zA-Z]{8,16}$";
                        Pattern pattern = Pattern.compile(regex);
                        // The untrimmed text is matched, so a leading or trailing space makes the
                        // check fail even though bindPhone sends the trimmed value.
                        Matcher match = pattern.matcher(etPassword.getText().toString());
                        boolean b =  match.matches();
                        if (!agreeProtocol) {
                            showToast("请阅读用户协议并同意！");
                        } else if (b) {
                            bindPhone();
                        } else {
                            showToast("密码长度必须为8-16位且为数字+英文混合");
                        }
                    } else {
                        showToast("请检测手机号是否合法！");
                    }
                } else {
                    showToast("请先完善注册信息！");
                }
                break;

            case R.id.tv_show_protocol:
                startActivity(new Intent(BindPhoneActivity.this, AboutUsActivity.class)
                    .putExtra("code","reg_agreement"));
                break;
        }
    }

    private void bindPhone() {
        Map<String,String> params = new HashMap<>();
        params.put("phone",etPhone.getText().toString().trim());
        params.put("code",etSmsCode.getText().toString().trim());
        params.put("password",etPassword.getText().toString().trim());
        params.put("type",loginType);
        Map<String,String> header = new HashMap<>();
        // The header value is token_type, a space, then access_token. For example, "Bearer" and
        // "x1" give "Bearer x1". The header is omitted when the access token is empty.
        if (!TextUtils.isEmpty(loginModel.getAccess_token())) {
            header.put("authorization",loginModel.getToken_type() + " " + loginModel.getAccess_token());
        }
        OkHttpUtils.post()
                .url(HostAddress.BIND_PHONE)
                .headers(header)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            // On success the same token string is saved as user_token together
                            // with the IM token. The IM user id is "user_" plus the account id, so
                            // id 42 becomes "user_42".
                            PerfHelper.setInfo("user_token", loginModel.getToken_type() + " " + loginModel.getAccess_token());
                            PerfHelper.setInfo("rong_token", loginModel.getUserInfo().getRy_token());
                            RongIM.getInstance().setCurrentUserInfo(new UserInfo("user_" + loginModel.getUserInfo().getId(), loginModel.getUserInfo().getNick_name(), Uri.parse(loginModel.getUserInfo().getIcon())));
                            // When flag_back was passed as true, MainActivity is not started and
                            // only this screen finishes, which reveals the activity beneath it.
                            if (!flagBack) {
                                startActivity(new Intent(BindPhoneActivity.this, MainActivity.class));
                            }
                            finish();
                        } else {
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    @Override
    protected void onViewCreated(Bundle bundle) {
        loginType = getIntent().getStringExtra("login_type");
        loginModel = (LoginModel) getIntent().getSerializableExtra("user_model");
        flagBack = getIntent().getBooleanExtra("flag_back",false);
        tvMidTitle.setText("绑定手机号");
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    private void getSmsCode() {
        HttpParams params = new HttpParams(HostAddress.SEND_SMS);
        params.addParameter("phone", etPhone.getText().toString());
        // is_use is "3" when the login type is "1" and "4" for any other type.
        if (loginType.equals("1")) {
            params.addParameter("is_use", "3");
        } else {
            params.addParameter("is_use", "4");
        }
        params.setRequestHint("正在请求数据 ...");
        params.noCache();
        params.post();
        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams httpParams, Header header, String s, boolean b) {
                // Only a successful result disables the button and starts the countdown. The
                // server message is shown as a toast in both cases.
                if (getResultCode(s)) {
                    tvGetCode.setClickable(false);
                    handler = new CountdownTimeHandler(BindPhoneActivity.this);
                    Message message = Message.obtain();
                    message.what = 100001;
                    message.arg1 = 60;
                    // The first tick arrives one second after the request succeeds and carries 60
                    // in arg1.
                    handler.sendMessageDelayed(message, 1000);
                }
                showToast(getResultMsg(s));
            }
        });
    }

    /**
     * Each tick shows arg1 followed by "s" and schedules the next tick one second later with a
     * value one lower, for as long as that lower value is at least MIN_COUNT. Starting from 60,
     * the label runs from "60s" to "0s", 61 labels in all. The count then drops to -1, which makes
     * the button clickable again and restores its text.
     */
    public class CountdownTimeHandler extends Handler {

        final WeakReference<Activity> mWeakReference;

        CountdownTimeHandler(Activity activity) {
            mWeakReference = new WeakReference<>(activity);
        }
        final static int MIN_COUNT = 0;


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100001:
                    int count = msg.arg1;
                    // The post-decrement shows the current value while count keeps the next one.
                    tvGetCode.setText(String.valueOf(count--) + "s");
                    if (count >= MIN_COUNT) {
                        // A new Message is obtained because the Looper recycles the handled
                        // message once handleMessage returns.
                        Message cloneMsg = Message.obtain();
                        cloneMsg.what = 100001;
                        cloneMsg.arg1 = count;
                        sendMessageDelayed(cloneMsg, 1000);
                    } else {
                        tvGetCode.setClickable(true);
                        tvGetCode.setText("获取验证码");
                    }
                    break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Removing the pending tick stops the countdown from touching views after the activity
            // is destroyed.
            handler.removeMessages(100001);
        }
    }

    private void setShowOrHide(boolean isShow) {
        if (isShow) {
            etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imgShowPsw.setImageResource(R.mipmap.img_show_pass_word);
            // The caret is put back at the end of the text after each change of input type.
            etPassword.setSelection(etPassword.getText().length());
        } else {
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imgShowPsw.setImageResource(R.mipmap.img_register_hide);
            etPassword.setSelection(etPassword.getText().length());
        }
    }
}
