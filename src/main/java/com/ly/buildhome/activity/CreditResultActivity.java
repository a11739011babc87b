/*
 * Renders a credit query result from the JSON string and queried values that CreditQueryActivity
 * passes as intent extras. onViewCreated parses the JSON into a CedritModel and fills the screen
 * from it. It builds an expandable risk list with every group opened and fills three hit sections
 * for name, identity and phone, each shown only when that entry and its query times exist. It also
 * sets the score and score level. Any exception thrown in the main try drops to a fallback that
 * shows "none" texts, reveals llIcCard and tries to read the score level straight from the raw
 * JSON. Views set before the exception keep their values.
 */
package com.ly.buildhome.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.NormalExpandableListAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.CustomExpandableListView;
import com.ly.buildhome.model.bank.loan.CedritModel;
import com.ly.buildhome.util.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_credit_result)
public class CreditResultActivity extends BaseActivity {


    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_query_name)
    TextView tvQueryName;
    @ViewID(R.id.tv_query_phone)
    TextView tvQueryPhone;
    @ViewID(R.id.tv_query_card_no)
    TextView tvCardNo;
    @ViewID(R.id.tv_credit_score)
    TextView tvCreditScore;
    @ViewID(R.id.tv_credit_level)
    TextView tvCreditLevel;
    @ViewID(R.id.tv_credit_desc)
    TextView tvCreditDesc;
    @ViewID(R.id.tv_credit_list)
    TextView tvCreditList;
    @ViewID(R.id.ll_user_name_ic_card)
    LinearLayout llIcCard;
    //身份证
    @ViewID(R.id.ll_shenfezheng)
    LinearLayout llSFZ;
    @ViewID(R.id.tv_credit_score_shenfe)
    TextView tvScoreSF;
    @ViewID(R.id.credit_result_desc)
    CustomExpandableListView recyclerCredit;
    @ViewID(R.id.tv_credit_score_username)
    TextView tv_credit_score_username;
    @ViewID(R.id.tv_credit_all_num_username)
    TextView tv_credit_all_num_username;
    @ViewID(R.id.tv_credit_num_username)
    TextView tv_credit_num_username;
    @ViewID(R.id.tv_credit_company_username)
    TextView tv_credit_company_username;
    @ViewID(R.id.name_txt)
    TextView name_txt;
    @ViewID(R.id.ll_user_name)
    LinearLayout ll_user_name;
    @ViewID(R.id.ll_phone_info)
    LinearLayout ll_phone_info;
    @ViewID(R.id.phone_mz)
    TextView phone_mz;

    //手机号
    @ViewID(R.id.tv_credit_score_phone)
    TextView tv_credit_score_phone;
    @ViewID(R.id.tv_credit_all_num_phone)
    TextView tv_credit_all_num_phone;
    @ViewID(R.id.tv_credit_num_phone)
    TextView tv_credit_num_phone;
    @ViewID(R.id.tv_credit_company_phone)
    TextView tv_credit_company_phone;
    @ViewID(R.id.tv_credit_sfmz)
    TextView tvSfmz;

    @ViewID(R.id.tv_query_times)
    TextView tvQueryTimes;
    @ViewID(R.id.query_org_cnt)
    TextView tvOrgCnt;
    @ViewID(R.id.query_org_types)
    TextView tvOrgTypes;


    /**
     * Raw JSON string from the credit_data extra; kept so the fallback path can reparse it when
     * model parsing fails.
     */
    private String data;
    private CedritModel cedritModel;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // All four extras are written by CreditQueryActivity before it starts this screen.
        data = getIntent().getStringExtra("credit_data");
        tvQueryName.setText("被查询人姓名：" + getIntent().getStringExtra("query_name"));
        tvQueryPhone.setText("被查询人手机号码：" + getIntent().getStringExtra("query_phone"));
        tvCardNo.setText("被查询人身份证号：" + getIntent().getStringExtra("query_card_no"));

        try {
            // Anything thrown from here to the end of this try skips the remaining steps and lands
            // in the fallback catch, including a null getLoan() in the section checks below.
            cedritModel = JsonUtils.jsonToObject(data, CedritModel.class);
            //获取风险信息
            List<List<CedritModel.RiskModel.BodyBean>> listData = new ArrayList<>();
            try {
                for (int i = 0; i < cedritModel.getRisk().size(); i++) {
                    listData.addAll(cedritModel.getRisk().get(i).getBody());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (listData.size() > 0) {//风险数据
                // The adapter gets the risk entries as groups together with the flattened child
                // lists.
                NormalExpandableListAdapter adapter = new NormalExpandableListAdapter(cedritModel.getRisk(), listData);
                recyclerCredit.setAdapter(adapter);
                // Every group from 0 to the risk count minus one is expanded up front; the group
                // click listener set later keeps them open.
                for (int i = 0; i < cedritModel.getRisk().size(); i++) {
                    recyclerCredit.expandGroup(i);
                }
            } else {
                tvCreditList.setText("风险名单详情：无");
            }

            // Only the name entry and its query_times are null-checked. If getQuery_org_cnt or
            // getQuery_org_types is null, the exception reaches the outer catch and the fallback.
            if (null != cedritModel.getLoan().getName()&&null!= cedritModel.getLoan().getName().getQuery_times()) {//姓名命中信息
                name_txt.setText("");
                ll_user_name.setVisibility(View.VISIBLE);
                tv_credit_score_username.setText("命中得分（得分越高风险越高）：" + cedritModel.getLoan().getName().getScore());
                CedritModel.BaiDuLoanMode.NameEntity identityBean = cedritModel.getLoan().getName();
                // Each record becomes one line of time, four spaces, value and a count suffix. A
                // record with time 3 and value 2 gives "3    2" plus the suffix and a newline.
                String times = "查询总次数\n";
                for (int i = 0; i < identityBean.getQuery_times().size(); i++) {
                    times += identityBean.getQuery_times().get(i).getTime() + "    " + identityBean.getQuery_times().get(i).getValue() + "次\n";
                }
                tv_credit_all_num_username.setText(times);
                String orgTimes = "查询机构次数\n";
                for (int i = 0; i < identityBean.getQuery_org_cnt().size(); i++) {
                    orgTimes += identityBean.getQuery_org_cnt().get(i).getTime() + "    " + identityBean.getQuery_org_cnt().get(i).getValue() + "次\n";
                }
                tv_credit_num_username.setText(orgTimes);
                String orgs = "查询机构\n";
                for (int i = 0; i < identityBean.getQuery_org_types().size(); i++) {
                    try {
                        orgs += identityBean.getQuery_org_types().get(i) + "\n";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tv_credit_company_username.setText(orgs);
            } else {//无此信息
                // Unlike the identity and phone branches, no "none" label is written for a missing
                // name hit; the section is simply hidden.
                name_txt.setText("");
                ll_user_name.setVisibility(View.GONE);
            }

            // Like the name and phone checks, the identity section is shown only when the identity
            // entry and its query times exist.
            if (null != cedritModel.getLoan().getIdentity()&&null != cedritModel.getLoan().getIdentity().getQuery_times()) {//身份命中信息
                // Same text building as the name section, written into the identity views; only
                // query_times is null-checked here too.
                llSFZ.setVisibility(View.VISIBLE);
                tvScoreSF.setText("命中得分（得分越高风险越高）：" + cedritModel.getLoan().getIdentity().getScore());
                CedritModel.BaiDuLoanMode.IdentityEntity identityBean = cedritModel.getLoan().getIdentity();
                String times = "查询总次数\n";
                for (int i = 0; i < identityBean.getQuery_times().size(); i++) {
                    times += identityBean.getQuery_times().get(i).getTime() + "    " + identityBean.getQuery_times().get(i).getValue() + "次\n";
                }
                tvQueryTimes.setText(times);
                String orgTimes = "查询机构次数\n";
                for (int i = 0; i < identityBean.getQuery_org_cnt().size(); i++) {
                    orgTimes += identityBean.getQuery_org_cnt().get(i).getTime() + "    " + identityBean.getQuery_org_cnt().get(i).getValue() + "次\n";
                }
                tvOrgCnt.setText(orgTimes);
                String orgs = "查询机构\n";
                for (int i = 0; i < identityBean.getQuery_org_types().size(); i++) {
                    try {
                        orgs += identityBean.getQuery_org_types().get(i) + "\n";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tvOrgTypes.setText(orgs);
            } else {//无此信息
                // A missing identity hit both writes the "none" label and hides the section.
                tvSfmz.setText("身份命中：无");
                llSFZ.setVisibility(View.GONE);
            }
            //手机号
            if (null != cedritModel.getLoan().getPhone()&&null!= cedritModel.getLoan().getPhone().getQuery_times()) {
                // The phone hit label is set to "yes" here and to "none" in the else branch, so it
                // always reflects this response.
                phone_mz.setText("手机号命中：有");
                ll_phone_info.setVisibility(View.VISIBLE);
                tv_credit_score_phone.setText("命中得分（得分越高风险越高）：" + cedritModel.getLoan().getPhone().getScore());
                CedritModel.BaiDuLoanMode.PhoneEntity identityBean = cedritModel.getLoan().getPhone();
                String times = "查询总次数\n";
                for (int i = 0; i < identityBean.getQuery_times().size(); i++) {
                    times += identityBean.getQuery_times().get(i).getTime() + "    " + identityBean.getQuery_times().get(i).getValue() + "次\n";
                }
                tv_credit_all_num_phone.setText(times);
                String orgTimes = "查询机构次数\n";
                for (int i = 0; i < identityBean.getQuery_org_cnt().size(); i++) {
                    orgTimes += identityBean.getQuery_org_cnt().get(i).getTime() + "    " + identityBean.getQuery_org_cnt().get(i).getValue() + "次\n";
                }
                tv_credit_num_phone.setText(orgTimes);
                String orgs = "查询机构\n";
                for (int i = 0; i < identityBean.getQuery_org_types().size(); i++) {
                    try {
                        orgs += identityBean.getQuery_org_types().get(i) + "\n";
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                tv_credit_company_phone.setText(orgs);
            } else {//无此信息
                phone_mz.setText("手机号命中：无");
                ll_phone_info.setVisibility(View.GONE);
            }

            recyclerCredit.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v,
                                            int groupPosition, long id) {
                    //返回true拦截点击，分组保持展开
                    return true;
                }
            });
            try {
                // Level and score each sit in their own try, so a failure reading one still lets
                // the other be set. A null getSocre() shows the no-data text in both.
                tvCreditLevel.setText(cedritModel.getSocre().getScore_level());
            } catch (Exception e) {
                tvCreditLevel.setText("未查询到数据");
                e.printStackTrace();
            }
            try {
                // Appending an empty string turns the score into text for setText.
                tvCreditScore.setText(cedritModel.getSocre().getScore() + "");
            } catch (Exception e) {
                tvCreditScore.setText("未查询到数据");
                e.printStackTrace();
            }

        } catch (Exception e) {
            // Fallback for any failure in the main path: risk and identity labels are set to
            // "none" and llIcCard is shown.
            e.printStackTrace();
            tvCreditList.setText("风险名单详情：无");
            tvSfmz.setText("身份命中：无");
            llIcCard.setVisibility(View.VISIBLE);
            try {
                // getString on a nested object returns its JSON text, which is then parsed again
                // to read score_level. Failure at either step shows the no-data text.
                String socre = new JSONObject(data).getString("socre");
                String score_level = new JSONObject(socre).getString("score_level");
                tvCreditLevel.setText(score_level);
            } catch (JSONException e1) {
                e1.printStackTrace();
                tvCreditLevel.setText("未查询到数据");
            }
            // The description is hidden only on this fallback path; the main path leaves its
            // visibility unchanged.
            tvCreditDesc.setVisibility(View.GONE);
        }


    }

    @Override
    public void intBaseTitle() {
        // Base setup runs first, then the left back button and middle title are made visible.
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("查询结果");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    @Override
    public void things(View v) {
        // Only the back container is handled; clicking it closes this screen and returns to the
        // query form if it is still on the back stack.
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;

        }
    }


}
