/*
 * Collects an agent's profile (nickname, real name, ID card number, sex, birth date, region, brand
 * and store, qualification photos and, when registering, an avatar) and posts it to the server.
 * Whether an "agent_info" extra arrives decides the mode: edit mode prefills and locks some fields
 * and posts to AGENT_CHANGE with a token header, while registration mode sends phone, password and
 * icon to AGENT_DATA. Submitting first checks the text fields and the photo list, uploads the
 * photos, then finishInfo checks the ID number and sends the form; on success the activity stack
 * is cleared and the login screen opens. The brand and store list is fetched once at creation into
 * listBrand and listOption, which the picker popup reads in getChildView. Picked photos pass
 * through listTemp, the selector's path list, and are merged into listPath in onActivityResult.
 */
package com.ly.buildhome.activity;

import android.Manifest;
import android.app.Activity;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivovel.annotation.view.ContentView;
import com.mivovel.annotation.view.ViewID;
import com.mivovel.config.GalleryConfig;
import com.mivovel.entity.Options;
import com.mivovel.io.media.ImageUtils;
import com.mivovel.ui.activity.GalleryPreviewActivity;
import com.mivovel.ui.view.pickerview.wheel.OptionsPickerView;
import com.mivovel.ui.view.pickerview.wheel.TimePickerView;
import com.mivovel.ui.view.widget.RoundImageView;
import com.mivovel.ui.window.interaction.MenuDialog;
import com.ly.buildhome.R;
import com.ly.buildhome.adapter.mine.FeedQuestionAdapter;
import com.ly.buildhome.base.AppManager;
import com.ly.buildhome.base.BaseActivity;
import com.ly.buildhome.componet.popup.CommonPopupWindow;
import com.ly.buildhome.constant.HostAddress;
import com.ly.buildhome.joggle.GwOnItemClicklistener;
import com.ly.buildhome.model.MessageEvent;
import com.ly.buildhome.model.UploadImageModel;
import com.ly.buildhome.model.brand.BrandStoreModel;
import com.ly.buildhome.model.user.AgentInfoModel;
import com.ly.buildhome.util.CommonUtil;
import com.ly.buildhome.util.FullyGridLayoutManager;
import com.ly.buildhome.util.GlideImageLoader;
import com.ly.buildhome.util.JIdCardUtils;
import com.ly.buildhome.util.JsonException;
import com.ly.buildhome.util.JsonUtils;
import com.ly.buildhome.util.PerfHelper;
import com.ly.buildhome.util.Tools;
import com.ly.buildhome.util.UploadImageUtil;
import com.ly.imagebase.ImageConfig;
import com.ly.imagebase.ImageSelector;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;
import com.zhy.http.okhttp.callback.StringCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Request;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 填写资料页面
 */
@ContentView(R.layout.activity_register_next)
public class RegisterNextActivity extends BaseActivity implements CommonPopupWindow.ViewInterface {

    @ViewID(R.id.ll_base_left_only_image)
    LinearLayout llBaseLeft;
    @ViewID(R.id.tv_base_mid_title)
    TextView tvMidTitle;
    @ViewID(R.id.tv_register_next_active)
    TextView tvSubmit;
    @ViewID(R.id.img_base_left_only_img)
    ImageView imgBaseLeft;

    @ViewID(R.id.register_next_recycler_credentials)
    RecyclerView recyclerViewCre;
    @ViewID(R.id.tv_include_register_next_chose_brand)
    TextView tvBrand;
    @ViewID(R.id.tv_include_register_next_chose_store)
    TextView tvStore;
    @ViewID(R.id.tv_include_register_next_age)
    TextView tvAge;
    @ViewID(R.id.tv_include_register_next_address)
    TextView tvAddress;
    @ViewID(R.id.et_include_register_next_card_number)
    EditText etCardNumber;
    @ViewID(R.id.et_include_register_next_true_name)
    EditText etTrueName;
    @ViewID(R.id.et_include_register_next_nick)
    EditText etNick;
    @ViewID(R.id.et_include_register_next_details_address)
    EditText etDetailsAddress;

