package com.ly.buildhome.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.view.widget.RoundImageView;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.AboutUsActivity;
import com.ly.buildhome.activity.AgentAuthenActivity;
import com.ly.buildhome.activity.BillListActivity;
import com.ly.buildhome.activity.ChoseHouseRecouseActivity;
import com.ly.buildhome.activity.CreditQueryActivity;
import com.ly.buildhome.activity.CurrentBillActivity;
import com.ly.buildhome.activity.FinancialCalculationActivity;
import com.ly.buildhome.activity.FinishHouseActivity;
import com.ly.buildhome.activity.FootprintCollectionActivity;
import com.ly.buildhome.activity.HouseManagerActivity;
import com.ly.buildhome.activity.LoanListActivity;
import com.ly.buildhome.activity.LoginActivity;
import com.ly.buildhome.activity.MineInfoActivity;
import com.ly.buildhome.activity.MineOrderListActivity;
import com.ly.buildhome.activity.MyExamineActivity;
import com.ly.buildhome.activity.ProblemsConsultationActivity;
import com.ly.buildhome.activity.RedEnvelopesActivity;
import com.ly.buildhome.activity.SettingsActivity;
import com.ly.buildhome.adapter.mine.MineMenuAdapter;
import com.ly.buildhome.adapter.mine.MineSettingsAdapter;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.user.AgentInfoModel;
import com.ly.buildhome.model.user.UserInfoModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.fast.activity.HomeActivity;
import io.rong.imkit.RongIM;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的
 */

@ContentView(R.layout.fragment_mine)
public class MineFragment extends BaseFragment implements View.OnClickListener {
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.mine_fragment_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;

    @ViewID(R.id.mine_recycler_menu)
    RecyclerView recyclerMenu;
    @ViewID(R.id.mine_recycler_tools)
    RecyclerView recyclerTools;
    @ViewID(R.id.mine_recycler_agent_center)
    RecyclerView recyclerAgent;

    @ViewID(R.id.rl_mine_info)
    RelativeLayout rlMineInfo;
    @ViewID(R.id.rl_no_login)
    RelativeLayout rlNoLogin;
    @ViewID(R.id.img_mine_avator)
    RoundImageView circleImageView;
    @ViewID(R.id.tv_mine_user_nick)
    TextView tvNick;
    @ViewID(R.id.tv_mine_user_phone)
    TextView tvPhone;

    private MineMenuAdapter mineMenuAdapter;
    private MineMenuAdapter mineToolAdapter;
    private MineMenuAdapter mineAgentAdapter;
    @ViewID(R.id.mine_recycler_settings)
    RecyclerView recyclerSettings;
    private MineSettingsAdapter settingsAdapter;

    private UserInfoModel userInfoModel;
    private AgentInfoModel agentInfoModel;

    private String[] menu = {"收藏夹", "红包", "我的合同", "当期账单", "分期账单", "申请分期", "按揭贷款", "我的消息"};
    private int[] menuImg = {R.mipmap.img_mine_menu_collect, R.mipmap.img_mine_menu_red_packet, R.mipmap.img_mine_menu_contract
            , R.mipmap.img_mine_menu_current_bill, R.mipmap.img_mine_menu_stages_bill, R.mipmap.img_mine_menu_apply_stages, R.mipmap.img_mine_menu_mortgage, R.mipmap.img_rong_im};

    private String[] tools = {"风险查询", "金融计算"};
    private String[] settings = {"房租分期介绍", "放款申请", "问题与咨询", "分享得红包", "设置"};
    private int[] toolsImg = {R.mipmap.img_mine_tools_credit, R.mipmap.img_mine_tools_alculator};

    private String[] agent = {"房源管理", "我的审核", "经纪人认证", "我的订单"};
    private int[] agentImg = {R.mipmap.img_mine_agent_fygl, R.mipmap.img_mine_agent_wdsh, R.mipmap.img_mine_agent_renz
            , R.mipmap.img_mine_agent_wddd};

    private Class[] menuClass = {FootprintCollectionActivity.class, RedEnvelopesActivity.class, FinishHouseActivity.class
            , CurrentBillActivity.class, BillListActivity.class, ChoseHouseRecouseActivity.class, ChoseHouseRecouseActivity.class};
    private String[] titleName = new String[]{"我的收藏", "红包", "我的合同", "当期账单", "分期账单", "申请分期", "按揭贷款"};

    @ViewID(R.id.ll_agent_center)
    LinearLayout llAgentCenter;
    private boolean userFlag = true;
    private int unReadCount = 0;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        userFlag = PerfHelper.getBooleanData("user_flag");
        if (userFlag) {
            llAgentCenter.setVisibility(View.GONE);
        } else {
            llAgentCenter.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
            llAgentCenter.setVisibility(View.GONE);
        } else {
            if (userFlag) {
                llAgentCenter.setVisibility(View.GONE);
            } else {
                llAgentCenter.setVisibility(View.VISIBLE);
            }
        }

