/*
 * Shows a store or a brand detail screen, chosen by the "brand_type" intent extra. With 0 the
 * header is filled from an AgencyModel, including its embedded agents; with any other value it is
 * filled from a BrandModel, and that brand's agents are fetched over the network. Below the
 * header, a paged list of second-hand or rental houses is requested by POST, and each page is
 * appended to houseModelList, which the adapter displays. The refresh listener, the tab clicks and
 * the request callbacks all share the page, isFirstIn, url and houseModelList fields. initData
 * must run before any getHouseList call because it sets brandType and the model whose id that call
 * sends.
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
import com.ly.buildhome.adapter.home.RecommendHouseAdapter;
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
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.Distribution;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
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
 * 门店详情页面
 */
@ContentView(R.layout.activity_store_details)
public class StoreDetailsActivity extends BaseActivity {

    @ViewID(R.id.tv_store_detailse_used)
    TextView tvUsed;  //二手房

    @ViewID(R.id.tv_store_details_rent)
    TextView tvRent;  //租房

    @ViewID(R.id.img_store_details_used)
    ImageView imgUsed; //二手房下方横线

    @ViewID(R.id.img_store_details_rent)
    ImageView imgRent;  //租房横线

    @ViewID(R.id.tv_store_content_title)
    TextView tvStoreTitle; //门店标题

    @ViewID(R.id.tv_store_content_phone)
    TextView tvStorePhone; //门店电话

    @ViewID(R.id.tv_store_content_address)
    TextView tvStoreAddress; //门店地址

    @ViewID(R.id.tv_store_content_distance)
    TextView tvStoreDistance; //门店距离

    @ViewID(R.id.sb_store_content_score)
    CustomStarBar starBar;  //门店星星评分

    @ViewID(R.id.img_store_content_pic)
    ImageView imgStorePic;  //门店图片

    @ViewID(R.id.custom_scroll_view)
    ScrollView customScrollView; //门店界面scrollView

    /**
     * Filled with one round avatar view per agent by initPraise or initPraises, and emptied first
     * on each call.
     */
    @ViewID(R.id.img_overlap_view)
    PileLayout pileLayout; //叠加效果view


    /**
     * title
     */
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;

    @ViewID(R.id.ll_base_right_only_image)
    LinearLayout llBaseRight;

    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    /**
     * 房源列表recycleView
     */
    @ViewID(R.id.recyclerView_content)
    RecyclerView recyclerView;
    /**
     * Built in initData over the same houseModelList instance, so appending to that list and
     * calling refreshAdapter shows the new rows.
     */
    private RecommendHouseAdapter adapter;

    /**
     * 刷新布局
     */
    @ViewID(R.id.swipe_refresh_layout)
    PullRefreshLayout pullRefreshLayout;

    /**
     * 当前显示的房源类型(租房-1  二手房-0)
     */
    private int isFirstIn = 0;
    /**
     * 1-based page number sent with every request. Pull-up increments it, while pull-down and a
     * tab switch reset it to 1. A failed request steps it back when it is above 1.
     */
    private int page = 1;
    /**
     * 品牌类型
     */
    private int brandType;

    /**
     * 品牌代理商信息
     */
    private AgencyModel agencyModel;

    /**
     * 品牌信息
     */
    private BrandModel brandModel;