    @ViewID(R.id.img_include_register_next_chose_boy)
    ImageView imgBoy;
    @ViewID(R.id.img_include_register_next_chose_girl)
    ImageView imgGirl;
    @ViewID(R.id.head_view)
    RelativeLayout head_view;
    @ViewID(R.id.head_sel)
    RoundImageView head_sel;

    /**
     * 资质认证图片
     */
    private List<String> listPath = new ArrayList<>();
    /**
     *  资质认证图片
     */
    private FeedQuestionAdapter adapter;
    /**
     * Built in onViewCreated with request code 1003 and listTemp as its path list;
     * ImageSelector.open receives it whenever the trailing add cell is tapped.
     */
    private ImageConfig imageConfig;
    /**
     * Handed to the selector config as its path list; onActivityResult reads it after a selector
     * result, and deleting a photo removes the path here as well as from listPath so a later merge
     * does not bring it back.
     */
    private ArrayList<String> listTemp = new ArrayList<>();
    /**
     * One field shared by the age and brand popups; a new popup is built only when none is
     * showing, so tapping one selector while the other popup is open does nothing.
     */
    private CommonPopupWindow popupWindow;

    //选择年龄
    private TimePickerView pvTime;
    //品牌门店选择
    private OptionsPickerView brandOptions;
    /**
     * Two-level picker data built from listBrand: each entry holds a brand name, and its children
     * hold that brand's store names; entries are appended on each successful brand fetch.
     */
    private ArrayList<Options> listOption = new ArrayList<>();
    /**
     * Empty until the brand request succeeds, and the brand and store taps are ignored while it is
     * empty.
     */
    private List<BrandStoreModel> listBrand = new ArrayList<>();

    /**
     * Region ids come from AddressActivity or from the agent being edited; finishInfo sends a null
     * id as an empty string.
     */
    private String cityId;
    private String provinceId;
    private String areaId;
    /**
     * Despite the name, holds a date string in yyyy-MM-dd form from the date picker, or the
     * agent's stored value in edit mode; finishInfo sends it under "age".
     */
    private String age;
    private String cardNumber;
    private String address;
    private String province;
    private String city;
    private String area;
    /**
     * Set by the brand and store picker, or copied from the agent in edit mode; finishInfo sends
     * them through string concatenation, so a field never set goes out as the text null.
     */
    private String brandId;
    private String storeId;
    /**
     * Either "男" or "女"; both modes start from "男" when no value is given.
     */
    private String sex;
    private String nickName;
    private String userName;
    /**
     * Read from the intent extras and sent only in registration mode.
     */
    private String agentPhone;
    /**
     * Non-null means edit mode; both onViewCreated and finishInfo branch on it.
     */
    private AgentInfoModel agentInfoModel;
    private String agentPassword;

