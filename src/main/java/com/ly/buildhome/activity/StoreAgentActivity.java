/*
 * Shows the agents of one shop or one brand, picked by the "brand_type" extra: 0 reads an
 * AgencyModel from "brand_info", and any other value reads a BrandModel from the same key.
 * initData fills the header card from that model and wires the list and pull refresh. It then
 * calls getAgentList with the matching host address and the model's id. A successful response
 * replaces listAgent, redraws the stacked avatars in pileLayout and passes the new list to the
 * adapter. Tapping an agent opens QuotedHouseActivity with the whole list, the tapped agent and
 * whichever model was loaded.
 */
package com.ly.buildhome.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.ui.view.widget.RoundImageView;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseAgentAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.CustomStarBar;
import com.ly.buildhome.componet.PileLayout;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.brand.AgencyModel;
import com.ly.buildhome.model.brand.BrandAgentModel;
import com.ly.buildhome.model.brand.BrandModel;
import com.ly.buildhome.model.brand.StoreAgentModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.Distribution;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

@ContentView(R.layout.activity_store_agent)
public class StoreAgentActivity extends BaseActivity {


    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;

    @ViewID(R.id.ll_base_right_only_image)
    LinearLayout llBaseRight;

    @ViewID(R.id.tv_to_see)
    TextView tvTosee;

    @ViewID(R.id.custom_scroll_view)
    ScrollView customScrollView;

    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;

    @ViewID(R.id.recyclerView_content)
    RecyclerView recyclerView;

    @ViewID(R.id.img_overlap_view)
    PileLayout pileLayout;

    @ViewID(R.id.img_store_content_pic)
    ImageView imgStorePic;

    @ViewID(R.id.tv_store_content_title)
    TextView tvStoreTitle;

    @ViewID(R.id.tv_store_content_address)
    TextView tvStoreAddress;

    @ViewID(R.id.sb_store_content_score)
    CustomStarBar starBar;

    @ViewID(R.id.tv_store_content_distance)
    TextView tvStoreDistance;

    @ViewID(R.id.tv_store_content_phone)
    TextView tvStorePhone;

    /**
     * Every request ends its refresh animation in onAfter, whether the request succeeded or
     * failed.
     */
    @ViewID(R.id.store_agnet_pull_scroll_view)
    PullRefreshLayout pullRefreshLayout;

    /**
     * Set only on the shop path, and only when the extra is present. The item click treats null
     * here as the brand case.
     */
    private AgencyModel agencyModel;
    /**
     * Set only on the brand path; the brand refresh and the first brand request read its id.
     */
    private BrandModel brandModel;
    /**
     * The adapter is built with this first empty list. Each successful response points the field
     * at a new list and passes that list to refreshAdapter, and item clicks index into the current
     * field.
     */
    private List<StoreAgentModel> listAgent = new ArrayList<>();
    private HouseAgentAdapter adapter;
    /**
     * Sent as the page parameter. No statement in this class changes it, so a pull down and a pull
     * up both request page 1.
     */
    private int page = 1;
    /**
     * 0 means shop. initData and the refresh callbacks take the brand branch for any other value,
     * but onResponse reads the brand JSON shape only when the value is 1.
     */
    private int brandType;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // INVISIBLE hides the view but keeps its space in the layout, unlike GONE.
        tvTosee.setVisibility(View.INVISIBLE);

        initData();

        findViewById(R.id.jump_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseRight.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);

        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    /**
     * Must run before any request, because it sets brandType and the model whose id each request
     * sends.
     */
    private void initData() {
        brandType = getIntent().getIntExtra("brand_type", 0);
        if (brandType == 0) {
            //代表为店铺
            tvMidTitle.setText("店铺经纪人");
            // If the extra is missing, the header views keep whatever the layout gives them.
            agencyModel = (AgencyModel) getIntent().getSerializableExtra("brand_info");
            if (agencyModel != null) {
                tvStoreAddress.setText(agencyModel.getXs_address());
                tvStoreDistance.setText(CommonUtil.getDistanceDesc(agencyModel.getDistance()));
                tvStorePhone.setText(agencyModel.getTel());
                tvStoreTitle.setText(agencyModel.getStore_name());
                starBar.setStarMark(agencyModel.getScore());
                // The bar only displays the score; taps are turned off.
                starBar.setCanClickable(false);

                Tools.loadImage(this, agencyModel.getImage(), R.mipmap.img_item_home_house, imgStorePic);
                // On the shop path, avatars are drawn at once from the model's own agents. The
                // later response redraws them from the fetched list.
                initPraises(agencyModel.getAgent(), pileLayout);
            }
        } else {
            //代表为品牌
            tvMidTitle.setText("品牌经纪人");
            brandModel = (BrandModel) getIntent().getSerializableExtra("brand_info");
            if (brandModel != null) {
                String temp;
                //获取地址
                if (brandModel.getCity().getRegion_name().contains(brandModel.getProvince().getRegion_name())) {
                    temp = brandModel.getCity().getRegion_name() + brandModel.getArea().getRegion_name() + brandModel.getAddress();
                } else {
                    temp = brandModel.getProvince().getRegion_name() + brandModel.getCity().getRegion_name() + brandModel.getArea().getRegion_name() + brandModel.getAddress();
                }

                tvStoreAddress.setText(temp);
                //获取经纬度
                String latitudeStr = PerfHelper.getStringData("latitude");
                String longitudeStr = PerfHelper.getStringData("longitude");
                // Distance is shown only when both stored coordinates are non-empty; otherwise the
                // distance view keeps its layout text. A stored value that is not numeric makes
                // parseDouble throw.
                if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                    double latitude = Double.parseDouble(latitudeStr);
                    double longitude = Double.parseDouble(longitudeStr);
                    // Both points are built longitude first, then latitude.
                    Distribution distributionSelf = new Distribution(longitude, latitude);
                    Distribution distributionStore = new Distribution(brandModel.getLongitude(), brandModel.getLatitude());
                    String distance = Distribution.getDistance(distributionSelf, distributionStore);
                    tvStoreDistance.setText(CommonUtil.getDistanceDesc(distance));
                }

                Tools.loadImage(this, brandModel.getLogo(), R.mipmap.img_item_home_house, imgStorePic);
                tvStorePhone.setText(brandModel.getTel());
                tvStoreTitle.setText(brandModel.getBrand_name());
                starBar.setStarMark(brandModel.getScore());
                starBar.setCanClickable(false);
            }
        }