        recyclerMenu.setLayoutManager(new FullyGridLayoutManager(getActivity(), 4));
        recyclerTools.setLayoutManager(new FullyGridLayoutManager(getActivity(), 4));
        recyclerAgent.setLayoutManager(new FullyGridLayoutManager(getActivity(), 4));
        recyclerSettings.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        recyclerSettings.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        recyclerMenu.setNestedScrollingEnabled(false);
        recyclerTools.setNestedScrollingEnabled(false);
        recyclerSettings.setNestedScrollingEnabled(false);
        recyclerAgent.setNestedScrollingEnabled(false);
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullUpRefresh() {
            }

            @Override
            public void onPullDownRefresh() {
                getUserInfo(PerfHelper.getStringData("user_token"));
            }
        });
    }

    @Override
    public void intBaseTitle(View view) {
        super.intBaseTitle(view);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("我的");
        if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
            rlNoLogin.setVisibility(View.VISIBLE);
            rlMineInfo.setVisibility(View.GONE);
        } else {
            rlNoLogin.setVisibility(View.GONE);
            rlMineInfo.setVisibility(View.VISIBLE);
        }

        findViewById(R.id.rl_mine_info).setOnClickListener(this);
        findViewById(R.id.rl_no_login).setOnClickListener(this);
    }

    @Override
    protected void initEventAndData(View view) {
        mineMenuAdapter = new MineMenuAdapter(getActivity(), menu, menuImg,unReadCount);
        recyclerMenu.setAdapter(mineMenuAdapter);
        mineToolAdapter = new MineMenuAdapter(getActivity(), tools, toolsImg);
        recyclerTools.setAdapter(mineToolAdapter);
        mineAgentAdapter = new MineMenuAdapter(getActivity(), agent, agentImg);
        recyclerAgent.setAdapter(mineAgentAdapter);
        settingsAdapter = new MineSettingsAdapter(getActivity(), settings);
        recyclerSettings.setAdapter(settingsAdapter);
    }

    @Override
    protected void lazyLoadData() {
        getUserInfo(PerfHelper.getStringData("user_token"));

        mineMenuAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    showToast("需先登录！");
                    return;
                }
                if (pos == menu.length - 1) {
                    startActivity(new Intent(getActivity(), HomeActivity.class));
                } else {
                    if (pos == 3) {
                        if (PerfHelper.getBooleanData("user_flag")) {
                            startActivity(new Intent(getActivity(), LoanListActivity.class).putExtra("flag", 0));
                        } else {
                            showToast("请切换到用户登录！");
                        }
                    } else if (pos == 4) {
                        if (PerfHelper.getBooleanData("user_flag")) {
                            startActivity(new Intent(getActivity(), LoanListActivity.class).putExtra("flag", 1));
                        } else {
                            showToast("请切换到用户登录！");
                        }
                    } else if (pos == 5 || pos == 6) {
                        if (PerfHelper.getBooleanData("user_flag")) {
                            startActivity(new Intent(getActivity(), LoanListActivity.class).putExtra("flag", 2));
                        } else {
                            showToast("请切换到用户登录！");
                        }
                    } else {
                        startActivity(new Intent(getActivity(), menuClass[pos]).putExtra("title", titleName[pos]));
                    }
                }
            }
        });

        mineToolAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    showToast("需先登录！");
                    return;
                }
                switch (pos) {
                    case 0:
                        startActivity(new Intent(getActivity(), CreditQueryActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), FinancialCalculationActivity.class).putExtra("is_first_in", 0));
                        break;
                    default:
                        break;
                }
            }
        });


        settingsAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    showToast("需先登录！");
                    return;
                }
                switch (pos) {
                    case 0:
                        startActivity(new Intent(getActivity(), AboutUsActivity.class).putExtra("code", "rent_introduce"));
                        break;
                    case 1:
                        if (PerfHelper.getBooleanData("user_flag")) {
                            startActivity(new Intent(getActivity(), LoanListActivity.class));
                        } else {
                            showToast("请切换到用户登录！");
                        }
                        break;
                    case 2:
                        startActivity(new Intent(getActivity(), ProblemsConsultationActivity.class));
                        break;
                    case 3:
                        showShare();
                        break;
                    case 4:
                        startActivity(new Intent(getActivity(), SettingsActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

        mineAgentAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    showToast("请先登录！");
                    return;
                }
                switch (pos) {
                    case 0:
                        startActivity(new Intent(getActivity(), HouseManagerActivity.class));
                        break;
                    case 1:
                        startActivity(new Intent(getActivity(), MyExamineActivity.class).putExtra("flag", "0"));
                        break;
                    case 2:
                        Intent intent = new Intent(getActivity(), AgentAuthenActivity.class);
                        intent.putExtra("agent_info", agentInfoModel);
                        startActivity(intent);
                        break;
                    case 3:
                        startActivity(new Intent(getActivity(), MineOrderListActivity.class));
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(final String token) {
        userFlag = PerfHelper.getBooleanData("user_flag");
        llAgentCenter.setVisibility(userFlag || TextUtils.isEmpty(token) ? View.GONE : View.VISIBLE);
        showDialog();
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", token);
        String url;
        if (userFlag) {
            url = HostAddress.GET_USER_INFO;
        } else {
            url = HostAddress.AGENT_INFO;
        }
        OkHttpUtils
                .post()
                .url(url)
                .headers(headers)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        pullRefreshLayout.onRefreshComplete();
                        dismissDialog();
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        dismissDialog();
                        pullRefreshLayout.onRefreshComplete();
                        if (getResultCode(response)) {
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                String data = jsonObject.getString("data");
                                PerfHelper.setInfo("u_user_info", data);
                                rlNoLogin.setVisibility(View.GONE);
                                rlMineInfo.setVisibility(View.VISIBLE);
                                if (userFlag) {
                                    userInfoModel = JsonUtils.jsonToObject(data, UserInfoModel.class);
                                    Tools.loadImage(getActivity(), userInfoModel.getIcon(), R.mipmap.img_mine_avator, circleImageView);

                                    RongIM.getInstance().setCurrentUserInfo(new
                                            UserInfo("user_" + userInfoModel.getId(),
                                            userInfoModel.getNick_name(),
                                            Uri.parse(userInfoModel.getIcon())));
                                    tvNick.setText(userInfoModel.getNick_name() + "");
                                    String phone = userInfoModel.getPhone();
                                    tvPhone.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

                                } else {
                                    agentInfoModel = JsonUtils.jsonToObject(data, AgentInfoModel.class);
                                    Tools.loadImage(getActivity(), agentInfoModel.getIcon(), R.mipmap.img_mine_avator, circleImageView);
                                    RongIM.getInstance().setCurrentUserInfo(new UserInfo("agent_" + agentInfoModel.getId(),
                                            agentInfoModel.getNick_name(),
                                            Uri.parse(agentInfoModel.getIcon())));

                                    tvNick.setText(agentInfoModel.getNick_name() + "");
                                    String phone = agentInfoModel.getPhone();
                                    tvPhone.setText(phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2"));

                                }

                                RongIM.getInstance().setMessageAttachedUserInfo(true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            PerfHelper.setInfo("u_user_info", "");
                            if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                                rlNoLogin.setVisibility(View.VISIBLE);
                                rlMineInfo.setVisibility(View.GONE);
                            } else {
                                rlNoLogin.setVisibility(View.GONE);
                                rlMineInfo.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        unReadCount = RongIM.getInstance().getTotalUnreadCount();
                        if (unReadCount > 0) {
                            mineMenuAdapter.setUnreadCount(unReadCount);
                        } else {
                            mineMenuAdapter.setUnreadCount(0);
                        }
                    }
                });
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        if (event.code == 3001) {
            getUserInfo(PerfHelper.getStringData("user_token"));
        } else if (event.code == 3008) {
            unReadCount = (int) event.object;
            mineMenuAdapter.setUnreadCount(unReadCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_no_login:
                PerfHelper.setInfo("user_token", "");
                Intent login = new Intent(getActivity(), LoginActivity.class);
                startActivity(login);
                break;
            case R.id.rl_mine_info:
                Intent intent = new Intent(getActivity(), MineInfoActivity.class);
                if (userFlag) {
                    intent.putExtra("user_info", userInfoModel);
                } else {
                    intent.putExtra("user_info", agentInfoModel);
                }
                startActivity(intent);
                break;
        }
    }


    private void showShare() {
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        params.put("red_id", "1");

        OkHttpUtils
                .post().url(HostAddress.SHARE_REGISTER)
                .headers(headers)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            String invitation_code = "";
                            try {
                                JSONObject jsonObject = new JSONObject(response);
                                invitation_code = jsonObject.getJSONObject("data").getString("invitation_code");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }


                            OnekeyShare oks = new OnekeyShare();
                            //关闭sso授权
                            oks.disableSSOWhenAuthorize();
                            // title标题
                            oks.setTitle("盖窝");
                            // titleUrl 标题跳转链接
                            oks.setTitleUrl(HostAddress.HTTP_HOST + "/share/sharedown.html?inviteCode=" + invitation_code);
                            // text是分享文本
                            oks.setText("注册享大礼！");
                            //imageUrl:图片网络地址
                            oks.setImageUrl(HostAddress.HTTP_HOST + "/share/sharedown.html?inviteCode=" + invitation_code);
                            // url 分享链接
                            oks.setUrl(HostAddress.HTTP_HOST + "/share/sharedown.html?inviteCode=" + invitation_code);
                            // comment是我对这条分享的评论
                            oks.setComment("注册享大礼");
                            // site是分享此内容的网站名称
                            oks.setSite("盖窝APP");
                            // siteUrl是分享此内容的网站地址
                            oks.setSiteUrl(HostAddress.HTTP_HOST + "/share/sharedown.html?inviteCode=" + invitation_code);

                            // 启动分享GUI
                            oks.show(getActivity());
                        }
                    }
                });

    }
}
