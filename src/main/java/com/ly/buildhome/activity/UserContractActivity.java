/*
 * Shows the contracts of one house as images in three four-column grids, one grid per contract
 * category, and opens a gallery preview when a thumbnail is tapped. onViewCreated ties each grid
 * to its own list and adapter and then fetches. getContractData posts the house id with the stored
 * user token. On a successful result it replaces all three lists and hands them to their adapters.
 * The click listeners read the list fields at tap time, so they use the lists set by the latest
 * successful parse. Pull-down repeats the same fetch; pull-up does nothing.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.config.GalleryConfig;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.UserContractAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.joggle.GwOnItemClicklistener;
import com.ly.buildhome.model.mine.Contract;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的合同
 */
@ContentView(R.layout.activity_user_contract)
public class UserContractActivity extends BaseActivity {
    /**
     * Backing lists for the three grids. onResponse replaces each one with a new list rather than
     * changing it, and the click handlers index into whatever list the field holds at tap time.
     */
    private List<Contract> listRent = new ArrayList<>();
    private List<Contract> listDivid = new ArrayList<>();
    private List<Contract> listUsed = new ArrayList<>();

    //房源id
    private int houseId;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.my_contract_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;

    //租房合同
    @ViewID(R.id.contract_rent_recycler)
    RecyclerView recyclerRent;
    @ViewID(R.id.contract_month_pay_recycler)
    RecyclerView recyclerMonthPay;

    //缴存合同
    @ViewID(R.id.contract_used_pay_recycler)
    RecyclerView recyclerUsed;

    /**
     * dividAdapter feeds recyclerMonthPay, rentAdapter feeds recyclerRent and usedAdapter feeds
     * recyclerUsed, each over the matching list field.
     */
    private UserContractAdapter dividAdapter;
    private UserContractAdapter rentAdapter;
    private UserContractAdapter usedAdapter;


