/*
 * Shows a paged list of agency stores sorted by distance from the user, with a brand filter in a
 * drop-down popup above it. Brands load once the fragment is first shown, while the first store
 * page waits for a location event or a return from the brand screen. currentId (the chosen brand,
 * -1 for none), page and listAgency are shared by the request code, the pull-to-refresh callbacks
 * and the popup handlers. Location is started on load and on re-show, and stopped once results or
 * a fix arrive, on hide, and on detach.
 */
package com.ly.buildhome.fragment;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.ly.buildhome.R;
import com.ly.buildhome.activity.BrandInfoActivity;
import com.ly.buildhome.activity.MapHouseResourceActivity;
import com.ly.buildhome.activity.StoreAgentActivity;
import com.ly.buildhome.activity.StoreDetailsActivity;
import com.ly.buildhome.activity.StoreSearchActivity;
import com.ly.buildhome.adapter.ChoseBrandAdapter;
import com.ly.buildhome.adapter.StoreAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.base.BaseFragment;
import com.ly.buildhome.componet.refresh.OnRefreshListener;
import com.ly.buildhome.componet.refresh.PullRefreshLayout;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.ChoseBrandModel;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.brand.AgencyModel;
import com.ly.buildhome.model.brand.BrandHomeModel;
import com.ly.buildhome.model.brand.StoreListModel;
import com.ly.buildhome.util.FullyLinearLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.LocationUtils;
import com.ly.buildhome.util.PerfHelper;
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

@ContentView(R.layout.fragment_store)
public class StoreFragment extends BaseFragment implements View.OnClickListener {