        // With nested scrolling off, the outer ScrollView does the scrolling instead of the list.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        adapter = new HouseAgentAdapter(this, listAgent);
        recyclerView.setAdapter(adapter);
        // Starts the page at the top of the scroll view.
        customScrollView.smoothScrollTo(0, 0);


        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extras differ only in the model key: "brand_model" when no shop model was
                // loaded, "agency_model" otherwise.
                if (agencyModel == null) {
                    Intent intent = new Intent(StoreAgentActivity.this, QuotedHouseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list_agent", (Serializable) listAgent);
                    bundle.putSerializable("agent_info", listAgent.get(position));
                    bundle.putSerializable("brand_model", brandModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(StoreAgentActivity.this, QuotedHouseActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("list_agent", (Serializable) listAgent);
                    bundle.putSerializable("agent_info", listAgent.get(position));
                    bundle.putSerializable("agency_model", agencyModel);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            }
        });


        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Both pull directions send the same request as the first load, with the same page
                // value.
                if (brandType == 0) {
                    getAgentList(HostAddress.GET_AGENT_LIST, agencyModel.getId());
                } else {
                    getAgentList(HostAddress.GET_BRAND_AGENT_LIST, brandModel.getId());
                }
            }

            @Override
            public void onPullUpRefresh() {
                if (brandType == 0) {
                    getAgentList(HostAddress.GET_AGENT_LIST, agencyModel.getId());
                } else {
                    getAgentList(HostAddress.GET_BRAND_AGENT_LIST, brandModel.getId());
                }
            }
        });

        // First load, using the same host and id choice as the refresh callbacks.
        if (brandType == 0) {
            getAgentList(HostAddress.GET_AGENT_LIST, agencyModel.getId());
        } else {
            getAgentList(HostAddress.GET_BRAND_AGENT_LIST, brandModel.getId());
        }
    }

    /**
     * Posts the owner id and page to the given url. The busy dialog shows in onBefore, and onAfter
     * closes it and ends the refresh. On success the agent list is parsed from the JSON shape that
     * matches brandType; on a failure code the server message is shown.
     */
    private void getAgentList(String url, String id) {
        Map<String, String> params = new HashMap<>();
        params.put("id", id);
        params.put("page", "" + page);
        OkHttpUtils.post().url(url).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                pullRefreshLayout.onRefreshComplete();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                // getResultCode judges success from the body, and getResultMsg supplies the text
                // shown when it fails.
                if (getResultCode(response)) {
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Brand responses wrap the agents in an object under "agentData" whose
                        // getData gives the list; shop responses hold a plain array under "data".
                        if (brandType == 1) {
                            String data = jsonObject.getString("agentData");
                            BrandAgentModel brandAgentModel = JsonUtils.jsonToObject(data, BrandAgentModel.class);
                            listAgent = brandAgentModel.getData();
                            initPraise(listAgent, pileLayout);
                        } else {
                            String data = jsonObject.getString("data");
                            listAgent = JsonUtils.jsonToArray(data, StoreAgentModel.class);
                            initPraise(listAgent, pileLayout);
                        }
                        adapter.refreshAdapter(listAgent);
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

    /**
     * Clears the pile, then inflates one round image per agent and adds it. Inflating with the
     * parent but not attaching gives each image the parent's layout params before addView. Agents
     * without an icon show the default avatar, and an empty list leaves the pile empty.
     */
    public void initPraise(List<StoreAgentModel> list, PileLayout pileLayout) {
        pileLayout.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {
            RoundImageView image = (RoundImageView) inflater.inflate(R.layout.item_round_image, pileLayout, false);
            // 使用代码加载图片
            Tools.loadImage(this, list.get(i).getIcon(), R.mipmap.img_mine_avator, image);
            pileLayout.addView(image);
        }
    }

    /**
     * Same avatar build as initPraise, but fed the agent entries carried inside the shop model.
     */
    public void initPraises(List<AgencyModel.AgentModel> list, PileLayout pileLayout) {
        pileLayout.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {
            RoundImageView image = (RoundImageView) inflater.inflate(R.layout.item_round_image, pileLayout, false);
            // 使用代码加载图片
            Tools.loadImage(this, list.get(i).getIcon(), R.mipmap.img_mine_avator, image);
            pileLayout.addView(image);
        }
    }


    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_base_right_only_image:  //地图浏览
                startActivity(new Intent(this, MapHouseResourceActivity.class));
                break;
            case R.id.rl_search:
                startActivity(new Intent(this, StoreSearchActivity.class));
                break;
        }
    }
}