    @Override
    public void things(View v) {
        // Only the back-button container is handled; clicks on any other view id are ignored.
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // A missing extra yields 0, which is still sent to the server as "0".
        houseId = getIntent().getIntExtra("house_id", 0);
        recyclerMonthPay.setNestedScrollingEnabled(false);
        // Four cells per row; the other two grids are set up the same way.
        recyclerMonthPay.setLayoutManager(new FullyGridLayoutManager(this, 4));
        dividAdapter = new UserContractAdapter(this, listDivid);
        recyclerMonthPay.setAdapter(dividAdapter);
        // pos is the tapped cell's index. The paths are copied in list order, so pos points at the
        // same contract inside the gallery: with three contracts, tapping the second opens the
        // preview at listTemp.get(1). The type argument is not used.
        dividAdapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(int type, int pos) {
                //月缴存合同
                List<String> listTemp=new ArrayList<>();
                // Iterates the field, not the adapter, so the paths come from the most recent
                // parse.
                for ( Contract c:listDivid){
                    listTemp.add(c.getPath());
                }
                Intent intent = new Intent(UserContractActivity.this, GalleryPreviewActivity.class);
                // A new config is built on every tap and passed under the "intent_data" key, with
                // delete and share switched on as well as save.
                GalleryConfig config = new GalleryConfig();
                config.setData(listTemp);
                config.setPosition(pos);
                config.setSave(true);//参数“保存”控制可以保存到本地
                config.setDelete(true);
                config.setShared(true);
                intent.putExtra("intent_data", config);
                startActivity(intent);
            }
        });

        recyclerRent.setNestedScrollingEnabled(false);
        recyclerRent.setLayoutManager(new FullyGridLayoutManager(this, 4));
        rentAdapter = new UserContractAdapter(this, listRent);
        recyclerRent.setAdapter(rentAdapter);
        // Same flow as the monthly grid, but over listRent.
        rentAdapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(int type, int pos) {
                //租房合同
                List<String> listTemp=new ArrayList<>();
                for ( Contract c:listRent){
                    listTemp.add(c.getPath());
                }
                Intent intent = new Intent(UserContractActivity.this, GalleryPreviewActivity.class);
                GalleryConfig config = new GalleryConfig();
                config.setData(listTemp);
                config.setPosition(pos);
                config.setSave(true);//参数“保存”控制可以保存到本地
                config.setDelete(true);
                config.setShared(true);
                intent.putExtra("intent_data", config);
                startActivity(intent);

            }
        });

        recyclerUsed.setNestedScrollingEnabled(false);
        recyclerUsed.setLayoutManager(new FullyGridLayoutManager(this, 4));
        usedAdapter = new UserContractAdapter(this, listUsed);
        recyclerUsed.setAdapter(usedAdapter);
        // Same flow again, over listUsed.
        usedAdapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(int type, int pos) {
                //缴存合同
                List<String> listTemp=new ArrayList<>();
                for ( Contract c:listUsed){
                    listTemp.add(c.getPath());
                }
                Intent intent = new Intent(UserContractActivity.this, GalleryPreviewActivity.class);
                GalleryConfig config = new GalleryConfig();
                config.setData(listTemp);
                config.setPosition(pos);
                config.setSave(true);//参数“保存”控制可以保存到本地
                config.setDelete(true);
                config.setShared(true);
                intent.putExtra("intent_data", config);
                startActivity(intent);
            }
        });
        // Pull-down re-runs the full fetch; onAfter ends the refresh animation.
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                getContractData();
            }

            @Override
            public void onPullUpRefresh() {

            }
        });

        // Initial load runs only after all three adapters exist, because onResponse refreshes each
        // of them.
        getContractData();
    }

    /**
     * 获取合同信息
     */
    private void getContractData() {
        Map<String, String> header = new HashMap<>();
        // The token is looked up again on every call, so a token stored after this screen opened
        // is still sent.
        header.put("authorization", PerfHelper.getStringData("user_token"));

        Map<String, String> params = new HashMap<>();
        // houseId + "" turns, for example, 57 into "57", because the params map holds only
        // strings.
        params.put("house_id", houseId + "");
        OkHttpUtils.post()
                .url(HostAddress.GET_CONTRACT)
                .headers(header)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        // The dialog opened here is dismissed in onAfter.
                        showDialog();
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        dismissDialog();
                        pullRefreshLayout.onRefreshComplete();
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {

                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // getResultCode gates parsing. A rejected result only shows the text from
                        // getResultMsg and leaves all three lists and grids as they were.
                        if (getResultCode(response)) {
                            try {
                                JSONObject jsonObject=new JSONObject(response);
                                // All three getString calls run before any list is replaced, so a
                                // missing key throws JSONException and nothing changes.
                                String rentalContract=jsonObject.getString("rentalContract");
                                String dividContract=jsonObject.getString("dividContract");
                                String payHouseContract=jsonObject.getString("payHouseContract");

                                // If a later conversion throws JsonException, the lists converted
                                // before it are already replaced, but no adapter is refreshed, so
                                // the grids keep their old data.
                                listDivid= JsonUtils.jsonToArray(dividContract, Contract.class);
                                listRent=JsonUtils.jsonToArray(rentalContract,Contract.class);
                                listUsed=JsonUtils.jsonToArray(payHouseContract,Contract.class);
                                // Adapters are refreshed only after all three conversions have
                                // succeeded.
                                dividAdapter.refreshAdapter(listDivid);
                                rentAdapter.refreshAdapter(listRent);
                                usedAdapter.refreshAdapter(listUsed);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (JsonException e) {
                                e.printStackTrace();
                            }
                        } else {
                            showToast(getResultMsg(response));
                        }
                    }
                });
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        // Makes the back area and the middle title visible and sets the back icon; tapping the
        // back area finishes the activity through things.
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("我的合同");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }
}
