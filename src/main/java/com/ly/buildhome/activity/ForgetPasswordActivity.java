/*
 * Runs the password-reset screen for a phone account: the user requests an SMS code, enters it
 * with a new password, and submits. things routes clicks by view id. getForgetPswCode posts the
 * phone number to the SMS endpoint, and a successful reply starts a countdown in
 * CountdownTimeHandler that keeps the get-code view unclickable. retrievePassword posts phone,
 * code and password to one of two reset endpoints, chosen by isUser. On success it finishes the
 * tracked activities through AppManager and opens LoginActivity.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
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
import com.ly.buildhome.R;
import com.ly.buildhome.base.AppManager;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

@ContentView(R.layout.activity_forget_password)
public class ForgetPasswordActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.et_forget_phone)
    EditText etPhone;
    @ViewID(R.id.et_forget_code)
    EditText etCode;
    @ViewID(R.id.tv_forget_password_get_code)
    TextView tvGetCode;
    @ViewID(R.id.img_forget_password_show_password)
    ImageView imgShowPsw;
    @ViewID(R.id.et_forget_password)
    EditText etPsw;

    /**
     * False means the password is masked; things toggles it and setShowOrHide applies it to the
     * field and icon.
     */
    private boolean isShow = false;
    /**
     * Stays null until the first successful SMS reply, which is why onDestroy checks it before
     * removing messages.
     */
    private CountdownTimeHandler handler;

    /**
     * Read once from the "user_flag" preference in onViewCreated; it only decides which reset URL
     * retrievePassword posts to.
     */
    private boolean isUser;

    @Override
    public void things(View view) {
        switch (view.getId()) {
            case R.id.img_forget_password_clear:
                etPhone.setText("");
                break;
            case R.id.img_forget_password_show_password:
                isShow = !isShow;
                setShowOrHide();
                break;

            //获取验证码
            case R.id.tv_forget_password_get_code:
                // This emptiness test does not trim, so a phone field holding only spaces passes
                // it and is rejected by the isPhoneNumber check instead.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    showToast("请输入手机号");
                } else if (StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                    getForgetPswCode();
                } else {
                    showToast("请输入合法手机号");
                }
                break;
            //找回密码
            case R.id.rl_forget_password_active:
                // All three fields must be non-blank after trimming, but retrievePassword sends
                // the untrimmed text.
                if (TextUtils.isEmpty(etPhone.getText().toString().trim())
                        || TextUtils.isEmpty(etCode.getText().toString().trim())
                        || TextUtils.isEmpty(etPsw.getText().toString().trim())) {

                    showToast("信息输入不完全！");
                } else if (StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                    retrievePassword();
                } else {
                    showToast("请检测手机号是否合法！");
                }
                break;
            case R.id.ll_base_left_only_image:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * 找回密码
     */
    private void retrievePassword() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", etPhone.getText().toString());
        params.put("code", etCode.getText().toString());
        params.put("password", etPsw.getText().toString());

        // With isUser true the request goes to RESET_PASSWORD; otherwise it goes to
        // RESET_AGENT_PSW.
        String url = "";
        if (isUser) {
            //用户
            url = HostAddress.RESET_PASSWORD;
        } else {
            //代理商
            url = HostAddress.RESET_AGENT_PSW;
        }

        PostFormBuilder builder = OkHttpUtils.post().url(url);
        builder.params(params)
                .build()
                .execute(new StringCallback() {
                    // Network or HTTP failures show nothing to the user; only onResponse gives
                    // feedback.
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The server message is shown for both outcomes; only a successful result
                        // code leads on to the login screen.
                        showToast(getResultMsg(response));
                        if (getResultCode(response)) {
                            // The tracked activities are finished first, and then LoginActivity is
                            // started from this activity's context.
                            AppManager.getAppManager().finishAllActivity();
                            Intent i = new Intent(ForgetPasswordActivity.this, LoginActivity.class);
                            startActivity(i);
                        }
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getForgetPswCode() {
        Map<String, String> params = new HashMap<>();
        params.put("phone", etPhone.getText().toString());
        params.put("is_use", "0");
        PostFormBuilder builder = OkHttpUtils.post().url(HostAddress.SEND_SMS);
        builder.params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The countdown starts only when the result code reports success; the
                        // server message is toasted either way.
                        if (getResultCode(response)) {
                            /**
                             * 开启倒计时handler
                             */
                            handler = new CountdownTimeHandler(ForgetPasswordActivity.this);
                            Message message = Message.obtain();
                            message.what = 100001;
                            // arg1 carries the seconds still to show; the first tick appears one
                            // second after the reply.
                            message.arg1 = 60;

                            //不能多次点击
                            tvGetCode.setClickable(false);
                            handler.sendMessageDelayed(message,1000);
                        }
                        showToast(getResultMsg(response));
                    }
                });
    }


    @Override
    protected void onViewCreated(Bundle bundle) {
        isUser = PerfHelper.getBooleanData("user_flag");
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();

        String title = getIntent().getStringExtra("mid_title");
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);

        tvMidTitle.setText(title);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        // Applies the initial masked state, because isShow starts false and nothing else sets the
        // input type before the first toggle.
        setShowOrHide();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Removing the pending what-100001 message breaks the self-rescheduling chain, so no later
        // tick updates this screen's views.
        if (handler != null) {
            handler.removeMessages(100001);
        }
    }

    private void setShowOrHide() {
        if (isShow) {
            etPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            imgShowPsw.setImageResource(R.mipmap.img_show_pass_word);
            // Puts the cursor back at the end of the text after the input type changes.
            etPsw.setSelection(etPsw.getText().length());
        } else {
            etPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            imgShowPsw.setImageResource(R.mipmap.img_register_hide);
            etPsw.setSelection(etPsw.getText().length());
        }
    }


    /**
     * Drives the countdown: each message shows arg1 seconds and then schedules a new message with
     * arg1 - 1 one second later. It holds the activity only through a WeakReference, so pending
     * messages do not keep it strongly reachable.
     */
    public class CountdownTimeHandler extends Handler {

        static final int MIN_COUNT = 0;

        final WeakReference<ForgetPasswordActivity> mWeakReference;

        CountdownTimeHandler(ForgetPasswordActivity activity) {
            super();
            mWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100001:

                    // Worked trace: arg1=60 shows "60s" and schedules 59, down to arg1=0, which
                    // shows "0s" and schedules -1. At arg1=-1 the text is set to "-1s" and
                    // replaced in the same call by the get-code label, with clickability restored.
                    int i = msg.arg1;
                    i--;
                    final int count = i;

                    ForgetPasswordActivity activity = mWeakReference.get();
                    activity.tvGetCode.setText(String.valueOf(msg.arg1) + "s");

                    //继续倒计时
                    if (count >= MIN_COUNT) {
                        Message m = Message.obtain();
                        m.what = 100001;
                        m.arg1 = count;

                        sendMessageDelayed(m, 1000);
                    } else {
                        activity.tvGetCode.setClickable(true);
                        activity.tvGetCode.setText("获取验证码");
                    }

                    break;
            }
        }
    }

}
