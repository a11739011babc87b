/*
 * Runs a sign-up screen with two modes, ordinary user and agent, chosen by the "is_user_register"
 * extra and flipped by a toggle button. Every click arrives in things(), which checks the form and
 * then calls userRegister() or agentRegister(). userRegister() posts through the project's
 * HttpParams/request helper and publishes an EventBus MessageEvent on success. agentRegister()
 * posts through OkHttpUtils and opens RegisterNextActivity on success. getSmsCode() starts a
 * CountdownTimeHandler that re-posts itself each second to show the resend countdown, and
 * onDestroy() clears its pending messages.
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
import com.mivovel.net.Header;
import com.mivovel.net.HttpParams;
import com.mivovel.net.HttpUtils;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;

@ContentView(R.layout.activity_register)
public class RegisterActivity extends BaseActivity {
    @ViewID(R.id.et_register_phone)
    EditText etPhone;
    @ViewID(R.id.et_register_password)
    EditText etPassword;
    @ViewID(R.id.et_confirm_register_password)
    EditText etConfirmPsw;
    @ViewID(R.id.et_sms_code)
    EditText etSmsCode;
    @ViewID(R.id.tv_register_get_code)
    TextView tvGetCode;
    @ViewID(R.id.tv_register_type)
    TextView tvRegisterType;
    @ViewID(R.id.img_agree_protocol)
    ImageView imgAgreeProtocol;
    @ViewID(R.id.tv_register_next_client)
    TextView tvNextType;
    @ViewID(R.id.img_register_show_password)
    ImageView imgShowPsw;
    @ViewID(R.id.img_confirm_register_show_password)
    ImageView imgConfirmShow;
    @ViewID(R.id.et_invitation_code)
    EditText etInvitationCode;
    @ViewID(R.id.ll_invitation_code)
    LinearLayout llInvitationCode;
    @ViewID(R.id.img_invitation_code)
    ImageView imgInvitation;
    @ViewID(R.id.tv_register_current_client)
    TextView tvCurrentType;

    /**
     * Current mode: true for user sign-up, false for agent; onViewCreated replaces the default
     * with the intent extra, and the mode also picks the SMS "is_use" value and the submit path.
     */
    private boolean isUsrRegister = true;
    /**
     * Set only after a successful SMS send and replaced on each later send, so onDestroy reaches
     * only the latest handler's messages.
     */
    private CountdownTimeHandler handler;
    /**
     * 是否同意用户协议
     */
    private boolean agreeProtocol = true;
    /**
     * Both eye icons flip this one flag, so pressing the second icon after the first hides the
     * second field rather than showing it; switching mode resets it to false.
     */
    private boolean isShow = false;

    @Override
    public void things(View view) {
        switch (view.getId()) {

            /*清除手机号*/
            case R.id.img_register_clear:
                etPhone.setText("");
                break;

            /*获取验证码*/
            case R.id.tv_register_get_code:
                // The empty check comes first so an empty field shows its own prompt before the
                // phone-format check runs.
                if (TextUtils.isEmpty(etPhone.getText().toString())) {
                    showToast("请输入手机号");
                    return;
                }
                if (StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                    getSmsCode();
                } else {
                    showToast("请输入合法手机号");
                }
                break;

            /*显示隐藏第一个密码*/
            case R.id.img_register_show_password:
                // Flips the shared flag and applies it to the first password field only (flag 0).
                isShow = !isShow;
                setShowOrHide(isShow, 0);
                break;

            /*显示隐藏第二个密码*/
            case R.id.img_confirm_register_show_password:
                // Same shared flag, applied to the confirmation field (flag 1).
                isShow = !isShow;
                setShowOrHide(isShow, 1);
                break;

            /*用户协议*/
            case R.id.tv_show_protocol:
                // The "code" extra tells AboutUsActivity which text to load, here "reg_agreement".
                startActivity(new Intent(this, AboutUsActivity.class).putExtra("code", "reg_agreement"));
                break;

            /*是否同意用户协议*/
            case R.id.img_agree_protocol:
                // Starts true, so the protocol counts as accepted until the user taps once; the
                // icon swaps to match the new state.
                agreeProtocol = !agreeProtocol;
                if (agreeProtocol) {
                    imgAgreeProtocol.setImageResource(R.mipmap.img_register_chosed);
                } else {
                    imgAgreeProtocol.setImageResource(R.mipmap.img_register_no_chosed);
                }
                break;

            /*注册*/
            case R.id.rl_register_active:
                // Runs before the mode branch, so a mismatch blocks both paths; the comparison is
                // untrimmed, so "abc12345 " and "abc12345" differ here even though the trimmed
                // value is what gets sent.
                if (!etPassword.getText().toString().equals(etConfirmPsw.getText().toString())){
                    showToast("两次密码输入不正确，请重新输入！");
                    return;
                }
                // Checks run in order: non-empty trimmed phone, password and SMS code, then phone
                // format (untrimmed text), then agreement, then password pattern; only the first
                // failing check shows a toast.
                if (isUsrRegister) {
                    if (!TextUtils.isEmpty(etPhone.getText().toString().trim()) && !TextUtils.isEmpty(etPassword.getText().toString().trim()) && !TextUtils.isEmpty(etSmsCode.getText().toString().trim())) {
                        if (StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                            // Accepts 8 to 16 ASCII letters or digits in any mix: "abc12345" (8)
                            // passes, "abc1234" (7) and "abc_12345" (underscore) fail; it does not
                            // require both letters and digits.
                            String pattern = "^[0-9a-zA-Z]{8,16}$";
                            Pattern regox = Pattern.compile(pattern);
                            Matcher matcher = regox.matcher(etPassword.getText().toString());
                            boolean ismatch = matcher.matches();
                            // The agreement check comes before the pattern result, so an
                            // unaccepted protocol is reported even when the password is also
                            // invalid.
                            if (!agreeProtocol) {
                                showToast("请阅读用户协议并同意！");
                            } else if (ismatch) {
                                userRegister();
                            } else {
                                showToast("密码长度必须为8-16位且为数字+英文混合");
                            }
                        } else {
                            showToast("请检测手机号是否合法！");
                        }
                    } else {
                        showToast("请先完善注册信息！");
                    }
                } else {
                    // Same field and phone checks as the user path; only the request sent at the
                    // end differs.
                    if (!TextUtils.isEmpty(etPhone.getText().toString().trim()) && !TextUtils.isEmpty(etPassword.getText().toString().trim()) && !TextUtils.isEmpty(etSmsCode.getText().toString().trim())) {
                        if (StringUtils.isPhoneNumber(etPhone.getText().toString())) {
                            // Agreement to the protocol is checked here for agent registration,
                            // as it is on the user path.
                            if (agreeProtocol) {
                                String pattern = "^[0-9a-zA-Z]{8,16}$";
                                Pattern regox = Pattern.compile(pattern);
                                Matcher matcher = regox.matcher(etPassword.getText().toString());
                                boolean ismatch = matcher.matches();
                                if (ismatch) {
                                    agentRegister();
                                } else {
                                    showToast("密码长度必须为8-16位且为数字+英文混合");
                                }
                            } else {
                                showToast("请阅读用户协议并同意！");
                            }
                        } else {
                            showToast("请检测手机号是否合法！");
                        }
                    } else {
                        showToast("请先完善注册信息！");
                    }
                }
                break;

            /*结束*/
            case R.id.tv_user_login:
                // Returns result code 2000 with "user_flag" true so the caller can tell this exit
                // from the agent one below, which sends false.
                Intent intent = new Intent();
                intent.putExtra("user_flag",true);
                setResult(2000,intent);
                finish();
                break;

            /*切换注册*/
            case R.id.tv_register_next_client:
                // Flipping the mode also hides the first password again and relabels the screen;
                // text already typed stays in place.
                isUsrRegister = !isUsrRegister;
                isShow = false;
                setShowOrHide(isShow, 0);
                initRegisterType(isUsrRegister);
                break;

            case R.id.tv_agent_login:
                Intent mIntent = new Intent();
                mIntent.putExtra("user_flag",false);
                setResult(2000,mIntent);
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // Defaults to user mode when the extra is missing, and fixes the labels and
        // invitation-code row before any click.
        isUsrRegister = getIntent().getBooleanExtra("is_user_register", true);
        initRegisterType(isUsrRegister);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The handler exists only after a successful SMS send; removing its pending 100001
        // messages stops the countdown from updating views after the screen is gone.
        if (handler != null) {
            handler.removeMessages(100001);
        }
    }

    /**
     * 用户注册
     */
    private void userRegister() {
        // The request is a non-cached POST carrying phone, SMS code and trimmed password;
        // request() shows the hint text while it runs.
        HttpParams params = new HttpParams(HostAddress.USER_REGISTER);
        params.addParameter("phone", etPhone.getText().toString().trim());
        params.addParameter("code", etSmsCode.getText().toString().trim());
        params.addParameter("password", etPassword.getText().toString().trim());
        // The invitation code is optional: it is sent, trimmed, only when the field is not empty,
        // and it exists only on this user path.
        if (!TextUtils.isEmpty(etInvitationCode.getText().toString())) {
            params.addParameter("invitation_code", etInvitationCode.getText().toString().trim());
        }
        params.setRequestHint("正在请求数据 ...");
        params.noCache();
        params.post();

        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String result, boolean isSuccess) {
                // A transport failure and a rejected result both show the server's message; only a
                // success code publishes the event.
                if (isSuccess) {
                    if (getResultCode(result)) {
                        // Success does not finish this screen; it publishes code 2001 with the
                        // phone in msg and the password in object for whichever subscriber handles
                        // login.
                        MessageEvent messageEvent = new MessageEvent();
                        messageEvent.code = 2001;
                        messageEvent.msg = etPhone.getText().toString().trim();
                        messageEvent.object = etPassword.getText().toString().trim();
                        EventBus.getDefault().post(messageEvent);
                    } else {
                        showToast(getResultMsg(result));
                    }
                } else {
                    showToast(getResultMsg(result));
                }
            }
        });
    }

    /**
     * 经纪人注册
     */
    private void agentRegister() {
        // Agent sign-up sends no invitation code and uses OkHttpUtils directly, so network errors
        // arrive in onError instead of an isSuccess flag.
        Map<String, String> params = new HashMap<>();
        params.put("phone", etPhone.getText().toString().trim());
        params.put("code", etSmsCode.getText().toString().trim());
        params.put("password", etPassword.getText().toString().trim());
        OkHttpUtils.post()
                .url(HostAddress.AGENT_REGISTER)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // On success the untrimmed phone and password go to RegisterNextActivity
                        // to continue agent sign-up; this screen stays open behind it.
                        if (getResultCode(response)) {
                            Intent intent = new Intent(RegisterActivity.this, RegisterNextActivity.class);
                            intent.putExtra("agent_phone", etPhone.getText().toString());
                            intent.putExtra("agent_password", etPassword.getText().toString());
                            startActivity(intent);
                        } else {
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    /**
     * 获取验证码
     */
    private void getSmsCode() {
        HttpParams params = new HttpParams(HostAddress.SEND_SMS);
        params.addParameter("phone", etPhone.getText().toString());
        // Tells the server which kind of account the code is for: "1" for user mode, "2" for
        // agent.
        params.addParameter("is_use", isUsrRegister ? "1" : "2");
        params.setRequestHint("正在请求数据 ...");
        params.noCache();
        params.post();

        request(params, new HttpUtils.OnHttpListener<String>() {
            @Override
            public void onComplete(HttpParams params, Header header, String result, boolean isSuccess) {
                // isSuccess is not checked here; the countdown starts only when the body carries a
                // success code, and the server message is shown either way.
                if (getResultCode(result)) {
                    tvGetCode.setClickable(false);
                    // A new handler is made per successful send, and the button is made
                    // unclickable until the countdown ends.
                    handler = new CountdownTimeHandler(RegisterActivity.this);
                    Message message = Message.obtain();
                    message.what = 100001;
                    // Worked trace: arg1 60 shows "60s" one second after the send, then 59 down to
                    // "1s" at 60 seconds; the message holding 0 shows "0s" and at once restores
                    // the label, so the button comes back after about 61 seconds.
                    message.arg1 = 60;
                    handler.sendMessageDelayed(message, 1000);
                }
                showToast(getResultMsg(result));
            }
        });
    }

    /**
     * True shows the invitation-code row and user labels with an immediate-submit button; false
     * hides the row and relabels the submit button as a next step.
     */
    private void initRegisterType(boolean state) {
        if (state) {
            llInvitationCode.setVisibility(View.VISIBLE);
            imgInvitation.setVisibility(View.VISIBLE);
            tvCurrentType.setText("用户注册");
            tvNextType.setText("经纪人注册");
            tvRegisterType.setText("立即注册");
        } else {
            llInvitationCode.setVisibility(View.GONE);
            imgInvitation.setVisibility(View.GONE);
            tvNextType.setText("用户注册");
            tvCurrentType.setText("经纪人注册");
            tvRegisterType.setText("下一步");
        }
    }

    /**
     * @param show true为显示   false为隐藏
     * @param flag 0 第一个    1 第二个
     */
    private void setShowOrHide(boolean show, int flag) {
        // Each branch changes the input type and icon for one field, then moves the cursor to the
        // end of the existing text so typing continues after it.
        if (show) {
            if (flag == 0) {
                // The visible variation is set without TYPE_CLASS_TEXT, while hiding combines the
                // class and the password variation.
                etPassword.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                imgShowPsw.setImageResource(R.mipmap.img_show_pass_word);
                etPassword.setSelection(etPassword.getText().length());
            } else {
                etConfirmPsw.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                imgConfirmShow.setImageResource(R.mipmap.img_show_pass_word);
                etConfirmPsw.setSelection(etConfirmPsw.getText().length());
            }
        } else {
            if (flag == 0) {
                etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imgShowPsw.setImageResource(R.mipmap.img_register_hide);
                etPassword.setSelection(etPassword.getText().length());
            } else {
                etConfirmPsw.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                imgConfirmShow.setImageResource(R.mipmap.img_register_hide);
                etConfirmPsw.setSelection(etConfirmPsw.getText().length());
            }
        }
    }

    /**
     * 倒计时60s
     * 验证码
     */
    public class CountdownTimeHandler extends Handler {
        /**
         * The lower bound of the countdown: ticks continue while the decremented count is at least
         * zero.
         */
        final static int MIN_COUNT = 0x0;
        /**
         * A weak reference, so a queued message alone does not keep a closed activity in memory.
         */
        final WeakReference<RegisterActivity> mWeakReference;

        CountdownTimeHandler(RegisterActivity context) {
            this.mWeakReference = new WeakReference<>(context);
        }

        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {
                case 100001:
                    // arg1 carries the seconds left; each tick reads it, shows it, and passes on
                    // one less.
                    int flag = message.arg1;
                    final RegisterActivity context = mWeakReference.get();
                    // The post-decrement shows the current value while flag drops by one, so "60s"
                    // is shown and 59 is what the next message carries.
                    context.tvGetCode.setText(String.valueOf(flag --) + "s");
                    // With flag at -1, reached after "0s" is shown, no new message is posted and
                    // the button is reset.
                    if (flag >= MIN_COUNT) {
                        Message msg = Message.obtain();
                        msg.what = 100001;
                        msg.arg1 = flag;
                        sendMessageDelayed(msg, 1000);
                    } else {
                        // Re-enables the button so a new code can be requested once the countdown
                        // ends.
                        tvGetCode.setClickable(true);
                        context.tvGetCode.setText("获取验证码");
                    }
                    break;
            }
        }
    }
}