    /**
     * Accumulates every loaded page in order. Item-click positions index straight into it, so it
     * must stay in the same order the adapter shows.
     */
    private List<HouseModel> houseModelList = new ArrayList<>();
    /**
     * Holds the endpoint chosen by the latest getHouseList call; onResponse reads it to pick a
     * parsing branch.
     */
    String url;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // A missing extra defaults to 0, which selects the second-hand tab.
        isFirstIn = getIntent().getIntExtra("is_first_in", 0);
        // initView only styles the tabs; initData then reads the models and triggers the first
        // house request, which needs isFirstIn already set.
        initView(isFirstIn);
        initData();
        // Opens the agent screen with whichever model initData read for the current brandType,
        // plus brandType itself, so the receiver knows which type to cast to.
        findViewById(R.id.jump_test).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreDetailsActivity.this, StoreAgentActivity.class);
                if (brandType == 0) {
                    intent.putExtra("brand_info",agencyModel);
                } else {
                    intent.putExtra("brand_info",brandModel);
                }
                intent.putExtra("brand_type",brandType);
                startActivity(intent);

            }
        });
        // Does exactly what the jump_test handler does, for a second entry point.
        findViewById(R.id.tv_to_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(StoreDetailsActivity.this, StoreAgentActivity.class);
                if (brandType == 0) {
                    intent.putExtra("brand_info",agencyModel);
                } else {
                    intent.putExtra("brand_info",brandModel);
                }
                intent.putExtra("brand_type",brandType);
                startActivity(intent);
            }
        });

        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Clears the list before asking for page 1, so the reload replaces the old rows
                // instead of appending to them.
                houseModelList.clear();
                page = 1;
                getHouseList(brandType);
            }

            @Override
            public void onPullUpRefresh() {
                // Increments before requesting. If the request fails, onError steps the page back,
                // so the next pull-up asks for the same page again.
                page++;
                getHouseList(brandType);
            }
        });
    }

    /**
     * A value of 0 highlights the second-hand tab and shows its underline; any other value
     * highlights the rental tab instead.
     */
    private void initView(int isFirstIn) {
        if (isFirstIn == 0) {
            //二手房
            tvRent.setTextColor(getResources().getColor(R.color.color_black));
            tvUsed.setTextColor(getResources().getColor(R.color.color_white));
            imgUsed.setVisibility(View.VISIBLE);
            imgRent.setVisibility(View.INVISIBLE);

        } else {
            //租房
            tvUsed.setTextColor(getResources().getColor(R.color.color_black));
            tvRent.setTextColor(getResources().getColor(R.color.color_white));
            imgRent.setVisibility(View.VISIBLE);
            imgUsed.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Shows the back button, the right button and the middle title; their clicks are handled in
     * things.
     */
    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseRight.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);

    }

    private void initData() {
        // Defaults to 0, so a missing extra takes the agency branch.
        brandType = getIntent().getIntExtra("brand_type", 0);
        if (brandType == 0) {
            tvMidTitle.setText("店铺详情");
            agencyModel = (AgencyModel) getIntent().getSerializableExtra("brand_info");
            if (agencyModel != null) {
                tvStoreAddress.setText(agencyModel.getXs_address());
                tvStoreDistance.setText(CommonUtil.getDistanceDesc(agencyModel.getDistance()));
                tvStorePhone.setText(agencyModel.getTel());
                tvStoreTitle.setText(agencyModel.getStore_name());
                starBar.setStarMark(agencyModel. getScore());
                starBar.setCanClickable(false);
                Tools.loadImage(this,agencyModel.getImage(),R.mipmap.img_item_home_house,imgStorePic);
                // Agency agents arrive with the model itself, so the avatars are drawn
                // synchronously here rather than fetched.
                initPraises(agencyModel.getAgent(), pileLayout);
            }
        } else {
            tvMidTitle.setText("品牌详情");
            brandModel = (BrandModel) getIntent().getSerializableExtra("brand_info");
            if (brandModel != null){
                String temp ;
                // If the city name already contains the province name, the province prefix is
                // dropped so it is not printed twice. For example, province "A" and city "A市" give
                // "A市" + area + address, while province "A" and city "B市" give "A" + "B市" + area +
                // address.
                if (brandModel.getCity().getRegion_name().contains(brandModel.getProvince().getRegion_name())) {
                    temp = brandModel.getCity().getRegion_name() + brandModel.getArea().getRegion_name()
                            + brandModel.getAddress();
                } else {
                    temp = brandModel.getProvince().getRegion_name() + brandModel.getCity().getRegion_name() + brandModel.getArea().getRegion_name()
                            + brandModel.getAddress();
                }
                Tools.loadImage(this, brandModel.getLogo(), R.mipmap.img_item_home_house, imgStorePic);
                tvStoreAddress.setText(temp);
                // Distance is shown only when both stored coordinates are non-empty; otherwise the
                // distance view keeps its layout text. Distribution is built with longitude first,
                // then latitude, for both points.
                String latitudeStr = PerfHelper.getStringData("latitude");
                String longitudeStr = PerfHelper.getStringData("longitude");
                if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                    double latitude = Double.parseDouble(latitudeStr);
                    double longitude = Double.parseDouble(longitudeStr);
                    String distance = Distribution.getDistance(new Distribution(longitude, latitude),
                            new Distribution(brandModel.getLongitude(), brandModel.getLatitude()));
                    tvStoreDistance.setText(CommonUtil.getDistanceDesc(distance));
                }
                // Asynchronous: the avatars appear only when the response arrives. The page field
                // is still 1 at this point.
                getBrandAgent(brandModel);  //根据品牌id获取特约经纪人list
                tvStorePhone.setText(brandModel.getTel());
                tvStoreTitle.setText(brandModel.getBrand_name());
                starBar.setStarMark(brandModel.getScore());
                starBar.setCanClickable(false);
            }
        }
        // Nested scrolling is turned off and a fully expanding linear manager is used, so the list
        // scrolls together with the outer ScrollView instead of by itself.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        adapter = new RecommendHouseAdapter(this, houseModelList);
        recyclerView.setAdapter(adapter);
        //设置scrollView在顶部
        customScrollView.smoothScrollTo(0, 0);

        // Opens the house detail screen for the tapped row, passing that house's id.
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(StoreDetailsActivity.this, HouseDetailsActivity.class);
                intent.putExtra("house_id", houseModelList.get(position).getId());
                startActivity(intent);
            }
        });
        // Loads the first page for the current tab.
        getHouseList(brandType);
    }

    /**
     * Posts the brand id and the current page. On success it reads the "agentData" object, takes
     * its data list and draws the avatars with initPraise. A parse failure is only logged, and a
     * failed request shows no message.
     */
    private void getBrandAgent(BrandModel brandModel) {
        Map<String, String> params = new HashMap<>();
        params.put("id", brandModel.getId());
        params.put("page", page + "");
        OkHttpUtils
                .post()
                .url(HostAddress.GET_BRAND_AGENT_LIST)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                    }

                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // Shares the page counter with the house list, but only lowers it when it
                        // is above 1, so it cannot drop below 1.
                        if (page > 1) {
                            page--;
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // getResultCode decides success from the response body; otherwise the
                        // server's message is shown as a toast.
                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("agentData");
                                BrandAgentModel brandAgentModel = JsonUtils.jsonToObject(data, BrandAgentModel.class);
                                List<StoreAgentModel> listAgent = brandAgentModel.getData();
                                initPraise(listAgent, pileLayout);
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
     * 显示品牌特约经纪人头像
     */
    public void initPraise(List<StoreAgentModel> listAgent, PileLayout pileLayout) {
        // Clears the old avatars so a repeated call does not stack them. Each avatar is inflated
        // with attachToRoot false and then added explicitly, so PileLayout arranges it. An empty
        // list leaves the layout empty.
        pileLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < listAgent.size(); i++) {
            RoundImageView iv = (RoundImageView) inflater.inflate(R.layout.item_round_image,
                    pileLayout, false);
            Tools.loadImage(this,listAgent.get(i).getIcon(),R.mipmap.img_item_home_house,iv);
            pileLayout.addView(iv);
        }
    }

    /**
     * 显示门店特约经纪人头像
     */
    public void initPraises(List<AgencyModel.AgentModel> listAgent, PileLayout pileLayout) {
        // Same drawing as initPraise, but for the agent entries embedded in AgencyModel.
        pileLayout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < listAgent.size(); i++) {
            RoundImageView iv = (RoundImageView) inflater.inflate(R.layout.item_round_image,
                    pileLayout, false);
            Tools.loadImage(this,listAgent.get(i).getIcon(),R.mipmap.img_item_home_house,iv);
            pileLayout.addView(iv);
        }
    }


    /**
     * 获取门店二手房或租房房源
     */
    private void getHouseList(int type) {
        Map<String, String> params = new HashMap<>();
        params.put("page", page + "");
        if (type == 0) {
            //集团
            params.put("id", agencyModel.getId()+"");
            if (isFirstIn == 0) {
                //二手房
                url = HostAddress.GET_STORE_HOUSE;
            } else {
                //租房
                url = HostAddress.GET_STORE_RENT_HOUSE;
            }
        } else {
            //品牌
            url = HostAddress.GET_BRAND_HOUSE_LIST;
            params.put("id", brandModel.getId()+"");
            if (isFirstIn == 0) {
                //二手房
                params.put("type", "2");
            } else {
                //租房
                params.put("type", "1");
            }
        }
        OkHttpUtils
                .post()
                .url(url)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // The progress dialog opened here is closed in onAfter, which also stops the
                    // refresh indicator after both success and error.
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
                        // Steps the page back on failure, so the next pull-up re-requests the page
                        // that failed.
                        if (page > 1) {
                            page--;
                        }
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        if (getResultCode(response)) {
                            try {
                                // Both branches parse the "data" array into HouseModel items in
                                // the same way. An empty page shows a "no more data" toast and
                                // leaves the list unchanged; either way the adapter is refreshed
                                // with the full accumulated list.
                                String data = new JSONObject(response).getString("data");
                                if (url.equals(HostAddress.GET_BRAND_HOUSE_LIST)) {
                                    List<HouseModel> listTemp = JsonUtils.jsonToArray(data, HouseModel.class);
                                    if (listTemp.size() > 0) {
                                        houseModelList.addAll(listTemp);
                                    } else {
                                        showToast("没有更多数据了！");
                                    }
                                } else {
                                    List<HouseModel> listTemp = JsonUtils.jsonToArray(data, HouseModel.class);
                                    if (listTemp.size() > 0) {
                                        houseModelList.addAll(listTemp);
                                    } else {
                                        showToast("没有更多数据了！");
                                    }
                                }
                                adapter.refreshAdapter(houseModelList);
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
     * Dispatches clicks by view id: the two tab switches, search, back (which closes the screen)
     * and the right-hand map button.
     */
    @Override
    public void things(View view) {
        switch (view.getId()) {
            // A tab switch sets isFirstIn first, because both initView and getHouseList read it.
            // It then resets page and clears the list so the new tab starts from page 1 with no
            // rows from the other tab.
            case R.id.ll_store_details_used:
                isFirstIn = 0;
                page = 1;
                houseModelList.clear();
                initView(isFirstIn);
                getHouseList(brandType);
                break;
            case R.id.ll_store_details_rent:
                isFirstIn = 1;
                page = 1;
                houseModelList.clear();
                initView(isFirstIn);
                getHouseList(brandType);
                break;
            case R.id.rl_search:
                startActivity(new Intent(this, StoreSearchActivity.class));
                break;
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_base_right_only_image:
                startActivity(new Intent(this,MapHouseResourceActivity.class));
                break;
            default:
                break;
        }
    }
}
