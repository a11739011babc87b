/*
 * Collects the details of a house that an owner entrusts for rent or sale, then posts them to the
 * server together with uploaded photos. Brand, house type, floors and orientation are picked in
 * bottom popups that all share the single popupWindow field: each show method builds a popup, and
 * getChildView wires its wheels and confirm button by layout id. The village and store come back
 * from other screens through onActivityResult, and photos come from the image selector, which is
 * given the same listPath that the picture grid shows. On submit, things checks the form,
 * UploadImageUtil uploads listPath, and publishHouse sends the returned save URLs with the form
 * fields and the ticked furniture ids. The brand list and the furniture list are requested when
 * the title bar is set up.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.config.GalleryConfig;
import com.mivovel.entity.Options;
import com.mivovel.io.StringUtils;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.mivovel.ui.view.pickerview.adapter.ArrayWheelAdapter;
import com.mivovel.ui.view.pickerview.lib.WheelView;
import com.mivovel.ui.view.pickerview.listener.OnItemSelectedListener;
import com.mivovel.ui.view.widget.FTextView;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.house.HouseConfigPicAdapter;
import com.ly.buildhome.adapter.mine.FeedQuestionAdapter;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.popup.CommonPopupWindow;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.joggle.GwOnItemClicklistener;
import com.ly.buildhome.model.ChoseModel;
import com.ly.buildhome.model.IDModel;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.model.brand.AgencyModel;
import com.ly.buildhome.model.brand.BrandStoreModel;
import com.ly.buildhome.model.house.HouseConfigPicModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.GlideImageLoader;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.UploadImageUtil;
import com.ly.imagebase.ImageConfig;
import com.ly.imagebase.ImageSelector;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 业主委托(发布房源)
 */
@ContentView(R.layout.activity_owner_entrust)
public class OwnerEntrustActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {
    /**
     * 租房或售房信息
     */
    @ViewID(R.id.tv_publish_house_type)
    TextView tvPublishType;
    /**
     * 选择品牌
     */
    @ViewID(R.id.tv_chose_aptitude)
    TextView tvBrand;//品牌
    @ViewID(R.id.tv_chose_store)
    TextView tvStore;//门店
    /**
     * 小区
     */
    @ViewID(R.id.tv_input_village_name)
    TextView tvVillageName;
    /**
     * 类型
     */
    @ViewID(R.id.tv_house_type)
    TextView tvHouseType;
    /**
     * 楼层
     */
    @ViewID(R.id.tv_house_high_floor)
    TextView tvFloor;
    /**
     * 朝向
     */
    @ViewID(R.id.tv_chose_orientation)
    TextView tvOrientation;
    /**
     * 面积,价格
     */
    @ViewID(R.id.et_house_area)
    EditText etArea;
    @ViewID(R.id.et_house_price)
    EditText etPrice;
    /**
     * 电话号码
     */
    @ViewID(R.id.et_owner_phone)
    EditText etPhone;
    /**
     * 房屋实物图片
     */
    @ViewID(R.id.owner_entrust_recycler_pic)
    RecyclerView recyclerPic;
    /**
     * 房屋配置
     */
    @ViewID(R.id.owner_entrust_recycler_house_config)
    RecyclerView recyclerHouseConfig;
    /**
     * 房屋描述
     */
    @ViewID(R.id.et_house_desc)
    EditText etDesc;
    private HouseConfigPicAdapter configAdapter;
    /**
     * Furniture items shown in the six-column grid. getConfigs replaces this reference with the
     * parsed list, and both the toggle listener and publishHouse read the field, so each of them
     * works on whichever list is current.
     */
    private List<HouseConfigPicModel> listConfig = new ArrayList<>();
    @ViewID(R.id.owner_entrust_scrollView)
    ScrollView scrollView;
    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;

    /**
     * Read once from the rent_or_scale extra, defaulting to 0. publishHouse turns 0 into type "1"
     * and any other value into "2".
     */
    private int rentOrScale;//0表示租房，1表示售房

    /**
     * Set only when the brand popup is confirmed with a non-empty list. The store picker and the
     * submit check both refuse to go on while it is empty.
     */
    private String brandId;//品牌id
    /**
     * Picture grid adapter, built on listPath.
     */
    private FeedQuestionAdapter adapter;

    /**
     * Built in onViewCreated with listPath as its path list, at most 15 selections and request
     * code 1003, which onActivityResult matches.
     */
    private ImageConfig imageConfig;

