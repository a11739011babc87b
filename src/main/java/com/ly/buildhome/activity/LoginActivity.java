package com.ly.buildhome.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.user.LoginModel;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.RongIMUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录：用户和经纪人两种模式，微信登录未绑定手机号时转绑定手机号。
 */
@ContentView(R.layout.activity_login)
public class LoginActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.tv_login_user)
    TextView tvUser;
    @ViewID(R.id.tv_login_agent)
    TextView tvAgent;
    @ViewID(R.id.et_login_phone)
    EditText etPhone;
    @ViewID(R.id.et_login_password)
    EditText etPassword;
    @ViewID(R.id.ll_login_wechat)
    LinearLayout llWechat;

    /**
     * From the flag_back extra. When true, the back button shows and a successful login just
     * finishes this screen. When false, success opens MainActivity first.
     */
    private boolean flagBack = false;
    /**
     * True logs in as a user, false as an agent. It picks the login endpoint, the register mode
     * and the user_ or agent_ chat id prefix.
     */
    private boolean userFlag = true;
    /** The token of the WeChat account being bound; the bind screen saves it on success. */
    private String bindToken;

    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_login_user:
                setUserFlag(true);
                break;
            case R.id.tv_login_agent:
                setUserFlag(false);
                break;
            case R.id.tv_login:
                String phone = etPhone.getText().toString().trim();
                String password = etPassword.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    showToast("请输入手机号");
                } else if (TextUtils.isEmpty(password)) {
                    showToast("请输入密码");
                } else {
                    login(userFlag ? HostAddress.USER_LOGIN : HostAddress.AGENT_LOGIN, phone, password);
                }
                break;
            case R.id.tv_login_register:
                // The result comes back to onActivityResult. The same request code lets
                // finishActivity in onMessageEventNormal close the register screen.
                startActivityForResult(new Intent(this, RegisterActivity.class)
                        .putExtra("is_user_register", userFlag), Constant.LOGIN_START_REGISTER);
                break;
            case R.id.tv_login_forget:
                // ForgetPasswordActivity picks the user or agent endpoint from user_flag.
                PerfHelper.setInfo("user_flag", userFlag);
                startActivity(new Intent(this, ForgetPasswordActivity.class).putExtra("mid_title", "忘记密码"));
                break;
            case R.id.ll_login_wechat:
                wechatLogin();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        flagBack = getIntent().getBooleanExtra("flag_back", false);
        tvMidTitle.setText("登录");
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(flagBack ? View.VISIBLE : View.GONE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        // Prefilled with the last phone whose login succeeded; it is saved only in the success
        // callback.
        etPhone.setText(PerfHelper.getStringData(Constant.USER_NAME));
        setUserFlag(true);
    }

    private void setUserFlag(boolean flag) {
        userFlag = flag;
        tvUser.setTextColor(getResources().getColor(flag ? R.color.agree_green : R.color.color_black));
        tvAgent.setTextColor(getResources().getColor(flag ? R.color.color_black : R.color.agree_green));
    }

    private void login(String url, final String phone, String password) {
        Map<String, String> params = new HashMap<>();
        params.put("phone", phone);
        params.put("password", password);
        post(url, params, new OnLogin() {
            @Override
            public void onLogin(LoginModel model) {
                // Reached only after a 200 reply whose data parsed into a LoginModel.
                PerfHelper.setInfo(Constant.USER_NAME, phone);
                loginSucceed(model, userFlag);
            }
        });
    }

    private interface OnLogin {
        void onLogin(LoginModel model);
    }

    /**
     * 提交登录请求，成功时把返回的账号交给 onLogin，失败时提示服务器的信息。
     */
    private void post(String url, Map<String, String> params, final OnLogin onLogin) {
        // The dialog shows before the request and both callbacks dismiss it before anything else
        // runs.
        showDialog();
        OkHttpUtils.post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        dismissDialog();
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissDialog();
                        // A non-200 code shows the server's msg and stops here, so onLogin never
                        // runs.
                        if (!getResultCode(response)) {
                            showToast(getResultMsg(response));
                            return;
                        }
                        // Null when data is absent or unreadable; readLoginModel has already shown
                        // the msg.
                        LoginModel model = readLoginModel(response);
                        if (model != null) {
                            onLogin.onLogin(model);
                        }
                    }
                });
    }

    /**
     * 微信授权后以 openid 登录；账号未绑定手机号时打开绑定手机号界面。
     */
    private void wechatLogin() {
        Platform wechat = ShareSDK.getPlatform(Wechat.NAME);
        wechat.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
                // The request and its loading dialog start on the UI thread, whatever thread
                // ShareSDK calls back on.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        wechatLogin(platform);
                    }
                });
            }

            @Override
            public void onError(Platform platform, int action, Throwable throwable) {
                showToast("微信授权失败");
            }

            // Cancelling the WeChat authorization shows nothing and leaves the screen as it was.
            @Override
            public void onCancel(Platform platform, int action) {
            }
        });
        // Starts authorization; the outcome arrives in the listener set above.
        wechat.showUser(null);
    }

    private void wechatLogin(Platform platform) {
        Map<String, String> params = new HashMap<>();
        // The authorized account's id, name and icon as ShareSDK stored them.
        params.put("openid", platform.getDb().getUserId());
        params.put("nick_name", platform.getDb().getUserName());
        params.put("icon", platform.getDb().getUserIcon());
        post(HostAddress.WECHAT_LOGIN, params, new OnLogin() {
            @Override
            public void onLogin(LoginModel model) {
                // An empty phone means the WeChat account has no bound phone yet, so the bind
                // screen gets the model. Otherwise it logs in at once as a user.
                if (TextUtils.isEmpty(model.getUserInfo().getPhone())) {
                    // 微信账号是用户账号。
                    PerfHelper.setInfo("user_flag", true);
                    // Built in the same "token_type access_token" form loginSucceed saves as
                    // user_token, so onActivityResult can compare the two.
                    bindToken = model.getToken_type() + " " + model.getAccess_token();
                    // Reuses the register request code, so the REGISTER_BACK_LOGIN event's
                    // finishActivity closes this bind screen too.
                    startActivityForResult(new Intent(LoginActivity.this, BindPhoneActivity.class)
                            .putExtra("login_type", "1")
                            .putExtra("user_model", model)
                            .putExtra("flag_back", flagBack), Constant.LOGIN_START_REGISTER);
                } else {
                    loginSucceed(model, true);
                }
            }
        });
    }

    /**
     * Returns null after showing the reply's msg when data is absent or not a readable LoginModel.
     */
    private LoginModel readLoginModel(String response) {
        try {
            return JsonUtils.jsonToObject(new JSONObject(response).getString("data"), LoginModel.class);
        } catch (JSONException | JsonException e) {
            showToast(getResultMsg(response));
            return null;
        }
    }

    private void loginSucceed(LoginModel model, boolean isUser) {
        // Type and token joined by one space: token_type "Bearer" with access_token "abc" gives
        // "Bearer abc".
        PerfHelper.setInfo("user_token", model.getToken_type() + " " + model.getAccess_token());
        PerfHelper.setInfo("rong_token", model.getUserInfo().getRy_token());
        PerfHelper.setInfo("user_flag", isUser);
        LoginModel.UserInfoBean info = model.getUserInfo();
        // Chat ids carry the role, so user 12 and agent 12 become "user_12" and "agent_12" and
        // never clash. A null icon is parsed as "".
        RongIM.getInstance().setCurrentUserInfo(new UserInfo((isUser ? "user_" : "agent_") + info.getId(),
                info.getNick_name(), Uri.parse(info.getIcon() == null ? "" : info.getIcon())));
        RongIMUtil.getInstance().connect(this, info.getRy_token());
        // Posted on every successful login, by phone or by WeChat, before this screen leaves.
        EventBus.getDefault().post(new MessageEvent(3001, "", null));
        showToast("登录成功");
        leave();
    }

    /**
     * Only a screen opened without flag_back starts MainActivity; either way this screen finishes.
     */
    private void leave() {
        if (!flagBack) {
            startActivity(new Intent(this, MainActivity.class));
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The register screen returns REGISTER_RESULT_LOGIN with the mode to show, user by
        // default. bindToken is null unless a WeChat bind started, so other returns do nothing.
        if (resultCode == Constant.REGISTER_RESULT_LOGIN && data != null) {
            setUserFlag(data.getBooleanExtra("user_flag", true));
        } else if (bindToken != null && bindToken.equals(PerfHelper.getStringData("user_token"))) {
            // 绑定手机号成功（绑定界面已保存该账号的登录信息），该界面已无事可做。
            finish();
        }
    }

    @Override
    public void onMessageEvent(MessageEvent event) {
        super.onMessageEvent(event);
        // 3005 is sticky, so a login screen opened after it was posted still receives it.
        if (event.code == 3005 && !isFinishing()) {
            // 经纪人注册完成后以经纪人登录；已被关闭的旧登录界面不取走该事件。
            EventBus.getDefault().removeStickyEvent(event);
            setUserFlag(false);
        }
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // The register screen hands back the phone in msg and the password in object to prefill.
        if (event.code == Constant.REGISTER_BACK_LOGIN) {
            etPhone.setText(event.msg);
            etPassword.setText((String) event.object);
            setUserFlag(true);
            // Closes whatever this screen started with LOGIN_START_REGISTER: the register screen
            // or the bind screen.
            finishActivity(Constant.LOGIN_START_REGISTER);
        }
    }
}