    @ViewID(R.id.view_empty)
    View emptyView;
    @ViewID(R.id.ll_base_left_img_right)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_left_img_right)
    TextView tvBaseLeft;
    @ViewID(R.id.img_base_left_img_right)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_right_only_image)
    LinearLayout llBaseRight;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    /**
     * Tracks whether the brand popup should be open; onClick and the popup item handler flip it,
     * and the popup's dismiss listener forces it back to false.
     */
    private boolean brandFlag = false;
    private List<ChoseBrandModel> listBrand = new ArrayList<>();
    private View viewBrand;
    @ViewID(R.id.store_fragment_recycler_view)
    RecyclerView recyclerView;
    @ViewID(R.id.store_fragment_pull_refresh_layout)
    PullRefreshLayout pullRefreshLayout;
    @ViewID(R.id.rl_store_fragment_search)
    RelativeLayout rl2Search;

    private ChoseBrandAdapter brandAdapter;
    private RecyclerView recyclerViewPop;
    private StoreAdapter storeAdapter;
    private PopupWindow mPopupWindow;
    /**
     * Brand id used as the "id" filter in the store request; -1 means no brand, so the parameter
     * is left out.
     */
    private int currentId = -1;
    private int page = 1;
    /**
     * Page size sent as "limit"; together with page it decides whether pull-up may fetch more.
     */
    private int pageSize = 5;
    private StoreListModel storeListModel;
    private List<AgencyModel> listAgency = new ArrayList<>();
    /**
     * Set after the first successful store response, so later location events no longer trigger a
     * reload.
     */
    private boolean hadLoad = false;
    /**
     * Latest location from the 3030 event; while it is null, coordinates saved in preferences are
     * sent instead.
     */
    private AMapLocation aMapLocation;

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // The list has nested scrolling turned off and uses FullyLinearLayoutManager.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new FullyLinearLayoutManager(getActivity()));
        // The popup content is inflated once here and reused every time the brand button opens it.
        viewBrand = LayoutInflater.from(getActivity()).inflate(R.layout.pop_store_chose_brand, null);
        recyclerViewPop = (RecyclerView) viewBrand.findViewById(R.id.pop_chose_brand_recycler);
        recyclerViewPop.setLayoutManager(new LinearLayoutManager(getActivity()));
        brandAdapter=new ChoseBrandAdapter(getActivity(),listBrand);
        recyclerViewPop.setAdapter(brandAdapter);
        recyclerViewPop.addItemDecoration(new DividerItemDecoration(getActivity(), DividerItemDecoration.VERTICAL));
        // Must run after the popup adapter is set up, since the popup wraps viewBrand and its
        // list.
        initBrandPopWindows(viewBrand);
        brandAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Marks only the tapped brand as chosen and stores its id as the filter, so a
                // reopened popup shows the current selection.
                for (int i = 0; i < listBrand.size(); i++) {
                    if (i == position) {
                        currentId = Integer.parseInt(listBrand.get(i).getBrandModel().getId());
                        listBrand.get(i).setChose(true);
                    } else {
                        listBrand.get(i).setChose(false);
                    }
                }
                brandAdapter.refreshAdapter(listBrand);
                // Closes the popup only if it is open, and flips brandFlag so initBrand(false)
                // resets the arrow before dismissal.
                if (mPopupWindow != null && mPopupWindow.isShowing()) {
                    brandFlag = !brandFlag;
                    initBrand(brandFlag);
                    mPopupWindow.dismiss();
                }
                //跳转到品牌详情页面

                Intent intent = new Intent(getActivity(), BrandInfoActivity.class);
                // Opens the brand detail screen with request code 1001; the filtered store list is
                // loaded from onActivityResult, not here.
                intent.putExtra("brand_id", listBrand.get(position).getBrandModel().getId());
                startActivityForResult(intent, 1001);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 2002 from the brand screen changes the filter; the returned
        // "current_id" string must be an integer or parseInt throws.
        if (requestCode == 1001 && resultCode == 2002) {
            currentId = Integer.parseInt(data.getStringExtra("current_id"));
            // A new filter restarts paging at page 1 so the response replaces the list instead of
            // appending to it.
            page = 1;
            getAgencyList();
        }
    }

    @Override
    public void intBaseTitle(View view) {
        // The left button opens the brand popup, the right button opens the map screen, and the
        // search bar opens store search; all three go to onClick.
        super.intBaseTitle(view);
        llBaseLeft.setVisibility(View.VISIBLE);
        llBaseRight.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);

        tvBaseLeft.setText("品牌");
        tvMidTitle.setText("中介");
        llBaseLeft.setOnClickListener(this);
        llBaseRight.setOnClickListener(this);
        rl2Search.setOnClickListener(this);
    }

    @Override
    protected void initEventAndData(View view) {
        storeAdapter = new StoreAdapter(getActivity(), listAgency);
        recyclerView.setAdapter(storeAdapter);
        // The adapter passes an action code in the id argument: 0 opens store details, 1 opens the
        // store's agent screen, and other values do nothing.
        storeAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //门店详情
                if (id == 0) {
                    Intent mIntent = new Intent(getActivity(), StoreDetailsActivity.class);
                    mIntent.putExtra("is_first_in", 0);
                    // The tapped AgencyModel goes in as a Serializable extra, so this cast relies
                    // on the model implementing Serializable.
                    mIntent.putExtra("brand_info", (Serializable) listAgency.get(position));
                    mIntent.putExtra("brand_type", 0);
                    startActivity(mIntent);
                } else if (id == 1) {//门店代理
                    Intent intent = new Intent(getActivity(), StoreAgentActivity.class);
                    intent.putExtra("brand_info", (Serializable) listAgency.get(position));
                    intent.putExtra("brand_type", 0);
                    startActivity(intent);
                }
            }
        });
        pullRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onPullDownRefresh() {
                // Pull-down always reloads from page 1, which replaces the list in onResponse.
                page = 1;
                getAgencyList();
            }

            @Override
            public void onPullUpRefresh() {
                // Loads the next page only while rows shown so far are fewer than the server
                // total; with pageSize 5 and total 12, page 2 gives 10 < 12 so page 3 loads, then
                // 15 < 12 fails and "no more data" is shown.
                if (storeListModel != null && page * pageSize < storeListModel.getTotal()) {
                    page++;
                    getAgencyList();
                } else {
                    // The refresh indicator has to be stopped here because no request runs to stop
                    // it in onAfter.
                    pullRefreshLayout.onRefreshComplete();
                    showToast("没有更多数据");
                }
            }
        });

    }

    /**
     * 初始化品牌的窗口
     */
    private void initBrandPopWindows(View viewBrand) {
        // Built once with a white background, full width and content height; focusable plus
        // outside-touchable lets a tap outside close it.
        mPopupWindow = new PopupWindow(getContext());
        mPopupWindow.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_white)));
        viewBrand.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        mPopupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT); // 设置宽高
        mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mPopupWindow.setContentView(viewBrand); // 设置包含的显示内容View
        mPopupWindow.setFocusable(true); // 获取焦点
        mPopupWindow.setTouchable(true);
        mPopupWindow.setOutsideTouchable(true);
        // Every dismissal, including outside taps, resets the open flag and the down arrow so the
        // next button tap opens it again.
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                brandFlag = false;
                initBrand(brandFlag);
            }
        });
    }

    @Override
    protected void lazyLoadData() {
        // Starts location and loads brands only; the first store page is requested when the 3030
        // location event arrives.
        LocationUtils.getInstance().startLocation();
        getBrandList();
    }

    @Override
    public void onMessageEventNormal(MessageEvent event) {
        super.onMessageEventNormal(event);
        // Event 3030 carries an AMapLocation; the first fix loads stores if nothing has loaded
        // yet, and location stops after the first fix either way.
        if (event.code == 3030) {
            aMapLocation = (AMapLocation) event.object;
            if (!hadLoad) {
                getAgencyList();
            }
            LocationUtils.getInstance().stopLocation();
        }
    }

    /**
     * 加载中介品牌列表
     */
    private void getAgencyList() {
        Map<String, String> params = new HashMap<>();
        // Leaving out "id" when currentId is -1 requests stores for all brands.
        if (currentId != -1) {
            params.put("id", currentId + "");
        }
        params.put("page", page + "");
        params.put("limit", pageSize + "");
        // Results are ordered by ascending distance from the lat/lng sent below.
        params.put("order", "distance");
        params.put("sort", "asc");
        if (aMapLocation != null) {
            params.put("lat", aMapLocation.getLatitude() + "");
            params.put("lng", aMapLocation.getLongitude() + "");
        } else {
            // Without a live fix, the coordinates stored in preferences under "latitude" and
            // "longitude" are sent.
            params.put("lat", PerfHelper.getStringData("latitude"));
            params.put("lng", PerfHelper.getStringData("longitude"));
        }
        OkHttpUtils.post().url(HostAddress.GET_STORE_LIST).params(params).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                showDialog();
                super.onBefore(request, id);
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
                pullRefreshLayout.onRefreshComplete();
                if (listAgency.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
                // listAgency may be a new list object after a page-1 response, so it is passed to
                // the adapter again.
                storeAdapter.refreshAdapter(listAgency);
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Rolls back the page++ from pull-up so a failed load can be retried with the same
                // page number.
                if (page > 1) {
                    page--;
                }
                showToast(getString(R.string.net_error));
                dismissDialog();
                storeAdapter.refreshAdapter(listAgency);
            }

            @Override
            public void onResponse(String response, int id) {
                // Any response, even an error code from the server, counts as loaded, so later
                // location events will not request again.
                hadLoad = true;
                LocationUtils.getInstance().stopLocation();
                if (getResultCode(response)) {
                    try {
                        String data = new JSONObject(response).getString("data");
                        storeListModel = JsonUtils.jsonToObject(data, StoreListModel.class);
                        // Page 1 replaces the list with the server's list object; later pages
                        // append to the current list.
                        if (page == 1) {
                            listAgency = storeListModel.getData();
                            if (listAgency.size() > 0) {
                                LocationUtils.getInstance().stopLocation();
                            }
                        } else {
                            listAgency.addAll(storeListModel.getData());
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

    /**
     * 获取品牌列表
     */
    private void getBrandList() {
        // Network errors are ignored here, so the brand popup stays empty until a later successful
        // call.
        OkHttpUtils.post().url(HostAddress.GET_BRAND_LIST).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    // The list is cleared before parsing, so a failed parse after a successful
                    // result code leaves the popup with no brands.
                    listBrand.clear();
                    try {
                        String data = new JSONObject(response).getString("data");
                        List<BrandHomeModel> listTemp = JsonUtils.jsonToArray(data, BrandHomeModel.class);
                        for (int i = 0; i < listTemp.size(); i++) {
                            ChoseBrandModel cbm = new ChoseBrandModel();
                            // Marks the brand matching the current filter as chosen; brand ids
                            // must be integer strings or parseInt throws.
                            if (currentId == Integer.parseInt(listTemp.get(i).getId())) {
                                cbm.setChose(true);
                            } else {
                                cbm.setChose(false);
                            }
                            cbm.setBrandModel(listTemp.get(i));
                            listBrand.add(cbm);
                        }
                        brandAdapter.refreshAdapter(listBrand);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding stops location updates; showing clears the brand filter and loads page 1 right
        // away with the last known coordinates.
        if (hidden) {
            LocationUtils.getInstance().stopLocation();
        } else {
            // Showing the fragment again drops the brand filter and reloads from the first page.
            // Location is restarted only after the permission check passes.
            currentId = -1;
            page = 1;
            getAgencyList();
            // Location restarts only when the permission callback runs; with hadLoad already true,
            // the new fix updates aMapLocation but does not reload.
            checkPermission(new BaseActivity.CheckPermListener() {
                @Override
                public void superPermission() {
                    LocationUtils.getInstance().startLocation();
                }
            }, R.string.ask_again, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stops location when the fragment detaches so location updates are not left running.
        LocationUtils.getInstance().stopLocation();
    }

    /**
     * true shows the popup under the brand button with the up arrow; false only sets the down
     * arrow, since closing is done by dismiss.
     */
    private void initBrand(boolean flag) {

        if (flag) {
            imgBaseLeft.setImageResource(R.mipmap.img_store_base_left_up);
            mPopupWindow.showAsDropDown(llBaseLeft, 0, 0);
        } else {
            imgBaseLeft.setImageResource(R.mipmap.img_store_base_left_down);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_base_left_img_right:
                // Each tap flips the flag; opening calls showAsDropDown, and a close goes through
                // the popup's outside-touch handling and dismiss listener.
                brandFlag = !brandFlag;
                initBrand(brandFlag);

                break;
            case R.id.ll_base_right_only_image:
                startActivity(new Intent(getActivity(), MapHouseResourceActivity.class));
                break;
            case R.id.rl_store_fragment_search:
                startActivity(new Intent(getActivity(), StoreSearchActivity.class));
                break;
            default:
                break;

        }
    }
}
