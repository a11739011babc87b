/*
 * Shows one agent's store card and the paged list of houses that agent has listed. onViewCreated
 * fills the card from Intent extras. Address, distance and score come from an AgencyModel when one
 * is passed, and otherwise from a BrandModel; in both branches the name, phone and photo come from
 * the StoreAgentModel extra. It then wires up the list and pull-to-refresh and loads page 1
 * through getAgentHouseResources, which posts the agent id and the shared page counter. Pull
 * gestures move that counter before each call, and the error callback moves it back.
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

@SuppressWarnings({"FieldCanBeLocal", "unchecked"})
@ContentView(R.layout.activity_quote_house)
public class QuotedHouseActivity extends BaseActivity {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.recyclerView_content)
    RecyclerView recyclerView;
    @ViewID(R.id.custom_scroll_view)
    ScrollView customScrollView;
    @ViewID(R.id.tv_store_content_title)
    TextView tvStoreTitle;
    @ViewID(R.id.tv_store_content_address)
    TextView tvStoreAddress;
    @ViewID(R.id.tv_store_content_distance)
    TextView tvStoreDistance;
    @ViewID(R.id.tv_store_content_phone)
    TextView tvStorePhone;
    @ViewID(R.id.img_store_content_pic)
    ImageView imgStorePic;
    // Holds the stacked avatars of the agents in list_agent; intBaseTitle makes a tap on it close
    // the screen.
    @ViewID(R.id.img_overlap_view)
    PileLayout pileLayout;
    @ViewID(R.id.pull_scroll_view)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.tv_agent)
    TextView tvAgent;
    @ViewID(R.id.tv_to_see)
    TextView tvToSee;
    @ViewID(R.id.sb_store_content_score)
    CustomStarBar starBar;
    //适配器
    private RecommendHouseAdapter adapter;
    //房源列表
    private List<HouseModel> listHouse = new ArrayList<>();
    //页码
    private int page = 1;
    // Agents read from the list_agent extra; the extra replaces this initial empty list and may be
    // null, in which case no avatars are drawn.
    private List<StoreAgentModel> listAgent = new ArrayList<>();
    // Set only when the caller passes agency_model; whether it is null decides which branch fills
    // the store card.
    private AgencyModel agencyModel;
    // The agent whose houses are listed; its id is sent with every request, so it must be set
    // before getAgentHouseResources runs.
    private StoreAgentModel agentModel;
    // Read only when agency_model is absent; it supplies the address, coordinates and score for
    // the card.
    private BrandModel brandModel;


    // The back button and the "return to store" text both just close this screen, while rl_search
    // opens the search results.
    @Override
    public void things(View view) {
        switch (view.getId()) {

            case R.id.ll_base_left_only_image:
                finish();
                break;

            case R.id.tv_to_see:
                finish();
                break;

            case R.id.rl_search:
                startActivity(new Intent(this, SearchResultActivity.class));
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {

        // Both extras are cast from Serializable; a missing extra gives null.
        agencyModel = (AgencyModel) getIntent().getSerializableExtra("agency_model");
        agentModel = (StoreAgentModel) getIntent().getSerializableExtra("agent_info");
        if (agencyModel != null) {
            tvStoreAddress.setText(agentModel.getProvince().getRegion_name() + agentModel.getCity().getRegion_name() + agentModel.getArea().getRegion_name());
            tvStoreDistance.setText(CommonUtil.getDistanceDesc(agencyModel.getDistance()));
            tvStorePhone.setText(agentModel.getPhone());
            tvStoreTitle.setText(agentModel.getUser_name() + "(" + agentModel.getStore().getStore_name() + ")");
            starBar.setStarMark(agencyModel.getScore());
            Tools.loadImage(this, agentModel.getIcon(), R.mipmap.img_item_home_house, imgStorePic);
            starBar.setCanClickable(false);
            listAgent = (List<StoreAgentModel>) getIntent().getSerializableExtra("list_agent");
            if (listAgent != null) {
                initPraise(listAgent, pileLayout);
            }
        } else {
            brandModel = (BrandModel) getIntent().getSerializableExtra("brand_model");
            // Without either model the method returns here, so the list, the refresh listener and
            // the first load are not set up.
            if (brandModel == null) return;
            listAgent = (List<StoreAgentModel>) getIntent().getSerializableExtra("list_agent");
            if (listAgent != null) {
                initPraise(listAgent, pileLayout);
            }

            String temp;
            // When the city name already contains the province name, the province is left out so
            // it is not shown twice: province "A" with city "A1" gives city, area and street,
            // while province "A" with city "B" gives all four parts.
            if ((brandModel.getCity().getRegion_name()).contains(brandModel.getProvince().getRegion_name())) {
                temp = brandModel.getCity().getRegion_name() + brandModel.getArea().getRegion_name() + brandModel.getAddress();
            } else {
                temp = brandModel.getProvince().getRegion_name() + brandModel.getCity().getRegion_name() + brandModel.getArea().getRegion_name() + brandModel.getAddress();
            }
            tvStoreAddress.setText(temp);
            String latitudeStr = PerfHelper.getStringData("latitude");
            String longitudeStr = PerfHelper.getStringData("longitude");
            // Distance is computed only when a saved latitude and longitude both exist; otherwise
            // the distance text is left as it is.
            if (!TextUtils.isEmpty(latitudeStr) && !TextUtils.isEmpty(longitudeStr)) {
                double latitude = Double.parseDouble(latitudeStr);
                double longitude = Double.parseDouble(longitudeStr);
                // Each Distribution is built with longitude first and latitude second.
                String distance = Distribution.getDistance(new Distribution(longitude, latitude), new Distribution(brandModel.getLongitude(), brandModel.getLatitude()));
                tvStoreDistance.setText(CommonUtil.getDistanceDesc(distance));
            }
            tvStorePhone.setText(agentModel.getPhone());
            tvStoreTitle.setText(agentModel.getUser_name() + "(" + agentModel.getStore().getStore_name() + ")");
            starBar.setStarMark(brandModel.getScore());
            Tools.loadImage(this, agentModel.getIcon(), R.mipmap.img_item_home_house, imgStorePic);
            starBar.setCanClickable(false);
        }


        recyclerView.setNestedScrollingEnabled(false);// 使列表滑动顺畅
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(this));
        // The adapter starts with the same list object as the field; later page-1 loads replace
        // the field and pass the new list in through refreshAdapter.
        adapter = new RecommendHouseAdapter(this, listHouse);
        recyclerView.setAdapter(adapter);
        // Scrolls the page back to the top so the store card is shown first.
        customScrollView.smoothScrollTo(0, 0);
        adapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(QuotedHouseActivity.this, HouseDetailsActivity.class);
                // position indexes listHouse as it stands at click time, which is the list last
                // passed to the adapter.
                intent.putExtra("house_id", listHouse.get(position).getId());
                startActivity(intent);
            }
        });
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Resetting to page 1 makes the response replace the list instead of appending to
                // it.
                page = 1;
                getAgentHouseResources();
            }

            @Override
            public void onPullUpRefresh() {
                // The page is advanced before the request; onError steps it back so a failed load
                // is retried with the same number.
                page = page + 1;
                getAgentHouseResources();
            }
        });
        getAgentHouseResources();
    }

    // Posts the agent id and the current page. Results for page 1 replace listHouse, later pages
    // are appended, and an empty page leaves the list unchanged and shows a toast.
    private void getAgentHouseResources() {
        //请求参数
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + agentModel.getId());
        params.put("page", "" + page);
        //发送网络请求
        OkHttpUtils.post().url(HostAddress.GET_AGENT_HOUSE_LIST)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onBefore(Request request, int id) {
                        super.onBefore(request, id);
                        showDialog();
                    }

                    // Runs after onResponse or onError, so the dialog and the refresh indicator
                    // are cleared on success and on failure.
                    @Override
                    public void onAfter(int id) {
                        super.onAfter(id);
                        dismissDialog();
                        pullRefreshLayout.onRefreshComplete();
                    }

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // The page never drops below 1, so a failed first load still asks for page
                        // 1 next time.
                        if (page > 1) {
                            page = page - 1;
                        }
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // getResultCode decides success from the body; on failure the server's
                        // message is shown.
                        if (getResultCode(response)) {
                            try {
                                JSONObject object = new JSONObject(response);
                                String data = object.getString("data");
                                // data holds a JSON array of houses.
                                List<HouseModel> listTemp = JsonUtils.jsonToArray(data, HouseModel.class);
                                if (listTemp != null && listTemp.size() > 0) {
                                    if (page != 1) {
                                        listHouse.addAll(listTemp);
                                    } else {
                                        // Page 1 swaps in the new list instead of appending, which
                                        // drops items loaded from earlier pages.
                                        listHouse = listTemp;
                                    }
                                    adapter.refreshAdapter(listHouse);
                                } else {
                                    showToast("没有更多数据了！");
                                }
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


    // Rebuilds the avatar pile. Existing children are removed first so repeated calls do not stack
    // duplicates, then one round image per agent is inflated and loaded with a default avatar
    // placeholder. An empty list leaves the pile empty.
    public void initPraise(List<StoreAgentModel> list, PileLayout pileLayout) {
        pileLayout.removeAllViews();
        final LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < list.size(); i++) {
            // The view is inflated against the pile for its layout params but is not attached, so
            // addView below adds it exactly once.
            RoundImageView imageView = (RoundImageView) inflater.inflate(R.layout.item_round_image, pileLayout, false);
            Tools.loadImage(this, list.get(i).getIcon(), R.mipmap.img_mine_avator, imageView);
            pileLayout.addView(imageView);
        }
    }

    // Shows the back button and the title, and sets the fixed texts for this screen.
    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        pileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvMidTitle.setText("挂牌房源");
        tvToSee.setText("返回店铺");
        tvAgent.setText("其他经纪人");
    }
}