    @Override
    public void things(View view) {
        // Dispatches clicks by view id for the submit, back, sex, age, address, brand, store and
        // avatar views.
        switch (view.getId()) {
            //提交
            case R.id.tv_register_next_active:
                // Only the four text fields are checked here; sex, birth date, region and brand
                // are not, and the ID number format is checked later in finishInfo.
                if (!TextUtils.isEmpty(etNick.getText().toString()) && !TextUtils.isEmpty(etTrueName.getText().toString())
                        && !TextUtils.isEmpty(etCardNumber.getText().toString()) && !TextUtils.isEmpty(etDetailsAddress.getText().toString())) {
                    // At least one qualification photo is required; all of them are uploaded
                    // before the form is sent, and the dialog shown here stays up until
                    // finishInfo's request ends or it returns early.
                    if (listPath.size() > 0) {
                        showDialog();
                        UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, listPath, new UploadImageUtil.ImageCallBack() {
                            @Override
                            public void onFinish(List<UploadImageModel> list) {
                                finishInfo(list);
                            }

                            @Override
                            public void onError(String msg) {
                                // A failed upload only closes the dialog; nothing is posted and no
                                // message is shown.
                                dismissDialog();
                            }
                        });
                    } else {
                        showToast("请重新选择资质文件！");
                    }
                } else {
                    showToast("请完善资料再试！");
                }

                break;

            case R.id.ll_base_left_only_image:
                finish();
                break;

            //选择性别
            case R.id.ll_include_register_next_chose_boy:
                // Each sex option swaps both images so that only the chosen one shows the selected
                // mark.
                sex = "男";
                imgBoy.setImageResource(R.mipmap.img_register_chose);
                imgGirl.setImageResource(R.mipmap.img_register_no_chose);
                break;
            case R.id.ll_include_register_next_chose_girl:
                sex = "女";
                imgGirl.setImageResource(R.mipmap.img_register_chose);
                imgBoy.setImageResource(R.mipmap.img_register_no_chose);
                break;

            //选择年龄
            case R.id.tv_include_register_next_age:
                showChoseAge();
                break;

            //选择地址
            case R.id.tv_include_register_next_address:
                // Request code 1010 is matched in onActivityResult, which accepts the result only
                // when the returned code is 200.
                startActivityForResult(new Intent(this, AddressActivity.class), 1010);
                break;

            //品牌
            case R.id.tv_include_register_next_chose_brand:
                // The brand and store views open the same combined picker, which sets both values
                // in one selection.
                if (listBrand.size() > 0) {
                    showChoseBrand();
                }
                break;

            //门店
            case R.id.tv_include_register_next_chose_store:
                if (listBrand.size() > 0) {
                    showChoseBrand();
                }
                break;
            //设置头像
            case R.id.head_sel:
                // Item 0 opens the camera and item 1 the gallery; both pass the tag "avatar",
                // which onPictureSelected uses to route the result.
                MenuDialog dialog = new MenuDialog(this,"拍照","从本地选择");
                dialog.setTitle("设置头像");
                dialog.show();
                dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        switch (position){
                            case 0:
                                openCamera("avatar");
                                break;

                            case 1:
                                openGallery("avatar");
                                break;

                        }
                    }
                });
                break;
        }
    }

    /**
     * Holds the local file path right after picking and is replaced by the server save_url once
     * uploadPic succeeds; an empty value blocks registration in finishInfo.
     */
    String avatarUrl = "";
    @Override
    public void onPictureSelected(String outPath, String tag) {
        super.onPictureSelected(outPath, tag);
        // Only the "avatar" tag is handled: the picked file is previewed in the round image at
        // once, then uploaded.
        switch (tag) {
            case "avatar":
                avatarUrl = outPath;
                Tools.loadImage(this,outPath, R.drawable.my_default_head,head_sel);
                uploadPic();
                break;
        }
    }

    /**
     * Uploads the path returned by ImageUtils getSmallPath for the picked avatar and stores the
     * first returned save_url in avatarUrl.
     */
    public void uploadPic() {

        String picurl = ImageUtils.get().getSmallPath(avatarUrl);
        UploadImageUtil.upload(HostAddress.UPLOAD_IMAGE, picurl, new UploadImageUtil.ImageCallBack() {
            @Override
            public void onFinish(List<UploadImageModel> list) {
                // An empty result list throws on get(0), which is caught, leaving avatarUrl at the
                // local path.
                try {
                    System.out.println("----------====="+list.get(0).getSave_url() );
                    avatarUrl = list.get(0).getSave_url();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg) {
                // On failure avatarUrl keeps the local path, so the registration check in
                // finishInfo still passes.
                dismissDialog();
            }
        });
    }
    /**
     * 完善资料接口
     *
     * @param list 图片路径
     */
    private void finishInfo(List<UploadImageModel> list) {
        // The ID number is checked only after the photos were uploaded; on failure the dialog
        // closes and nothing is posted.
        if (!JIdCardUtils.validate(etCardNumber.getText().toString())) {
            showToast("请输入合法的身份证号码！");
            dismissDialog();
            return;
        }
        String url;
        Map<String, String> params = new HashMap<>();
        Map<String, String> header = new HashMap<>();
        // Edit mode sends the stored user token as the authorization header; registration mode
        // adds phone, password and avatar to the form instead.
        if (agentInfoModel != null) {
            url = HostAddress.AGENT_CHANGE;
            header.put("authorization", PerfHelper.getStringData("user_token"));
        } else {
            params.put("phone", agentPhone);
            params.put("password", agentPassword);

            // Registration needs an avatar; editing hides the avatar view and does not send an
            // icon.
            if("".equals(avatarUrl)) {
                Toast.makeText(RegisterNextActivity.this,"请选择头像",Toast.LENGTH_SHORT).show();
                dismissDialog();
                return;
            }
            params.put("icon", avatarUrl);
            url = HostAddress.AGENT_DATA;
        }
        params.put("nick_name", etNick.getText().toString());
        params.put("user_name", etTrueName.getText().toString());
        params.put("sex", "" + sex);
        params.put("age", "" + age);
        params.put("card_number", etCardNumber.getText().toString());
        // Missing region ids are sent as empty strings rather than left out.
        params.put("province", provinceId == null ? "" : provinceId);
        params.put("city", cityId == null ? "" : cityId);
        params.put("area", areaId == null ? "" : areaId);
        params.put("address", etDetailsAddress.getText().toString());
        params.put("store_id", "" + storeId);
        params.put("brand_id", "" + brandId);

        List<String> listImg = new ArrayList<>();
        listImg.clear();
        // The uploaded save_url values become a JSON array under aptitude_img; with an empty list,
        // or if conversion throws, the key is left out.
        for (UploadImageModel info : list) {
            listImg.add(info.getSave_url());
        }
        if (list.size()>0) {
            try {
                params.put("aptitude_img", JsonUtils.objectToJson(listImg));
            } catch (JsonException e) {
                e.printStackTrace();
            }
        }
        // The header map is filled only in edit mode, so this branch is the edit request and the
        // else branch is registration.
        if (header.size()>0){
            OkHttpUtils
                    .post()
                    .url(url)
                    .headers(header)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request, int id) {
                            // showDialog runs again here even though the upload step already
                            // showed it; onAfter and onError both close it.
                            showDialog();
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            dismissDialog();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            showToast(getString(R.string.net_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // After a successful edit the stack is cleared and login opens after a
                            // 1000 ms delay; the server message is shown whether or not the call
                            // succeeded.
                            if (getResultCode(response)) {
                                getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        AppManager.getAppManager().finishAllActivity();
                                        Intent login = new Intent(RegisterNextActivity.this, LoginActivity.class);
                                        startActivity(login);
                                    }
                                }, 1000);
                            }
                            showToast(getResultMsg(response));
                        }
                    });
        }else {
            OkHttpUtils
                    .post()
                    .url(url)
                    .params(params)
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onBefore(Request request, int id) {
                            showDialog();
                            super.onBefore(request, id);
                        }

                        @Override
                        public void onAfter(int id) {
                            super.onAfter(id);
                            dismissDialog();
                        }

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            dismissDialog();
                            showToast(getString(R.string.net_error));
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // After registration the stack is cleared and login opens at once,
                            // with no delay.
                            if (getResultCode(response)) {
                                AppManager.getAppManager().finishAllActivity();
                                Intent login = new Intent(RegisterNextActivity.this, LoginActivity.class);
                                // After registration, event 3005 is posted sticky before the login
                                // screen starts, so that screen receives it once it subscribes.
                                MessageEvent msg = new MessageEvent(3005,"", null);
                                EventBus.getDefault().postSticky(msg);
                                startActivity(login);
                            }
                            showToast(getResultMsg(response));
                        }
                    });
        }

    }

    @Override
    protected void onViewCreated(Bundle savedInstanceState) {
        // A serialized agent in the intent selects edit mode; without it the screen registers a
        // new agent.
        agentInfoModel = (AgentInfoModel) getIntent().getSerializableExtra("agent_info");
        // Up to 9 images, with the camera option; results return with request code 1003.
        imageConfig
                = new ImageConfig.Builder(new GlideImageLoader())
                .steepToolBarColor(getResources().getColor(R.color.agree_green))
                .titleBgColor(getResources().getColor(R.color.agree_green))
                .titleSubmitTextColor(getResources().getColor(R.color.colorWhite))
                .titleTextColor(getResources().getColor(R.color.colorWhite))
                .mutiSelectMaxSize(9) //  最大选择图片数量
                .pathList(listTemp)
                .showCamera()
                .requestCode(1003)
                .build();

        agentPassword = getIntent().getStringExtra("agent_password");
        agentPhone = getIntent().getStringExtra("agent_phone");

        // Edit mode reads province, city, area, brand and store objects from the agent without
        // null checks, so each must be present.
        if (agentInfoModel != null) {
            head_view.setVisibility(View.GONE);
            tvSubmit.setText("保存资料");
            province = agentInfoModel.getProvince().getRegion_name();
            city = agentInfoModel.getCity().getRegion_name();
            area = agentInfoModel.getArea().getRegion_name();
            storeId = "" + agentInfoModel.getStore_id();
            brandId = "" + agentInfoModel.getBrand_id();
            etNick.setText(agentInfoModel.getNick_name());
            etTrueName.setText(agentInfoModel.getUser_name());
            etCardNumber.setText(agentInfoModel.getCard_number());
            // The ID number and real name cannot be changed, and the birth date view stops
            // responding to taps.
            etCardNumber.setEnabled(false);
            etTrueName.setEnabled(false);
            tvAge.setClickable(false);
            provinceId = agentInfoModel.getProvince().getId();
            cityId = agentInfoModel.getCity().getId();
            areaId = agentInfoModel.getArea().getId();
            etDetailsAddress.setText(agentInfoModel.getAddress() == null ? "" : agentInfoModel.getAddress());
            try {
                tvAge.setText("" + agentInfoModel.getAge());
            } catch (Exception e) {
                e.printStackTrace();
            }
            tvAddress.setText(agentInfoModel.getProvince().getRegion_name() + agentInfoModel.getCity().getRegion_name() + agentInfoModel.getArea().getRegion_name());
            age = agentInfoModel.getAge();
            // A missing sex falls back to "男", and any other value shows the female option as
            // selected.
            sex = agentInfoModel.getSex() == null ? "男" : agentInfoModel.getSex();
            if (sex.equals("男")) {
                imgBoy.setImageResource(R.mipmap.img_register_chose);
                imgGirl.setImageResource(R.mipmap.img_register_no_chose);
            } else {
                imgGirl.setImageResource(R.mipmap.img_register_chose);
                imgBoy.setImageResource(R.mipmap.img_register_no_chose);
            }
            tvBrand.setText("" + agentInfoModel.getBrand().getBrand_name());
            tvStore.setText("" + agentInfoModel.getStore().getStore_name());
        } else {
            etCardNumber.setEnabled(true);
            etTrueName.setEnabled(true);
            sex = "男";
            tvSubmit.setText("立即注册");
        }

        // The photo adapter is created before the brand request starts, and it must exist before
        // onActivityResult refreshes it.
        initPhotoChose();
        getBrandListData();
    }

    @Override
    public void intBaseTitle() {
        super.intBaseTitle();
        tvMidTitle.setVisibility(View.VISIBLE);
        llBaseLeft.setVisibility(View.VISIBLE);
        tvMidTitle.setText("填写资料");
        imgBaseLeft.setImageResource(R.mipmap.img_base_back);
    }

    /**
     * 初始化证件照片选择框
     */
    private void initPhotoChose() {

        // A four-column grid holding the photos plus a trailing add cell, with nested scrolling
        // off so the grid scrolls with the page.
        recyclerViewCre.setLayoutManager(new FullyGridLayoutManager(this, 4));
        adapter = new FeedQuestionAdapter(this, listPath);
        recyclerViewCre.setAdapter(adapter);

        recyclerViewCre.setNestedScrollingEnabled(false);
        adapter.setGwOnItemClicklistener(new GwOnItemClicklistener() {
            @Override
            public void onItemClicklistener(int type, int position) {
                // The cell after the last photo is the add cell: with 2 photos, positions 0 and 1
                // are photos and position 2 adds. Camera and storage permissions are requested
                // before the selector opens.
                if (position == listPath.size()) {
                    //  添加事件
                    checkPermission(new CheckPermListener() {
                        @Override
                        public void superPermission() {
                            ImageSelector.open(RegisterNextActivity.this, imageConfig);
                        }
                    }, R.string.ask_again, Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                } else {
                    // Type 1 deletes the photo; any other type opens a preview with save, delete
                    // and share allowed, starting at the tapped position.
                    if (type == 1) {
                        //删除事件
                        String path = listPath.remove(position);
                        listTemp.remove(path);
                    } else {
                        //预览事件
                        Intent intent = new Intent(RegisterNextActivity.this, GalleryPreviewActivity.class);
                        GalleryConfig config = new GalleryConfig();
                        config.setData(listPath);
                        config.setPosition(position);
                        config.setSave(true);
                        config.setDelete(true);
                        config.setShared(true);
                        intent.putExtra("intent_data", config);
                        startActivity(intent);
                    }
                    // Refreshes the grid after a delete or a preview.
                    adapter.refreshAdapter(listPath);
                }
            }
        });
    }

    /**
     * 选择年龄
     */
    private void showChoseAge() {
        // Does nothing while a popup is still showing, so a second tap cannot stack popups.
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(this).inflate(R.layout.pop_show_chose_date, null);
            // The layout is inflated once only to measure it, so the popup can be sized to its
            // measured height at full width.
            CommonUtil.measureWidthAndHeight(upView); //计算宽高
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_show_chose_date)
                    //设置PopupWindow 宽高
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    //设置背景灰度
                    .setBackGroundLevel(0.5f)
                    //动画
                    .setAnimationStyle(R.style.AnimUp)
                    //设置子view点击事件
                    .setViewOnclickListener(this)
                    .create();

            // Anchored at the bottom of the activity content with a half-dimmed background.
            popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }

    /**
     * 选择品牌门店
     */
    private void showChoseBrand() {
        if (popupWindow == null || !popupWindow.isShowing()) {
            View upView = LayoutInflater.from(this).inflate(R.layout.pop_show_chose_brand, null);
            CommonUtil.measureWidthAndHeight(upView); //计算宽高
            popupWindow = new CommonPopupWindow.Builder(this)
                    .setView(R.layout.pop_show_chose_brand)
                    //设置PopupWindow 宽高
                    .setWidthAndHeight(ViewGroup.LayoutParams.MATCH_PARENT, upView.getMeasuredHeight())
                    //设置背景灰度
                    .setBackGroundLevel(0.5f)
                    //动画
                    .setAnimationStyle(R.style.AnimUp)
                    //设置子view点击事件
                    .setViewOnclickListener(this)
                    .create();

            popupWindow.showAtLocation(findViewById(android.R.id.content), Gravity.BOTTOM, 0, 0);
        }
    }
    /**
     * 根据当前城市获取品牌列表
     */
    private void getBrandListData() {
        // Reads the saved current city JSON and sends its id under the "province" key; if the
        // entry is missing or unreadable, an empty id is sent.
        String currentCity = PerfHelper.getStringData("current_city");
        Map<String, String> params = new HashMap<>();
        String cityId = "";
        if (!TextUtils.isEmpty(currentCity)) {
            try {
                cityId = new JSONObject(currentCity).getString("id");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        params.put("province", cityId);
        OkHttpUtils.post()
                .url(HostAddress.GET_BRAND_STORE)
                .params(params)
                .build()
                .execute(new StringCallback() {
                    // A failed request only shows a toast, leaving listBrand empty so the brand
                    // and store taps do nothing.
                    @Override
                    public void onError(Call call, Exception e, int id) {
                        showToast(getString(R.string.net_error));
                    }

                    @Override
                    public void onResponse(String response, int id) {
                        System.out.println("----------------联动数据：" + response);
                        if (getResultCode(response)) {
                            try {
                                String data = new JSONObject(response).getString("data");
                                // 转换成品牌model
                                listBrand = JsonUtils.jsonToArray(data, BrandStoreModel.class);
                                for (BrandStoreModel bsm : listBrand) {
                                    Options options = new Options();
                                    options.setName(bsm.getBrand_name());
                                    for (BrandStoreModel.StoreModel sm : bsm.getStore()) {
                                        Options option = new Options();
                                        option.setName(sm.getStore_name());
                                        options.getOptions().add(option);
                                    }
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

    //选择证件图片及地址结果
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Merges the selector's list into listPath without duplicates: with listPath [a] and
        // listTemp [a, b], the result is [a, b].
        if ((requestCode == 1003) && (resultCode == Activity.RESULT_OK) && data != null) {
            for (String path : listTemp) {
                if (!listPath.contains(path)) {
                    listPath.add(path);
                }
            }
            adapter.refreshAdapter(listPath);
        } else if (requestCode == 1010 && resultCode == 200) {
            provinceId = data.getStringExtra("province_id");
            cityId = data.getStringExtra("city_id");
            areaId = data.getStringExtra("area_id");
            String temp = data.getStringExtra("address_desc");
            tvAddress.setText(temp);
        }
    }

    @Override
    public void getChildView(View view, int layoutResId) {
        switch (layoutResId) {
            //选择品牌门店
            case R.layout.pop_show_chose_brand:
                brandOptions = (OptionsPickerView) view.findViewById(R.id.optionsview_brand);

                // The picker shows listOption as brand then store wheels; selecting fills both
                // names and looks up their ids in listBrand.
                brandOptions.setPicker(listOption);
                brandOptions.setOnOptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelected(ArrayList<Options> options) {
                        // options.get(0) is the brand name and options.get(1) the store name; ids
                        // are found by name: a brand named A with stores S1 and S2, picked as A
                        // and S2, gives A's id and S2's id.
                        String brandName = options.get(0).toString();
                        tvBrand.setText(brandName);
                        for (BrandStoreModel bsm :
                                listBrand) {
                            if (bsm.getBrand_name().equals(brandName)) {
                                brandId = bsm.getId();
                                for (BrandStoreModel.StoreModel sm :
                                        bsm.getStore()) {
                                    String storeName = options.get(1).toString();
                                    tvStore.setText(storeName);
                                    if (sm.getStore_name().equals(storeName)) {
                                        storeId = sm.getId();
                                    }
                                }
                            }
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;

            //选择时间
            case R.layout.pop_show_chose_date:
                pvTime = (TimePickerView) view.findViewById(R.id.tpacker);
                // The wheels start at today's date and wrap around at their ends.
                pvTime.setTime(new Date());
                //true为循环  false为不循环
                pvTime.setCyclic(true);
                pvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
                    @Override
                    public void onTimeSelected(Date date) {
                        // A chosen date such as 3 May 1990 becomes "1990-05-03" in age, which is
                        // what finishInfo sends.
                        age = new SimpleDateFormat("yyyy-MM-dd").format(date);
                        try {
                            tvAge.setText(age);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (popupWindow != null) {
                            popupWindow.dismiss();
                        }
                    }
                });
                break;
        }
    }
}