    /**
     * Called only from the upload's onFinish, with one UploadImageModel per uploaded file. The
     * loading dialog is still showing at that point, so the phone check failure and the request's
     * onAfter both dismiss it.
     */
    private void publishHouse(List<UploadImageModel> list) {
        // The phone number is checked here rather than with the other fields in things, so an
        // invalid number is caught only after the photos have been uploaded.
        if (!StringUtils.isPhoneNumber(etPhone.getText().toString().trim())) {
            showToast("请输入合法的手机号！");
            dismissDialog();
            return;
        }
        Map<String, String> header = new HashMap<>();
        // The saved user token goes out as the authorization header.
        header.put("authorization", PerfHelper.getStringData("user_token"));
        Map<String, String> params = new HashMap<>();
        //type: 1租房 2售房
        params.put("type", rentOrScale == 0 ? "1" : "2");
        params.put("brand_id", brandId);
        params.put("store_id", storeId);
        params.put("village", villageId);
        //住宅、商铺. house_type: 1住宅 2商铺
        params.put("house_type", (tvHouseType.getText().toString().equals("住宅")) ? "1" : "2");
        //house_storey：楼层地址 max:最高楼层。
        params.put("house_storey", houseFloors + "");
        // Both floor values are the 1-based numbers set by the floor popup. If that popup was
        // never confirmed, both keep the int default 0 and are sent as "0".
        params.put("house_storey_max", maxFloors + "");
        //house_area：房屋面积 price：价格
        params.put("house_area", etArea.getText().toString());
        params.put("price", etPrice.getText().toString());
        params.put("tel", etPhone.getText().toString());
        // Orientation is optional, because the submit check in things does not require it. An
        // unset id is sent as an empty string.
        params.put("house_orientation_id", orientationId == null ? "" : orientationId);
        // The single description box fills both the characteristic and the describe parameters.
        params.put("characteristic", etDesc.getText().toString());
        params.put("describe", etDesc.getText().toString());
        List<String> listImg = new ArrayList<>();
        listImg.clear();
        // Only each upload's server-side save URL is sent, as a JSON array string in myfile.
        for (UploadImageModel info : list) {
            listImg.add(info.getSave_url());
        }
        // If serialisation throws, the stack trace is printed and myfile is simply left out, while
        // the post still goes ahead.
        try {
            params.put("myfile", JsonUtils.objectToJson(listImg));
        } catch (JsonException e) {
            e.printStackTrace();
        }
        List<IDModel> furniture = new ArrayList<>();
        furniture.clear();
        // Only ticked config items go into furniture, each wrapped as an IDModel that carries just
        // its id. With none ticked, an empty list is serialised.
        for (HouseConfigPicModel choseModel : listConfig) {
            if (choseModel.isClicked()) {
                IDModel idModel = new IDModel();
                idModel.setId(choseModel.getId());
                furniture.add(idModel);
            }
        }
        try {
            params.put("furniture", JsonUtils.objectToJson(furniture));
        } catch (JsonException e) {
            e.printStackTrace();
        }
        // onAfter dismisses the dialog whatever the outcome. On success the screen finishes;
        // otherwise the server message from getResultMsg is shown and the form stays as filled.
        OkHttpUtils.post().url(HostAddress.USER_RELEASE_HOUSE).headers(header).params(params).build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                OwnerEntrustActivity.this.dismissDialog();
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
                OwnerEntrustActivity.this.dismissDialog();
            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    showToast("发布成功！");
                    finish();
                } else {
                    showToast(getResultMsg(response));
                }
            }
        });
    }

    /**
     * 底部弹出的选择框
     */
    private CommonPopupWindow popupWindow;
    //品牌的选择
    private WheelView brandOptions;

    /**
     * Wheel items for the brand popup, each holding a brand name and id. getBrandListData appends
     * to this list, and when it is empty the brand confirm button only closes the popup.
     */
    private ArrayList<Options> listOption = new ArrayList<>();
    /**
     * Raw brand entries parsed from the brand request; only their names and ids are copied into
     * listOption.
     */
    private List<BrandStoreModel> listBrand = new ArrayList<>();
    //图片选择
    private ArrayList<String> listPath = new ArrayList<>();

    /**
     * 选择品牌
     */
    private void showChoseBrand() {
        // A new popup is built only when none is showing, so a second tap while one is open does
        // nothing. Every picker reuses this field, which lets the confirm handlers in getChildView
        // dismiss whichever popup is current.
        if (popupWindow == null || !popupWindow.isShowing()) {
            // This extra inflation only measures the layout's natural height, which becomes the
            // popup height. The builder is given the layout id itself, and this activity is set as
            // its view listener so that getChildView can wire the popup's controls.
            View upView = LayoutInflater.from(this).inflate(R.layout.pop_publish_house_brand, null);
            CommonUtil.measureWidthAndHeight(upView);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_publish_house_brand)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)
                    //动画效果
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 房屋类型(住宅+商铺)
     */
    private void showChoseHouseType() {
        // Same pattern as showChoseBrand. getChildView fills the wheel with the two types 住宅 and
        // 商铺.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(this).inflate(R.layout.pop_publish_house_type, null);
            CommonUtil.measureWidthAndHeight(upView);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_publish_house_type)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)
                    //动画效果
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 房屋楼层
     */
    private void showChoseHouseFloors() {
        // Same pattern again. getChildView builds the two 50-entry floor wheels and links them.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(this).inflate(R.layout.pop_publish_house_floors, null);
            CommonUtil.measureWidthAndHeight(upView);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_publish_house_floors)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)
                    //动画效果
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();

            popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * Id of the orientation chosen in the popup. It stays null until a choice is confirmed, and
     * publishHouse sends null as an empty string.
     */
    private String orientationId;
    /**
     * Replaced on every orientation tap, from either the response or the cached copy, before the
     * orientation popup is shown.
     */
    private ArrayList<ChoseModel> listOrientation = new ArrayList<>();

    /**
     * 房屋朝向
     */
    private void showChoseHouseOrientation() {
        // Called only after listOrientation has been filled, because getChildView builds the
        // orientation wheel from that list.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(this).inflate(R.layout.pop_publish_house_orientation, null);
            CommonUtil.measureWidthAndHeight(upView);
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_publish_house_orientation)
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    .setBackGroundLevel(0.5f)
                    //动画效果
                    .setAnimationStyle(R.style.AnimUp)
                    .setViewOnclickListener(this)
                    .create();
            popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // A missing extra defaults to 0, so the screen opens in rent mode.
        rentOrScale = getIntent().getIntExtra("rent_or_scale", 0);
        if (rentOrScale == 0) {
            tvPublishType.setText("租房信息");
        } else {
            tvPublishType.setText("售房信息");
        }
        // The selector is given listPath, the same list object the picture grid adapter is built
        // on. The result handler for code 1003 only deduplicates that list and refreshes the grid,
        // so it relies on the two sharing one list.
        imageConfig = new ImageConfig.Builder(new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                .titleBgColor(getResources().getColor(R.color.agree_green))
                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                .titleTextColor(getResources().getColor(R.color.colorWhite))
                .mutiSelectMaxSize(15)
                .pathList(listPath)
                .showCamera()
                .requestCode(1003)
                .build();
        // Four-column grid. Nested scrolling is turned off so the grid moves with the surrounding
        // ScrollView.
        recyclerPic.setLayoutManager(new FullyGridLayoutManager(this, 4));
        adapter = new FeedQuestionAdapter(this, listPath);
        recyclerPic.setAdapter(adapter);
        recyclerPic.setNestedScrollingEnabled(false);
        adapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(int type, int position) {
                // A position equal to the number of paths is one past the last photo and is
                // treated as the add slot: it asks for camera and storage permission, then opens
                // the selector. For example, with 3 photos, position 3 opens the selector, while
                // positions 0 to 2 act on a photo.
                if (position == listPath.size()) {
                    checkPermission(new CheckPermListener() {
                        @Override
                        public void superPermission() {
                            ImageSelector.open(OwnerEntrustActivity.this, imageConfig);
                        }
                    }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Type 1 deletes the photo at that position. Any other type opens the gallery
                    // preview on the whole list, starting at that photo, with save, delete and
                    // share enabled.
                    if (type == 1) {
                        listPath.remove(position);
                    } else {
                        Intent intent = new Intent(OwnerEntrustActivity.this, GalleryPreviewActivity.class);
                        GalleryConfig config = new GalleryConfig();
                        config.setData(listPath);
                        config.setPosition(position);
                        config.setSave(true);
                        config.setDelete(true);
                        config.setShared(true);
                        intent.putExtra("intent_data", config);
                        startActivity(intent);
                    }
                    // The grid is refreshed on both branches; after a removal, this refresh is
                    // what drops the photo from the grid.
                    adapter.refreshAdapter(listPath);
                }
            }
        });

        // Six-column grid for the furniture items, also scrolling with the page.
        recyclerHouseConfig.setLayoutManager(new FullyGridLayoutManager(this, 6));
        recyclerHouseConfig.setNestedScrollingEnabled(false);
        scrollView.smoothScrollTo(0, 0);
        configAdapter = new HouseConfigPicAdapter(this, listConfig);
        recyclerHouseConfig.setAdapter(configAdapter);
        //配置选择的添加
        configAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a config item flips its ticked flag, and publishHouse later sends the
                // ids of the ticked items.
                boolean tempFlag = listConfig.get(position).isClicked();
                if (tempFlag) {
                    listConfig.get(position).setClicked(false);
                } else {
                    listConfig.get(position).setClicked(true);
                }
                configAdapter.refreshAdapter(listConfig);
            }
        });
    }

    @Override
    public void things(View view) {
        // One click dispatcher for the whole form, keyed by view id.
        switch (view.getId()) {
            case R.id.ll_base_left_only_image:
                finish();
                break;
            case R.id.tv_house_high_floor://选择房屋楼层
                showChoseHouseFloors();
                break;
            case R.id.tv_chose_orientation:
                // Orientation options are fetched again on every tap. The popup is shown from
                // whichever callback parses its data successfully.
                OkHttpUtils.post().url(HostAddress.GET_ORIENTATION).build().execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        // 网络失败时使用上次缓存的朝向数据
                        String response = PerfHelper.getStringData(HostAddress.GET_ORIENTATION);
                        // If the cached text does not parse or has no data field, the exception is
                        // only printed and no popup appears.
                        try {
                            JSONObject jo = new JSONObject(response);
                            String data = jo.getString("data");
                            listOrientation = (ArrayList<ChoseModel>) JsonUtils.jsonToArray(data, ChoseModel.class);
                            showChoseHouseOrientation();
                        } catch (JSONException e1) {
                            e1.printStackTrace();
                        } catch (JsonException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        // The raw response is cached under the request URL before parsing; this is
                        // the copy that onError reads back.
                        PerfHelper.setInfo(HostAddress.GET_ORIENTATION, response);
                        try {
                            JSONObject jo = new JSONObject(response);
                            String data = jo.getString("data");
                            listOrientation = (ArrayList<ChoseModel>) JsonUtils.jsonToArray(data, ChoseModel.class);
                            showChoseHouseOrientation();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (JsonException e) {
                            e.printStackTrace();
                        }
                    }
                });
                break;
            case R.id.tv_chose_aptitude://选择品牌
                showChoseBrand();
                break;
            case R.id.tv_house_type:
                showChoseHouseType();
                break;
            case R.id.tv_submit_publish_house://点击发布房源
                // Brand, store, village name, house type, area, price and description must all be
                // non-empty. Floors, orientation and phone are not checked at this point.
                if (TextUtils.isEmpty(brandId) || TextUtils.isEmpty(storeId) || tvVillageName.getText().toString().equals("") || tvHouseType.getText().toString().equals("") || (etArea.getText().toString()).equals("") || (etPrice.getText().toString()).equals("") || (etDesc.getText().toString()).equals("")) {
                    showToast("请完善资料再试！");
                    dismissDialog();
                } else {
                    // At least one photo is required. The dialog shown here stays up through the
                    // upload and is dismissed by publishHouse, by its request callbacks or by the
                    // upload's onError.
                    if (listPath.size() > 0) {
                        showDialog();
                        UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, listPath, new UploadImageUtil.ImageCallBack() {
                            @Override
                            public void onFinish(List<UploadImageModel> list) {
                                if (list != null) {
                                    publishHouse(list);
                                }
                            }

                            @Override
                            public void onError(String msg) {
                                showToast(msg);
                                dismissDialog();
                            }
                        });
                    } else {
                        showToast("请选择房屋图片！");
                    }
                }
                break;
            case R.id.tv_input_village_name://小区名称
                // Request 1004 is handled in onActivityResult only when the result code is 2004,
                // which carries the village name and id.
                startActivityForResult(new Intent(this, ChoseVillageActivity.class), 1004);
                break;
            case R.id.tv_chose_store:
                // The store list depends on the chosen brand, so brandId is passed along. The
                // answer comes back under request 3666 with result code 200.
                if (!TextUtils.isEmpty(brandId)) {
                    Intent intent = new Intent(this, StoreChoseActivity.class);
                    intent.putExtra("brand_id", brandId);
                    startActivityForResult(intent, 3666);
                } else {
                    showToast("请先选择品牌！");
                }
                break;
        }
    }

    /**
     * Set from the store screen's AgencyModel and required by the submit check.
     */
    private String storeId;
    /**
     * Set together with the village name from ChoseVillageActivity. The submit check tests the
     * name text, not this id.
     */
    private String villageId;
    /**
     * Both floor fields are 1-based values written by the floor popup's confirm button, and both
     * stay 0 until it is pressed.
     */
    private int houseFloors;//楼层
    private int maxFloors;//最大楼层

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each branch pairs a request code with the result code its screen returns. Any other
        // combination, such as a cancelled picker, is ignored.
        if (requestCode == 1004 && resultCode == 2004) {
            String name = data.getStringExtra("village_name");
            villageId = data.getStringExtra("village_id");
            tvVillageName.setText(name);
        } else if (requestCode == 1003 && resultCode == RESULT_OK) {
            if (data != null) {
                // removeDuplicate empties and refills listPath in place, so the adapter and the
                // image config keep the same list object. Because it goes through a HashSet, the
                // photos may come back in a different order than they were picked.
                listPath = removeDuplicate(listPath);
                adapter.refreshAdapter(listPath);
            }
        } else if (requestCode == 3666 && resultCode == 200) {
            // The store screen returns its choice as the serialised brand_info extra; only the
            // store name and id are kept.
            AgencyModel agencyModel = (AgencyModel) data.getSerializableExtra("brand_info");
            tvStore.setText(agencyModel.getStore_name());
            storeId = agencyModel.getId();
        }
    }

    /**
     * Works through a raw HashSet, so duplicates are dropped but the original order is not kept.
     * For example, [a, b, a] becomes the two paths a and b, in the set's iteration order. The
     * argument itself is emptied and refilled, and that same instance is returned.
     */
    public ArrayList<String> removeDuplicate(ArrayList<String> list) {
        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);
        return list;
    }

    private void getBrandListData() {
        // The saved current city is a JSON string whose id becomes the province parameter. If it
        // is missing or does not parse, an empty province is sent.
        String currentCity = PerfHelper.getStringData("current_city");
        Map<String, String> params = new HashMap<>();
        String cityId = "";
        if (!TextUtils.isEmpty(currentCity)) {
            try {
                JSONObject jo = new JSONObject(currentCity);
                cityId = jo.getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("province", cityId);
        OkHttpUtils.post().url(HostAddress.GET_BRAND_STORE).params(params).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                showToast(getString(R.string.net_error));
            }

            @Override
            public void onResponse(String response, int id) {
                // Each brand becomes an Options entry of name and id for the brand wheel. Entries
                // are appended to listOption rather than replacing it, and a parse failure is only
                // printed, leaving listOption as it was.
                if (getResultCode(response)) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        String data = jo.getString("data");
                        listBrand = JsonUtils.jsonToArray(data, BrandStoreModel.class);
                        for (BrandStoreModel bsm : listBrand) {
                            Options options = new Options();
                            options.setName(bsm.getBrand_name());
                            options.setCode(bsm.getId());
                            listOption.add(options);
                        }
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
    public void intBaseTitle() {
        // Besides showing the back button and the title, this starts the two list requests that
        // the brand popup and the furniture grid depend on.
        super.intBaseTitle();
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setVisibility(View.VISIBLE);
        tvMidTitle.setText("业主委托");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
        getBrandListData();
        getConfigs();
    }

    /**
     * 获取配置项
     */
    private void getConfigs() {
        // onAfter refreshes the grid whether or not the request succeeded, using the field, which
        // holds the parsed list after a success. configAdapter is created in onViewCreated and
        // must exist by then. A network error is ignored, and the grid keeps its current items.
        OkHttpUtils.post().url(HostAddress.FURNITURE_LIST).build().execute(new StringCallback() {
            @Override
            public void onAfter(int id) {
                super.onAfter(id);
                configAdapter.refreshAdapter(listConfig);
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                if (getResultCode(response)) {
                    try {
                        JSONObject jo = new JSONObject(response);
                        String data = jo.getString("data");
                        listConfig = JsonUtils.jsonToArray(data, HouseConfigPicModel.class);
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
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            case R.layout.pop_publish_house_brand:
                FTextView okBtn = (FTextView) view.findViewById(R.id.btnSure);
                brandOptions = (WheelView) view.findViewById(R.id.brand_options1);
                brandOptions.setAdapter(new ArrayWheelAdapter<>(listOption));
                okBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no brands loaded there is nothing to pick, so the popup just closes
                        // and brandId stays as it was.
                        if (listOption.isEmpty()) {
                            if (popupWindow != null) {
                                popupWindow.dismiss();
                            }
                            return;
                        }
                        String brandName = listOption.get(brandOptions.getCurrentItem()).getName().toString();
                        brandId = listOption.get(brandOptions.getCurrentItem()).getCode();
                        tvBrand.setText(brandName);
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            case R.layout.pop_publish_house_type:
                FTextView okFtv = (FTextView) view.findViewById(R.id.btnSure);
                // Index 0 is 住宅 and index 1 is 商铺. publishHouse maps the text 住宅 to house_type 1
                // and anything else to 2.
                final WheelView wheelView = (WheelView) view.findViewById(R.id.options1);
                final ArrayList<String> mOptionsItems = new ArrayList<>();
                mOptionsItems.clear();
                mOptionsItems.add("住宅");
                mOptionsItems.add("商铺");
                wheelView.setCyclic(false);
                wheelView.setAdapter(new ArrayWheelAdapter<>(mOptionsItems));
                okFtv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            tvHouseType.setText(mOptionsItems.get(wheelView.getCurrentItem()));
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            case R.layout.pop_publish_house_floors:
                final WheelView wheelView1 = (WheelView) view.findViewById(R.id.floors_options1);
                final ArrayList<String> mOptionsItems1 = new ArrayList<>();
                mOptionsItems1.clear();
                final WheelView wheelView2 = (WheelView) view.findViewById(R.id.floors_options2);
                final ArrayList<String> mOptionsItems2 = new ArrayList<>();
                mOptionsItems2.clear();
                // Both wheels list floors 1 to 50, and wheel index i stands for floor i + 1.
                for (int i = 0; i < 50; i++) {
                    mOptionsItems1.add("第" + (i + 1) + "层");
                }
                wheelView1.setCyclic(false);
                wheelView1.setAdapter(new ArrayWheelAdapter<>(mOptionsItems1));
                // These two listeners keep the chosen floor at or below the total. Picking 第15层
                // (index 14) while the total shows 共10层 (index 9) moves the total wheel to index
                // 14. Picking a total below the current floor pulls the floor wheel down to match
                // it.
                wheelView1.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index >= wheelView2.getCurrentItem()) {
                            wheelView2.setCurrentItem(index);
                        }
                    }
                });
                for (int i = 0; i < 50; i++) {
                    mOptionsItems2.add("共" + (i + 1) + "层");
                }
                wheelView2.setCyclic(false);
                wheelView2.setAdapter(new ArrayWheelAdapter<>(mOptionsItems2));
                wheelView2.setOnItemSelectedListener(new OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(int index) {
                        if (index <= wheelView1.getCurrentItem()) {
                            wheelView1.setCurrentItem(index);
                        }
                    }
                });
                view.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            // Shows the two labels joined, for example 第3层共18层, and stores the
                            // 1-based numbers, here 3 and 18.
                            String temp = mOptionsItems1.get(wheelView1.getCurrentItem()) + mOptionsItems2.get(wheelView2.getCurrentItem());
                            tvFloor.setText(temp);
                            houseFloors = wheelView1.getCurrentItem() + 1;
                            maxFloors = wheelView2.getCurrentItem() + 1;
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
            case R.layout.pop_publish_house_orientation:
                final WheelView wwOrientation = (WheelView) view.findViewById(R.id.orientation_options1);
                wwOrientation.setCyclic(false);
                final ArrayList<String> listTemp = new ArrayList<>();
                listTemp.clear();
                // Wheel labels are built from listOrientation in the same order, so on confirm the
                // wheel's current index selects the matching model and its id.
                for (ChoseModel choseModel : listOrientation) {
                    listTemp.add(choseModel.getName());
                }
                wwOrientation.setAdapter(new ArrayWheelAdapter<>(listTemp));
                view.findViewById(R.id.btnSure).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow != null && popupWindow.isShowing()) {
                            String temp = listOrientation.get(wwOrientation.getCurrentItem()).getName();
                            tvOrientation.setText(temp);
                            orientationId = listOrientation.get(wwOrientation.getCurrentItem()).getId();
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
        }
    }
}
