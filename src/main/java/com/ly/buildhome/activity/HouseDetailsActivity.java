/*
 * Shows one house listing. onViewCreated reads the bottom-bar mode and house id from the intent
 * and sets up the grids and a locked map. Every onPostResume posts the id to the detail endpoint,
 * and showData paints the parsed HouseModel into the banner, price block, info grids, map marker
 * and collect button. The loaded model is kept in houseModel, and the click actions in things read
 * it, so most of them do nothing until the first response arrives. Collect and deal actions post
 * to the server with the stored user token: collecting refetches the detail, while a confirmed
 * deal posts an event and closes the page.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.onekeyshare.OnekeyShare;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.config.GalleryConfig;
import com.mivovel.io.StringUtils;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.mivovel.ui.window.interaction.InteractionDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseConfigPicAdapter;
import com.ly.buildhome.adapter.house.HouseInfoAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.banner.BannerLayout;
import com.ly.buildhome.constant.Constant;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.house.HouseConfigPicModel;
import com.ly.buildhome.model.house.HouseModel;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.RongIMUtil;
import com.ly.buildhome.util.Tools;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 房源信息详情页面
 */
@ContentView(R.layout.activity_house_details)
public class HouseDetailsActivity extends BaseActivity {


    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.ll_base_right_only_image)
    LinearLayout llBaseRight;
    @ViewID(R.id.img_base_right_only_image)
    ImageView imgBaseRight;
    /**
     * Only one of the two bottom bars is visible, chosen once in onViewCreated from the
     * bottom_type extra.
     */
    @ViewID(R.id.ll_house_details)
    LinearLayout llBottom;
    @ViewID(R.id.ll_manager_house_details)
    LinearLayout llManagerBottom;


    @ViewID(R.id.house_details_banner)
    BannerLayout detailsBanner;
    @ViewID(R.id.tv_house_details_price)
    TextView tvPrice;
    @ViewID(R.id.tv_apply_states)
    TextView tvApplyStates;
    @ViewID(R.id.tv_house_details_rental_type)
    TextView tvRentalType;
    @ViewID(R.id.tv_house_details_price_type)
    TextView tvPriceType;
    @ViewID(R.id.tv_house_details_price_calculator)
    TextView tvCalculator;
    /**
     * Bound to the view whose click is handled as the deal action in things; showData sets its
     * label from the deal state.
     */
    @ViewID(R.id.tv_replay_chat)
    TextView tvIsDeal;
    @ViewID(R.id.house_details_recycler_info)
    RecyclerView recyclerInfo;
    @ViewID(R.id.tv_house_details_lines)
    TextView tvLines;
    @ViewID(R.id.tv_house_details_house_orientation)
    TextView tvOrientation;
    @ViewID(R.id.tv_house_details_floors)
    TextView tvFloors;
    @ViewID(R.id.house_details_recycler_feature)
    RecyclerView recyclerFedture;
    @ViewID(R.id.tv_house_details_name)
    TextView tvHouseName;
    @ViewID(R.id.tv_house_details_address)
    TextView tvAddress;
    @ViewID(R.id.tv_house_details_title)
    TextView tvTitle;
    @ViewID(R.id.map_view_house_details)
    MapView mapView;
    @ViewID(R.id.img_fen_qi_flag)
    ImageView imgFenQi;
    @ViewID(R.id.rl_house_details_config)
    RelativeLayout rlHouseConfig;
    @ViewID(R.id.tv_collect)
    TextView tvCollect;


    /**
     * Bottom bar mode from the "bottom_type" extra. 1 shows llManagerBottom and hides llBottom;
     * any other value, including a missing extra, does the reverse.
     */
    private int bottomType = 0;
    private AMap aMap;
    /**
     * Last detail parsed from the server. It is null until the first successful load, which is why
     * most click branches check it first, and it is replaced on every reload.
     */
    private HouseModel houseModel;
    /**
     * House id from the intent extra. It is sent as "houseId" to the detail and collect endpoints,
     * but as "house_id" to the deal endpoint and to the apply screen.
     */
    private String houseId;

    /**
     * Rebuilt with a fresh list on each showData call.
     */
    private HouseConfigPicAdapter configAdapter;

    /**
     * Click dispatcher keyed on view id. Branches that need an account check the stored user token
     * first. If the token is empty, they show the login prompt and return without acting.
     */
    @Override
    public void things(View v) {
        switch (v.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.ll_base_right_only_image:
                showShare();
                break;
            case R.id.tv_house_details_price_calculator:
                if (houseModel == null) {
                    break;
                }
                // Type 1 is treated as a rental throughout showData, so the calculator receives
                // is_first_in=1 for rentals and 0 for every other type.
                boolean is_first_in = houseModel.getType() == 1;
                startActivity(new Intent(this, FinancialCalculationActivity.class).putExtra("is_first_in", is_first_in ? 1 : 0));
                break;
            case R.id.tv_replay_chat:
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    toShowLoginDialog();
                    return;
                }
                if (houseModel == null) {
                    break;
                }
                // is_deal 0 means not yet dealt, so the user is asked to confirm, and only the
                // left confirm button calls sureIsDeal. Any other value only shows a toast saying
                // the listing is already dealt.
                if (houseModel.getIs_deal() == 0) {
                    final InteractionDialog dialog = new InteractionDialog(this);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.setBackble(false);
                    dialog.setTitle("温馨提示");
                    dialog.setMessageText("确认此房源已成交？").setLeftBtnText("确定").setRightBtnText("取消");
                    dialog.setOnLeftListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dialog.dismiss();
                            sureIsDeal();
                        }
                    });
                    dialog.show();
                } else {
                    showToast("此房源已成交");
                }


                break;
            case R.id.rl_update_house_info:
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    toShowLoginDialog();
                    return;
                }
                if (houseModel == null) {
                    break;
                }
                // The model travels as a sticky event with code 3006 and the type as text (type 1
                // gives msg "1"). Posting it sticky before the start lets the publish screen pick
                // it up when it registers. The detail then reloads on return through onPostResume.
                MessageEvent msg = new MessageEvent();
                msg.code = 3006;
                msg.msg = houseModel.getType() + "";
                msg.object = houseModel;
                EventBus.getDefault().postSticky(msg);
                startActivity(new Intent(this, PublishHouseActivity.class));
                break;
            case R.id.rl_to_map:
                if (houseModel != null) {
                    Intent intent = new Intent(this, MapActivity.class);
                    // The village's coordinate values are passed through unchanged.
                    intent.putExtra("house_latitude", houseModel.getVillage().getLatitude());
                    intent.putExtra("house_longitude", houseModel.getVillage().getLongitude());
                    startActivity(intent);
                }
                break;
            case R.id.rl_contact_active:
            case R.id.tv_contact_active:

                // The dial intent runs only after CALL_PHONE passes the base class permission
                // check. A model or agent that is not there throws inside the try and ends in the
                // same toast as an invalid phone number. ACTION_DIAL only fills in the dialer; it
                // does not place the call.
                checkPermission(new CheckPermListener() {
                    @Override
                    public void superPermission() {

                        try {
                            if (StringUtils.isPhoneNumber(houseModel.getAgent().getPhone())) {
                                Intent intent = new Intent(android.content.Intent.ACTION_DIAL, Uri.parse("tel:" + houseModel.getAgent().getPhone()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            } else {
                                showToast("暂无经纪人相关信息！");
                            }

                        } catch (Exception e) {
                            showToast("暂无经纪人相关信息！");
                            e.printStackTrace();
                        }
                    }
                }, R.string.ask_again, Manifest.permission.CALL_PHONE);
                break;
            case R.id.rl_chat:
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    toShowLoginDialog();
                    return;
                }
                String rong_token = PerfHelper.getStringData("rong_token");

                // If the chat client is not connected, it connects with the stored chat token and
                // the agent id. Otherwise it opens a private chat whose target is the agent id
                // prefixed "agent_" when user_flag is true, or "user_" when it is false. Any
                // exception, including one from a model not yet loaded, ends in the no-agent
                // toast.
                try {
                    if (RongIM.getInstance().getCurrentConnectionStatus() != RongIMClient.ConnectionStatusListener.ConnectionStatus.CONNECTED) {
                        RongIMUtil.getInstance().connect(this, rong_token, houseModel.getAgent().getId());
                    } else {
                        if (PerfHelper.getBooleanData("user_flag")) {
                            RongIM.getInstance().startPrivateChat(this, "agent_" + houseModel.getAgent().getId(), "聊天中");
                        } else {
                            RongIM.getInstance().startPrivateChat(this, "user_" + houseModel.getAgent().getId(), "聊天中");
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showToast("暂无经纪人相关信息！");
                }
                break;
            case R.id.rl_collect_action:
                if (TextUtils.isEmpty(PerfHelper.getStringData("user_token"))) {
                    toShowLoginDialog();
                    return;
                }
                if (houseModel == null) {
                    break;
                }
                // Collect status 1 means already collected, so the same button cancels. The new
                // state is shown only after doCollectHouse refetches the detail.
                if (houseModel.getCollectStatus() == 1) {
                    doCollectHouse(HostAddress.CANCEL_COLLECT);
                } else {
                    doCollectHouse(HostAddress.COLLECT_HOUSE);
                }

                break;
            case R.id.rl_apply_states:
                //去申请
                if (applyCheck.equals("1")) {
                    showToast("不可分期");
                } else if (applyCheck.equals("2")) {
                    showToast("不可贷款");
                } else {
                    startActivity(new Intent(this, ApplyUserDataActivity.class).putExtra("house_id", houseId));
                }

                break;
            default:
                break;
        }
    }

    /**
     * Posts the house id, with the user token as the authorization header, to mark the listing
     * dealt. A progress dialog covers the request. On success a plain, non-sticky event with code
     * 3007 and msg "1" is posted and the page closes; otherwise the server message is shown.
     */
    private void sureIsDeal() {
        Map<String, String> map = new HashMap<>();
        map.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> paramas = new HashMap<>();
        paramas.put("house_id", houseId);
        OkHttpUtils.post().url(HostAddress.SURE_IS_DEAL).headers(map).params(paramas).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    showToast("已成交！");
                    MessageEvent msg = new MessageEvent();
                    msg.code = 3007;
                    msg.msg = "1";
                    EventBus.getDefault().post(msg);
                    finish();
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    /**
     * Shared by collect and cancel: the caller picks the endpoint url, and the body carries only
     * houseId. A success calls initHouseInfo, so the collect label and icon are redrawn from the
     * server's new collectStatus instead of being toggled locally.
     */
    private void doCollectHouse(String url) {
        Map<String, String> map = new HashMap<>();
        map.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> paramas = new HashMap<>();
        paramas.put("houseId", houseId);
        OkHttpUtils.post().url(url).headers(map).params(paramas).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);
                showDialog();
            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
                dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    initHouseInfo();
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    /**
     * Runs once when the view is ready. The progress dialog shown here is not dismissed in this
     * method; the first detail load's onAfter closes it. The saved state is forwarded to
     * mapView.onCreate before getMap is used.
     */
    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        bottomType = getIntent().getIntExtra("bottom_type", 0);
        if (bottomType == 1) {
            llManagerBottom.setVisibility(View.VISIBLE);
            llBottom.setVisibility(View.GONE);
        } else {
            llManagerBottom.setVisibility(View.GONE);
            llBottom.setVisibility(View.VISIBLE);
        }
        showDialog();
        mapView.onCreate(savedInstanceState);
        houseId = getIntent().getStringExtra("house_id");

        // The feature grid uses 6 columns and the info grid 2, and nested scrolling is disabled
        // for both.
        recyclerFedture.setLayoutManager(new FullyGridLayoutManager(this, 6));
        recyclerInfo.setLayoutManager(new FullyGridLayoutManager(this, 2));
        recyclerInfo.setNestedScrollingEnabled(false);
        recyclerFedture.setNestedScrollingEnabled(false);
        aMap = mapView.getMap();
        // The map is a static preview: zoom buttons and scroll and zoom gestures are off, and the
        // camera starts at zoom level 15. The full map opens through the rl_to_map click.
        UiSettings setting = aMap.getUiSettings();
        setting.setZoomControlsEnabled(false);
        setting.setScrollGesturesEnabled(false);
        setting.setZoomGesturesEnabled(false);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(15f));

    }

    /**
     * Fetches the detail for houseId with the user token. No dialog is shown before the request,
     * so reloads on resume are quiet, but onAfter dismisses whatever dialog is open, which ends
     * the loading dialog from onViewCreated. On a success code the "data" object is parsed into
     * houseModel and drawn. Parse failures are only logged and leave the previous model in place,
     * and a failed result code changes nothing.
     */
    private void initHouseInfo() {
        Map<String, String> headers = new HashMap<>();
        headers.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> map = new HashMap<>();
        map.put("houseId", houseId);
        OkHttpUtils.post().url(HostAddress.GET_FIRST_HOUSE).headers(headers).params(map).build().execute(new StringCallback() {
            @Override
            public void onBefore(Request request, int id) {
                super.onBefore(request, id);

            }

            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                dismissDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        String house_info = new JSONObject(response).getString("data");
                        houseModel = JsonUtils.jsonToObject(house_info, HouseModel.class);
                        showData(houseModel, aMap);


                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (JsonException e) {
                        e.printStackTrace();
                    }

                }

            }
        });

    }

    /**
     * The detail reloads on every return to the page, so edits, collects and logins done elsewhere
     * show up without an explicit refresh.
     */
    @Override
    protected void onPostResume() {
        super.onPostResume();
        initHouseInfo();
    }

    /**
     * Apply gate read by the rl_apply_states click; only showData assigns it.
     */
    String applyCheck = "";

    /**
     * Fills every section from the given model; its parameters shadow the fields of the same
     * names. It expects the village, orientation, characteristic and furniture data to be present,
     * and price_type and renovation_type to be valid indexes into the Constant arrays.
     */
    private void showData(final HouseModel houseModel, AMap aMap) {
        detailsBanner.setImageResources((ArrayList<String>) houseModel.getHouse_banner(), new BannerLayout.PagerBannersListener() {
            @Override
            public void ShowImage(Object imageURL, ImageView imageView) {
                Tools.loadImage(HouseDetailsActivity.this, imageURL.toString(), R.mipmap.img_house_details_banner, imageView);
            }

            // Opens the gallery at the tapped position over the full banner list, with save,
            // delete and share enabled.
            @Override
            public void onImageClick(int position, View view) {
                Intent intent = new Intent(HouseDetailsActivity.this, GalleryPreviewActivity.class);
                GalleryConfig config = new GalleryConfig();
                config.setData(houseModel.getHouse_banner());
                config.setPosition(position);
                config.setSave(true);
                config.setDelete(true);
                config.setShared(true);
                intent.putExtra("intent_data", config);
                startActivity(intent);
            }


        }, 1);
        String type = "";
        String house_type = houseModel.getHouse_room() + "室" + houseModel.getHouse_hall() + "厅";
        String area_name = houseModel.getVillage().getVillage_name();
        String area = houseModel.getHouse_area() + "㎡";
        String ditches_name = houseModel.getHouse_orientation().getName();
        // The deal button label follows is_deal: 0 offers to deal now, and any other value shows
        // the listing as dealt.
        if (houseModel.getIs_deal() == 0) {
            tvIsDeal.setText("立即成交");
        } else {
            tvIsDeal.setText("已成交");
        }

        // Type 1 is shown as a rental. payment_type 1 means installments are available; any other
        // value sets applyCheck to "1". rental_type 2 is labelled shared rent and anything else
        // whole-unit rent. Other types are shown as a resale priced in ten-thousand yuan, where a
        // payment_type other than 1 marks it as not loanable and sets applyCheck to "2".
        if (houseModel.getType() == 1) {
            if (houseModel.getPayment_type() == 1) {
                imgFenQi.setImageResource(R.mipmap.img_house_details_fen_qi_get);
            } else {
                applyCheck = "1";
                imgFenQi.setImageResource(R.mipmap.img_house_details_fen_qi_not);
            }
            if (houseModel.getRental_type() == 2) {
                type = "合租";
                tvRentalType.setText(type);
            } else {
                type = "整租";
                tvRentalType.setText(type);
            }
            tvPriceType.setText(Constant.priceType[houseModel.getPrice_type()]);
            tvCalculator.setText("月租计算器");
            tvApplyStates.setText("申请分期");
            tvPrice.setText(houseModel.getPrice() + "元");
        } else {
            type = "二手房";
            tvPrice.setText(houseModel.getPrice() + "");
            if (houseModel.getPayment_type() == 1) {
                tvRentalType.setText("可贷款");
                imgFenQi.setImageResource(R.mipmap.img_house_details_an_jie_get);
            } else {
                tvRentalType.setText("不可贷款");
                applyCheck = "2";
                imgFenQi.setImageResource(R.mipmap.img_house_details_an_jie_not);
            }
            tvPriceType.setText("万元");
            tvApplyStates.setText("申请贷款");
            tvCalculator.setText("贷款计算器");
        }


        // Joins characteristic names with "/" and drops the trailing slash; names A and B give
        // "A/B/" and then "A/B". With no names the text becomes "-" and the line is hidden.
        String mFeture = "";
        for (HouseModel.HouseHaracteristic hhb : houseModel.getHouse_haracteristic()) {
            mFeture += hhb.getName() + "/";
        }
        if (mFeture.length() > 0) {
            tvLines.setVisibility(View.VISIBLE);
            mFeture = mFeture.substring(0, mFeture.length() - 1);
        } else {
            mFeture = "-";
            tvLines.setVisibility(View.GONE);
        }
        tvLines.setText(mFeture);
        tvOrientation.setText(houseModel.getHouse_orientation().getName());
        // Storey 3 of 18, for example, gives "3/18F".
        String floors = houseModel.getHouse_storey() + "/" + houseModel.getHouse_storey_max() + "F";
        tvFloors.setText(floors);
        List<String> listInfo = new ArrayList<String>();

        // Each furniture entry is copied into the adapter's model, with the numeric id turned into
        // text.
        List<HouseConfigPicModel> listCm = new ArrayList<>();
        for (HouseModel.Furniture furniture : houseModel.getHouse_furniture()) {
            HouseConfigPicModel hcm = new HouseConfigPicModel();
            hcm.setId(furniture.getId() + "");
            hcm.setName(furniture.getName());
            hcm.setImg(furniture.getImg());
            listCm.add(hcm);
        }

        // More than four furniture items switch the config box from plain white to the shaped
        // background.
        if (listCm.size() > 4) {
            rlHouseConfig.setBackgroundResource(R.drawable.shape_rectangle);
        } else {
            rlHouseConfig.setBackgroundColor(getResources().getColor(R.color.colorWhite));
        }

        // Info grid order: village name, rooms and halls (2 rooms and 1 hall give "2室1厅"), area in
        // ㎡, orientation, renovation type, and then the rental or resale label.
        listInfo.add(area_name);
        listInfo.add(house_type);
        listInfo.add(area);
        listInfo.add(ditches_name);
        listInfo.add(Constant.renovationType[houseModel.getRenovation_type()] + "房");
        String mHouseName = "";
        // house_type 1 is labelled as a residence and any other value as a shop, followed by the
        // renovation type and the name.
        if (houseModel.getHouse_type() == 1) {
            mHouseName = "【住宅】" + Constant.renovationType[houseModel.getRenovation_type()] + " " + houseModel.getHouse_name();
        } else {
            mHouseName = "【商铺】" + Constant.renovationType[houseModel.getRenovation_type()] + " " + houseModel.getHouse_name();
        }

        tvHouseName.setText(mHouseName);
        listInfo.add(type);
        HouseInfoAdapter adapter = new HouseInfoAdapter(this, listInfo);
        recyclerInfo.setAdapter(adapter);
        configAdapter = new HouseConfigPicAdapter(this, listCm);
        recyclerFedture.setAdapter(configAdapter);

        // Latitude and longitude arrive as text and are parsed as floats. The camera recentres on
        // the village and keeps zoom 15, and a marker is added there on each call.
        LatLng latlng = new LatLng(Float.parseFloat(houseModel.getVillage().getLatitude()), Float.parseFloat(houseModel.getVillage().getLongitude()));
        aMap.moveCamera(CameraUpdateFactory.changeLatLng(latlng));
        aMap.addMarker(new MarkerOptions().position(latlng));
        tvTitle.setText(houseModel.getVillage().getVillage_name());
        tvAddress.setText(houseModel.getAddress());
        // Collect status 1 shows the cancel label with the filled icon. Bounds are set from the
        // drawable's minimum size because setCompoundDrawables does not size the drawable itself.
        if (houseModel.getCollectStatus() == 1) {
            tvCollect.setText("取消收藏");
            Drawable drawable = getResources().getDrawable(R.mipmap.img_has_collect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvCollect.setCompoundDrawables(drawable, null, null, null);
        } else {
            tvCollect.setText("收藏");
            Drawable drawable = getResources().getDrawable(R.mipmap.img_house_details_clloect);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvCollect.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Configures the shared title bar with the back icon on the left and the share icon on the
     * right; things handles both clicks, closing the page or opening the share sheet.
     */
    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        llBaseRight.setVisibility(View.VISIBLE);
        tvMidTitle.setText("房源详情");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        imgBaseRight.setImageResource(R.mipmap.img_house_details_share);
    }

    /**
     * The map view gets each lifecycle callback forwarded from the activity. The banner's image
     * cycle starts here and is paired with pushImageCycle in onDestroy.
     */
    @Override
    protected void onResume() {
        super.onResume();
        detailsBanner.startImageCycle();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }


    /**
     * Dismisses any dialog still open from a pending request before the map view is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissDialog();
        detailsBanner.pushImageCycle();
        mapView.onDestroy();
    }

    /**
     * Does nothing until the model is loaded. The title, site and target links all point to the
     * host's share page, with the house id as the query parameter.
     */
    private void showShare() {
        if (houseModel == null) {
            return;
        }
        OnekeyShare oks = new OnekeyShare();
        oks.disableSSOWhenAuthorize();
        oks.setTitle("盖窝");
        oks.setTitleUrl(HostAddress.HTTP_HOST + "/share/houseshare.html?houseId=" + houseModel.getId());
        oks.setText("好房源在盖窝！");
        oks.setImageUrl("http://share.example/share/houseshare.html?houseId=" + houseModel.getId());
        oks.setUrl(HostAddress.HTTP_HOST + "/share/houseshare.html?houseId=" + houseModel.getId());
        oks.setComment("我是测试评论文本");
        oks.setSite("盖窝APP");
        oks.setSiteUrl(HostAddress.HTTP_HOST + "/share/houseshare.html?houseId=" + houseModel.getId());
        oks.show(this);
    }

    /**
     * Login prompt for actions that need a token. Confirming opens the login screen with flag_back
     * set to true, and touching outside does not cancel the dialog.
     */
    private void toShowLoginDialog() {
        final InteractionDialog dialog = new InteractionDialog(this);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setBackble(false);
        dialog.setTitle("温馨提示");
        dialog.setMessageText("您未登录，立即登录？").setLeftBtnText("确定").setRightBtnText("取消");
        dialog.setOnLeftListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(HouseDetailsActivity.this, LoginActivity.class);
                intent.putExtra("flag_back", true);
                startActivity(intent);
            }
        });
        dialog.show();
    }


}
